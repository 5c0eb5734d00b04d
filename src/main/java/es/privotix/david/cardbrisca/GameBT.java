/*
 * Runs the game over an RFCOMM link. One button either listens for the other device or picks one
 * and connects, on a background thread that then reads lines and hands each to receive on the UI
 * thread. Once names are exchanged, the server starts with a random dealer. Each 'B' carries a
 * block's dealer and deck order, so the client deals the same cards. Local moves go out as 'C'
 * lines, which the other device queues until Game awaits the remote move. A lost link ends the
 * game unless this side closed it.
 */
package es.privotix.david.cardbrisca;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.UUID;

/**
 * A game between two devices over Bluetooth (RFCOMM). On both devices P1 (player index 0) is the
 * client and P2 (index 1) the server. The server chooses the points to win, the dealer, and the
 * order of the deck at each block; each device sends its local player's moves, and the other
 * plays them for the remote player.
 * 
 * Messages, a line each: "N name", "P pointsToWin", "B dealer order..." and
 * "C cardNumber changedMuestra".
 */
public class GameBT extends Game {
	/**
	 * Both sides must use the same value: the server registers it and the client connects to it.
	 */
	static final UUID GAME_UUID = UUID.fromString("6a1f3c52-9e0b-4d7c-8a24-5b9e0d13c7f6");

	private boolean server;
	private int localPlayer;
	private String localName;
	private BluetoothAdapter btAdapter;
	private BluetoothServerSocket serverSocket;
	private BluetoothSocket socket;
	private PrintWriter out;
	private boolean closed;
	private TextView txtInfo;
	private TextView txtInfo2;
	private Button btnConnect;

	private boolean started;
	private boolean waitingBlock;
	private int[] pendingOrder;
	private boolean changedMuestra;
	private boolean awaitingMove;
	private ArrayList<String> remoteMoves = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		server = getIntent().getExtras().getBoolean("server");
		// localPlayer is the seat this device's human plays; the other seat is played from
		// received moves.
		localPlayer = server ? 1 : 0;
		localName = setPlayers(localPlayer, null);
		btAdapter = BluetoothAdapter.getDefaultAdapter();

