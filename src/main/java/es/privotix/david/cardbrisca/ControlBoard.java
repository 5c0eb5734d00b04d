/*
 * Makes a plain slate-coloured bitmap in code rather than from a drawable: as wide as the screen
 * and 0.36 of that tall. On a 480-wide screen getBoardHeight gives (int) 172.8 = 172 pixels.
 */
package es.privotix.david.cardbrisca;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The board along the bottom of the screen that holds the human's hand: as wide as the screen
 * and tall enough for a row of numberOfCards cards.
 */
public class ControlBoard extends ControlObject {
	// A card is 18% of the screen width and half as tall again; the rest is margin.
	private static final float HEIGHT_PROPORTION = 0.36f;

	public ControlBoard(Context context, int screenWidth, int numberOfCards) {
		super(context, Bitmap.createBitmap(screenWidth, (int) (screenWidth * HEIGHT_PROPORTION), Bitmap.Config.ARGB_8888));
		getBitmap().eraseColor(Color.rgb(69, 90, 100));
	}

	public float getBoardHeight() {
		return getControlHeight();
	}
}
