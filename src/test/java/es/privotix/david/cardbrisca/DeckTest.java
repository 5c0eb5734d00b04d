/*
 * Checks Deck under Robolectric on a 480 by 800 Dip. Each suit must hold the ten expected
 * valor/puntos pairs, and the deck's points must add to 120. Every face bitmap must differ from
 * the first. A shuffled deck must hand out 0 to 39 once each and then report finished, and
 * setOrder must replay another order exactly.
 */
package es.privotix.david.cardbrisca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DeckTest {
	private final Deck deck = new Deck(RuntimeEnvironment.getApplication(), new Dip(800, 480), R.drawable.deck1, 0.18f, 1);

	@Test
	public void eachSuitHoldsTheTenCardsWithTheirValorAndPuntos() {
		// The sets ignore order. Size is checked separately, since a set would hide duplicates.
		List<String> expected = Arrays.asList("11/11", "10/10", "10/4", "9/3", "8/2", "7/0", "6/0", "5/0", "4/0", "2/0");
		int puntos = 0;
		for (int palo = 1; palo <= 4; palo++) {
			List<String> suit = new ArrayList<String>();
			for (Card card : deck.getAllCards()) {
				if (card.getPalo() == palo) {
					suit.add(card.getValor() + "/" + card.getPuntos());
					puntos += card.getPuntos();
				}
			}
			assertEquals(new TreeSet<String>(expected), new TreeSet<String>(suit));
			assertEquals(10, suit.size());
		}
		// Each suit scores 11+10+4+3+2 = 30, so four suits give 120.
		assertEquals(120, puntos);

		// each face shows which card it is
		Card first = deck.getAllCards().get(0);
		// Cards of one suit share a drawable, so only the written number and suit tell their
		// bitmaps apart.
		for (Card other : deck.getAllCards().subList(1, 40))
			assertFalse(first.getBitmap().sameAs(other.getBitmap()));
	}

	@Test
	public void theShuffledDeckGivesEachCardOnceAndIsFinishedAfterTheFortieth() {
		deck.shuffle();
		TreeSet<Integer> drawn = new TreeSet<Integer>();
		for (int i = 0; i < 40; i++) {
			assertFalse(deck.isFinished());
			drawn.add(deck.getCard());
		}
		assertTrue(deck.isFinished());
		assertEquals(40, drawn.size());
		assertEquals(Integer.valueOf(0), drawn.first());
		assertEquals(Integer.valueOf(39), drawn.last());

		// the other device of a Bluetooth game deals in the same order
		int[] order = deck.getOrder();
		// Shuffling again first shows that setOrder, not the earlier state, decides the draw.
		deck.shuffle();
		deck.setOrder(order);
		for (int number : order)
			assertEquals(number, deck.getCard());
	}
}
