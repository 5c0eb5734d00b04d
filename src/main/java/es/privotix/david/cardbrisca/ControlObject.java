/*
 * Keeps one drawn thing: a mutable ARGB bitmap with its top-left position, visibility and selected
 * flag. The bitmap is loaded from a drawable scaled to a share of the screen. It may then be
 * written on, painted over, rotated or reloaded plain. The bitmap's current size, not the
 * requested one, gives the control's width, height and touch rectangle. Hidden objects never count
 * as touched. A copy gets its own bitmap, so drawing on one leaves the other alone.
 */
package es.privotix.david.cardbrisca;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Something drawn on the table: a bitmap made from a drawable and scaled to a proportion of the
 * screen width, with its place, visibility and selection.
 */
public class ControlObject {
	private Context context;
	private Dip dip;
	private int drawable;
	private int width;
	private int height;
	private Bitmap bitmap;
	private float x;
	private float y;
	private boolean visible = true;
	private boolean selected;

	/**
	 * The width is widthProportion of the screen width; the height keeps the drawable's aspect.
	 */
	public ControlObject(Context context, Dip dip, int drawable, float widthProportion) {
		this.context = context;
		this.dip = dip;
		this.drawable = drawable;
		// For example, 0.18 of a 480-wide screen gives 86 pixels, and the height then follows the
		// drawable's aspect.
		this.width = (int) (dip.getScreenWidth() * widthProportion);
		this.height = heightFor(drawable, width);
		loadDrawable();
	}

	/**
	 * Width, height, left and top are proportions of the screen's width and height.
	 */
	public ControlObject(Context context, Dip dip, int drawable, float width, float height,
			float leftPercent, float topPercent) {
		this.context = context;
		this.dip = dip;
		this.drawable = drawable;
		this.width = (int) (dip.getScreenWidth() * width);
		// Here the height is its own share of the screen height, so the drawable may be stretched.
		this.height = (int) (dip.getScreenHeight() * height);
		loadDrawable();
		setXY(dip.getScreenWidth() * leftPercent, dip.getScreenHeight() * topPercent);
	}

	/**
	 * An object drawn from a bitmap made in code rather than from a drawable.
	 */
	protected ControlObject(Context context, Bitmap bitmap) {
		this.context = context;
		// The given bitmap is used as it is, and its size is the control's size.
		this.bitmap = bitmap;
	}

	/**
	 * A copy of another object, with a bitmap of its own.
	 */
	public ControlObject(ControlObject other) {
		this.context = other.context;
		this.dip = other.dip;
		this.drawable = other.drawable;
		this.width = other.width;
		this.height = other.height;
		// This is a mutable copy, so text or painting on the copy never reaches the original's
		// pixels.
		this.bitmap = other.bitmap.copy(Bitmap.Config.ARGB_8888, true);
		this.x = other.x;
		this.y = other.y;
		this.visible = other.visible;
		this.selected = other.selected;
	}

	public Resources getResources() {
		return context.getResources();
	}

	/**
	 * Makes the bitmap again from the plain drawable, dropping any text, painting or rotation.
	 */
	public void setDrawableToOriginal() {
		loadDrawable();
	}

	private void loadDrawable() {
		// Decoded and scaled bitmaps are not drawn on directly; a mutable copy is kept so that
		// setText and paintBitmap can draw on it.
		Bitmap scaled = scaledDrawable(drawable, width, height);
		// The replaced bitmap is left to the collector: the UI thread may still be drawing it.
		bitmap = scaled.copy(Bitmap.Config.ARGB_8888, true);
		// Once copied, the scaled bitmap is only a temporary, so its memory is freed at once.
		scaled.recycle();
	}

	/**
	 * The height that keeps the drawable's aspect at the given width; only its size is read.
	 */
	private int heightFor(int drawable, int width) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), drawable, bounds);
		// Only the bounds are decoded, and no pixels are loaded. The integer math truncates: a
		// 200x300 drawable at width 86 gives 300*86/200 = 129.
		return bounds.outHeight * width / bounds.outWidth;
	}

	private Bitmap scaledDrawable(int drawable, int width, int height) {
		Bitmap original = BitmapFactory.decodeResource(getResources(), drawable);
		Bitmap scaled = Bitmap.createScaledBitmap(original, width, height, true);
		// createScaledBitmap may return the source itself when the size already matches. Recycling
		// it in that case would free the bitmap being returned.
		if (scaled != original) {
			original.recycle();
		}
		return scaled;
	}

	/**
	 * Writes on the bitmap; the size and y are given for an 800 high screen, x in pixels.
	 */
	public void setText(String text, int size, int x, int y, int colorRes) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// For example, size 28 on a 1600-high screen becomes 56 pixels.
		paint.setTextSize(dip.getDipHeight(size));
		paint.setColor(getResources().getColor(colorRes));
		// y is scaled like size and marks the text baseline; x is used as given.
		new Canvas(bitmap).drawText(text, x, dip.getDipHeight(y), paint);
	}

	/**
	 * Draws another drawable over the bitmap, scaled to widthProportion of the screen width.
	 */
	public void paintBitmap(int x, int y, int drawable, float widthProportion) {
		int paintWidth = (int) (dip.getScreenWidth() * widthProportion);
		// The painted drawable keeps its own aspect. x and y are pixels within this bitmap.
		Bitmap scaled = scaledDrawable(drawable, paintWidth, heightFor(drawable, paintWidth));
		new Canvas(bitmap).drawBitmap(scaled, x, y, null);
		scaled.recycle();
	}

	public void setRotation(int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// This builds a new bitmap from the current one, so rotations add up. At 90 or 270 degrees
		// the width and height swap, and getRectangle follows.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * A control that is not shown is never touched.
	 */
	public boolean isTouched(float touchX, float touchY) {
		// The touch point is truncated to whole pixels before the test.
		return visible && getRectangle().contains((int) touchX, (int) touchY);
	}

	public boolean isTouched(Rect rectangle) {
		return visible && Rect.intersects(getRectangle(), rectangle);
	}

	public Rect getRectangle() {
		// Built from the bitmap's current size, so the rectangle follows rotation and any replaced
		// bitmap.
		return new Rect((int) x, (int) y, (int) x + getControlWidth(), (int) y + getControlHeight());
	}

	/**
	 * Centres the object across the screen and between top and bottom.
	 */
	public void centerInScreen(int top, int bottom) {
		// For example, an 86-wide object on a 480 screen gets x 197. Between top 100 and bottom
		// 400, a 129-high object gets y 100 + 85.5 = 185.5.
		setXY((dip.getScreenWidth() - getControlWidth()) / 2.0F, top + (bottom - top - getControlHeight()) / 2.0F);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * Call this only once the object is no longer drawn, because getControlWidth, getRectangle and
	 * drawing all read this bitmap.
	 */
	public void releaseBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	public int getControlWidth() {
		return bitmap.getWidth();
	}

	public int getControlHeight() {
		return bitmap.getHeight();
	}

	/**
	 * Bottom edge in pixels, for placing other things below this one.
	 */
	public float getYLimit() {
		return y + getControlHeight();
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

	public void setXY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
