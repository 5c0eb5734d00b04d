package es.privotix.david.cardbrisca;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class Game extends Activity {
	private Dip dip;
	private Display display;

	protected GameField gameField;
	private boolean vibration;
	private boolean sound;
	private Vibrator vibratorService;
	private boolean hardDifficulty;
	protected int pointsToWin;

	private static final int RESULT_CONTINUE_GAME = 1;
	private static final int RESULT_FINISH_GAME = 2;
	private AdView adView;
	private int cardDesign;
	private boolean speedFast = true;
	private static final int SHOW_SUMMARY = 1;
	private int deckDesign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Must run before setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Bundle extras = getIntent().getExtras();
		// extras is used without a null check, so the starting Intent must carry it. The current
		// field values, false, are the fallbacks for vibration and sound.
		vibration = extras.getBoolean("vibration", vibration);
		sound = extras.getBoolean("sound", sound);
		hardDifficulty = true;
		int numberOfPlayers = extras.getInt("numberOfPlayers");
		pointsToWin = extras.getInt("pointsToWin");
		boolean player2Human = extras.getBoolean("player2Human");
		int numberOfCards = 3;
		String player1Name = extras.getString("player1Name");
		String player2Name = extras.getString("player2Name");
		cardDesign = extras.getInt("cardDesign", 1);
		deckDesign = extras.getInt("deckDesign", 1);

		// An animationSpeed of 1, which is also the default, means fast.
		speedFast = extras.getInt("animationSpeed", 1) == 1;

		display = getWindowManager().getDefaultDisplay();
		dip = new Dip(display.getHeight(), display.getWidth());

		// vibracion
		vibratorService = (Vibrator) this
				.getSystemService(Context.VIBRATOR_SERVICE);

		ViewGroup gameLayout = (ViewGroup) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.gamefield, null);
		// GameField's constructor reads hardDifficulty, cardDesign and deckDesign from this
		// activity, so they must be assigned above before it is built. Building it earlier would
		// create the IA and the deck from the field defaults.
		gameField = new GameField(this, dip, numberOfPlayers, player2Human,
				player1Name, player2Name, numberOfCards);
		// Index 0 makes the game view the first child, so the other children of gameLayout draw
		// above it.
		gameLayout.addView(gameField, 0);

		setContentView(gameLayout);

		// get ads
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		adView.setGravity(Gravity.TOP);
		FrameLayout flayout = findViewById(R.id.mainLayOut);
		flayout.addView(adView);

		adView.loadAd(new AdRequest());

		// hide controls that have nothing to do here
		hideControlsBT();
	}

	private void hideControlsBT() {
		findViewById(R.id.btnFind).setVisibility(View.GONE);
		findViewById(R.id.btnStart).setVisibility(View.GONE);
		findViewById(R.id.txtInfoBT).setVisibility(View.GONE);
		findViewById(R.id.txtInfoBT2).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes other than the two below leave the game as it is.
		if (requestCode == SHOW_SUMMARY) {
			if (resultCode == RESULT_FINISH_GAME) {
				finishGame();
			} else if (resultCode == RESULT_CONTINUE_GAME) {
				gameField.nextDealer();
				startBlock();

				adView.loadAd(new AdRequest());
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder alert;

		alert = new AlertDialog.Builder(this);
		alert.setMessage(this.getResources().getString(
				R.string.doyouwanttoquitthegame));

		alert.setPositiveButton(
				this.getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishGame();
					}
				});
		alert.setNegativeButton(
				this.getResources().getString(R.string.no),
				null);
		alert.show();

	}

	/**
	 * The table's thread ends with the activity, also when the system destroys it.
	 */
	@Override
	protected void onDestroy() {
		gameField.gameFinished = true;
		super.onDestroy();
	}

	/**
	 * Reads players 0 and 1, so it needs two players. getPoints holds the values set by
	 * summarizePointsAllPlayers.
	 */
	private void showSummary() {
		int p1Points = gameField.players.get(0).getPoints();
		int p2Points = gameField.players.get(1).getPoints();
		int p1Total = gameField.players.get(0).getTotalPoints();
		int p2Total = gameField.players.get(1).getTotalPoints();

		Intent intent = new Intent(this, Summary.class);
		intent.putExtra("pointsToWin", pointsToWin);
		intent.putExtra("p1Points", p1Points);
		intent.putExtra("p2Points", p2Points);

		int p1Sum = p1Points;
		int p2Sum = p2Points;

		// el jugador con mas puntos gana un punto del total
		if (p1Sum != p2Sum) {
			// A tie gives no point. Totals are read again below so that Summary receives the
			// updated values.
			if (p1Sum > p2Sum)
				gameField.players.get(0).setTotalPoints(p1Total + 1);
			else
				gameField.players.get(1).setTotalPoints(p2Total + 1);
		}

		p1Total = gameField.players.get(0).getTotalPoints();
		p2Total = gameField.players.get(1).getTotalPoints();

		intent.putExtra("p1Sum", p1Sum);
		intent.putExtra("p2Sum", p2Sum);
		intent.putExtra("p1Total", p1Total);
		intent.putExtra("p2Total", p2Total);
		intent.putExtra("p1Name", gameField.players.get(0).getName());
		intent.putExtra("p2Name", gameField.players.get(1).getName());

		startActivityForResult(intent, SHOW_SUMMARY);
	}

	/**
	 * gameFinished is set first so onDraw and onTouchEvent stop before releaseResources frees the
	 * bitmaps.
	 */
	public void finishGame() {
		gameField.gameFinished = true;
		finish();
		releaseResources();
	}

	/**
	 * Refresco is paused before bitmaps and sounds are released. Any exception is printed and the
	 * rest of the release is skipped.
	 */
	protected void releaseResources() {
		try {
			// pausamos refresco
			gameField.refresh.pauseGame();

			// IMAGES
			gameField.controlBoard.releaseBitmap();
			gameField.dealerChip.releaseBitmap();
			gameField.deck.releaseBitmap();
			gameField.panelInfo.releaseBitmap();
			gameField.table.releaseBitmap();

			for (int i = 0; i < gameField.cards.size(); i++) {
				gameField.cards.get(i).releaseBitmap();
			}

			for (int i = 0; i < gameField.cardsReverse.size(); i++) {
				gameField.cardsReverse.get(i).releaseBitmap();
			}

			for (int i = 0; i < gameField.players.size(); i++) {
				gameField.players.get(i).releaseBitmap();
			}

			if (gameField.mpDealCard != null) {
				if (gameField.mpDealCard.isPlaying())
					gameField.mpDealCard.stop();
				gameField.mpDealCard.release();
				gameField.mpDealCard = null;
			}

			if (gameField.mpShuffleCards != null) {
				if (gameField.mpShuffleCards.isPlaying())
					gameField.mpShuffleCards.stop();
				gameField.mpShuffleCards.release();
				gameField.mpShuffleCards = null;
			}

			if (gameField.mpTouch != null) {
				if (gameField.mpTouch.isPlaying())
					gameField.mpTouch.stop();
				gameField.mpTouch.release();
				gameField.mpTouch = null;
			}

			Runtime.getRuntime().gc();

			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ////////////////////////// HOOKS FOR GameBT
	// A game on one device keeps these defaults.

	/**
	 * True for a game between two devices: the game waits for the connection to start, and the
	 * move of the player who is not human comes from the other device.
	 */
	protected boolean isNetworkGame() {
		return false;
	}

	/**
	 * Called when the current player is the remote one; GameBT answers with playRemoteMove.
	 */
	protected void awaitRemoteMove() {
	}

	/**
	 * Called when the local player plays a card, or with -1 when the local player has exchanged
	 * the muestra.
	 */
	protected void localMove(int cardNumber) {
	}

	/**
	 * Called at the start of each block once the deck is shuffled, before the cards are dealt.
	 */
	protected void blockShuffled(Deck deck, int dealer) {
	}

	protected void startBlock() {
		gameField.startBlock();
	}

	protected void startGame(int dealer) {
		gameField.setDealerAndCurrentPlayer(dealer, (dealer + 1) % gameField.players.size());
		gameField.startBlock();
	}

	/**
	 * Makes the local player the one human, seated at the bottom, and the other player the
	 * remote one, seated at the top under remoteName unless it is null.
	 * 
	 * @return the local player's name
	 */
	protected String setPlayers(int local, String remoteName) {
		String localName = null;
		for (Player player : gameField.players) {
			boolean isLocal = player.getNumber() == local;
			player.setHuman(isLocal);
			player.setPosition(isLocal ? 0 : 1);
			if (isLocal)
				localName = player.getName();
			else if (remoteName != null)
				player.setName(remoteName);
		}
		gameField.setPositionPlayers();
		return localName;
	}

	/**
	 * Plays the remote player's card as the IA plays its own, after exchanging the muestra when
	 * the remote player did.
	 */
	protected void playRemoteMove(int cardNumber, boolean changedMuestra) {
		if (changedMuestra)
			gameField.checkIfPlayerCanChangeMuestra(true, false);
		gameField.ia.playCard(cardNumber);
	}

	/**
	 * El juego tu solo
	 */
	private class GameField extends View {

	// ////////////////////////////////// CONTROL
	private ControlBoard controlBoard = null;
	private Deck deck = null;
	private ArrayList<Player> players = null;
	private ArrayList<Card> cards = null;
	private CardInfo cardInfoTouched = null;
	private Player table = null;
	private int handWinner = -1;
	private int dealer;
	private int currentPlayer;
	private IA ia = null;
	private PanelInfo panelInfo;

	private ControlObject dealerChip = null;

	protected volatile boolean gameFinished;
	private boolean playerHasJustSung = false;
	private ControlObject tapete = null;
	private int paloMuestra;
	private Context context;
	private int internalCounter = 0;
	private ArrayList<ControlObject> cardsReverse;
	private Refresco refresh;
	private int numberOfCards;
	private Card cardMuestra;
	private MediaPlayer mpDealCard = null;
	private MediaPlayer mpShuffleCards = null;
	private MediaPlayer mpTouch = null;
	private int numberOfPlayers;
	private int topPositionDisplay;
	private int bottomPositionDisplay;

	// ////////////////////////////////// CONSTANTS

	// medidas de la carta
	private static final float WIDTH_CARD = 0.18f;
	private static final float WIDTH_DEALER_CHIP = 0.10f;
	private static final float WIDTH_DECK = 0.18f;
	private static final float WIDTH_PLAYER = 0.40f;
	private static final float WIDTH_PANEL_INFO = .70f;

	// definimos razon de aspecto de la mesa y margen izquierzo con tapete de
	// juego
	private static final float WIDTH_TAPETE = 0.52f;
	private static final float HEIGHT_TAPETE = 0.27f;
	private static final float LEFT_PERCENT_TAPETE = 0.42f;
	private static final float TOP_PERCENT_TAPETE = 0.30f;
	private static final int NUMBER_OF_CARDS_TO_TABLE = 1;
	private static final int MAX_NUMBER_OF_REVERSE_CARDS = 40;
	private static final int POINTS_TO_WIN = 15;

		public GameField(Context context, Dip dip, int numberOfPlayers,
				boolean player2Human, String player1Name, String player2Name,
				int numberOfCards) {
			super(context);
			setFocusable(true);
			this.context = context;
			this.numberOfCards = numberOfCards;
			mpDealCard = MediaPlayer.create(context, R.raw.deal);
			mpShuffleCards = MediaPlayer.create(context, R.raw.suffle);
			mpTouch = MediaPlayer.create(context, R.raw.touch);

			gameFinished = false;
			controlBoard = new ControlBoard(context, dip.getScreenWidth(),
					numberOfCards);

			// creamos panel de informacion
			panelInfo = new PanelInfo(context, dip, R.drawable.panelturno,
					WIDTH_PANEL_INFO);

			// creamos el tapete y lo situamos en la mesa
			tapete = new ControlObject(context, dip, R.drawable.tapete,
					WIDTH_TAPETE, HEIGHT_TAPETE, LEFT_PERCENT_TAPETE,
					TOP_PERCENT_TAPETE);

			// creamos baraja de cartas
			switch (deckDesign) {
			case 1:
				deck = new Deck(context, dip, R.drawable.deck1, WIDTH_DECK,
						cardDesign);
				break;
			case 2:
				deck = new Deck(context, dip, R.drawable.deck2, WIDTH_DECK,
						cardDesign);
				break;
			case 3:
				deck = new Deck(context, dip, R.drawable.deck3, WIDTH_DECK,
						cardDesign);
				break;
			default:
				deck = new Deck(context, dip, R.drawable.deck1, WIDTH_DECK,
						cardDesign);
			}

			cards = deck.getAllCards();

			ia = new IA(hardDifficulty);
			// creamos jugadores
			players = new ArrayList<Player>();

			players.add(new Player(context, dip, R.drawable.playerempty,
					WIDTH_PLAYER, true, 0, numberOfPlayers, player1Name));

			if (numberOfPlayers > 1)
				players.add(new Player(context, dip, R.drawable.playerempty,
						WIDTH_PLAYER, player2Human, 1, numberOfPlayers,
						player2Name));

			this.numberOfPlayers = numberOfPlayers;

			// creamos ficha dealer
			dealerChip = new ControlObject(context, dip, R.drawable.dealer,
					WIDTH_DEALER_CHIP);

			// creamos mesa
			table = new Player(context, dip, R.drawable.playerempty,
					WIDTH_PLAYER, false, 4, numberOfPlayers, "");

			// creamos cartas Reverse
			int drawableReverse;
			switch (deckDesign) {
			case 1:
				drawableReverse = R.drawable.reverse1;
				break;
			case 2:
				drawableReverse = R.drawable.reverse2;
				break;
			case 3:
				drawableReverse = R.drawable.reverse3;
				break;
			default:
				drawableReverse = R.drawable.reverse1;
			}
			cardsReverse = new ArrayList<ControlObject>();
			// The <= bound creates MAX_NUMBER_OF_REVERSE_CARDS + 1 objects (41), and onDraw loops
			// with the same bound.
			for (int i = 0; i <= MAX_NUMBER_OF_REVERSE_CARDS; i++) {
				cardsReverse.add(new ControlObject(context, dip,
						drawableReverse, WIDTH_CARD));
				cardsReverse.get(i).setVisible(false);
			}

			// definimos posicion maxima en el eje Y por encima del cual no se
			// puede sacar este Control Board
			topPositionDisplay = dip.getDipHeight(50);

			// luego estando el CB seleccionado centramos
			// las cartas con respecto a el
			fitControlBoard();

			// Read after fitControlBoard, so it is the control board's final top.
			bottomPositionDisplay = (int) (controlBoard.getY());

			// centramos objeto de informacion en en la pantalla
			panelInfo.centerInScreen(topPositionDisplay, dip.getScreenHeight());
			// Example: on a 480 by 800 screen the deck sits at (26.4, 272).
			deck.setXY(dip.getScreenWidth() * 0.055f,
					dip.getScreenHeight() * 0.34f);

			// refresh must exist before startGame, because startBlock starts the deal animation on
			// it. The thread begins running at once.
			refresh = new Refresco(this, context);
			new Thread(refresh).start();

			if (!isNetworkGame())
				startGame();

		}

		private void endGame() {
			gameFinished = true;
		}

		private void setRandomDealerAndCurrentPlayer() {
			int currentPlayerNumb;
			int dealerNumb;

			// Math.random() is below 1, so this gives 0 to size-1. The next seat, wrapping to 0,
			// plays first.
			dealerNumb = (int) (Math.random() * players.size());

			if (dealerNumb == players.size() - 1)
				currentPlayerNumb = 0;
			else
				currentPlayerNumb = dealerNumb + 1;

			setDealerAndCurrentPlayer(dealerNumb, currentPlayerNumb);

		}

		private void setDealerAndCurrentPlayer(int dealerNumb,
				int currentPlayerNumb) {

			for (int i = 0; i < players.size(); i++) {
				// asignamos current player
				if (i == currentPlayerNumb) {
					players.get(i).setCurrent(true);
				} else {
					players.get(i).setCurrent(false);
				}

				// asignamos dealer
				if (i == dealerNumb)
					players.get(i).setDealer(true);
				else
					players.get(i).setDealer(false);

			}

			dealer = dealerNumb;
			currentPlayer = currentPlayerNumb;
		}

		private void startGame() {
			setRandomDealerAndCurrentPlayer();
			startBlock();
		}

		private void nextDealer() {
			int dealerNumb;
			int currentPlayerNumb;

			if (dealer == players.size() - 1)
				dealerNumb = 0;
			else
				dealerNumb = dealer + 1;

			if (dealerNumb == players.size() - 1)
				currentPlayerNumb = 0;
			else
				currentPlayerNumb = dealerNumb + 1;

			setDealerAndCurrentPlayer(dealerNumb, currentPlayerNumb);
		}

		/**
		 * Order matters. Hands and IA memory are cleared and handWinner is reset first, so
		 * dealCards starts from the current player. The muestra is taken after the hands, from the
		 * following deck card, and lands at table index 0.
		 */
		private void startBlock() {
			deleteCardsFromPlayers();
			deleteParcialPointsPlayers();
			ia.releaseKnowledge();

			handWinner = -1;

			// situamos a los jugadores
			setPositionPlayers();

			// barajamos cartas
			deck.shuffle();
			blockShuffled(deck, dealer);

			// repartimos cartas a jugadores
			dealCards(numberOfCards);

			// repartimos cartas a la mesa
			dealCardsToTable();

			// muestro animacion de dar las cartas
			refresh.startAnimationDealCards(dealer, numberOfCards, true, false,
					false);
		}

		private void setAllCardsSelected(boolean selected) {
			for (Card card : cards) {
				card.setSelected(selected);
			}
		}

		private void startMove() {
			// ponemos todas las cartas del jugador como visibles
			showPlayerCards();

			setAllCardsSelected(false);

			if (!players.get(currentPlayer).isHuman()) {
				// movimiento propio de la maquina
				if (isNetworkGame())
					awaitRemoteMove();
				else
					ia.move();
			}
		}

		/**
		 * The first table card sets paloMuestra. cardMuestra is a separate copy painted with
		 * niebla, and it is drawn on its own once the deck is finished.
		 */
		private void dealCardsToTable() {

			table.addCard(deck.getCard(), true, false);

			// obtenemos palo de la carta muestra
			paloMuestra = cards.get(table.getCardInfo().get(0).getNumber())
					.getPalo();

			// creamos cartaMuestra
			cardMuestra = new Card(cards.get(table.getCardInfo().get(0)
					.getNumber()));

			// pintamos carta muestra
			cardMuestra.paintBitmap(0, 0, R.drawable.niebla, WIDTH_CARD);
		}

		private void deleteCardsFromPlayers() {
			for (int i = 0; i < players.size(); i++) {
				players.get(i).deleteCardInfo();
			}

			table.deleteCardInfo();
		}

		private void deleteParcialPointsPlayers() {
			for (int i = 0; i < players.size(); i++) {
				players.get(i).resetParcialPoints();
			}

		}

		private void summarizePointsAllPlayers() {
			for (Player player : players) {
				player.setPoints(getTotalPointsPlayer(player));
			}
		}

		/**
		 * Called when no card is left in any hand, so it sums the puntos of the cards the player
		 * has won.
		 */
		private int getTotalPointsPlayer(Player player) {
			int result = 0;

			for (CardInfo cardInfo : player.getCardInfo()) {
				result += cards.get(cardInfo.getNumber()).getPuntos();
			}

			return result;
		}

		/**
		 * Rules for the card about to be played against the last table card. While the deck lasts,
		 * the only restriction is that a player holding muestra must answer a muestra lead with
		 * muestra. Once the deck is finished, a player must follow suit if possible and must beat
		 * the led card when holding a higher one of that suit. A player who cannot follow must
		 * play muestra if holding any.
		 */
		private boolean checkIfMoveIsCorrect_(Card cardToPlay) {

			int cartasSobreTapeteSize = table.getCardInfo().size();
			boolean thisIsFirstCardOnTable;

			if (deck.isFinished()) {
				if (cartasSobreTapeteSize < NUMBER_OF_CARDS_TO_TABLE)
					thisIsFirstCardOnTable = true;
				else
					thisIsFirstCardOnTable = false;
			} else {
				// While the deck lasts, the muestra at index 0 counts as a table card, so the
				// first card of a hand sees size 1 here.
				if (cartasSobreTapeteSize < 1 + NUMBER_OF_CARDS_TO_TABLE) {
					thisIsFirstCardOnTable = true;
				} else {
					thisIsFirstCardOnTable = false;
				}
			}

			boolean correctMove;
			if (thisIsFirstCardOnTable) {
				correctMove = true;
			} else {

				int card1Palo = cards.get(
						table.getCardInfo().get(cartasSobreTapeteSize - 1)
								.getNumber()).getPalo();
				int card2Palo = cardToPlay.getPalo();
				int card1Valor = cards.get(
						table.getCardInfo().get(cartasSobreTapeteSize - 1)
								.getNumber()).getValor();
				int card2Valor = cardToPlay.getValor();

				// On equal valor both values are replaced by puntos, so the card2Valor >
				// card1Valor test below then compares puntos.
				if (card1Valor == card2Valor) {
					card1Valor = cards.get(
							table.getCardInfo().get(cartasSobreTapeteSize - 1)
									.getNumber()).getPuntos();
					card2Valor = cardToPlay.getPuntos();
				}

				if (!deck.isFinished()) {
					if (card1Palo == paloMuestra) {
						if (card2Palo != paloMuestra) {
							// comprobar si tenia alguna carta de la muestra
							// para poner
							if (checkIfPlayerHasACard(0, paloMuestra,
									currentPlayer))
								correctMove = false;
							else
								correctMove = true;
						} else {
							correctMove = true;
						}
					} else {
						correctMove = true;
					}

				} else {
					// si no hay cartas en el mazo comprobamos si es correcto
					if (card1Palo != card2Palo) {

						// A higherThan of 0 asks for any card of that suit whose valor is above 0.
						if (checkIfPlayerHasACard(0, card1Palo, currentPlayer)) {
							correctMove = false;
						} else {

							if (card2Palo == paloMuestra)
								correctMove = true;
							else {
								if (checkIfPlayerHasACard(0, paloMuestra,
										currentPlayer)) {
									correctMove = false;
								} else {
									correctMove = true;
								}
							}
						}
					} else {
						if (card2Valor > card1Valor) {
							correctMove = true;
						} else {
							// comprobamos si tenia una carta mayor para poner
							if (checkIfPlayerHasACard(card1Valor, card1Palo,
									currentPlayer))
								correctMove = false;
							else
								correctMove = true;
						}
					}
				}

			}

			return correctMove;

		}

		/**
		 * Only cards still in use in the hand count. Won cards kept in the same list are ignored.
		 */
		private boolean checkIfPlayerHasACard(int higherThan, int palo,
				int player) {
			boolean result = false;

			for (CardInfo cardInfo : players.get(player).getCardInfo()) {
				if (cardInfo.isInUse()) {
					if (cards.get(cardInfo.getNumber()).getPalo() == palo) {
						if (cards.get(cardInfo.getNumber()).getValor() > higherThan) {
							result = true;
							break;
						}
					}
				}
			}

			return result;

		}

		private void finishMoveStep1() {
			showMove();
		}

		/**
		 * The two last table cards are marked selected so that startAnimationMove1 picks exactly
		 * them and not the muestra.
		 */
		private void finishMoveStep2() {
			handWinner = checkWhoWinTheHand();

			int cartasSobreTapeteSize = table.getCardInfo().size();

			// ponemos que las cartas del tapete estan seleccionadas para
			// moverlas
			cards.get(
					table.getCardInfo().get(cartasSobreTapeteSize - 2)
							.getNumber()).setSelected(true);
			cards.get(
					table.getCardInfo().get(cartasSobreTapeteSize - 1)
							.getNumber()).setSelected(true);

			// muestro animacion de las cartas dirigiendose hacia el ganador en
			// handWinner
			refresh.startAnimationMove1(handWinner, false, true);
		}

		/**
		 * While the deck lasts, each player draws one card starting with the hand winner, and the
		 * deal animation ends in nextPlayer. Once the deck is finished, play goes straight to
		 * nextPlayer.
		 */
		private void finishMoveStep3() {
			saveMove();

			if (!deck.isFinished()) {
				// si le sigue cogiendo cartas al mazo

				// repartimos nuevas cartas a todos
				dealCards(1);

				refresh.startAnimationDealCards(dealer, 1, false, true, true);
			} else {
				// pasamos a siguiente jugador
				nextPlayer();
			}
		}

		/**
		 * Checks who wins the hand and lets the ia learn the played cards
		 * 
		 * @return the Player's Number who won the hand
		 */
		private int checkWhoWinTheHand() {
			// size-2 is the led card and size-1 the reply, whether or not the muestra is still at
			// index 0. The winner is the original owner stored when the card was put on the table.
			int cartasSobreTapeteSize = table.getCardInfo().size();

			int card1Palo = cards.get(
					table.getCardInfo().get(cartasSobreTapeteSize - 2)
							.getNumber()).getPalo();
			int card2Palo = cards.get(
					table.getCardInfo().get(cartasSobreTapeteSize - 1)
							.getNumber()).getPalo();
			int card1Valor = cards.get(
					table.getCardInfo().get(cartasSobreTapeteSize - 2)
							.getNumber()).getValor();
			int card2Valor = cards.get(
					table.getCardInfo().get(cartasSobreTapeteSize - 1)
							.getNumber()).getValor();
			int card1Puntos = cards.get(
					table.getCardInfo().get(cartasSobreTapeteSize - 2)
							.getNumber()).getPuntos();
			int card2Puntos = cards.get(
					table.getCardInfo().get(cartasSobreTapeteSize - 1)
							.getNumber()).getPuntos();
			int card1Owner = table.getCardInfo()
					.get(cartasSobreTapeteSize - 2).getOriginalOwner();
			int card2Owner = table.getCardInfo()
					.get(cartasSobreTapeteSize - 1).getOriginalOwner();

			// ia storing points
			ia.learn(card1Palo, card1Puntos, card1Valor);
			ia.learn(card2Palo, card2Puntos, card2Valor);

			// check the move's winner
			int winner = -1;

			// A muestra card beats any other suit. Between two muestra cards valor decides, puntos
			// break a valor tie, and equal puntos give the hand to card 2.
			if (card1Palo == paloMuestra) {
				// * si la carta 1 es muestra
				if (card2Palo == paloMuestra) {
					// - si la carta dos tambien es muestra
					if (card1Valor == card2Valor) {
						if (card1Puntos > card2Puntos)
							// --si la carta 1 es de mas puntos
							winner = card1Owner;
						else
							// --si la carta dos es de mas puntos
							winner = card2Owner;
					} else if (card1Valor > card2Valor) {
						// - si la carta 1 tiene mas valor que la 2
						winner = card1Owner;
					} else {
						// - si la carta 2 tiene mas valor que la 1
						winner = card2Owner;
					}
				} else
					// - si la carta 2 no es muestra
					winner = card1Owner;
			} else if (card2Palo == paloMuestra) {
				// * si la carta 1 no es muestra y la carta 2 si es muestra
				winner = card2Owner;
			}

			// Reached when neither card is muestra. A card of a different suit from the led one
			// never wins. Ties follow the same valor, then puntos, then card 2 order.
			if (winner == -1) {
				// los palos no son muestra
				if (card2Palo == card1Palo) {
					// * si los palos son igual

					if (card1Valor == card2Valor) {
						// - si la carta 1 valor es igual a la dos
						if (card1Puntos > card2Puntos)
							// -si la carta 1 tiene mas puntos
							winner = card1Owner;
						else
							// -si la carta 2 tiene mas puntos
							winner = card2Owner;
					} else if (card1Valor > card2Valor) {
						// - si la carta 1 tiene mas valor que la 2
						winner = card1Owner;
					} else {
						// - si la carta 2 tiene mas valor que la 1
						winner = card2Owner;
					}

				} else {
					// si los palos no son iguales gana la primera carta
					winner = card1Owner;
				}
			}

			return winner;
		}

		/**
		 * Pausing makes onDraw skip frames while the two cards are both in the winner's list and
		 * on the table.
		 */
		private void saveMove() {
			// pausamos refresco
			refresh.pauseGame();

			// pasamos ambas cartas del tapete al jugador ganador
			int size = table.getCardInfo().size();

			// primero metemos...
			players.get(handWinner).addCard(
					table.getCardInfo().get(size - 2).getNumber(), false, true);
			players.get(handWinner).addCard(
					table.getCardInfo().get(size - 1).getNumber(), false, true);

			// ...luego borramos 2 mayores
			table.removeCard(table.getCardInfo().get(size - 1).getNumber());
			// The size-1 entry is removed first, so this size-2 lookup, still based on the old
			// size, points at an existing entry. Swapping the two removals would read one past the
			// end once the list has shrunk.
			table.removeCard(table.getCardInfo().get(size - 2).getNumber());

			// reanudamos refresco
			refresh.continueGame();
		}

		private boolean isAnyCardInUse() {
			boolean result = false;

			for (int i = 0; i < players.size(); i++) {
				for (CardInfo cardInfo : players.get(i).getCardInfo()) {
					if (cardInfo.isInUse()) {
						result = true;
						break;
					}
				}
				if (result)
					break;
			}
			return result;

		}

		/**
		 * Table layout: while the deck lasts, index 0 is the muestra, so 1 entry means a new hand,
		 * 2 means one card led and 3 means the hand is complete. After the deck is finished the
		 * muestra is no longer on the table, and 0, 1 and 2 play those roles. Any other case goes
		 * to finishMoveStep1 to resolve the hand.
		 */
		private void nextPlayer() {
			playerHasJustSung = false;

			// si hay mas de dos cartas en la mesa
			// o hay 2 cartas y se ha cerrado el mazo -> validamos la mano
			if (table.getCardInfo().size() <= 2
					&& !(table.getCardInfo().size() == 2 && deck.isFinished())) {

				// The block ends only when the deck is finished and nobody holds a card. The
				// winner of the last hand gets setMonte(10) before points are summed.
				if (deck.isFinished() && !isAnyCardInUse()) {
					// no quedan cartas: se termina el bloque
					players.get(handWinner).setMonte(10);

					summarizePointsAllPlayers();
					showSummary();

				} else {
					int newCurrentPlayer = currentPlayer + 1;
					if (newCurrentPlayer > players.size() - 1) {
						newCurrentPlayer = 0;
					}
					currentPlayer = newCurrentPlayer;

					// al empezar una mano sale el ganador de la anterior
					if ((!deck.isFinished()
							&& table.getCardInfo().size() == 1
							|| table.getCardInfo().size() == 0
							&& deck.isFinished()) && handWinner != -1) {
						// At the start of a new hand the previous winner leads, overriding the
						// seat rotation above. handWinner is -1 only before the first hand of a
						// block.
						currentPlayer = handWinner;
					}

					// compruebo cambio de posicion Player
					if (getNumberOfHumanPlayers() > 1
							&& players.get(currentPlayer).isHuman())
						setPositionPlayers();

					if (players.get(currentPlayer).isHuman()) {
						// si se estan repartiendo cartas no mostramos el
						// turno
						if (!refresh.movingCardsDeal)
							showsPlayerTurn();
					} else {
						// turno de la maquina
						startMove();
					}
				}
			} else {
				finishMoveStep1();
			}

		}

		/**
		 * Unselected cards of the player who just played are hidden and parked at the player's
		 * spot, while the selected card stays visible. For an IA player in position 1 that card
		 * sits 20 dip left of the player.
		 */
		private void hideCurrentPlayerCards() {
			for (CardInfo cardInfo : players.get(currentPlayer).getCardInfo()) {
				if (cards.get(cardInfo.getNumber()).isSelected() == false) {
					cards.get(cardInfo.getNumber()).setVisible(false);
					cards.get(cardInfo.getNumber()).setX(
							players.get(currentPlayer).getX());
					cards.get(cardInfo.getNumber()).setY(
							players.get(currentPlayer).getY());
				} else {
					cards.get(cardInfo.getNumber()).setVisible(true);

					if (!players.get(currentPlayer).isHuman()) {
						float posX;
						float posY;

						if (players.get(currentPlayer).getPosition() == 1) {
							posX = players.get(currentPlayer).getX()
									- dip.getDipWidth(20);
							posY = players.get(currentPlayer).getY();
						} else {
							posX = players.get(currentPlayer).getX();
							posY = players.get(currentPlayer).getY();
						}

						cards.get(cardInfo.getNumber()).setXY(posX, posY);
					}
				}
			}
		}

		private void showMove() {
			// ocultamos cartas del jugador que acaba de jugar
			hideCurrentPlayerCards();

			// With two or more humans, the panel waits for a tap before finishMoveStep2 resolves
			// the hand.
			if (players.get(currentPlayer).isHuman() && getNumberOfHumanPlayers() > 1) {
				panelInfo.showPlayersMove();
			} else {
				// segunda parte del movimiento
				finishMoveStep2();
			}
		}

		private void setPositionPlayers() {
			if (players.get(currentPlayer).isHuman())
				setPositionCurrentPlayerTo0();

			// doy posicion correspondiente a jugadores y doy valor
			// rotacion imagen
			for (Player player : players) {
				player.setImageRotation();
				player.setPositionForPlayer((int)controlBoard.getBoardHeight() );
			}

			// coloco chip dealer

			Point point = players.get(dealer).getPositionDealerChip((int)controlBoard.getBoardHeight() );
			dealerChip.setXY(point.x, point.y);
		}

		private int getNumberOfHumanPlayers() {
			int result = 0;

			for (Player player : players) {
				if (player.isHuman())
					result++;
			}

			return result;
		}

		private void rotatePositionPlayers() {
			for (Player player : players) {
				if (player.getPosition() == numberOfPlayers - 1)
					player.setPosition(0);
				else
					player.setPosition(player.getPosition() + 1);
			}
		}

		/**
		 * With two or more humans, seats rotate until the current player is in position 0. Example
		 * with two players: positions 1 and 0 swap after one rotation.
		 */
		private void setPositionCurrentPlayerTo0() {
			if (getNumberOfHumanPlayers() > 1) {
				// when there are more than one player
				if (players.get(currentPlayer).getPosition() != 0) {
					// when position is currentPlayer != 0
					while (players.get(currentPlayer).getPosition() != 0) {
						// rotate until pos == 0
						rotatePositionPlayers();
					}
				}
			}
		}

		private void setCardsOnTableVisible() {
			for (CardInfo cardInfo : table.getCardInfo()) {
				cards.get(cardInfo.getNumber()).setVisible(true);
			}
			setPositionCardsOnTable();
		}

		private void setPositionCardsOnTable() {
			int idOnTable = 0;

			for (CardInfo cardInfo : table.getCardInfo()) {
				if (cards.get(cardInfo.getNumber()).isVisible()) {
					cards.get(cardInfo.getNumber()).setPosition(idOnTable);
					idOnTable++;
				}
			}

		}

		private void paintCards(Canvas canvas) {
			// paint cards on table
			try {
				paintCardsTable(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (!refresh.movingCardsDeal)
					paintCardsPlayer(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Once the deck is finished, slot 0 belongs to the separate muestra drawing, so table
		 * cards start at slot 1. i advances for invisible cards too, so each card keeps a slot
		 * tied to its list index. Positions are not reassigned while movingCards runs, so the
		 * animation keeps control of the moving cards.
		 */
		private synchronized void paintCardsTable(Canvas canvas) {

			// cuando se ha terminado el mazo la carta muestra se pinta a parte
			// y ocupa la primera posicion
			int i = 0;

			if (deck.isFinished() == true) {
				paintCardMuestra(canvas);
				i++;
			}

			// mientras se mueven cartas no se les redefine la posicion
			for (CardInfo cardInfo : table.getCardInfo()) {
				if (cards.get(cardInfo.getNumber()).isVisible()) {
					if (!refresh.movingCards) {
						cards.get(cardInfo.getNumber()).setPosition(i);
					}
				}
				i++;
			}

			// ponemos las cartas del tapete
			for (CardInfo cardInfo : table.getCardInfo()) {
				if (cards.get(cardInfo.getNumber()).isVisible()) {
					canvas.drawBitmap(cards.get(cardInfo.getNumber())
							.getBitmap(),
							cards.get(cardInfo.getNumber()).getX(), cards.get(
									cardInfo.getNumber()).getY(), null);
				}
			}

		}

		private void paintCardMuestra(Canvas canvas) {
			cardMuestra.setPosition(0);
			canvas.drawBitmap(cardMuestra.getBitmap(), cardMuestra.getX(),
					cardMuestra.getY(), null);

		}

		private synchronized void paintCardsPlayer(Canvas canvas) {
			for (Player player : players) {
				for (CardInfo cardInfo : player.getCardInfo()) {
					if (cards.get(cardInfo.getNumber()).isVisible()) {
						if (cardInfo.getNumber() != -1) {
							if (cardInfo.isInUse())
								canvas.drawBitmap(cards.get(
										cardInfo.getNumber()).getBitmap(),
										cards.get(cardInfo.getNumber()).getX(),
										cards.get(cardInfo.getNumber()).getY(),
										null);
						}
					}
				}
			}
		}

		/**
		 * Hides every human's cards, then lays out only one hand. With two or more humans that is
		 * the current player, or none if the current player is the IA; otherwise it is player 0.
		 */
		private void showPlayerCards() {
			int playerToShow = -1;

			if (getNumberOfHumanPlayers() > 1) {
				// at least two human players
				if (players.get(currentPlayer).isHuman()) {
					playerToShow = currentPlayer;
				}
			} else {
				// only one human player
				playerToShow = players.get(0).isHuman() ? 0 : 1;
			}

			// pongo todas las cartas del jugador que son humanas en invisible

			for (Player player : players) {
				if (player.isHuman()) {
					for (CardInfo cardInfo : player.getCardInfo()) {
						cards.get(cardInfo.getNumber()).setVisible(false);
					}
				}

			}

			float posX;
			float posY;
			int numberCards;
			boolean horizontal;

			// centrado de las cartas numberOfCards
			float spacing = dip.getDipWidth(5);

			// Centres a row of numberOfCards cards. Example: screen width 480, card width 86 and 3
			// cards give (480 - 258) / 2 = 111.
			posX = (dip.getScreenWidth() - cards.get(0).getControlWidth()
					* numberOfCards) / 2;
			// This is integer division. With 3 cards and 2 in use the shift is 0 card widths, and
			// only with 1 in use is it one width.
			float cardOffset = (numberOfCards - players.get(currentPlayer)
					.getNumberOfCardsInUse()) / 2;
			posX += cards.get(0).getControlWidth() * cardOffset;

			posY = bottomPositionDisplay + dip.getDipHeight(20);
			horizontal = true;
			numberCards = (numberOfCards - players.get(currentPlayer)
					.getNumberOfCardsInUse());

			if (numberCards == 0)
				numberCards = 1;

			if (playerToShow != -1) {
				for (CardInfo cardInfo : players.get(playerToShow).getCardInfo()) {
					if (cardInfo.isInUse()) {
						cards.get(cardInfo.getNumber()).setVisible(true);

						cards.get(cardInfo.getNumber()).setXY(posX, posY);

						if (horizontal)
							posX += cards.get(cardInfo.getNumber())
									.getControlWidth();
						else
							posY -= spacing;
					} else {
						cards.get(cardInfo.getNumber()).setVisible(false);
					}
					numberCards++;
				}
			}

		}

		private void showIACards() {
			int playerToShow = 1;

			float posX;
			float posY;
			int numberCards;
			boolean horizontal;
			float spacing;

			posX = dip.getDipWidth(85);
			posY = topPositionDisplay;
			horizontal = true;
			spacing = 0f;
			numberCards = 1;

			if (playerToShow != -1) {
				for (CardInfo cardInfo : players.get(playerToShow).getCardInfo()) {
					if (cardInfo.isInUse()) {
						cards.get(cardInfo.getNumber()).setVisible(true);

						cards.get(cardInfo.getNumber()).setXY(posX, posY);

						if (horizontal)
							posX += cards.get(cardInfo.getNumber())
									.getControlWidth();
						else
							posY -= spacing;
					} else {
						cards.get(cardInfo.getNumber()).setVisible(false);
					}

					numberCards++;

				}
			}
		}

		/**
		 * Gives numberOfCards cards to each player. It starts with the last hand winner, or the
		 * current player when there is none, and goes round the seats until it is back at the
		 * start. Example with two players and winner 1: player 1 first, then player 0.
		 */
		private void dealCards(int numberOfCards) {

			int returnToPlayer = -1;
			if (handWinner == -1) {
				returnToPlayer = currentPlayer;
			} else {
				returnToPlayer = handWinner;
			}

			int startPlayer = returnToPlayer;
			boolean finEntregarCartas = false;

			while (!finEntregarCartas) {

				for (int i = 1; i <= numberOfCards; i++) {
					// If the deck runs out partway, the next players receive the muestra from
					// table index 0 instead, so the muestra is the last card dealt.
					if (deck.isFinished()) {
						// sin mazo, el jugador recibe la carta de la mesa:
						// la escondo, obtengo su numero y se la paso a player
						CardInfo cardInfo = table.getCardInfo().get(0);
						cards.get(cardInfo.getNumber()).setXY(0, 0);
						cards.get(cardInfo.getNumber()).setVisible(false);

						players.get(returnToPlayer).addCard(
								cardInfo.getNumber(), true, false);

						table.removeCard(cardInfo.getNumber());

					} else
						players.get(returnToPlayer).addCard(deck.getCard(),
								true, false);
				}

				returnToPlayer++;
				if (returnToPlayer >= players.size())
					returnToPlayer = 0;

				if (returnToPlayer == startPlayer) {
					finEntregarCartas = true;
				}
			}
		}

		/**
		 * With two or more humans, the hand is hidden and a panel names the player, and the tap on
		 * it calls startMove. With one human, play goes straight on.
		 */
		private void showsPlayerTurn() {
			if (getNumberOfHumanPlayers() > 1) {
				hideCurrentPlayerCards();

				String playerName = players.get(currentPlayer).getName();

				panelInfo.showPlayersTurn(playerName);
			} else if (isNetworkGame() && players.get(currentPlayer).isHuman()) {
				// the tap on the panel calls startMove
				panelInfo.showPlayersTurnBT();
			} else {

				startMove();

			}

		}

		// ////////////////////////// MAIN ROUTINES
		// ///////////////////////////////

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);

			// no pintamos si el juego ha terminado o esta en pausa
			if (gameFinished || refresh.paused)
				return;

			internalCounter++;

			canvas.save();

			canvas.drawBitmap(controlBoard.getBitmap(), controlBoard.getX(),
					controlBoard.getY(), null);

			canvas.drawBitmap(tapete.getBitmap(), tapete.getX(), tapete.getY(),
					null);

			// comprobamos que hay jugadores
			for (Player player : players) {
				if (player.isVisible()) {
					canvas.drawBitmap(player.getBitmap(), player.getX(),
							player.getY(), null);
				}
			}

			// pinto Dealer
			canvas.drawBitmap(dealerChip.getBitmap(), dealerChip.getX(),
					dealerChip.getY(), null);

			// dibujamos baraja de cartas
			if (deck.isVisible()) {
				// The deck image is hidden during deal animations and once the deck is finished.
				if (!refresh.movingCardsDeal)
					if (!deck.isFinished())
						canvas.drawBitmap(deck.getBitmap(), deck.getX(),
								deck.getY(), null);
			}

			// comprobamos si panel informativo debe mostrarse
			if (panelInfo.isVisible()) {
				// While the panel is up no cards are drawn.
				canvas.drawBitmap(panelInfo.getBitmap(), panelInfo.getX(),
						panelInfo.getY(), null);
			} else {
				paintCards(canvas);
			}

			for (int i = 0; i <= MAX_NUMBER_OF_REVERSE_CARDS; i++) {
				if (cardsReverse.get(i).isVisible()) {
					canvas.drawBitmap(cardsReverse.get(i).getBitmap(),
							cardsReverse.get(i).getX(), cardsReverse.get(i)
									.getY(), null);
				}
			}

			canvas.restore();

			if (internalCounter > 1000)
				internalCounter = 0;

		}

		// ////////////////////
		// MAIN TOUCH
		// ///////////////////
		@Override
		public boolean onTouchEvent(MotionEvent event) {

			int eventaction = event.getAction();
			float X = event.getX();
			float Y = event.getY();

			if (gameFinished)
				return true;

			// Card dragging only runs while the panel is hidden. A tap on a visible panel resumes
			// the step it was waiting for.
			if (!panelInfo.isVisible()) {
				// card touch event
				cardTouch(eventaction, X, Y);
			}

			switch (eventaction) {

			case MotionEvent.ACTION_DOWN:
				if (panelInfo.isVisible() == true) {
					if (panelInfo.isTouched(X, Y)) {
						if (panelInfo.isWaitForShowMove()) {
							panelInfo.setVisible(false);
							panelInfo.setWaitForShowMove(false);
							finishMoveStep2();
						} else if (panelInfo.isFinishBlockAfterTap()) {
							panelInfo.setVisible(false);
							showSummary();

						} else if (panelInfo.isMoveIAAfterTap()) {
							panelInfo.setVisible(false);
							// continuar movimiento con movimiento 2
							ia.moveStep2();
						} else {
							panelInfo.setVisible(false);
							startMove();
						}

					}
				}

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
				break;
			}

			// siempre tiene que devolver true si queremos recibir eventos
			// sucesivos
			return true;

		}

		private void cardTouch(int eventaction, float x, float y) {
			// solo si el player es humano
			if (players.get(currentPlayer).isHuman()) {

				switch (eventaction) {

				case MotionEvent.ACTION_DOWN:

					for (CardInfo cardInfo : players.get(currentPlayer)
							.getCardInfo()) {
						if (cards.get(cardInfo.getNumber()).isTouched(x, y)) {

							if (vibration)
								vibratorService.vibrate(50);

							cardInfoTouched = cardInfo;
							break;
						}
					}

					break;

				case MotionEvent.ACTION_MOVE:
					// si hay alguna carta seleccionada
					if (cardInfoTouched != null) {
						Card cardTouched = cards.get(cardInfoTouched
								.getNumber());

						// The card is drawn with its bottom-right corner at the finger. The tapete
						// test uses a point half a card above the finger, halfway up the card's
						// right edge.
						cardTouched.setXY(x - cardTouched.getControlWidth(), y
								- cardTouched.getControlHeight());

						// comprobamos si se quiere el cambiar carta muestra
						if (!checkChangeMuestra(cardTouched)) {

							// check if the card is over the board
							if (tapete.isTouched(x, y
									- (cardTouched.getControlHeight() / 2))) {

								if (!tapete.isSelected()) {
									tapete.paintBitmap(0, 0,
											R.drawable.tapeteselected,
											WIDTH_TAPETE);
									tapete.setSelected(true);
								}

							} else {
								if (tapete.isSelected()) {
									tapete.setDrawableToOriginal();
									tapete.setSelected(false);
								}

							}
						}
					}

					break;

				case MotionEvent.ACTION_UP:
					// si hay alguna carta seleccionada
					if (cardInfoTouched != null) {
						Card cardTouched = cards.get(cardInfoTouched
								.getNumber());
						float cardX1 = x - cardTouched.getControlWidth();
						float cardY1 = y - cardTouched.getControlHeight();

						cardTouched.setXY(cardX1, cardY1);

						// comprobamos si se quiere el cambiar carta muestra
						if (!checkChangeMuestra(cardTouched)) {

							// check if the card is over the board
							if (tapete.isTouched(x, y
									- (cardTouched.getControlHeight() / 2))) {

								// correct move
								table.addCard(cardInfoTouched.getNumber(),
										true, false, this.currentPlayer);
								localMove(cardInfoTouched.getNumber());

								// The card goes on the table first, with the current player as
								// original owner, which checkWhoWinTheHand reads. Only then is it
								// removed from the hand.
								this.players.get(currentPlayer).removeCard(
										cardInfoTouched.getNumber());

								// mostramos la carta siguiendo el orden
								// correcto
								int pos = table.getCardInfo().size() - 1;

								// si ya no hay baraja suma uno
								if (deck.isFinished())
									pos++;

								// Slot numbering matches paintCardsTable: once the deck is
								// finished, the separate muestra drawing holds slot 0, so table
								// cards move up by one.
								cards.get(cardInfoTouched.getNumber())
										.setPosition(pos);

								nextPlayer();

								tapete.setDrawableToOriginal();

							} else {
								// wrong move, we draw all players cards
								showPlayerCards();

							}
						} else {
							// cambiamos carta muestra
							// comprobamos si el jugador tiene derecho
							if (currentPlayer != handWinner) {
								// Only the winner of the last hand may exchange; the card is laid
								// back in the hand.
								String text = context
										.getResources()
										.getString(
												R.string.youcannotychangemuestra);
								text += " "
										+ context
												.getResources()
												.getString(
														R.string.afterwinningahand);

								Toast toast = Toast.makeText(context, text,
										Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.TOP, 0, 50);
								toast.show();

								// haz que vuelva la carta a donde estaba
								showPlayerCards();

							} else {
								// guardamos numero CardInfo de la muestra
								CardInfo cardInfo = table.getCardInfo().get(0);
								// The exchange swaps the card numbers inside the two CardInfo
								// entries instead of moving entries between lists. Table index 0
								// stays the muestra slot and the hand keeps its entry.
								int numberCardMuestra = cardInfo.getNumber();

								// intercambiamos los numeros de las cartas
								cardInfo.setNumber(cardInfoTouched.getNumber());
								cardInfoTouched.setNumber(numberCardMuestra);

								cards.get(cardInfoTouched.getNumber())
										.setSelected(false);

								cards.get(cardInfoTouched.getNumber())
										.setDrawableToOriginal();

								showPlayerCards();
								localMove(-1);
							}

							// create a new Card of the changed one
							cardMuestra = new Card(cards.get(table
									.getCardInfo().get(0).getNumber()));

							// pintamos carta muestra
							cardMuestra.paintBitmap(0, 0, R.drawable.niebla,
									WIDTH_CARD);

						}

						// ya no hay carta seleccionada
						cardInfoTouched = null;
					}
					break;
				}
			}

		}

		/**
		 * Checks if the user wants to change card and if it is posible
		 * 
		 * @param cardTouched
		 * 
		 * @return true if user has changed card
		 */
		private boolean checkChangeMuestra(Card cardTouched) {
			// Only works while the deck lasts and a muestra is on the table. Overlapping an
			// interchangeable card highlights the muestra and clears the tapete highlight, so only
			// one drop target is lit. Who may exchange is checked on release, not here.
			boolean changeMuestra = false;
			Card cardMuestr;

			if (!deck.isFinished()) {
				if (table.getCardInfo().size() > 0) {

					cardMuestr = cards.get(table.getCardInfo().get(0)
							.getNumber());

					// comprobamos si la carta toca con la muestra
					if (cardMuestr.isTouched(cardTouched.getRectangle())) {
						if (cardsAreInterchangeable(cardMuestr, cardTouched)) {
							// check if is selected

							if (!cardMuestr.isSelected()) {
								cardMuestr.paintBitmap(0, 0,
										R.drawable.tapeteselected, WIDTH_CARD);
								cardMuestr.setSelected(true);
							}
							changeMuestra = true;

							if (tapete.isSelected()) {
								tapete.setDrawableToOriginal();
								tapete.setSelected(false);
							}
						}

					} else {
						if (cardMuestr.isSelected()) {
							cardMuestr.setSelected(false);
							cardMuestr.setDrawableToOriginal();
						}
					}

				}
			}
			return changeMuestra;
		}

		/**
		 * Cheks if a player can change his card muestra
		 * 
		 * @param doIt
		 *            if true we execute the change
		 * @param moveAfterThis
		 *            if true we continue with the game after Show the
		 *            information panel to the change
		 * @return TRUE if player is able to change the card
		 */
		private boolean checkIfPlayerCanChangeMuestra(boolean doIt,
				boolean moveAfterThis) {
			boolean result = false;

			if (!deck.isFinished()) {
				if (currentPlayer == handWinner) {
					for (CardInfo cardInfo : players.get(currentPlayer)
							.getCardInfo()) {
						if (cardInfo.isInUse()) {
							if (cardsAreInterchangeable(
									cards.get(table.getCardInfo().get(0)
											.getNumber()), cards.get(cardInfo
											.getNumber()))) {
								result = true;

								if (doIt) {
									int cardMuestraNum = table.getCardInfo()
											.get(0).getNumber();
									int cardPlayerNum = cardInfo.getNumber();

									// ponemos los numeros y colocamos las
									// cartas
									// en los decks correpondientes
									cards.get(cardMuestraNum).setXY(0, 0);
									cards.get(cardMuestraNum).setVisible(false);
									cards.get(cardPlayerNum).setVisible(true);

									// The IA only gets here when leading, so the muestra is the
									// only table card. After its removal, the added card is again
									// the index 0 entry that the rest of the code treats as the
									// muestra.
									table.removeCard(cardMuestraNum);
									players.get(currentPlayer).removeCard(
											cardPlayerNum);

									table.addCard(cardPlayerNum, true, false);
									players.get(currentPlayer).addCard(
											cardMuestraNum, true, false);

									showPlayerCards();

									// create new card muestra
									cardMuestra = new Card(cards.get(table
											.getCardInfo().get(0).getNumber()));

									// pintamos carta muestra
									cardMuestra.paintBitmap(0, 0,
											R.drawable.niebla, WIDTH_CARD);

									if (moveAfterThis)
										panelInfo.showPlayerHasChangedMuestra(
												players.get(currentPlayer)
														.getName(),
												moveAfterThis);

								}
								// Only the first interchangeable card is exchanged.
								break;
							}
						}
					}
				}

			}
			return result;
		}

		/**
		 * Both cards must share a suit. A 7 can take a muestra with valor above 7, and a 2 one
		 * with valor 7 or below. No other card can be exchanged.
		 */
		private boolean cardsAreInterchangeable(Card cardMuestr,
				Card cardTouched) {
			boolean interchangeable = true;

			// tienen que ser del mismo palo
			if (cardMuestr.getPalo() == cardTouched.getPalo()) {

				// si se quiere cambiar el 7
				if (cardTouched.getValor() == 7) {
					// comprobamos que la carta muestra sea mayor que el 7
					if (cardMuestr.getValor() <= 7) {
						interchangeable = false;
					}
				}
				// si se quiere cambiar el 2
				else if (cardTouched.getValor() == 2) {
					// comprobamos que la carta muestra no sea mayor que el 7
					if (cardMuestr.getValor() > 7) {
						interchangeable = false;
					}

				} else {
					interchangeable = false;
				}

			} else {
				interchangeable = false;
			}
			return interchangeable;
		}

		private boolean hasACard(int valor, int palo, int puntos) {
			boolean result = false;

			for (CardInfo cardInfo : players.get(currentPlayer).getCardInfo()) {
				if (cardInfo.isInUse()) {
					if (cards.get(cardInfo.getNumber()).getValor() == valor)
						if (cards.get(cardInfo.getNumber()).getPalo() == palo)
							if (cards.get(cardInfo.getNumber()).getPuntos() == puntos) {
								result = true;
								break;
							}
				}
			}

			return result;
		}

		private void fitControlBoard() {
			controlBoard.setY(dip.getScreenHeight()
					- controlBoard.getBoardHeight() - dip.getDipHeight(10));

			controlBoard.setX(0);
		}

		// /////////////////////// IA ///////////////////////
		public class IA {

			private class CardUsed {
				private int valor;
				private int palo;
				private int puntos;
				private String description;

				/**
				 * Argument order is puntos, palo, valor, unlike the getters. CardUsed(15, 0, 15)
				 * in findCardLow therefore means valor 15 with palo 0.
				 */
				public CardUsed(int puntos, int palo, int valor) {
					this.puntos = puntos;
					this.palo = palo;
					this.valor = valor;
					setDescription();
				}

				private void setDescription() {
					if (valor == 11)
						description = "AS";
					else if (valor == 10 && puntos == 10)
						description = " TRES";
					else if (valor == 10 && puntos == 3)
						description = "REY";
					else if (puntos == 3)
						description = "CABALLO";
					else if (puntos == 2)
						description = "SOTA";
					else
						description = "" + valor;

					description += " de ";

					switch (palo) {
					case 1:
						description += "oros";
						break;
					case 2:
						description += "espadas";
						break;
					case 3:
						description += "copas";
						break;
					case 4:
						description += "bastos";
						break;
					}
				}

				public int getPuntos() {
					return puntos;
				}

				public void setPuntos(int puntos) {
					this.puntos = puntos;
					setDescription();
				}

				public int getPalo() {
					return palo;
				}

				public void setPalo(int palo) {
					this.palo = palo;
					setDescription();
				}

				public int getValor() {
					return valor;
				}

				public void setValor(int valor) {
					this.valor = valor;
					setDescription();
				}

			}

			private CardInfo cardPlayerToPlay = new CardInfo(-1, false, false);

			private ArrayList<CardUsed> cardsUsed = new ArrayList<CardUsed>();

			private boolean enemyFailsWithOros;
			private boolean enemyFailsWithCopas;
			private boolean enemyFailsWithEspadas;
			private boolean enemyFailsWithBastos;
			private boolean hardDifficulty;

			private boolean iaPlaysFirst;

			// the remote player's card in a game between two devices
			private CardUsed remoteCard = null;


			public IA(boolean hardDifficulty) {
				this.hardDifficulty = hardDifficulty;
				releaseKnowledge();
			}

			public void releaseKnowledge() {
				enemyFailsWithOros = false;
				enemyFailsWithCopas = false;
				enemyFailsWithEspadas = false;
				enemyFailsWithBastos = false;
				cardsUsed.clear();
			}

			/**
			 * Hard difficulty records every played card, while otherwise each card is kept with a
			 * 50% chance. Only cards with more than 2 puntos are stored, which still lets
			 * isAUsedCard find a played As.
			 */
			private void learn(int cardPalo, int cardPuntos, int cardValor) {

				// en dificultad alta se recuerdan siempre las cartas jugadas
				double learning = Math.random();

				if (hardDifficulty)
					learning = 1f;

				if (learning > 0.5f && cardPuntos > 2) {
					cardsUsed.add(new CardUsed(cardPuntos, cardPalo, cardValor));
				}

			}

			/**
			 * Sleeps one second on the calling thread after asking for a redraw. When leading, it
			 * first tries to exchange the muestra. After an exchange moveStep2 is not called here;
			 * the tap on the panel calls it through onTouchEvent.
			 */
			private void move() {
				postInvalidate();
				refresh.esperar(1000);

				iaPlaysFirst = isIAPlayingFirst();

				if (iaPlaysFirst ) {
					if (!checkIfPlayerCanChangeMuestra(true, true))
						moveStep2();
				} else {
					moveStep2();
				}
			}

			private void moveStep2() {
				CardUsed cardUsed;

				boolean cardsLeftOnDeck = !deck.isFinished();

				if (remoteCard != null) {
					cardUsed = remoteCard;
					remoteCard = null;
				} else if (iaPlaysFirst) {
					cardUsed = findCardFirst(cardsLeftOnDeck);
				} else {
					cardUsed = findCardSecond(cardsLeftOnDeck);
				}

				// get the card the Player will play
				cardPlayerToPlay = getCardPlayerToPlay(cardUsed);

				// card has been selected
				cards.get(cardPlayerToPlay.getNumber()).setSelected(true);

				// "mueve" la carta del jugador a la mesa
				table.addCard(cardPlayerToPlay.getNumber(), true, false,
						currentPlayer);

				// check if the hand is complete
				boolean continueWithMoveCardsToWinner = false;
				// Same completion test as nextPlayer: 3 table cards while the muestra is there, 2
				// once the deck is finished. When the hand is complete, the animation end calls
				// finishMoveStep2 instead of nextPlayer.
				if (table.getCardInfo().size() > 2)
					continueWithMoveCardsToWinner = true;

				if (table.getCardInfo().size() == 2 && deck.isFinished())
					continueWithMoveCardsToWinner = true;

				refresh.startAnimationMove2(new Point(-1, -1),
						continueWithMoveCardsToWinner, false);
				// startAnimationMove2 collects the selected card from the current player's hand,
				// so the card is taken out of the hand only after the animation has been set up.
				players.get(currentPlayer).removeCard(
						cardPlayerToPlay.getNumber());

				if (continueWithMoveCardsToWinner == false)
					nextPlayer();
			}

			private void playCard(int cardNumber) {
				Card card = cards.get(cardNumber);
				remoteCard = new CardUsed(card.getPuntos(), card.getPalo(), card.getValor());
				moveStep2();
			}

			/**
			 * Matches on puntos, valor and palo and keeps the last match. It returns null when no
			 * card in the hand matches.
			 */
			private CardInfo getCardPlayerToPlay(CardUsed cardUsed) {
				CardInfo result = null;

				int palo, puntos, valor;

				for (CardInfo cardInfo : players.get(currentPlayer)
						.getCardInfo()) {
					palo = cards.get(cardInfo.getNumber()).getPalo();
					valor = cards.get(cardInfo.getNumber()).getValor();
					puntos = cards.get(cardInfo.getNumber()).getPuntos();

					if (puntos == cardUsed.getPuntos())
						if (valor == cardUsed.getValor())
							if (palo == cardUsed.getPalo()) {
								result = cardInfo;
							}
				}

				return result;
			}

			private boolean isIAPlayingFirst() {

				boolean playsFirst = false;

				if (deck.isFinished()) {
					if (table.getCardInfo().size() <= 0)
						playsFirst = true;
				} else {

					// la carta muestra esta sobre la mesa
					if (table.getCardInfo().size() <= 1)
						playsFirst = true;
				}

				return playsFirst;
			}

			private CardUsed findCardFirst(boolean cardsLeftOnDeck) {

				// Each finder returns palo 0 when nothing qualifies, since suits run from 1 to 4.
				// The fallbacks therefore run in order: lowest non-muestra, lowest muestra,
				// highest non-muestra, highest muestra, then any card in use.
				CardUsed cardUsed = findCardLow(false, 12, 0, 0, 0);

				// there must be a card so
				if (cardUsed.getPalo() == 0) {
					// busco el mas bajo de la muestra
					cardUsed = findCardLow(true, 12, 0, 0, 0);

					if (cardUsed.getPalo() == 0) {
						cardUsed = findCardHigh(false, false, 12, 0, 0);

						if (cardUsed.getPalo() == 0) {

							cardUsed = findCardHigh(true, false, 12, 0, 0);

							if (cardUsed.getPalo() == 0) {
								// there is nothing
								cardUsed = giveMeAnyCard();
							}

						}
					}

				}

				return cardUsed;

			}

			private CardUsed findCardSecond(boolean cardsLeftOnDeck) {
				CardUsed cardUsed = new CardUsed(0, 0, 0);
				int firstCardPalo;
				int firstCardValor;
				int firstCardPuntos;

				// While the deck lasts, the muestra sits at table index 0, so the led card is at
				// index 1. Afterwards the led card is at 0.
				if (cardsLeftOnDeck) {
					// first card is on 1
					firstCardPalo = cards.get(
							table.getCardInfo().get(1).getNumber()).getPalo();
					firstCardValor = cards.get(
							table.getCardInfo().get(1).getNumber()).getValor();
					firstCardPuntos = cards.get(
							table.getCardInfo().get(1).getNumber())
							.getPuntos();
				} else {
					// first card is on 0
					firstCardPalo = cards.get(
							table.getCardInfo().get(0).getNumber()).getPalo();
					firstCardValor = cards.get(
							table.getCardInfo().get(0).getNumber()).getValor();
					firstCardPuntos = cards.get(
							table.getCardInfo().get(0).getNumber())
							.getPuntos();
				}

				// Reply depends on the led card's puntos. Against 10, a same-suit card with valor
				// above 10 is played as (palo, 11, 11), otherwise the lowest muestra. Against 11,
				// the lowest muestra. Against 3 or 2, the highest same-suit card with valor at
				// least 9 or 8. Otherwise, the led suit's card with valor and puntos 11, then the
				// one with 10.
				if (firstCardPuntos==10) {
					// si tengo el AS del mismo palo lo pongo
					if (checkIfPlayerHasACard(10, firstCardPalo, currentPlayer)) {
						cardUsed.setPalo(firstCardPalo);
						cardUsed.setPuntos(11);
						cardUsed.setValor(11);
					} else {
						cardUsed = findCardLow(true, 12, 0, 0, 0);
					}

				} else if (firstCardPuntos==11) {
					cardUsed = findCardLow(true, 12, 0, 0, 0);

				}

				else if (firstCardPuntos==3) {
					cardUsed = findCardHigh(false, false, 9, 0, firstCardPalo);
				}

				else if (firstCardPuntos==2) {
					cardUsed = findCardHigh(false, false, 8, 0, firstCardPalo);
				}
				else {
					// first check the AS of the same Palo
					cardUsed = giveMeThisCard(firstCardPalo, 11, 11);
					// if not check the TRES
					if (cardUsed.getPalo() == 0) {
						cardUsed = giveMeThisCard(firstCardPalo, 10, 10);
					}
				}

				// there must be a card so
				if (cardUsed.getPalo() == 0) {
					// busco el mas bajo de cualquier palo menos de la muestra
					cardUsed = findCardLow(false, 12, 0, 0, 0);
					if (cardUsed.getPalo() == 0) {
						// busco el mas bajo de la muestra
						cardUsed = findCardLow(true, 12, 0, 0, 0);

						if (cardUsed.getPalo() == 0) {
							cardUsed = findCardHigh(false, false, 12, 0, 0);
							if (cardUsed.getPalo() == 0) {
								cardUsed = giveMeAnyCard();
							}
						}
					}
				}

				return cardUsed;

			}

			private CardUsed giveMeAnyCard() {
				CardUsed cardUsed = new CardUsed(0, 0, 0);

				int palo, valor, puntos;
				for (CardInfo cardInfo : players.get(currentPlayer)
						.getCardInfo()) {
					if (cardInfo.isInUse()) {
						palo = cards.get(cardInfo.getNumber()).getPalo();
						valor = cards.get(cardInfo.getNumber()).getValor();
						puntos = cards.get(cardInfo.getNumber()).getPuntos();

						cardUsed.setPalo(palo);
						cardUsed.setPuntos(puntos);
						cardUsed.setValor(valor);

					}

				}

				return cardUsed;
			}

			private CardUsed giveMeThisCard(int thisPalo, int thisValor,
					int thisPuntos) {
				CardUsed cardUsed = new CardUsed(0, 0, 0);

				int palo, valor, puntos;
				for (CardInfo cardInfo : players.get(currentPlayer)
						.getCardInfo()) {
					if (cardInfo.isInUse()) {
						palo = cards.get(cardInfo.getNumber()).getPalo();
						valor = cards.get(cardInfo.getNumber()).getValor();
						puntos = cards.get(cardInfo.getNumber()).getPuntos();

						if (palo == thisPalo)
							if (puntos == thisPuntos)
								if (valor == thisValor) {
									cardUsed.setPalo(palo);
									cardUsed.setPuntos(puntos);
									cardUsed.setValor(valor);
								}
					}

				}

				return cardUsed;
			}

			/**
			 * Picks the lowest-valor card in use from the muestra suit (muestra true) or from the
			 * other suits. It is limited to valor <= min(10, valorLowerThan) and puntos <= 4, so
			 * cards with more than 4 puntos are never chosen here. It starts at valor 15 so any
			 * qualifying card replaces it, and on equal valor the first card found stays.
			 */
			private CardUsed findCardLow(boolean muestra,
					int valorLowerThan, int forceToThisPalo,
					int valorHigherThan, int puntosHigherThan) {
				CardUsed cardUsed = new CardUsed(15, 0, 15);
				int puntos, valor, palo;
				boolean isACandidate;

				int valorMax;
				int puntosMax;

				// These live outside the loop and only rise, up to the requested lower bounds.
				int valorMin = 0;
				int puntosMin = 0;

				for (CardInfo cardInfo : players.get(currentPlayer)
						.getCardInfo()) {
					if (cardInfo.isInUse()) {
						palo = cards.get(cardInfo.getNumber()).getPalo();
						valor = cards.get(cardInfo.getNumber()).getValor();
						puntos = cards.get(cardInfo.getNumber()).getPuntos();

						isACandidate = false;

						if (muestra && palo == paloMuestra) {
							isACandidate = true;
						}

						if (!muestra && palo != paloMuestra) {
							isACandidate = true;
						}

						// check si es del palo indicado
						if (forceToThisPalo > 0) {
							if (palo != forceToThisPalo)
								isACandidate = false;
						}

						// comprobamos lo buscado
						if (isACandidate) {

							valorMax = 10;
							puntosMax = 4;

							if (valorLowerThan < valorMax) {
								valorMax = valorLowerThan;
							}

							if (valorHigherThan > valorMin) {
								valorMin = valorHigherThan;
							}

							if (puntosHigherThan > puntosMin) {
								puntosMin = puntosHigherThan;
							}

							if (valor <= valorMax)
								if (puntos <= puntosMax)
									if (valor >= valorMin)
										if (puntos >= puntosMin) {

											if (valor < cardUsed.getValor()) {
												cardUsed.setValor(valor);
												cardUsed.setPalo(palo);
												cardUsed.setPuntos(puntos);
											}
										}
						}

					}

				}
				return cardUsed;
			}

			/**
			 * 
			 * @param checkIfEnemyFails
			 * @param puntosHigherThan
			 * @return A candidate to play
			 */
			private CardUsed findCardHigh(boolean muestra,
					boolean checkIfEnemyFails, int valorHigherThan,
					int puntosHigherThan, int forceToThisPalo) {

				// Picks the highest-valor card in use that passes the filters. Thresholds start at
				// valor and puntos 11, or 10 once the As of that suit is recorded as played, and
				// drop to valorHigherThan and puntosHigherThan when those are smaller. Example:
				// (false, false, 9, 0, palo) accepts any card of palo with valor 9 or more, while
				// 12 and 0 accept valor 11 only, or 10 after that As.
				CardUsed cardUsed = new CardUsed(0, 0, 0);
				int puntos;
				int valor;
				int palo;

				boolean isACandidate;
				boolean canUseTheThree;

				int valorMin;
				int puntosMin;

				for (CardInfo cardInfo : players.get(currentPlayer)
						.getCardInfo()) {
					if (cardInfo.isInUse()) {
						palo = cards.get(cardInfo.getNumber()).getPalo();
						valor = cards.get(cardInfo.getNumber()).getValor();
						puntos = cards.get(cardInfo.getNumber()).getPuntos();

						isACandidate = false;
						canUseTheThree = false;

						// si ponemos una muestra
						if (muestra && palo == paloMuestra) {
							isACandidate = true;
						}

						if (!muestra && palo != paloMuestra) {

							isACandidate = true;

							if (checkIfEnemyFails) {
								switch (palo) {
								case 1:
									if (enemyFailsWithOros) {
										isACandidate = false;
									}
									break;
								case 2:
									if (enemyFailsWithEspadas) {
										isACandidate = false;
									}
									break;
								case 3:
									if (enemyFailsWithCopas) {
										isACandidate = false;
									}
									break;
								case 4:
									if (enemyFailsWithBastos) {
										isACandidate = false;
									}
									break;
								}
							}

						}

						// check si es del palo indicado
						if (forceToThisPalo > 0) {
							if (palo != forceToThisPalo)
								isACandidate = false;
						}

						// ponemos minimos al puntos
						if (puntos < puntosHigherThan) {
							isACandidate = false;
						}

						if (isACandidate) {

							// si ya se ha jugado el AS se puede usar el tres
							if (isAUsedCard(palo, 11, 11)) {
								canUseTheThree = true;
							}

							valorMin = 11;
							puntosMin = 11;

							if (canUseTheThree) {
								valorMin = 10;
								puntosMin = 10;
							}

							if (valorHigherThan < valorMin) {
								valorMin = valorHigherThan;
							}

							if (puntosHigherThan < puntosMin) {
								puntosMin = puntosHigherThan;
							}

							if (valor >= valorMin)
								if (puntos >= puntosMin)
									// siempre cogemos la de mayor valor
									if (valor > cardUsed.getValor()) {
										cardUsed.setValor(valor);
										cardUsed.setPalo(palo);
										cardUsed.setPuntos(puntos);
									}

						}

					}

				}
				return cardUsed;
			}

			private boolean isAUsedCard(int palo, int valor, int puntos) {

				boolean result = false;

				for (CardUsed card : cardsUsed) {
					if (card.palo == palo)
						if (card.valor == valor)
							if (card.puntos == puntos) {
								result = true;
								break;
							}
				}

				return result;
			}

		}

		// ////////////////////////////// REFRESCO Y ANIMACIONES ////////////
		private class Refresco implements Runnable {
			private GameField gameField;
			private boolean paused;
			private boolean movingCardsDeal;
			private boolean movingCards;
			private int sleepTime = 60;
			private Point pointIni;
			private Point pointEnd1;
			private Point pointEnd2;
			private int currentStep;
			private int totalSteps;
			private int totalCardsToDeal;
			private int currentCard;
			private float stepX;
			private float stepY;
			// var to move the cards to the winner
			private int currentCardInMovement;
			private ArrayList<CardInfo> cardsToMove = null;
			private int numSteps1;
			private int numSteps2;
			private Point endPoint;
			private int currentAnimation;
			private int idCardReverse;
			private boolean continueWithAnimationCardsToTable;
			private boolean continueWithNextPlayer;
			private Context context;
			private boolean continueWithFinishMoveStep2;
			private boolean continueWithFinishMoveStep3;

			public Refresco(GameField gameField, Context context) {
				this.gameField = gameField;
				this.context = context;
			}

			@Override
			public void run() {
				// Game logic started when an animation ends (nextPlayer, finishMoveStep2 and 3,
				// and from them IA moves) runs on this thread, not the UI thread. While paused, no
				// animation advances and no redraw is requested. The loop ends with the game.
				while (!gameField.gameFinished) {

					if (!paused) {
						// animacion de repartir cartas
						if (movingCardsDeal) {
							moveCardsDeal();
						}

						if (movingCards) {
							moveCards();
						}

						// Idle frames use 60 ms. The deal and move animations set 40, 60 or 80 ms
						// depending on speedFast.
						if (!movingCardsDeal && !movingCards) {
							sleepTime = 60;
						}

						gameField.postInvalidate();

						try {
							Thread.sleep(sleepTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}
			}

			public void esperar(int milliseconds) {
				try {
					Thread.sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			public void pauseGame() {
				gameField.postInvalidate();
				paused = true;
			}

			public void continueGame() {
				paused = false;
			}

			/**
			 * Animates the deal as two runs of totalCardsToDeal face-down cards: first to the
			 * leader (hand winner, else current player), then to the other player. The second
			 * target is always 0 or 1. Example with 3 cards: reverse cards 0 to 2 go to the first
			 * player and 3 to 5 to the second.
			 */
			private void startAnimationDealCards(int dealer,
					int totalCardsToDeal,
					boolean continueWithAnimationCardsToTable,
					boolean dealFromDeck, boolean continueWithNextPlayer) {
				int pX, pY;

				// si viene de baraja la carta se inicia desde inicio de mesa
				if (dealFromDeck) {
					float field = (dip.getScreenHeight() - controlBoard
							.getBoardHeight());
					field = field / 2;
					pX = 0;
					pY = (int) field;
					// pointIni is changed in place here, so it must already hold a Point from an
					// earlier deal. The first deal of a game comes from startBlock and takes the
					// other branch, which assigns it.
					pointIni.x = pX;
					pointIni.y = pY;
				} else {
					pointIni = players.get(dealer).getPositionDealCards((int)controlBoard.getBoardHeight() );
				}

				numSteps1 = -1;
				numSteps2 = -1;

				int dealCardToPlayer1;
				int dealCardToPlayer2;

				// compruebo primero al jugador que gana para darle primero las
				// cartas
				// si es -1 es que no hay ganador y reparto a currente
				if (handWinner >= 0)
					dealCardToPlayer1 = handWinner;
				else
					dealCardToPlayer1 = gameField.currentPlayer;

				if (dealCardToPlayer1 == 0)
					dealCardToPlayer2 = 1;
				else
					dealCardToPlayer2 = 0;

				// calculamos repartos.
				if (dealCardToPlayer1 != -1) {
					pointEnd1 = players.get(dealCardToPlayer1)
							.getPositionReceiveCards((int)controlBoard.getBoardHeight() );

					numSteps1 = calcNumSteps(pointIni.x, pointIni.y,
							pointEnd1.x, pointEnd1.y);
				} else {
					pointEnd1 = new Point(-1, -1);
				}

				// calculamos repartos.
				if (dealCardToPlayer2 != -1) {
					pointEnd2 = players.get(dealCardToPlayer2)
							.getPositionReceiveCards((int)controlBoard.getBoardHeight() );

					numSteps2 = calcNumSteps(pointIni.x, pointIni.y,
							pointEnd2.x, pointEnd2.y);
				} else {
					pointEnd2 = new Point(-1, -1);
				}

				// calculamos posiciones del movimiento
				currentStep = 1;
				totalSteps = numSteps1;

				if (totalSteps < 1)
					totalSteps = 1;

				float diffX = (pointEnd1.x - pointIni.x);
				float diffY = (pointEnd1.y - pointIni.y);

				stepX = diffX / totalSteps;
				stepY = diffY / totalSteps;

				// informamos animacion empezando...
				currentAnimation = 1;
				currentCard = 1;
				this.totalCardsToDeal = totalCardsToDeal;

				idCardReverse = 0;
				cardsReverse.get(idCardReverse).setXY(pointIni.x, pointIni.y);
				cardsReverse.get(idCardReverse).setVisible(true);

				if (speedFast)
					sleepTime = 40;
				else
					sleepTime = 60;

				movingCardsDeal = true;

				this.continueWithAnimationCardsToTable = continueWithAnimationCardsToTable;
				this.continueWithNextPlayer = continueWithNextPlayer;
			}

			private void startAnimationCardsToTable(int dealer) {
				// la carta de la mesa sale desde el dealer
				pointIni = players.get(dealer)
						.getPositionDealCards((int)controlBoard.getBoardHeight() );
				numSteps1 = -1;
				numSteps2 = -1;

				float field = (dip.getScreenHeight() - controlBoard
						.getBoardHeight());
				field = field / 2;
				int pY = (int) field;
				pointEnd1 = new Point(dip.getDipWidth(80), pY);

				numSteps1 = calcNumSteps(pointIni.x, pointIni.y, pointEnd1.x,
						pointEnd1.y);

				// calculamos posiciones del movimiento
				currentStep = 0;
				totalSteps = numSteps1;

				if (totalSteps < 1)
					totalSteps = 1;

				float diffX = (pointEnd1.x - pointIni.x);
				float diffY = (pointEnd1.y - pointIni.y);

				stepX = diffX / totalSteps;
				stepY = diffY / totalSteps;

				// informamos animacion empezando...
				currentAnimation = 1;
				currentCard = 1;
				totalCardsToDeal = NUMBER_OF_CARDS_TO_TABLE;

				idCardReverse = 0;
				// la posicion inicial es de la primera carta a coger
				cardsReverse.get(idCardReverse).setXY(pointIni.x, pointIni.y);
				cardsReverse.get(idCardReverse).setVisible(true);

				movingCardsDeal = true;
				continueWithAnimationCardsToTable = false;

				sleepTime = 60;

			}

			private void startAnimationMove1(int player,
					boolean continueWithFinishMoveStep2, boolean continueWithFinishMoveStep3) {
				cardsToMove = new ArrayList<CardInfo>();

				for (CardInfo cardInfo : table.getCardInfo()) {
					if (cards.get(cardInfo.getNumber()).isSelected()) {
						cardsToMove.add(cardInfo);
					}
				}

				if (cardsToMove.size() > 0) {
					currentCardInMovement = 0;

					int iniX = (int) cards.get(
							cardsToMove.get(currentCardInMovement).getNumber())
							.getX();
					int iniY = (int) cards.get(
							cardsToMove.get(currentCardInMovement).getNumber())
							.getY();
					pointIni = new Point(iniX, iniY);

					// cogemos la posicion final del jugador que recogera las
					// cartas
					pointEnd1 = new Point((int) players.get(player).getX(),
							(int) players.get(player).getY());

					this.continueWithFinishMoveStep2 = continueWithFinishMoveStep2;
					this.continueWithFinishMoveStep3 = continueWithFinishMoveStep3;

					// cuando la posicion es -1 no se mueve nada
					if (pointEnd1.x != -1 && pointEnd1.y != -1) {
						// calculamos posiciones del movimiento
						currentStep = 0;
						totalSteps = calcNumSteps(pointIni.x, pointIni.y,
								pointEnd1.x, pointEnd1.y);

						float diffX = (pointEnd1.x - pointIni.x);
						float diffY = (pointEnd1.y - pointIni.y);

						stepX = diffX / totalSteps;
						stepY = diffY / totalSteps;

						// informamos animacion empezando...
						setSleepTime(60);

						movingCards = true;

					}
				}
			}

			/**
			 * Values of 10 or more are used as given. Smaller values select 40 ms when speedFast,
			 * else 80 ms.
			 */
			private void setSleepTime(int forceToThis) {
				if (forceToThis >= 10)
					sleepTime = forceToThis;
				else {
					if (speedFast)
						sleepTime = 40;
					else
						sleepTime = 80;
				}

			}

			private void startAnimationMove2(Point forcePointEnd,
					boolean continueWithFinishMoveStep2, boolean continueWithFinishMoveStep3) {

				cardsToMove = new ArrayList<CardInfo>();

				for (CardInfo cardInfo : players.get(currentPlayer)
						.getCardInfo()) {
					if (cards.get(cardInfo.getNumber()).isSelected()) {
						cardsToMove.add(cardInfo);

						cards.get(cardInfo.getNumber()).setVisible(true);
					}
				}

				if (cardsToMove.size() > 0) {
					currentCardInMovement = 0;

					int iniX = (int) cards.get(
							cardsToMove.get(currentCardInMovement).getNumber())
							.getX();
					int iniY = (int) cards.get(
							cardsToMove.get(currentCardInMovement).getNumber())
							.getY();
					pointIni = new Point(iniX, iniY);

					// la carta se mueve al centro de la mesa
					pointEnd1 = new Point(-1, -1);

					// The default target is one card width right of the screen centre, halfway
					// down the area above the control board. A forcePointEnd other than (-1, -1)
					// replaces it.
					int endX = dip.getScreenWidth() / 2
							+ cards.get(0).getControlWidth();

					float field = (dip.getScreenHeight() - controlBoard
							.getBoardHeight());
					field = field / 2;
					int endY = (int) field;

					pointEnd1.set(endX, endY);

					// variable para forzar el punto final
					if (forcePointEnd.x != -1 || forcePointEnd.y != -1) {
						pointEnd1.set(forcePointEnd.x, forcePointEnd.y);
					}

					this.continueWithFinishMoveStep2 = continueWithFinishMoveStep2;
					this.continueWithFinishMoveStep3 = continueWithFinishMoveStep3;

					// cuando la posicion es -1 no se mueve nada
					if (pointEnd1.x != -1 && pointEnd1.y != -1) {
						// calculamos posiciones del movimiento
						currentStep = 0;

						totalSteps = calcNumSteps(pointIni.x, pointIni.y,
								pointEnd1.x, pointEnd1.y);

						float diffX = (pointEnd1.x - pointIni.x);
						float diffY = (pointEnd1.y - pointIni.y);

						stepX = diffX / totalSteps;
						stepY = diffY / totalSteps;

						// informamos animacion empezando...
						setSleepTime(0);

						movingCards = true;

					}
				}
			}

			/**
			 * Moves cardsToMove in pairs: entries i and i+1 advance by the same step, computed
			 * from entry i, so both table cards travel together. When the pair has run its steps,
			 * the next pair starts from its own position. At the end this calls finishMoveStep2 or
			 * finishMoveStep3.
			 */
			private void moveCards() {
				if (currentStep <= totalSteps) {
					// colocamos las animadas en su posicion
					float nextPosX = (cards.get(
							cardsToMove.get(currentCardInMovement).getNumber())
							.getX() + stepX);
					float nextPosY = (cards.get(
							cardsToMove.get(currentCardInMovement).getNumber())
							.getY() + stepY);
					cards.get(
							cardsToMove.get(currentCardInMovement).getNumber())
							.setXY(nextPosX, nextPosY);

					// we move the next
					if (currentCardInMovement + 1 < cardsToMove.size()) {

						nextPosX = (cards.get(
								cardsToMove.get(currentCardInMovement + 1)
										.getNumber()).getX() + stepX);
						nextPosY = (cards.get(
								cardsToMove.get(currentCardInMovement + 1)
										.getNumber()).getY() + stepY);
						cards.get(
								cardsToMove.get(currentCardInMovement + 1)
										.getNumber()).setXY(nextPosX, nextPosY);
					}

				} else {
					// cogemos otra carta diferente
					currentCardInMovement += 2;

					// mientras haya cartas las movemos
					if (currentCardInMovement < cardsToMove.size()) {

						// get new card ini pos
						int iniX = (int) cards.get(
								cardsToMove.get(currentCardInMovement)
										.getNumber()).getX();
						int iniY = (int) cards.get(
								cardsToMove.get(currentCardInMovement)
										.getNumber()).getY();
						pointIni = new Point(iniX, iniY);

						// calculamos posiciones del movimiento
						currentStep = 0;
						totalSteps = calcNumSteps(pointIni.x, pointIni.y,
								pointEnd1.x, pointEnd1.y);

						float diffX = (pointEnd1.x - pointIni.x);
						float diffY = (pointEnd1.y - pointIni.y);

						stepX = diffX / totalSteps;
						stepY = diffY / totalSteps;

						movingCards = true;
					} else {
						movingCards = false;
						// pasamos a siguiente movimiento
						if (continueWithFinishMoveStep2)
							finishMoveStep2();
						else if (this.continueWithFinishMoveStep3)
							finishMoveStep3();
					}

				}

				currentStep++;

			}

			/**
			 * Each frame moves the current face-down card one step. Past totalSteps it plays the
			 * sound, counts the card and launches the next reverse card from pointIni. Delivered
			 * cards stay visible until both runs end, and then all are hidden.
			 */
			private void moveCardsDeal() {
				if (currentStep <= totalSteps) {
					// colocamos las animadas en su posicion
					cardsReverse.get(idCardReverse).setX(
							cardsReverse.get(idCardReverse).getX() + stepX);
					cardsReverse.get(idCardReverse).setY(
							cardsReverse.get(idCardReverse).getY() + stepY);
				} else {
					// emitir sonido de carta
					if (sound)
						mpDealCard.start();

					if (currentCard < totalCardsToDeal) {
						currentCard++;
					} else {
						currentAnimation++;
						currentCard = 1;
					}

					// currentAnimation 1 is the first player's run and 2 the second's. A numSteps
					// of -1 skips that run, and 3 ends the deal.
					if (numSteps1 != -1 && currentAnimation == 1) {
						idCardReverse++;
						// entregamos a la siguiente
						cardsReverse.get(idCardReverse).setXY(pointIni.x,
								pointIni.y);
						cardsReverse.get(idCardReverse).setVisible(true);
						// calculamos posiciones del movimiento
						currentStep = 0;
						totalSteps = numSteps1;

						if (totalSteps < 1)
							totalSteps = 1;

						float diffX = (pointEnd1.x - pointIni.x);
						float diffY = (pointEnd1.y - pointIni.y);

						stepX = diffX / totalSteps;
						stepY = diffY / totalSteps;

					} else if (numSteps2 != -1 && currentAnimation == 2) {

						idCardReverse++;
						// entregamos a la siguiente
						cardsReverse.get(idCardReverse).setXY(pointIni.x,
								pointIni.y);
						cardsReverse.get(idCardReverse).setVisible(true);
						// calculamos posiciones del movimiento
						currentStep = 0;
						totalSteps = numSteps2;

						if (totalSteps < 1)
							totalSteps = 1;

						float diffX = (pointEnd2.x - pointIni.x);
						float diffY = (pointEnd2.y - pointIni.y);

						stepX = diffX / totalSteps;
						stepY = diffY / totalSteps;

					} else {
						movingCardsDeal = false;

						// escondemos todas las cartas del reverse
						for (ControlObject cardReverse : cardsReverse) {
							cardReverse.setVisible(false);
						}

						// startAnimationCardsToTable clears continueWithAnimationCardsToTable but
						// leaves continueWithNextPlayer as the first call set it. startBlock
						// passes false there, so after the table card the table is revealed and
						// the turn announced.
						if (continueWithAnimationCardsToTable) {
							startAnimationCardsToTable(dealer);
						} else if (continueWithNextPlayer) {
							nextPlayer();
						} else {
							setCardsOnTableVisible();
							showsPlayerTurn();
						}

					}

				}

				currentStep++;

			}

			/**
			 * Number of animation frames for a move: the path length divided by getDipHeight(20),
			 * truncated. Horizontal or vertical moves use the axis distance and others use the
			 * hypotenuse. Example: a 300 by 400 move is 500 px, which at 25 px per step gives 20
			 * steps. A zero-length move, or one shorter than a step, gives 0, and only the deal
			 * animations raise that to 1.
			 */
			private int calcNumSteps(float iniX, float iniY, float endX,
					float endY) {

				int result;

				float distance = 0;

				if (iniY == endY) {
					distance = Math.abs(endX - iniX);
				}
				if (iniX == endX) {
					distance = Math.abs(endY - iniY);
				}

				if (distance != 0) {
					result = (int) distance / dip.getDipHeight(20);
				} else {

					float catetoX = Math.abs(endX - iniX);
					float catetoY = Math.abs(endY - iniY);

					result = (int) ((float) Math.sqrt(catetoX * catetoX
							+ catetoY * catetoY))
							/ dip.getDipHeight(20);
				}

				return result;

			}

		}

	}

}
