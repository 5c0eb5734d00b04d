/*
 * Shows the saved settings on start and saves what is on screen before any button acts, so each
 * game starts with the latest choices. The one-player and two-player buttons launch Game with the
 * settings as extras; the second player is human only for two players. Both Bluetooth buttons
 * launch SelectPlayersBT2, telling it whether this device creates the game. Radio groups map to
 * stored numbers through parallel arrays of button ids and values.
 */
package es.privotix.david.cardbrisca;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

/**
 * The main screen: the player's name and the settings that the games read, kept in the
 * "settings" preferences, and a button for each kind of game.
 */
public class Welcome extends Activity implements View.OnClickListener {
	/**
	 * POINTS_IDS[i] stands for POINTS[i], so the two arrays must keep the same order.
	 */
	private static final int[] POINTS_IDS = { R.id.rbPoints4, R.id.rbPoints6, R.id.rbPoints8 };
	private static final int[] POINTS = { 4, 6, 8 };
	private static final int[] DECK_IDS = { R.id.rbDeck1, R.id.rbDeck2, R.id.rbDeck3 };
	private static final int[] CARD_IDS = { R.id.rbCard1, R.id.rbCard2 };
	/**
	 * Shared by both design groups. The card group has only two buttons, so only 1 and 2 can be
	 * stored for it.
	 */
	private static final int[] DESIGNS = { 1, 2, 3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		displayPreferences();

		findViewById(R.id.btnOnePlayer).setOnClickListener(this);
		findViewById(R.id.btnTwoPlayers).setOnClickListener(this);
		findViewById(R.id.btnCreateBT).setOnClickListener(this);
		findViewById(R.id.btnJoinBT).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Saved first, so the settings read below are the ones now on screen.
		savePreferences();

		Intent intent;
		int id = v.getId();
		if (id == R.id.btnOnePlayer || id == R.id.btnTwoPlayers) {
			SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
			intent = new Intent(this, Game.class);
			intent.putExtra("player1Name", settings.getString("playerName", ""));
			// The second name is left empty here.
			intent.putExtra("player2Name", "");
			intent.putExtra("numberOfPlayers", 2);
			intent.putExtra("player2Human", id == R.id.btnTwoPlayers);
			intent.putExtra("pointsToWin", settings.getInt("pointsToWin", 4));
			intent.putExtra("sound", settings.getBoolean("sound", true));
			intent.putExtra("vibration", settings.getBoolean("vibration", true));
			intent.putExtra("cardDesign", settings.getInt("cardDesign", 1));
			intent.putExtra("deckDesign", settings.getInt("deckDesign", 1));
			intent.putExtra("animationSpeed", settings.getInt("animationSpeed", 1));
		} else {
			intent = new Intent(this, SelectPlayersBT2.class);
			// Only the create button makes this device the server.
			intent.putExtra("server", id == R.id.btnCreateBT);
		}
		startActivity(intent);
	}

	private void savePreferences() {
		SharedPreferences.Editor editor = getSharedPreferences("settings", MODE_PRIVATE).edit();
		editor.putString("playerName", ((EditText) findViewById(R.id.editPName)).getText().toString());
		editor.putInt("pointsToWin", checkedValue(R.id.rdgPointsToWin, POINTS_IDS, POINTS));
		editor.putBoolean("sound", ((CheckBox) findViewById(R.id.chkSound)).isChecked());
		editor.putBoolean("vibration", ((CheckBox) findViewById(R.id.chkVibration)).isChecked());
		// 1 is fast, 2 slow
		editor.putInt("animationSpeed", ((CheckBox) findViewById(R.id.chkFastAnimation)).isChecked() ? 1 : 2);
		editor.putInt("deckDesign", checkedValue(R.id.rdgDeckDesign, DECK_IDS, DESIGNS));
		editor.putInt("cardDesign", checkedValue(R.id.rdgCardDesign, CARD_IDS, DESIGNS));
		// commit writes synchronously, so the settings are stored before the new activity can read
		// them.
		editor.commit();
	}

	private void displayPreferences() {
		SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
		((EditText) findViewById(R.id.editPName)).setText(settings.getString("playerName", ""));
		check(R.id.rdgPointsToWin, POINTS_IDS, POINTS, settings.getInt("pointsToWin", 4));
		((CheckBox) findViewById(R.id.chkSound)).setChecked(settings.getBoolean("sound", true));
		((CheckBox) findViewById(R.id.chkVibration)).setChecked(settings.getBoolean("vibration", true));
		((CheckBox) findViewById(R.id.chkFastAnimation)).setChecked(settings.getInt("animationSpeed", 1) == 1);
		check(R.id.rdgDeckDesign, DECK_IDS, DESIGNS, settings.getInt("deckDesign", 1));
		check(R.id.rdgCardDesign, CARD_IDS, DESIGNS, settings.getInt("cardDesign", 1));
	}

	/**
	 * The value of the group's checked button; the first value when none is checked.
	 */
	private int checkedValue(int groupId, int[] ids, int[] values) {
		// Returns -1 when nothing is checked, which matches no id and falls through to the first
		// value.
		int checked = ((RadioGroup) findViewById(groupId)).getCheckedRadioButtonId();
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == checked) {
				// For example, with rbPoints6 checked the result is 6.
				return values[i];
			}
		}
		return values[0];
	}

	/**
	 * Checks the button of the value; the first button for a value it has not.
	 */
	private void check(int groupId, int[] ids, int[] values, int value) {
		// A value with no button falls back to the first one; a stored 5 points checks rbPoints4.
		int id = ids[0];
		for (int i = 0; i < ids.length; i++) {
			// There is no break, so if values repeat, the last match wins.
			if (values[i] == value) {
				id = ids[i];
			}
		}
		((RadioGroup) findViewById(groupId)).check(id);
	}
}
