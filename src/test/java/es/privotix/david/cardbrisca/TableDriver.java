/*
 * Test helper that drives a Game as a person would and reads its table. It reaches the Game's
 * gameField through reflection. get and set find fields by name up the class chain, and call finds
 * a method by name and argument count. A renamed field or method therefore fails the test with an
 * AssertionError. Touches go as MotionEvents straight to the field's view, and waitFor runs the
 * main looper while the table's thread plays.
 */
package es.privotix.david.cardbrisca;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays a Game in Robolectric as a person does, by touch, and reads the table's state.
 */
class TableDriver {
	final Game game;
	/**
	 * The Game's gameField: both the table whose state is read and the View that gets the touches.
	 */
	final Object field;

	TableDriver(Game game) {
		this.game = game;
		this.field = get(game, "gameField");
	}

	/** Robolectric's media player shadow plays the silent sounds once it knows them. */
	static void knowTheSounds() {
		// Every source reports a length of 50 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
	}

	static Object get(Object object, String name) {
		try {
			return declared(object.getClass(), name).get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object object, String name, Object value) {
		try {
			declared(object.getClass(), name).set(object, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static Field declared(Class<?> type, String name) throws NoSuchFieldException {
		// Walks up from the object's own class, so private fields declared by a superclass are
		// found too; the nearest declaration of the name wins.
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getName().equals(name)) {
					f.setAccessible(true);
					return f;
				}
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Calls a method of the table (GameField) by name. */
	Object call(String name, Object... args) {
		try {
			for (Method m : field.getClass().getDeclaredMethods()) {
				// Matches on name and argument count only, among methods declared by the field's
				// own class. The first such method is invoked, and any exception it throws comes
				// back as an AssertionError.
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(field, args);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no method " + name);
	}

	Object table(String name) {
		return get(field, name);
	}

	@SuppressWarnings("unchecked")
	List<Player> players() {
		return (List<Player>) table("players");
	}

	@SuppressWarnings("unchecked")
	List<Card> cards() {
		return (List<Card>) table("cards");
	}

	Player onTable() {
		return (Player) table("table");
	}

	int currentPlayer() {
		return (Integer) table("currentPlayer");
	}

	int handWinner() {
		return (Integer) table("handWinner");
	}

	PanelInfo panel() {
		return (PanelInfo) table("panelInfo");
	}

	boolean animating() {
		Object refresh = table("refresh");
		// Cards move either in play or in the deal, and the refresh object keeps a flag for each.
		return (Boolean) get(refresh, "movingCards") || (Boolean) get(refresh, "movingCardsDeal");
	}

	/** The numbers of the cards that a player holds. */
	int[] hand(int player) {
		// Numbers come in the order of the player's CardInfo list.
		return players().get(player).getCardInfo().stream().filter(CardInfo::isInUse)
				.mapToInt(CardInfo::getNumber).toArray();
	}

	/** A card of the player's hand that shows on the board, or null. */
	Card visibleCard(int player) {
		for (int number : hand(player)) {
			if (cards().get(number).isVisible())
				return cards().get(number);
		}
		return null;
	}

	/**
	 * True when the player may drag a card: no animation and no panel runs, and so it stays for a
	 * moment, past the instant between two animations.
	 */
	boolean awaits(int player) {
		// Three looks with 40 ms after each, so the state must hold for about 120 ms; the first
		// failed look returns false.
		for (int look = 0; look < 3; look++) {
			if (animating() || panel().isVisible() || currentPlayer() != player || visibleCard(player) == null)
				return false;
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return true;
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and meta state is 0; the event goes straight to
		// the view.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** Drags the card by its corner and lets it go with the finger at (x, y). */
	void drag(Card card, float x, float y) {
		View view = (View) field;
		// The touch lands 5 pixels in from the card's corner, so it falls on the card.
		touch(view, MotionEvent.ACTION_DOWN, card.getX() + 5, card.getY() + 5);
		touch(view, MotionEvent.ACTION_MOVE, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** Drops the card on the middle of the tapete. */
	void playOnTapete(Card card) {
		ControlObject tapete = (ControlObject) table("tapete");
		// The finger goes to the tapete's centre plus half the card's size.
		drag(card, tapete.getX() + tapete.getControlWidth() / 2f + card.getControlWidth() / 2f,
				tapete.getY() + tapete.getControlHeight() / 2f + card.getControlHeight() / 2f);
	}

	void tapPanel() {
		PanelInfo panel = panel();
		// A single down event at the panel's centre; GameTest shows that the panel hides on it.
		touch((View) field, MotionEvent.ACTION_DOWN, panel.getX() + panel.getControlWidth() / 2f,
				panel.getY() + panel.getControlHeight() / 2f);
	}

	/** Runs the main looper while the game's own thread plays, until the condition holds. */
	static void waitFor(String what, long timeoutMillis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Runs what the table's thread posted to the main thread before the condition is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// The deadline is checked after the condition, so a condition that holds at the
			// deadline still passes.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The extras that Welcome gives Game. */
	static Intent gameIntent(boolean player2Human) {
		// Player 2 gets an empty name, a block is won at 4 points, and sound and vibration are on.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), Game.class);
		intent.putExtra("player1Name", "Ana");
		intent.putExtra("player2Name", "");
		intent.putExtra("numberOfPlayers", 2);
		intent.putExtra("player2Human", player2Human);
		intent.putExtra("pointsToWin", 4);
		intent.putExtra("sound", true);
		intent.putExtra("vibration", true);
		intent.putExtra("cardDesign", 1);
		intent.putExtra("deckDesign", 1);
		intent.putExtra("animationSpeed", 1);
		return intent;
	}
}