		// Game hid these controls: here they connect the two devices
		txtInfo = findViewById(R.id.txtInfoBT);
		txtInfo.setVisibility(View.VISIBLE);
		txtInfo2 = findViewById(R.id.txtInfoBT2);
		txtInfo2.setVisibility(View.VISIBLE);
		btnConnect = findViewById(server ? R.id.btnStart : R.id.btnFind);
		btnConnect.setVisibility(View.VISIBLE);
		btnConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (btAdapter == null) {
					txtInfo.setText(R.string.nobluetooth);
				} else if (!btAdapter.isEnabled()) {
					startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
							SelectPlayersBT2.REQUEST_ENABLE_BT);
				} else if (server) {
					listen();
				} else {
					chooseServer();
				}
			}
		});
	}

	@Override
	protected boolean isNetworkGame() {
		return true;
	}

	private void listen() {
		txtInfo.setText(R.string.waiting);
		new Thread() {
			public void run() {
				try {
					// The field is set before accept blocks. Closing it in releaseResources makes
					// accept throw, and connectionLost then finds closed already set.
					serverSocket = btAdapter.listenUsingRfcommWithServiceRecord(getString(R.string.app_name), GAME_UUID);
					BluetoothSocket accepted = serverSocket.accept();
					// Only one opponent is taken: the listening socket closes once a device is
					// accepted.
					serverSocket.close();
					connected(accepted);
				} catch (IOException e) {
					connectionLost();
				}
			}
		}.start();
	}

	/**
	 * Lists the bonded devices; the player picks the server.
	 */
	private void chooseServer() {
		// Only devices already paired are offered. With none, the dialog has no items.
		final ArrayList<BluetoothDevice> devices = new ArrayList<BluetoothDevice>(btAdapter.getBondedDevices());
		String[] names = new String[devices.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = devices.get(i).getName();
		}
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				connect(devices.get(which));
			}
		}).show();
	}

	private void connect(final BluetoothDevice device) {
		txtInfo.setText(R.string.connecting);
		new Thread() {
			public void run() {
				try {
					BluetoothSocket connecting = device.createRfcommSocketToServiceRecord(GAME_UUID);
					// connect blocks until the link is up or fails, which is why this runs off the
					// UI thread.
					connecting.connect();
					connected(connecting);
				} catch (IOException e) {
					connectionLost();
				}
			}
		}.start();
	}

	/**
	 * Runs on the thread that connected: sends this player's name (and the server's points to
	 * win), then reads the other device's messages until the connection ends.
	 */
	private void connected(BluetoothSocket connectedSocket) throws IOException {
		socket = connectedSocket;
		// With autoflush on, each println leaves at once, so every message is sent as soon as send
		// returns.
		out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
		runOnUiThread(new Runnable() {
			public void run() {
				btnConnect.setVisibility(View.GONE);
			}
		});
		send("N " + localName);
		// The client adopts the server's points to win when the 'P' line arrives.
		if (server)
			send("P " + pointsToWin);

		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		String line;
		// readLine returns null when the other side closes, and throws once the socket is closed
		// here. In both cases connectionLost follows, either below or in the caller's catch.
		while ((line = in.readLine()) != null) {
			final String message = line;
			// Every line is posted to the UI thread in arrival order, so receive and the game
			// state it changes stay on one thread.
			runOnUiThread(new Runnable() {
				public void run() {
					receive(message);
				}
			});
		}
		connectionLost();
	}

	private void send(String message) {
		out.println(message);
	}

	/**
	 * Runs on the UI thread.
	 */
	private void receive(String message) {
		// Split on single spaces. For 'N' the name is taken from index 2 onward instead, so it may
		// contain spaces.
		String[] parts = message.split(" ");
		switch (message.charAt(0)) {
		case 'N':
			String remoteName = message.substring(2);
			setPlayers(localPlayer, remoteName);
			txtInfo.setText(getString(R.string.connectedto) + " " + remoteName);
			// The server starts once it knows the other name, with a dealer of
			// (int)(Math.random()*2), which is 0 or 1.
			if (server)
				startGame((int) (Math.random() * 2));
			break;
		case 'P':
			pointsToWin = Integer.parseInt(parts[1]);
			break;
		case 'B':
			// The format is 'B dealer n0 ... n39': parts 0 and 1 are the tag and the dealer, and
			// the rest is the deck order.
			pendingOrder = new int[parts.length - 2];
			for (int i = 0; i < pendingOrder.length; i++) {
				pendingOrder[i] = Integer.parseInt(parts[i + 2]);
			}
			// The first 'B' starts the client's game with the server's dealer. A later one starts
			// a block the client is already waiting for, or stays in pendingOrder until startBlock
			// runs.
			if (!started) {
				started = true;
				startGame(Integer.parseInt(parts[1]));
			} else if (waitingBlock) {
				waitingBlock = false;
				super.startBlock();
			}
			break;
		case 'C':
			// Moves can arrive before this device awaits one, so they wait here in arrival order.
			remoteMoves.add(message);
			playQueuedMove();
			break;
		}
	}

	/**
	 * The server sends the order it shuffled; the client deals in the order it received.
	 */
	@Override
	protected void blockShuffled(Deck deck, int dealer) {
		if (server) {
			StringBuilder message = new StringBuilder("B ").append(dealer);
			for (int number : deck.getOrder()) {
				message.append(' ').append(number);
			}
			send(message.toString());
		} else {
			// Uses the order from the last 'B' and then clears it, so the next startBlock waits
			// for a fresh one.
			deck.setOrder(pendingOrder);
			pendingOrder = null;
		}
	}

	/**
	 * After a Summary the client waits for the server's order to start the next block.
	 */
	@Override
	protected void startBlock() {
		// On the client the block starts at once if its 'B' came first. Otherwise receive starts
		// it when the 'B' arrives.
		if (server || pendingOrder != null)
			super.startBlock();
		else
			waitingBlock = true;
	}

	@Override
	protected void localMove(int cardNumber) {
		// -1 marks a change of the muestra, not a card. The change travels with the next card
		// played, as in 'C 17 true'.
		if (cardNumber == -1) {
			changedMuestra = true;
		} else {
			send("C " + cardNumber + " " + changedMuestra);
			changedMuestra = false;
		}
	}

	@Override
	protected void awaitRemoteMove() {
		// Posted to the UI thread so that awaitingMove and remoteMoves are only touched there,
		// alongside receive.
		runOnUiThread(new Runnable() {
			public void run() {
				awaitingMove = true;
				playQueuedMove();
			}
		});
	}

	/**
	 * Plays the remote player's next move once this device awaits it.
	 */
	private void playQueuedMove() {
		// At most one move is played per await. For example, 'C 17 true' calls playRemoteMove(17,
		// true).
		if (awaitingMove && !remoteMoves.isEmpty()) {
			awaitingMove = false;
			String[] parts = remoteMoves.remove(0).split(" ");
			playRemoteMove(Integer.parseInt(parts[1]), Boolean.parseBoolean(parts[2]));
		}
	}

	private void connectionLost() {
		runOnUiThread(new Runnable() {
			public void run() {
				txtInfo2.setText(R.string.connectionlost);
				// No toast and no finish if the link never came up or this side closed it.
				if (socket != null && !closed) {
					Toast.makeText(GameBT.this, R.string.connectionlost, Toast.LENGTH_LONG).show();
					finishGame();
				}
			}
		});
	}

	/**
	 * Closes the connection too.
	 */
	@Override
	protected void releaseResources() {
		// Set first, so that the connectionLost triggered by closing the sockets only updates the
		// text.
		closed = true;
		try {
			if (serverSocket != null)
				serverSocket.close();
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.releaseResources();
	}
}
