/*
 * Scales lengths given for a 480 by 800 layout to the real screen using integer math. For example,
 * getDipHeight(30) is 60 on a 1600-high screen and 48 on a 1280-high one, with the remainder
 * dropped.
 */
package es.privotix.david.cardbrisca;

/**
 * Screen size, and sizes given for a 480 by 800 screen scaled to this one.
 */
public class Dip {
	private static final int BASE_WIDTH = 480;
	private static final int BASE_HEIGHT = 800;

	private int screenHeight;
	private int screenWidth;

	/**
	 * The height comes first, before the width.
	 */
	public Dip(int height, int width) {
		this.screenHeight = height;
		this.screenWidth = width;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public int getDipWidth(int width) {
		return width * screenWidth / BASE_WIDTH;
	}

	public int getDipHeight(int height) {
		return height * screenHeight / BASE_HEIGHT;
	}

	/**
	 * Larger than the 480 by 800 screen the sizes are given for.
	 */
	public boolean isHighResolution() {
		return screenWidth > BASE_WIDTH || screenHeight > BASE_HEIGHT;
	}
}
