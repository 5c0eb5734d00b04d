/*
 * Creates all forty cards once, four suits of ten numbers, and keeps a permutation of their
 * indices that stands for the face-down stack. shuffle randomises that permutation and gathers
 * every card hidden onto the stack. getCard then hands out indices one at a time until isFinished.
 * getOrder and setOrder let two devices deal from the same permutation.
 */
package es.privotix.david.cardbrisca;

import android.content.Context;

import java.util.ArrayList;
import java.util.Random;

/**
 * The 40 cards of the Spanish deck; a card's number is its index in getAllCards. Drawn as the
 * face-down stack.
 */
public class Deck extends ControlObject {
	private static final int[] NUMEROS = { 1, 2, 3, 4, 5, 6, 7, 10, 11, 12 };
	private static final int[][] FACES = {
			{ R.drawable.face1_oros, R.drawable.face1_espadas, R.drawable.face1_copas, R.drawable.face1_bastos },
			{ R.drawable.face2_oros, R.drawable.face2_espadas, R.drawable.face2_copas, R.drawable.face2_bastos } };

	private ArrayList<Card> cards = new ArrayList<Card>();
	private int[] order = new int[40];
	private int nextCard;
	private Random random = new Random();

	public Deck(Context context, Dip dip, int drawable, float sizeProportionWidth, int cardDesign) {
		super(context, dip, drawable, sizeProportionWidth);
		// Design 2 picks the second set of face drawables; any other value picks the first.
		int[] faces = FACES[cardDesign == 2 ? 1 : 0];
		for (int palo = 1; palo <= 4; palo++) {
			for (int numero : NUMEROS) {
				// Card number i is at index i of cards, so palo 2 numero 1 is number 10. order
				// starts as the identity.
				order[cards.size()] = cards.size();
				cards.add(new Card(context, dip, faces[palo - 1], sizeProportionWidth, palo, numero));
			}
		}
	}

	public ArrayList<Card> getAllCards() {
		return cards;
	}

	/**
	 * Gathers every card back, face down, and puts them in a new order.
	 */
	public void shuffle() {
		// Fisher-Yates: each position, from the end down, swaps with a random one at or before it.
		// This gives every ordering the same chance.
		for (int i = order.length - 1; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int aux = order[i];
			order[i] = order[j];
			order[j] = aux;
		}
		for (Card card : cards) {
			card.setVisible(false);
			card.setXY(getX(), getY());
		}
		nextCard = 0;
	}

	/**
	 * The order of the cards, for the other device of a game between two devices.
	 */
	public int[] getOrder() {
		// Returns a copy, so a later shuffle here cannot change an order already handed out.
		return order.clone();
	}

	/**
	 * Takes the order that the other device shuffled; the draw starts again from its first card.
	 */
	public void setOrder(int[] order) {
		this.order = order.clone();
		nextCard = 0;
	}

	/**
	 * @return the number of the next card
	 */
	public int getCard() {
		// Precondition: isFinished() is false. A 41st call runs past the end of the array.
		return order[nextCard++];
	}

	/**
	 * True once the 40th card has been drawn.
	 */
	public boolean isFinished() {
		return nextCard >= order.length;
	}
}
