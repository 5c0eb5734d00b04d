/*
 * Overlay panel that stays hidden until a show method makes it visible, resets its image and
 * writes one to three text rows, sized 18 on high-resolution screens and 22 otherwise. It also
 * holds three flags for a caller to read after the user taps. Each three-line show method clears
 * finishBlockAfterTap and sets moveIAAfterTap, which is true only when showPlayerHasChangedMuestra
 * is told so. showPlayersMove also raises waitForShowMove, which only its setter lowers here.
 */
package es.privotix.david.cardbrisca;

import android.content.Context;

public class PanelInfo extends ControlObject {
	/**
	 * Raised only by showPlayersMove; stays true until setWaitForShowMove(false) is called.
	 */
	private boolean waitForShowMove;
	private boolean finishBlockAfterTap;
	private boolean moveIAAfterTap;
	private Dip dip;
	
	public PanelInfo(Context context, Dip dip, int drawable, float sizeProportionWidth) {
		super(context, dip, drawable, sizeProportionWidth);
		this.setVisible(false);
		this.finishBlockAfterTap = false;
		this.moveIAAfterTap = false;
		this.dip = dip;
	}
	
	public void showPlayersTurn(String playerName) {
		int textSize = 0;
		
		if (dip.isHighResolution()) {
			textSize = 18;
		} else {
			textSize = 22;
		}
		this.setVisible(true);
		this.setDrawableToOriginal();
		// The three rows sit at y 50, 80 and 110 with the same x of 15 dip; the other three-line
		// messages reuse these rows.
		this.setText(this.getResources().getString(R.string.theturnisfor), textSize, dip.getDipWidth(15), 50, R.color.cyellow);
		this.setText(playerName, textSize, dip.getDipWidth(15), 80, R.color.cyellow);
		this.setText(this.getResources().getString(R.string.taptocontinue), textSize, dip.getDipWidth(15), 110, R.color.cyellow);		
		this.finishBlockAfterTap = false;
		this.moveIAAfterTap = false;		
	}
	
	/**
	 * One white row; unlike the other show methods it leaves all three flags as they were.
	 */
	public void showPlayersTurnBT() {
		int textSize = 22;
		
		if (dip.isHighResolution()) {
			textSize = 18;
		}
		this.setVisible(true);
		this.setDrawableToOriginal();
		this.setText(this.getResources().getString(R.string.yourturn), textSize, dip.getDipWidth(15), 50, R.color.cwhite);
	}
	
	public void showPlayersMove() { 
		int textSize = 0;
		
		if (dip.isHighResolution()) {
			textSize = 18;
		} else {
			textSize = 22;
		}
		this.setVisible(true);
		this.setWaitForShowMove(true);
		this.setDrawableToOriginal();
		this.setText(this.getResources().getString(R.string.endofthehand), textSize, dip.getDipWidth(15), 50, R.color.cyellow);		
		// Passes an empty string for the middle row, where the other three-line messages put a
		// name or card text.
		this.setText("", textSize, dip.getDipWidth(15), 80, R.color.cyellow);
		this.setText(this.getResources().getString(R.string.taptocontinue), textSize, dip.getDipWidth(15), 110, R.color.cyellow);
		this.finishBlockAfterTap = false;
		this.moveIAAfterTap = false;
	}
	
	public void showPlayerHasChangedMuestra(String playerName, boolean moveIAAfterTap) { 
		int textSize = 0;
		String nameChangeMuestra = "";
		String textChangeMuestra = "";
		String taptocontinueText = "";
		
		if (dip.isHighResolution()) {
			textSize = 18;
		} else {
			textSize = 22;
		}
		// A null name reads "null" instead of throwing.
		nameChangeMuestra = playerName + " " + this.getResources().getString(R.string.change);
		textChangeMuestra = this.getResources().getString(R.string.muestracard);
		taptocontinueText = this.getResources().getString(R.string.taptocontinue);

		this.setVisible(true);
		this.setDrawableToOriginal();
		this.setText(nameChangeMuestra, textSize, dip.getDipWidth(15), 50, R.color.cyellow);		
		this.setText(textChangeMuestra, textSize, dip.getDipWidth(15), 80, R.color.cyellow);		
		this.setText(taptocontinueText, textSize, dip.getDipWidth(15), 110, R.color.cyellow);
		this.finishBlockAfterTap = false;
		// The only show method that can set this flag to true, taken from the caller's argument.
		this.moveIAAfterTap = moveIAAfterTap;
	}

	public boolean isWaitForShowMove() {
		return waitForShowMove;
	}

	public void setWaitForShowMove(boolean waitForShowMove) {
		this.waitForShowMove = waitForShowMove;
	}

	public boolean isFinishBlockAfterTap() {
		return finishBlockAfterTap;
	}

	public void setFinishBlockAfterTap(boolean finishBlockAfterTap) {
		this.finishBlockAfterTap = finishBlockAfterTap;
	}

	public boolean isMoveIAAfterTap() {
		return moveIAAfterTap;
	}

	public void setMoveIAAfterTap(boolean moveIAAfterTap) {
		this.moveIAAfterTap = moveIAAfterTap;
	}

}
