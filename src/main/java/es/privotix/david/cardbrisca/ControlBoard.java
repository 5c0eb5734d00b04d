package es.privotix.david.cardbrisca;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * The board along the bottom of the screen that holds the human's hand: as wide as the screen
 * and tall enough for a row of numberOfCards cards.
 */
public class ControlBoard {
	// A card is 18% of the screen width and half as tall again; the rest is margin.
	private static final float HEIGHT_PROPORTION = 0.36f;

	private Bitmap bitmap;
	private float x;
	private float y;

	public ControlBoard(Context context, int screenWidth, int numberOfCards) {
		bitmap = Bitmap.createBitmap(screenWidth, (int) (screenWidth * HEIGHT_PROPORTION), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(69, 90, 100));
	}

	public float getBoardHeight() {
		return bitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void releaseBitmap() {
		bitmap.recycle();
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
