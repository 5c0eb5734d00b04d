/*
 * Builds one card of the deck. The constructor turns its numero into a valor, which ranks it in a
 * trick, and into the puntos it scores. It then writes the number and suit name on the face
 * bitmap. A new card starts hidden. setPosition places it at one of three table slots.
 * setDrawableToOriginal writes the face again, so a reloaded bitmap still shows the text.
 */
package es.privotix.david.cardbrisca;

import android.content.Context;

/**
 * A card of the Spanish deck. Its face shows its number and suit.
 */
public class Card extends ControlObject {
	/**
	 * The empty first entry lets palo 1 to 4 index the array directly.
	 */
	private static final String[] PALOS = { "", "oros", "espadas", "copas", "bastos" };
	// Table slots: 0 is the muestra beside the deck, 1 and 2 the played cards on the tapete.
	private static final float[] SLOT_LEFT = { 0.24f, 0.45f, 0.68f };
	private static final float SLOT_TOP = 0.34f;

	private Dip dip;
	private int palo;
	private int numero;
	private int valor;
	private int puntos;

	/**
	 * Palo 1 oros, 2 espadas, 3 copas, 4 bastos; numero 1 to 7 and 10 to 12.
	 */
	public Card(Context context, Dip dip, int drawable, float sizeProportionWidth, int palo, int numero) {
		super(context, dip, drawable, sizeProportionWidth);
		this.dip = dip;
		this.palo = palo;
		this.numero = numero;
		// The rank and the score are both taken from the face number. For example, numero 11 gives
		// valor 9 and puntos 3, and numero 5 keeps valor 5 and scores 0.
		switch (numero) {
		case 1:
			valor = 11;
			puntos = 11;
			break;
		case 3:
			valor = 10;
			puntos = 10;
			break;
		case 12:
			valor = 10;
			puntos = 4;
			break;
		case 11:
			valor = 9;
			puntos = 3;
			break;
		case 10:
			valor = 8;
			puntos = 2;
			break;
		default:
			valor = numero;
			puntos = 0;
		}
		// Cards are shown only once dealt, so every new card starts hidden.
		this.setVisible(false);
		writeFace();
	}

	/**
	 * A copy with a bitmap of its own, which can be painted over without touching the original.
	 */
	public Card(Card card) {
		super(card);
		this.dip = card.dip;
		this.palo = card.palo;
		this.numero = card.numero;
		this.valor = card.valor;
		this.puntos = card.puntos;
	}

	private void writeFace() {
		// The number sits 6/480 of the screen width from the left. The y values 30 and 55 are on
		// the 800-high scale that setText converts.
		setText("" + numero, 28, dip.getDipWidth(6), 30, R.color.cblack);
		setText(PALOS[palo], 16, dip.getDipWidth(6), 55, R.color.cblack);
	}

	@Override
	public void setDrawableToOriginal() {
		super.setDrawableToOriginal();
		writeFace();
	}

	public void setPosition(int slot) {
		setXY(dip.getScreenWidth() * SLOT_LEFT[slot], dip.getScreenHeight() * SLOT_TOP);
	}

	public int getPalo() {
		return palo;
	}

	public int getValor() {
		return valor;
	}

	public int getPuntos() {
		return puntos;
	}
}
