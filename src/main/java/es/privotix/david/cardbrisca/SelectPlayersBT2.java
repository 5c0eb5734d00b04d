/*
 * Shows a form where the user enters a name for a two-player Bluetooth game and, in server mode,
 * chooses the points needed to win; it then launches GameBT. onCreate reads the "server" extra
 * before anything else, because showHideControls, startGame and savePreferences all branch on
 * serverMode. displayPreferences fills the form from the "settings" shared preferences. startGame
 * reads the form back, saves it, and passes it to GameBT as intent extras, together with the
 * stored display and sound settings.
 */
package es.privotix.david.cardbrisca;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

public class SelectPlayersBT2 extends Activity {
	BluetoothAdapter btAdapter;
	ArrayAdapter mArrayAdapterBT;
	ListView lstDevices;

	int numberOfPlayers = 2;
	String playerName = "";
	int numberOfCards = 6;
	int pointsToWin = 4;
	boolean player2Human = true;

	boolean serverMode = true;

	// Intent request codes
	public static final int REQUEST_ENABLE_BT = 69;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectplayersbt2);
		
		Bundle extras = getIntent().getExtras();
		// If the "server" key is missing, getBoolean returns false, so the screen runs in client
		// mode.
		serverMode= extras.getBoolean("server");
		
		displayPreferences();
		showHideControls();

		Button btnStartGame = findViewById(R.id.btnStartGame);
		btnStartGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startGame();
			}
		});
	}

	private void showHideControls() {
		LinearLayout rowRoundsToWin = findViewById(R.id.rowRoundsToWin);
		
		if (serverMode) {
			rowRoundsToWin.setVisibility(View.VISIBLE);
		} else {
			// GONE also frees the row's space, so a client never sees the points choice; the
			// server alone sets it.
			rowRoundsToWin.setVisibility(View.GONE);
		}
	}

	/**
	 * Calls the game activity
	 */
	private void startGame() {
		playerName = ((EditText) findViewById(R.id.editPName)).getText().toString();

		
		/*
		 *  P2 is the server, P1 is the client.
		 */
		String player1Name;
		String player2Name;
		
		//If the app is started as slave (Client) we put the player as p1
		if (!serverMode) {
			// The local name goes into the seat that matches this device's role, and the other
			// seat is sent as an empty string.
			player1Name = playerName;
			player2Name = "";
		} else {//we are the server, we put the player as p2
			player2Name = playerName;
			player1Name = "";
		}
		
		//only the server chooses the points to win
		if (serverMode) {
			RadioGroup rdgPointsToWin = findViewById(R.id.rdgPointsToWin);
			// If no button is checked this returns -1, which falls to the default case and gives 4
			// points.
			int value = rdgPointsToWin.getCheckedRadioButtonId();
	
			switch (value) {
			case R.id.rbPoints4:
				pointsToWin = 4;
				break;
			case R.id.rbPoints6:
				pointsToWin = 6;
				break;
			case R.id.rbPoints8:
				pointsToWin = 8;
				break;
			default:
				pointsToWin = 4;
			}
		}
		
		//always 2 players
		this.numberOfPlayers = 2;

		// Save preferences
		savePreferences();

		// These values are only read here, never changed; if they were never saved, the defaults
		// are design 1, speed 1, and sound and vibration on.
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		int cardDesign = settings.getInt("cardDesign", 1);
		int deckDesign = settings.getInt("deckDesign", 1);
		int animationSpeed = settings.getInt("animationSpeed", 1);
		boolean sound = settings.getBoolean("sound", true);
		boolean vibration = settings.getBoolean("vibration", true);

		Intent intent = new Intent(this, GameBT.class);
		intent.putExtra("player1Name", player1Name);
		intent.putExtra("player2Name", player2Name);
		if (serverMode) {
		// The form never changes numberOfCards, so it is the stored value or 6.
		intent.putExtra("numberOfCards", numberOfCards);
		intent.putExtra("pointsToWin", pointsToWin);
		}
		intent.putExtra("sound", sound);
		intent.putExtra("vibration", vibration);
		intent.putExtra("numberOfPlayers", numberOfPlayers);
		// Both seats start human, so that an empty name gets the human default.
		intent.putExtra("player2Human", player2Human);
		intent.putExtra("cardDesign", cardDesign);
		intent.putExtra("deckDesign", deckDesign);
		intent.putExtra("animationSpeed", animationSpeed);
		intent.putExtra("server", serverMode);
		
		// finish() does not stop the method, so GameBT still starts, and this screen is not on the
		// back stack behind it.
		finish();
		startActivity(intent);
	}

	/*
	 * Save information in preferences:
	 * 		-Player Name
	 * 		-All card distribution dependent preferences
	 */
	private void savePreferences(){
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("playerName", playerName);


		// A client neither sends nor saves these values, so the server's stored choices are kept
		// on this device.
		if (this.serverMode) {
		editor.putInt("numberOfCards", numberOfCards);
		editor.putInt("pointsToWin", pointsToWin);
		}

		// commit() writes synchronously and returns whether it worked; that result is ignored
		// here.
		editor.commit();
	}
	
	/*
	 * Display all preferences
	 */
	private void displayPreferences(){
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		playerName = settings.getString("playerName", "");
		// These defaults match the field initializers, so a first run shows 6 cards and 4 points.
		numberOfCards = settings.getInt("numberOfCards", 6);
		pointsToWin = settings.getInt("pointsToWin", 4);
		
		//playerName
		EditText editPName = findViewById(R.id.editPName);
		editPName.setText(playerName);
		
		//roundsToWin
		RadioGroup rdgPointsToWin = findViewById(R.id.rdgPointsToWin);
		// Any stored value other than 8 or 6 selects the 4-point button.
		if (pointsToWin == 8) rdgPointsToWin.check(R.id.rbPoints8);
		else if (pointsToWin == 6) rdgPointsToWin.check(R.id.rbPoints6);
		else rdgPointsToWin.check(R.id.rbPoints4);
	}
}
