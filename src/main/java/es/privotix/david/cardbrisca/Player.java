/*
 * On-screen seat for one player of the card game: it stores identity, score counters and a list of
 * CardInfo entries, and turns its seat into screen coordinates. position starts equal to number
 * and selects the layout: 0 bottom, 2 top, 3 left, and any other value right when more than two
 * play, else treated like seat 2 at the top. setPositionForPlayer places the control itself, while
 * the getPosition methods return points for dealt cards, received cards and the dealer chip. All
 * of them use top, set in the constructor.
 */
package es.privotix.david.cardbrisca;

import android.content.Context;
import android.graphics.Point;

import java.util.ArrayList;

public class Player extends ControlObject {

	private String name;
	private boolean human;
	private boolean dealer;
	private boolean current;
	private int position;
	private int number;
	private int numberOfPlayers;
	private int points;
	private int totalPoints;
	private int singOros;
	private int singCopas;
	private int singEspadas;
	private int singBastos;
	private int monte;
	private ArrayList<CardInfo> cardInformation = null;
	private Dip dip;
	/**
	 * Replaced in the constructor by 43 converted through dip.getDipHeight.
	 */
	public int top = 43;

	public Player(Context context, Dip dip, int drawable, float sizeProportionWidth, boolean human, int number, int numberOfPlayers, String name) {
		super(context, dip, drawable, sizeProportionWidth);	
		this.cardInformation = new ArrayList<CardInfo>();
		this.human = human;
		this.number = number;
		this.dip = dip;
		this.setVisible(true);
		this.numberOfPlayers = numberOfPlayers;
		this.position = number;
		
		// An empty name gets a default from the seat number plus one: for number 0 a human becomes
		// the human string resource followed by 1, and a CPU becomes CPU1.
		if (name== "" || name.length() <= 0) {
			if (human) {
				this.name = this.getResources().getString(R.string.human) + (number+1);
			} else {
				this.name = "CPU"+(number+1);
			}
		} else {
			this.name = name;
		}
		this.top = dip.getDipHeight(43);
		this.resetTotalPoints();
	}
	
	/**
	 * Clears the points and the four sing counters but keeps totalPoints; resetTotalPoints clears
	 * both.
	 */
	public void resetParcialPoints() {
		this.singOros = 0;
		this.singCopas = 0;
		this.singEspadas = 0;
		this.singBastos = 0;
		this.points = 0;
	}
	
	public void resetTotalPoints() {
		this.resetParcialPoints();
		this.totalPoints = 0;
	}
	
	public void writeName() {
		int textSize;
		
		if (dip.isHighResolution()) {
			textSize = 18;
		} else {
			textSize = 22;
		}

		// The text size is also passed as the y value, so the name row sits at 18 or 22 depending
		// on resolution.
		this.setText(this.name, textSize, dip.getDipWidth(5), textSize, R.color.cwhite);
	}

	public void setImageRotation() {
		setDrawableToOriginal();	
		writeName();
		// Seat 0 keeps the original orientation; seat 2 turns 180, seat 3 turns 90, and any other
		// seat turns 270 with more than two players or 180 in a two-player game, matching the
		// layout of the position methods.
		if (position != 0 ) {
			if (position == 2) {
				setRotation(180);
			} else if ( position == 3) {
				setRotation(90);
			} else {
				if (numberOfPlayers > 2) {
					setRotation(270);
				} else {
					setRotation(180);
				}
			}
		}
	}

	public void addCard(int cardNumber, boolean inUse, boolean won) {
		cardInformation.add(new CardInfo(cardNumber, inUse, won));
	}	

	/**
	 * Same as the three-argument overload but also records originalOwner on the new entry.
	 */
	public void addCard(int cardNumber, boolean inUse, boolean won, int originalOwner) {
		CardInfo cardInf = new CardInfo(cardNumber, inUse, won);
		cardInf.setOriginalOwner(originalOwner);
		cardInformation.add(cardInf);
	}	
	
	/**
	 * Scans by card number and removes the entry at the matching index.
	 */
	public void removeCard(int cardNumber) {
		for(int i=0; i<cardInformation.size();i++) {
			if (cardInformation.get(i).getNumber() == cardNumber) {
				cardInformation.remove(i);
			}
		}
	}
	
	public void deleteCardInfo() {
		cardInformation.clear();
	}

	/**
	 * Returns the list itself, so changes a caller makes to it change this player's cards.
	 */
	public ArrayList<CardInfo> getCardInfo() {
		return this.cardInformation;
	}

	public boolean isCurrent() {
		return current;
	}


	public void setCurrent(boolean current) {
		this.current = current;
	}


	public boolean isDealer() {
		return dealer;
	}


	public void setDealer(boolean dealer) {
		this.dealer = dealer;
	}


	public boolean isHuman() {
		return human;
	}


