/*
 * Holds a card's number, which is its index in Deck.getAllCards. It also records whether the card
 * is still to be played or already won, and which player first owned it (-1 until set).
 */
package es.privotix.david.cardbrisca;

/**
 * A card number held in a hand, among a player's won cards or on the table.
 */
public class CardInfo {
	private int number;
	private boolean inUse;
	private boolean won;
	private int originalOwner = -1;

	public CardInfo(int number, boolean inUse, boolean won) {
		this.number = number;
		this.inUse = inUse;
		this.won = won;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/**
	 * True for a card still to be played, false for a won one.
	 */
	public boolean isInUse() {
		return inUse;
	}

	public int getOriginalOwner() {
		return originalOwner;
	}

	public void setOriginalOwner(int originalOwner) {
		this.originalOwner = originalOwner;
	}
}
