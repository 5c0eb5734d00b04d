/*
 * Robolectric tests of the Summary screen, built from the extras Game sends after a block. The
 * screen shows the block's points and names, and names the winners once a total reaches
 * pointsToWin. It returns result code 1 to continue or 2 to end the game.
 */
package es.privotix.david.cardbrisca;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

	/**
	 * The points, 70 and 50, and pointsToWin, 4, are fixed; only the totals vary.
	 */
	private static Summary summary(int p1Total, int p2Total) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Summary.class);
		intent.putExtra("pointsToWin", 4);
		intent.putExtra("p1Name", "Ana");
		intent.putExtra("p2Name", "Luis");
		intent.putExtra("p1Points", 70);
		intent.putExtra("p2Points", 50);
		intent.putExtra("p1Total", p1Total);
		intent.putExtra("p2Total", p2Total);
		return Robolectric.buildActivity(Summary.class, intent).setup().get();
	}

	private static String text(Summary summary, int id) {
		return ((TextView) summary.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheRoundAndContinuesWhileNoTotalReachesThePointsToWin() {
		Summary summary = summary(3, 1);
		assertEquals("70", text(summary, R.id.txtP1Points));
		assertEquals("Luis", text(summary, R.id.txtP2Name));
		// Totals 3 and 1 are both below 4, so no winner is named.
		assertEquals("", text(summary, R.id.txtWinners));
		Button button = (Button) summary.findViewById(R.id.btnContinue);
		assertEquals(summary.getString(R.string.continuegame), button.getText().toString());
		button.performClick();
		assertEquals(1, shadowOf(summary).getResultCode());
	}

	@Test
	public void namesTheWinnersAndEndsTheGameOnceATotalReachesThePointsToWin() {
		Summary summary = summary(4, 3);
		String winner = summary.getString(R.string.winner);
		assertEquals(winner + " Ana", text(summary, R.id.txtWinners));
		assertEquals(summary.getString(R.string.endgame), ((Button) summary.findViewById(R.id.btnContinue)).getText().toString());
		summary.findViewById(R.id.btnContinue).performClick();
		assertEquals(2, shadowOf(summary).getResultCode());

		// When both totals reach it, 5 and 5, both names follow in player order.
		assertEquals(winner + " Ana Luis", text(summary(5, 5), R.id.txtWinners));
	}
}
