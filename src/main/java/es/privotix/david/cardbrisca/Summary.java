package es.privotix.david.cardbrisca;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the round and total scores for both players. The result code tells the caller whether to
 * play another round or end the game.
 */
public class Summary extends Activity {
	TextView txtWinners = null;
	Button btnContinue = null;
	//User information for displaying the score
	String p1Name;
	String p2Name;
	int p1Points, p2Points;
	int p1Sum, p2Sum;
	int p1Total, p2Total;
	int pointsToWin;
	//If we have a winner, event is game finish. Otherwise next turn
	boolean weHaveWinner;
	private static final int RESULT_CONTINUE_GAME = 1;
	private static final int RESULT_FINISH_GAME =2 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary);

		// Read the round results from the intent
		Bundle extras = getIntent().getExtras();
		// A missing int extra reads as 0. With pointsToWin 0, max >= pointsToWin always holds, so
		// every round would end the game.
		pointsToWin = extras.getInt("pointsToWin");
		p1Name = extras.getString("p1Name");
		p2Name = extras.getString("p2Name");
		p1Points=extras.getInt("p1Points");
		p2Points=extras.getInt("p2Points");
		p1Sum=extras.getInt("p1Sum");
		p2Sum=extras.getInt("p2Sum");
		p1Total=extras.getInt("p1Total");
		p2Total=extras.getInt("p2Total");
		
		//Display data
		TextView txt = findViewById(R.id.txtP1Points);
		txt.setText(""+p1Points);
		txt = findViewById(R.id.txtP2Points);
		txt.setText(""+p2Points);
		txt = findViewById(R.id.txtP1Total);
		txt.setText(""+p1Total);
		txt = findViewById(R.id.txtP2Total);
		txt.setText(""+p2Total);
		txt= findViewById(R.id.txtP1Name);
		txt.setText(p1Name);
		txt = findViewById(R.id.txtP2Name);
		txt.setText(p2Name);
		// txtWinners must be set before findWinner runs, because findWinner writes to it.
		txtWinners = findViewById(R.id.txtWinners);
		
		//See who is the winner
		findWinner();
		
		// This button closes the summary.
		btnContinue = findViewById(R.id.btnContinue);
		// findWinner has to run before this line, since it sets weHaveWinner.
		if (weHaveWinner) btnContinue.setText(getResources().getString(R.string.endgame));
		else btnContinue.setText(getResources().getString(R.string.continuegame));
		btnContinue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideSummarize();
			}
		});
	}

	// find who is the winner
	private void findWinner() {
		weHaveWinner = false;

		// Calculate the max of both players.
		int max = p1Total;
		if (p2Total > max) max = p2Total;
		
		// A tie at the top lists both names. For example, totals 5 and 3 with pointsToWin 4 give
		// max 5 and list player 1 only. Each name is prefixed with a space after the winner label.
		if (max >= pointsToWin) {
			weHaveWinner = true;
			String winners = "";
			if (p1Total == max) winners += " " + p1Name;
			if (p2Total == max) winners += " " + p2Name;
			
			txtWinners.setText(getResources().getString(R.string.winner) + winners);
		}
	}		

	/**
	 * Leaving with back never calls setResult, so the caller gets RESULT_CANCELED, which is
	 * neither of these two codes.
	 */
	private void hideSummarize() {
		//If we have a winner, we finish the game. Otherwise next turn.
		if (weHaveWinner) this.setResult(RESULT_FINISH_GAME);
		else this.setResult(RESULT_CONTINUE_GAME);
		this.finish();
	}
}
