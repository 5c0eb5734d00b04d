/*
 * Robolectric tests play the Game activity through TableDriver, by touches on the table view, and
 * check its private state by reflection. Each test starts Game with an intent, from Welcome or
 * TableDriver.gameIntent, and keeps it in game so tearDown can finish it. Tests that play wait
 * with waitFor while the table's own thread deals and animates. Tests of the rules first freeze
 * the table by setting gameFinished and then call its methods directly. Others cover the muestra
 * exchange, which card a drag picks, the back dialog and the end of the table's thread.
 */
package es.privotix.david.cardbrisca;

import static es.privotix.david.cardbrisca.TableDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Every test must set this, through start or directly, because tearDown calls finishGame on
	 * it.
	 */
	private Game game;

	@Before
	public void setUp() {
		// The media player shadow must know the sounds before Game loads them during setup.
		TableDriver.knowTheSounds();
	}

	/** Ends the game, and with it the table's thread. */
	@After
	public void tearDown() {
		game.finishGame();
	}

	/**
	 * setup() takes the activity from creation to resumed; the activity is kept in game for
	 * tearDown, and the driver binds to its gameField.
	 */
	private TableDriver start(Intent intent) {
		game = Robolectric.buildActivity(Game.class, intent).setup().get();
		return new TableDriver(game);
	}

	/**
	 * A player's CardInfo entries that are not in use are the cards it has won, while hand() takes
	 * the in-use ones as its hand.
	 */
	private static int wonCards(TableDriver t, int player) {
		return (int) t.players().get(player).getCardInfo().stream().filter(c -> !c.isInUse()).count();
	}

	/** Summary once Game has started it; what else was started is passed over. */
	private static IntentForResult summaryStarted(Game game) {
		// Peeking leaves a found Summary queued, so later calls find it again; every other started
		// activity is popped. Returns null once the queue is empty.
		IntentForResult next;
		while ((next = shadowOf(game).peekNextStartedActivityForResult()) != null
				&& !next.intent.getComponent().getClassName().equals(Summary.class.getName()))
			shadowOf(game).getNextStartedActivityForResult();
		return next;
	}

	@Test
	public void playsABlockAgainstTheCpuToSummaryAndGoesOnToTheNextBlock() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		welcome.findViewById(R.id.btnOnePlayer).performClick();
		TableDriver t = start(shadowOf(welcome).getNextStartedActivity());

		// The deal runs on the table's thread, so the test waits for the human's turn with a
		// visible card.
		waitFor("the deal", 30000, () -> t.awaits(0));
		assertEquals(3, t.hand(0).length);
		// The table's first CardInfo holds the muestra, and its number indexes the cards list.
		Card muestra = t.cards().get(t.onTable().getCardInfo().get(0).getNumber());
		assertTrue(muestra.isVisible());

		// the first hand goes to its winner, then both draw
		t.playOnTapete(t.visibleCard(0));
		// Two won cards between both players and three cards in each hand mean the hand was taken
		// and both players drew.
		waitFor("the first hand", 30000,
				() -> wonCards(t, 0) + wonCards(t, 1) == 2 && t.hand(0).length == 3 && t.hand(1).length == 3);
		assertEquals(2, wonCards(t, t.handWinner()));

		IntentForResult summary = null;
		// The block gets four minutes; each round either taps the panel, plays the first visible
		// card or finds the Summary.
		long end = System.currentTimeMillis() + 240000;
		while (summary == null && System.currentTimeMillis() < end) {
			// the CPU's exchange of the muestra shows a panel that waits for a tap
			waitFor("a turn", 30000, () -> t.awaits(0) || t.panel().isVisible() || summaryStarted(game) != null);
			summary = summaryStarted(game);
			if (summary == null && t.panel().isVisible())
				t.tapPanel();
			else if (summary == null)
				t.playOnTapete(t.visibleCard(0));
		}
		// all 40 cards were won, the muestra among them
		Bundle points = summary.intent.getExtras();
		// The whole deck is won, so the two players' points add to 120.
		assertEquals(120, points.getInt("p1Points") + points.getInt("p2Points"));
		assertEquals(40, wonCards(t, 0) + wonCards(t, 1));
		// A block adds 1 to the total of the player with more points; on a tie, say 60 to 60,
		// p1Total stays 0.
		int more = points.getInt("p1Points") > points.getInt("p2Points") ? 1 : 0;
		assertEquals(more, points.getInt("p1Total"));
		// The 4 comes from the settings of the Welcome built at the start of this test.
		assertEquals(4, points.getInt("pointsToWin"));

		// continue: the next dealer deals a new block
		Summary screen = Robolectric.buildActivity(Summary.class, summary.intent).setup().get();
		screen.findViewById(R.id.btnContinue).performClick();
		// Read before the result, because receiving it passes the deal to the other player.
		int dealer = t.players().get(0).isDealer() ? 0 : 1;
		// The continue button sets result code 1, as SummaryTest checks, and Game answers with a
		// new deal.
		shadowOf(game).receiveResult(summary.intent, shadowOf(screen).getResultCode(), null);
		assertTrue(t.players().get(1 - dealer).isDealer());
		waitFor("the next deal", 30000, () -> t.hand(0).length == 3 && !t.animating());
		assertEquals(0, wonCards(t, 0) + wonCards(t, 1));

		// the end of the game finishes it
		shadowOf(game).receiveResult(summary.intent, 2, null);
		assertTrue(game.isFinishing());
	}

	@Test
	public void twoPlayersOnOneDeviceTakeTurnsBehindThePanelFromTheBottomSeat() {
		TableDriver t = start(TableDriver.gameIntent(true));
		// Two turns, one for each player, each behind the panel that hides the hand from the other
		// player.
		for (int turn = 0; turn < 2; turn++) {
			waitFor("the turn panel", 30000, () -> t.panel().isVisible() && !t.animating());
			int player = t.currentPlayer();
			// Whoever's turn it is, the hand shown sits at position 0, the bottom seat.
			assertEquals(0, t.players().get(player).getPosition());

			t.tapPanel();
			assertFalse(t.panel().isVisible());
			Card card = t.visibleCard(player);
			ControlBoard board = (ControlBoard) t.table("controlBoard");
			// The hand is drawn below the control board, and the other player's hand stays hidden.
			assertTrue(card.getY() > board.getY());
			assertNull(t.visibleCard(1 - player));
			t.playOnTapete(card);
		}
		// after the second card the panel tells of the end of the hand; a tap resolves it
		assertTrue(t.panel().isVisible());
		assertTrue(t.panel().isWaitForShowMove());
		t.tapPanel();
		waitFor("the hand to its winner", 30000, () -> wonCards(t, t.handWinner()) == 2);
	}

	/** A frozen table on which the rules are called directly. */
	private TableDriver frozenTable() {
		TableDriver t = start(TableDriver.gameIntent(false));
		// Once gameFinished is set, the table's thread no longer plays, so the rules can be called
		// while the state holds still. The condition is true at once, so waitFor runs the main
		// looper only one time.
		TableDriver.set(t.field, "gameFinished", true);
		waitFor("the table to stop", 5000, () -> true);
		return t;
	}

	/**
	 * Looks up a card's index in cards by suit, valor and puntos. Valor alone is not enough, since
	 * the Tres and the Rey share valor 10 and differ by puntos, 10 against 4. Fails when no card
	 * matches.
	 */
	private static int number(TableDriver t, int palo, int valor, int puntos) {
		for (int i = 0; i < t.cards().size(); i++) {
			Card c = t.cards().get(i);
			if (c.getPalo() == palo && c.getValor() == valor && c.getPuntos() == puntos)
				return i;
		}
		throw new AssertionError("no such card");
	}

	/**
	 * Clears the table, muestra included, and lays the led card first and the reply second. A
	 * result of 0 means the led card won, and 1 the reply.
	 */
	private static int winner(TableDriver t, int paloMuestra, int led, int reply) {
		TableDriver.set(t.field, "paloMuestra", paloMuestra);
		t.onTable().deleteCardInfo();
		t.onTable().addCard(led, true, false, 0);
		t.onTable().addCard(reply, true, false, 1);
		return (Integer) t.call("checkWhoWinTheHand");
	}

	@Test
	public void theHandGoesToTheMuestraElseToTheHigherCardOfTheLedSuit() {
		TableDriver t = frozenTable();
		int oros = 1, espadas = 2, copas = 3, bastos = 4;
		int asCopas = number(t, copas, 11, 11), dosBastos = number(t, bastos, 2, 0);
		int tresEspadas = number(t, espadas, 10, 10), reyEspadas = number(t, espadas, 10, 4);
		int caballoEspadas = number(t, espadas, 9, 3), sieteEspadas = number(t, espadas, 7, 0);
		int dosOros = number(t, oros, 2, 0), asOros = number(t, oros, 11, 11), tresOros = number(t, oros, 10, 10);

		// Same suit, not the muestra: the Caballo at valor 9 beats the Siete at 7, whichever is
		// led.
		assertEquals(0, winner(t, oros, caballoEspadas, sieteEspadas));
		assertEquals(1, winner(t, oros, sieteEspadas, caballoEspadas));
		// equal valor: the Tres beats the Rey by its puntos
		assertEquals(0, winner(t, oros, tresEspadas, reyEspadas));
		assertEquals(1, winner(t, oros, reyEspadas, tresEspadas));
		// another suit than the led one never wins, unless it is the muestra
		assertEquals(0, winner(t, oros, dosBastos, asCopas));
		// The muestra, oros here, makes even a Dos beat an As of copas; with copas as muestra, the
		// As wins instead.
		assertEquals(1, winner(t, oros, asCopas, dosOros));
		assertEquals(0, winner(t, copas, asCopas, dosOros));
		// Within the muestra suit, the As at valor 11 beats the Tres at 10.
		assertEquals(0, winner(t, oros, asOros, tresOros));
		assertEquals(1, winner(t, oros, tresOros, asOros));
	}

	@Test
	public void theSevenTakesAHighMuestraAndTheTwoALowOne() {
		TableDriver t = frozenTable();
		Card rey = t.cards().get(number(t, 1, 10, 4)), cinco = t.cards().get(number(t, 1, 5, 0));
		Card siete = t.cards().get(number(t, 1, 7, 0)), dos = t.cards().get(number(t, 1, 2, 0));
		Card sieteCopas = t.cards().get(number(t, 3, 7, 0)), as = t.cards().get(number(t, 1, 11, 11));

		// The muestra comes first. The Rey, valor 10 and so above 7, is taken by the Siete of its
		// suit; the Cinco, at or below 7, is taken by the Dos; the Siete of copas and the As do
		// not take the Rey.
		assertEquals(true, t.call("cardsAreInterchangeable", rey, siete));
		assertEquals(false, t.call("cardsAreInterchangeable", rey, dos));
		assertEquals(true, t.call("cardsAreInterchangeable", cinco, dos));
		assertEquals(false, t.call("cardsAreInterchangeable", cinco, siete));
		assertEquals(false, t.call("cardsAreInterchangeable", rey, sieteCopas));
		assertEquals(false, t.call("cardsAreInterchangeable", rey, as));
	}

	/** A game against the CPU, dealt, with the human to play. */
	private TableDriver dealt() {
		TableDriver t = start(TableDriver.gameIntent(false));
		waitFor("the deal", 30000, () -> t.awaits(0));
		return t;
	}

	/** Puts the card in the human's hand, in place of one of its cards. */
	private static void giveHuman(TableDriver t, int number) {
		// The first in-use entry of the human's hand gets the card. Its old number goes wherever
		// the wanted card was, in the CPU's hand, on the table or in the deck's order, so each
		// number still appears once.
		CardInfo mine = t.players().get(0).getCardInfo().stream().filter(CardInfo::isInUse).findFirst().get();
		int old = mine.getNumber();
		for (Player player : t.players())
			for (CardInfo other : player.getCardInfo())
				if (other != mine && other.getNumber() == number)
					other.setNumber(old);
		for (CardInfo other : t.onTable().getCardInfo())
			if (other.getNumber() == number)
				other.setNumber(old);
		int[] order = (int[]) TableDriver.get(TableDriver.get(t.field, "deck"), "order");
		for (int i = 0; i < order.length; i++)
			if (order[i] == number)
				order[i] = old;
		mine.setNumber(number);
		// The old card shows only if it landed on the table, as when the wanted card was the
		// muestra; showPlayerCards then lays the hand out again.
		t.cards().get(old).setVisible(t.onTable().getCardInfo().stream().anyMatch(c -> c.getNumber() == old));
		t.call("showPlayerCards");
	}

	@Test
	public void onlyTheWinnerOfTheLastHandExchangesTheMuestraByDraggingOntoIt() {
		TableDriver t = dealt();
		// a muestra that is itself the 2 has no card to take it: deal again
		while (t.cards().get(t.onTable().getCardInfo().get(0).getNumber()).getValor() == 2) {
			// Finishing the old game ends its thread; dealt then starts another game and replaces
			// game.
			game.finishGame();
			t = dealt();
		}
		CardInfo slot = t.onTable().getCardInfo().get(0);
		Card muestra = t.cards().get(slot.getNumber());
		int muestraNumber = slot.getNumber();
		// The Siete takes a muestra above 7 and the Dos one at or below 7, as the rules test
		// shows.
		int exchange = number(t, muestra.getPalo(), muestra.getValor() > 7 ? 7 : 2, 0);
		giveHuman(t, exchange);
		Card card = t.cards().get(exchange);

		// With the CPU as winner of the last hand, the drop is refused with a toast and the slot
		// keeps its card.
		TableDriver.set(t.field, "handWinner", 1);
		// The drop point is offset from the muestra by the card's size, as playOnTapete offsets
		// its own point.
		t.drag(card, muestra.getX() + card.getControlWidth(), muestra.getY() + card.getControlHeight());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(game.getString(R.string.youcannotychangemuestra)));
		assertEquals(muestraNumber, slot.getNumber());

		TableDriver.set(t.field, "handWinner", 0);
		t.drag(card, muestra.getX() + card.getControlWidth(), muestra.getY() + card.getControlHeight());
		// Accepted: the slot now holds the exchanging card, and the old muestra goes to the
		// human's hand.
		assertEquals(exchange, slot.getNumber());
		assertTrue(Arrays.stream(t.hand(0)).anyMatch(n -> n == muestraNumber));
		// cardMuestra is a separate Card drawn as the muestra, so it must follow the exchange too.
		Card copy = (Card) t.table("cardMuestra");
		assertEquals(card.getValor(), copy.getValor());
	}

	private static boolean onTable(TableDriver t, int number) {
		return t.onTable().getCardInfo().stream().anyMatch(c -> c.getNumber() == number);
	}

	@Test
	public void aDragFromAHandCardPlaysItAndNotAHiddenWonCardAtRestOverIt() {
		TableDriver t = dealt();
		int played = t.hand(0)[0];
		Card hand = t.cards().get(played);
		// A hidden card that is neither on the table nor in the CPU's hand.
		int won = IntStream.range(0, 40).filter(n -> !onTable(t, n) && IntStream.of(t.hand(1)).noneMatch(h -> h == n)
				&& !t.cards().get(n).isVisible()).findFirst().getAsInt();
		// a card won earlier lies hidden where the pair's move left it, over the hand card
		t.players().get(0).getCardInfo().add(0, new CardInfo(won, false, true));
		// At 4 left and 8 above the hand card, the won card covers the point 5 in from the hand
		// card's corner, which is where drag touches.
		t.cards().get(won).setXY(hand.getX() - 4, hand.getY() - 8);

		t.playOnTapete(hand);
		// the CPU may answer at once, so the table is searched rather than its last card read
		assertTrue(onTable(t, played));
		assertFalse(onTable(t, won));
		assertFalse(IntStream.of(t.hand(0)).anyMatch(n -> n == played));
	}

	/**
	 * Counts live threads with a class ending in Refresco on their stack, which is the table's
	 * refresh thread.
	 */
	private static long tableThreads() {
		return Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().endsWith("Refresco"))).count();
	}

	@Test
	public void backAsksAndYesFinishesTheGameAndFreesItsBitmapsAndSounds() {
		TableDriver t = start(TableDriver.gameIntent(false));

		// Counted before quitting, so the end of the thread shows as one thread fewer.
		long threads = tableThreads();
		game.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.doyouwanttoquitthegame), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(game.isFinishing());

		game.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
		// Yes also recycles the card and panel bitmaps and drops the deal sound's player.
		assertTrue(t.cards().get(0).getBitmap().isRecycled());
		assertTrue(t.panel().getBitmap().isRecycled());
		assertNull(t.table("mpDealCard"));
		waitFor("the table's thread to end", 5000, () -> tableThreads() == threads - 1);
	}

	@Test
	public void theTablesThreadEndsWhenTheSystemDestroysTheGameUnquit() {
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class, TableDriver.gameIntent(false)).setup();
		// Kept in game so that tearDown still has an activity to finish.
		game = controller.get();

		long threads = tableThreads();
		// The system destroys the game without the quit dialog.
		controller.pause().stop().destroy();
		waitFor("the table's thread to end", 5000, () -> tableThreads() == threads - 1);
	}
}