	public void setHuman(boolean human) {
		this.human = human;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public int getPosition() {
		return position;
	}


	public void setPosition(int position) {
		this.position = position;
	}


	public int getNumber() {
		return number;
	}


	public void setNumber(int number) {
		this.number = number;
	}

	public int getNumberOfPlayers() {
		return numberOfPlayers;
	}


	public void setNumberOfPlayers(int numberOfPlayers) {
		this.numberOfPlayers = numberOfPlayers;
	}


	public int getPoints() {
		return points;
	}


	public void setPoints(int points) {
		this.points = points;
	}


	public void incrPoints(int points) {
		this.points += points;
	}

	public int getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(int totalPoints) {
		this.totalPoints = totalPoints;
	}

	/**
	 * Adds exactly one, while incrPoints adds any amount to the partial points.
	 */
	public void incrTotalPoints() {
		this.totalPoints++;
	}

	public int getSingOros() {
		return singOros;
	}

	public void setSingOros(int singOros) {
		this.singOros = singOros;
	}

	public int getSingCopas() {
		return singCopas;
	}

	public void setSingCopas(int singCopas) {
		this.singCopas = singCopas;
	}

	public int getSingBastos() {
		return singBastos;
	}

	public void setSingBastos(int singBastos) {
		this.singBastos = singBastos;
	}

	public int getSingEspadas() {
		return singEspadas;
	}

	public void setSingEspadas(int singEspadas) {
		this.singEspadas = singEspadas;
	}

	public int getMonte() {
		return monte;
	}

	public void setMonte(int monte) {
		this.monte = monte;
	}

	/**
	 * Counts only entries whose inUse flag is set.
	 */
	public int getNumberOfCardsInUse() {
		int result = 0;
		for (CardInfo cardInf: this.getCardInfo()) {
			if ( cardInf.isInUse() ) {
				result++;
			}	
		}
		return result;
	}
	
	public Point getPositionDealCards(int controlBoardHeight) {
		int posX;
		int posY;
		Point result;

		if (position == 0) {
			posX = dip.getScreenWidth() / 2;
			posY = dip.getScreenHeight()-controlBoardHeight;
		} else if (position == 2) {
			posX = dip.getScreenWidth() / 2;
			posY = this.top;
		} else if ( position == 3) {
			posX = 0;
			// Vertical middle of the area above the control board, shifted down by top: with
			// screen height 800, board 200 and top 43 this gives 43 + 300 = 343.
			posY = this.top + ((dip.getScreenHeight()-controlBoardHeight) / 2);
		} else {
			if (numberOfPlayers > 2) {
				posX = dip.getScreenWidth();
				posY = this.top + ((dip.getScreenHeight()-controlBoardHeight) / 2);
			} else {
				posX = dip.getScreenWidth() / 2;
				posY = this.top;
			}			
		}

		result = new Point(posX, posY);
		return result;
	}
	
	
	public Point getPositionReceiveCards(int controlBoardHeight) {
		int posX;
		int posY;
		Point result;

		// Same anchors as getPositionDealCards moved 40 dip inward; seat 3 moves right, and the
		// right seat moves 80 dip left with its y taken as half the area above the board and no
		// top offset.
		if (position == 0) {
			posX = dip.getScreenWidth() / 2;
			posY = dip.getScreenHeight()-controlBoardHeight;
			posY -= dip.getDipHeight(40);
		} else if (position == 2) {
			posX = dip.getScreenWidth() / 2;
			posY = this.top;
			posY += dip.getDipHeight(40);
		} else if ( position == 3) {
			posX = 0;
			posX += dip.getDipWidth(40);
			posY = this.top + ((dip.getScreenHeight()-controlBoardHeight) / 2);
		} else {
			if (numberOfPlayers > 2) {
				posX = dip.getScreenWidth();
				posX -= dip.getDipWidth(80);
				posY = (dip.getScreenHeight()-controlBoardHeight) / 2;
			} else {
				posX = dip.getScreenWidth() / 2;
				posY = this.top;
				posY += dip.getDipHeight(40);
			}			
		}

		result = new Point(posX, posY);
		return result;
	}
	
	/**
	 * Built from this control's own x, y and lower limit rather than from the screen size, so the
	 * point follows wherever the control was last placed.
	 */
	public Point getPositionDealerChip(int controlBoardHeight) {
		int posX;
		int posY;
		Point result;
		
		if (position == 0) {
			posX = dip.getDipWidth(25);
			posY = (int) getYLimit() - dip.getDipHeight(15);
		} else if (position == 2) {
			posX = (int) getX();
			posY = this.top + dip.getDipHeight(10);
		} else if ( position == 3) {
			posX = dip.getDipWidth(10);
			posY = (int) getYLimit() - dip.getDipHeight(35);
		} else {
			if (numberOfPlayers > 2) {
				posX = (int) getX();
				posY = (int) getY();
			} else {
				posX = (int) getX();
				posY = this.top + dip.getDipHeight(10);
			}			
		}
		
		result = new Point(posX, posY);
		return result;
	}

	public void setPositionForPlayer(int controlBoardHeight) {
		if (position == 0) {
			setX(dip.getDipWidth(5));
			// Seat 0 sits 5 dip from the left and half of top above the control board.
			setY(dip.getScreenHeight()-controlBoardHeight-(this.top/2));
			setVisible(true);
		} else if (position == 2) {
			// Centres the control horizontally: with screen width 480 and control width 100, x is
			// 240 - 50 = 190.
			setX((dip.getScreenWidth()/2) - (getControlWidth()/2.0F));
			setY(this.top);
			setVisible(true);
		} else if ( position == 3) {
			setX(0);
			// Centres the control on the same middle line used for dealing by subtracting half its
			// height.
			setY((this.top + ((dip.getScreenHeight()-controlBoardHeight) /2) ) - (getControlHeight()/2.0F));
			setVisible(true);
		} else {
			if (numberOfPlayers > 2) {
				// The right seat keeps a 15-dip margin from the right edge.
				setX(dip.getScreenWidth()-getControlWidth()-dip.getDipWidth(15));
				setY((this.top + ((dip.getScreenHeight()-controlBoardHeight) /2) ) - (getControlHeight()/2.0F));
				setVisible(true);
			} else {
				setX((dip.getScreenWidth()/2) - (getControlWidth()/2.0F));
				setY(this.top);
				setVisible(true);
			}			
		}
	}
}
