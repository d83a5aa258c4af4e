package org.britevel.core.MAVLink;

import com.IxbeNex.Messages.MAVLinkMessage;
import com.IxbeNex.Messages.MAVLinkPacket;

/**
 * The two ends of the link as the drone core sees them: packets go out through a
 * MAVLinkOutputStream, decoded messages and link changes come in through a MavlinkInputStream.
 */
public class MAVLinkStreams {

	public interface MAVLinkOutputStream {
		/**
		 * Packets arrive already packed. For the message classes here, that means system 255 and
		 * component 190 are already set.
		 */
		void sendMavPacket(MAVLinkPacket pack);

		boolean isConnected();

		void queryConnectionState();

		void toggleConnectionState();

		void setModeRun(boolean SimulationStart);
	}

	public interface MavlinkInputStream {
		void notifyReceivedData(MAVLinkMessage msg);

		void notifyConnected();

		void notifyDisconnected();
	}
}
