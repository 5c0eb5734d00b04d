/*
 * Robolectric tests of the Welcome screen. The settings chosen there go as extras to the activity
 * each button starts, and they are saved and read back under the same keys. choose sets the
 * controls, and click presses a button and returns the intent it started. The second test builds a
 * new Welcome to read the saved settings, and builds a SelectPlayersBT2 to see that the Bluetooth
 * game passes them on.
 */
package es.privotix.david.cardbrisca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/**
	 * Name Luis, 6 points, sound off, vibration on, fast animation off, deck 3, card 2.
	 */
	private static void choose(Welcome welcome) {
		((EditText) welcome.findViewById(R.id.editPName)).setText("Luis");
		((RadioGroup) welcome.findViewById(R.id.rdgPointsToWin)).check(R.id.rbPoints6);
		((CheckBox) welcome.findViewById(R.id.chkSound)).setChecked(false);
		((CheckBox) welcome.findViewById(R.id.chkVibration)).setChecked(true);
		((CheckBox) welcome.findViewById(R.id.chkFastAnimation)).setChecked(false);
		((RadioGroup) welcome.findViewById(R.id.rdgDeckDesign)).check(R.id.rbDeck3);
		((RadioGroup) welcome.findViewById(R.id.rdgCardDesign)).check(R.id.rbCard2);
	}

	private static Intent click(Welcome welcome, int button) {
		welcome.findViewById(button).performClick();
		// Each click starts one activity, so the next started one is that click's intent.
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void eachButtonStartsItsGameWithTheChosenSettings() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		choose(welcome);

		Intent intent = click(welcome, R.id.btnTwoPlayers);
		assertEquals(Game.class.getName(), intent.getComponent().getClassName());
		Bundle extras = intent.getExtras();
		assertEquals("Luis", extras.getString("player1Name"));
		// The second name comes empty even with a name typed.
		assertEquals("", extras.getString("player2Name"));
		assertEquals(2, extras.getInt("numberOfPlayers"));
		assertTrue(extras.getBoolean("player2Human"));
		assertEquals(6, extras.getInt("pointsToWin"));
		assertFalse(extras.getBoolean("sound"));
		assertTrue(extras.getBoolean("vibration"));
		// Fast animation unchecked gives animationSpeed 2.
		assertEquals(2, extras.getInt("animationSpeed"));
		assertEquals(3, extras.getInt("deckDesign"));
		assertEquals(2, extras.getInt("cardDesign"));

		// One player gives a CPU opponent; creating and joining over Bluetooth open
		// SelectPlayersBT2 as server and as client.
		assertFalse(click(welcome, R.id.btnOnePlayer).getBooleanExtra("player2Human", true));
		Intent create = click(welcome, R.id.btnCreateBT);
		assertEquals(SelectPlayersBT2.class.getName(), create.getComponent().getClassName());
		assertTrue(create.getBooleanExtra("server", false));
		assertFalse(click(welcome, R.id.btnJoinBT).getBooleanExtra("server", true));
	}

	@Test
	public void theSavedSettingsAreReadBackUnderTheSameKeys() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		choose(welcome);
		// Built by hand so SelectPlayersBT2 can be started as server further down.
		Intent intent = new Intent(welcome, SelectPlayersBT2.class).putExtra("server", true);
		// Pressing a button saves the settings, which a new Welcome then shows.
		click(welcome, R.id.btnCreateBT);

		Welcome again = Robolectric.buildActivity(Welcome.class).setup().get();
		assertEquals("Luis", ((EditText) again.findViewById(R.id.editPName)).getText().toString());
		assertEquals(R.id.rbPoints6, ((RadioGroup) again.findViewById(R.id.rdgPointsToWin)).getCheckedRadioButtonId());
		assertFalse(((CheckBox) again.findViewById(R.id.chkSound)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.chkFastAnimation)).isChecked());
		assertEquals(R.id.rbDeck3, ((RadioGroup) again.findViewById(R.id.rdgDeckDesign)).getCheckedRadioButtonId());

		// the Bluetooth game reads the same settings
		SelectPlayersBT2 select = Robolectric.buildActivity(SelectPlayersBT2.class, intent).setup().get();
		select.findViewById(R.id.btnStartGame).performClick();
		// The start button's extras carry the saved settings.
		Bundle extras = shadowOf(select).getNextStartedActivity().getExtras();
		assertFalse(extras.getBoolean("sound"));
		assertEquals(2, extras.getInt("animationSpeed"));
		assertEquals(3, extras.getInt("deckDesign"));
		assertEquals(2, extras.getInt("cardDesign"));
		assertEquals(6, extras.getInt("pointsToWin"));
	}
}
