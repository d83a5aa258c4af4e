package cn.ixvatec.boat.communication.connection;

import android.content.Context;
import android.content.SharedPreferences;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;
import com.IxbeNex.Messages.Parser;

import java.io.IOException;

/**
 * A link to the boat. Bytes read into readData[0..iavailable) are parsed by handleData and each
 * message goes to the listener. In radio mode the link carries AT text instead, read with getBuffer.
 */
public abstract class MAVLinkConnection extends Thread {

	public interface MavLinkConnectionListener {
		void onReceiveMessage(MAVLinkMessage msg);

		void onConnect();

		void onDisconnect();

		void onComError(String errMsg);
	}

	protected Context parentContext;
	protected boolean isRadio;
	protected boolean connected = false;
	protected MavLinkConnectionListener listener;
	/**
	 * readData holds one block. iavailable counts its valid bytes and is set by readDataBlock
	 * before each handleData.
	 */
	protected byte[] readData = new byte[4096];
	protected int iavailable = 0;
	/**
	 * The parser keeps its state between calls, so a message split across two blocks is still
	 * completed.
	 */
	private Parser parser = new Parser();

	public MAVLinkConnection(Context parentContext, boolean isRadio) {
		this.parentContext = parentContext;
		this.isRadio = isRadio;
		// The listener is the context when it is one (MAVLinkService); the radio setup has none, so
		// connection events are dropped there.
		if (parentContext instanceof MavLinkConnectionListener) {
			// This listener gets every message and connection event from this link.
			listener = (MavLinkConnectionListener) parentContext;
		} else {
			listener = new MavLinkConnectionListener() {
				public void onReceiveMessage(MAVLinkMessage msg) {
				}

				public void onConnect() {
				}

				public void onDisconnect() {
				}

				public void onComError(String errMsg) {
				}
			};
		}
	}

	public abstract void openConnection() throws IOException;

	public abstract void readDataBlock() throws IOException;

	public abstract void sendBuffer(byte[] buffer) throws IOException;

	public abstract void closeConnection() throws IOException;

	public abstract void getPreferences(SharedPreferences prefs);

	/** Radio mode: returns the raw bytes read since the last call (at most buffer.length). */
	public abstract byte[] getBuffer(byte[] buffer) throws IOException;

	protected void handleData() {
		for (int i = 0; i < iavailable; i++) {
			// & 0xFF maps the signed byte to 0..255; for example, (byte) 0xFE gives 254 instead of
			// -2.
			MAVLinkPacket packet = parser.mavlink_parse_char(readData[i] & 0xFF);
			if (packet != null) {
				// unpack may give null, and such packets are skipped.
				MAVLinkMessage msg = packet.unpack();
				if (msg != null) {
					listener.onReceiveMessage(msg);
				}
			}
		}
	}

	public void sendMavPacket(MAVLinkPacket packet) {
		try {
			sendBuffer(packet.encodePacket());
		} catch (IOException e) {
			// A failed send is only printed; the caller is not told.
			e.printStackTrace();
		}
	}

	/**
	 * Stream links (USB): reads until closeConnection clears connected. A failure to open or read
	 * is reported and ends the link through onDisconnect; a deliberate close (already done by the
	 * listener) is not reported again.
	 */
	@Override
	public void run() {
		try {
			openConnection();
			// connected is set only after open succeeds, so onConnect is heard only for a link
			// that works.
			connected = true;
			listener.onConnect();
			while (connected) {
				readDataBlock();
				handleData();
			}
		} catch (IOException e) {
			listener.onComError(e.getMessage());
			listener.onDisconnect();
		}
	}
}
