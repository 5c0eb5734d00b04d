/*
 * Drives the Bluetooth setup screen and two GameBT activities under Robolectric. The first test
 * checks that the setup screen stores the name and passes it for the device's seat, and that only
 * the server passes and saves points to win. The second test joins a server and a client through
 * shadow sockets and pumps bytes between them on daemon threads. It lets each device play its own
 * seat for one hand, then checks that both show the same hands, muestra, names, points and hand
 * winner.
 */
package es.privotix.david.cardbrisca;

import static es.privotix.david.cardbrisca.TableDriver.get;
import static es.privotix.david.cardbrisca.TableDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GameBTTest {
	private GameBT server;
	private GameBT client;

	@After
	public void tearDown() {
		// Only the second test builds the games, and it always sets both, so checking server is
		// enough.
		if (server != null) {
			server.finishGame();
			client.finishGame();
		}
	}

	/**
	 * Fills in the setup screen, presses start and returns the intent it launched, so a game can
	 * be built from it.
	 */
	private static Intent setUp(boolean serverMode, String name, int points) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPlayersBT2.class).putExtra("server", serverMode);
		SelectPlayersBT2 select = Robolectric.buildActivity(SelectPlayersBT2.class, intent).setup().get();
		// The row for choosing points is shown only on the server.
		assertEquals(serverMode ? View.VISIBLE : View.GONE, select.findViewById(R.id.rowRoundsToWin).getVisibility());
		((EditText) select.findViewById(R.id.editPName)).setText(name);
		((RadioGroup) select.findViewById(R.id.rdgPointsToWin)).check(points == 8 ? R.id.rbPoints8 : R.id.rbPoints6);
		select.findViewById(R.id.btnStartGame).performClick();
		return shadowOf(select).getNextStartedActivity();
	}

	@Test
	public void theSetUpScreenKeepsTheNameAndOnlyTheServerChoosesThePoints() {
		Intent game = setUp(true, "Eva", 8);
		assertEquals(GameBT.class.getName(), game.getComponent().getClassName());
		Bundle extras = game.getExtras();
		// The server's name goes to player2Name because the server sits in seat 1; the client's
		// name goes to player1Name.
		assertEquals("Eva", extras.getString("player2Name"));
		assertEquals("", extras.getString("player1Name"));
		assertEquals(8, extras.getInt("pointsToWin"));
		assertTrue(extras.getBoolean("server"));
		SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
		assertEquals("Eva", settings.getString("playerName", null));
		assertEquals(8, settings.getInt("pointsToWin", 0));

		extras = setUp(false, "Ana", 6).getExtras();
		assertEquals("Ana", extras.getString("player1Name"));
		// The client sends no points of its own; it receives them from the server over the link.
		assertFalse(extras.containsKey("pointsToWin"));
		assertFalse(extras.getBoolean("server"));
		// The client's setup left the saved points from the server's setup unchanged.
		assertEquals(8, settings.getInt("pointsToWin", 0));
	}

	/** Copies what one device's socket writes to what the other's reads. */
	private static void pipe(InputStream from, OutputStream to) {
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[1024];
			try {
				// read blocks until bytes arrive, and -1 means the stream ended. Each chunk is
				// flushed so the reader sees it at once.
				for (int n; (n = from.read(buffer)) != -1;) {
					to.write(buffer, 0, n);
					to.flush();
				}
			} catch (IOException e) {
				// the game closed its socket
			}
		});
		// A daemon thread, so a reader still blocked does not keep the test JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	private static int wonCards(TableDriver t) {
		// Counts every card no longer in use across all players, which means the cards won so far.
		return (int) t.players().stream().flatMap(p -> p.getCardInfo().stream()).filter(c -> !c.isInUse()).count();
	}

	@Test
	public void twoDevicesDealTheSameCardsAndResolveAHandAlike() {
		TableDriver.knowTheSounds();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice serverDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(serverDevice).setName("Eva's phone");
		shadowOf(adapter).setBondedDevices(Collections.singleton(serverDevice));
		server = Robolectric.buildActivity(GameBT.class, setUp(true, "Eva", 8)).setup().get();
		client = Robolectric.buildActivity(GameBT.class, setUp(false, "Ana", 6)).setup().get();

		server.findViewById(R.id.btnStart).performClick();
		// Listening happens on a thread, so the test polls until the field is set.
		waitFor("the server to listen", 5000, () -> get(server, "serverSocket") != null);
		client.findViewById(R.id.btnFind).performClick();
		// Picks the single bonded device, so the client connects to the server.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor("the client to connect", 5000, () -> get(client, "socket") != null);
		// Completes the server's pending accept and returns the server's end of the link.
		BluetoothSocket serverEnd = shadowOf((BluetoothServerSocket) get(server, "serverSocket"))
				.deviceConnected(ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB"));
		BluetoothSocket clientEnd = (BluetoothSocket) get(client, "socket");
		// The two shadow ends are not joined, so each end's output is copied into the other's
		// input, one thread per direction.
		pipe(shadowOf(clientEnd).getOutputStreamSink(), shadowOf(serverEnd).getInputStreamFeeder());
		pipe(shadowOf(serverEnd).getOutputStreamSink(), shadowOf(clientEnd).getInputStreamFeeder());

		TableDriver s = new TableDriver(server);
		TableDriver c = new TableDriver(client);
		// Dealing is animated, so the test waits until seat 0 holds three cards on both devices
		// and neither is animating.
		waitFor("both deals", 30000, () -> s.hand(0).length == 3 && c.hand(0).length == 3 && !s.animating() && !c.animating());
		assertEquals("Ana", s.players().get(0).getName());
		assertEquals("Eva", c.players().get(1).getName());
		// The client chose 6 on its own screen, so 8 can only have come from the server's 'P'
		// line.
		assertEquals(8, client.pointsToWin);
		for (int player = 0; player < 2; player++)
			assertArrayEquals(s.hand(player), c.hand(player));
		assertEquals(s.onTable().getCardInfo().get(0).getNumber(), c.onTable().getCardInfo().get(0).getNumber());
		assertEquals(0, s.players().get(1).getPosition());

		// each device's player plays in turn
		for (int turn = 0; turn < 2; turn++) {
			// Whichever device shows its panel, with no animation running, has the turn.
			waitFor("a turn", 30000, () -> s.panel().isVisible() && !s.animating() || c.panel().isVisible() && !c.animating());
			TableDriver local = s.panel().isVisible() ? s : c;
			// The server plays seat 1 and the client seat 0.
			int player = local == s ? 1 : 0;
			local.tapPanel();
			// Before playing, no card of the other seat is visible on this device.
			assertNull(local.visibleCard(1 - player));
			local.playOnTapete(local.visibleCard(player));
		}
		// Two cards won on each device, and every hand refilled to three, means both devices
		// finished the hand and drew again.
		waitFor("both to resolve the hand", 30000, () -> wonCards(s) == 2 && wonCards(c) == 2
				&& s.hand(0).length == 3 && c.hand(0).length == 3 && s.hand(1).length == 3 && c.hand(1).length == 3);
		assertEquals(s.handWinner(), c.handWinner());
		for (int player = 0; player < 2; player++) {
			assertArrayEquals(s.hand(player), c.hand(player));
			assertEquals(s.players().get(player).getCardInfo().size(), c.players().get(player).getCardInfo().size());
		}
	}
}
