/*
 * Tests the MAVLink 1.0 codec in this package: pack and encodePacket build a frame,
 * Parser.mavlink_parse_char rebuilds it byte by byte, and unpack turns a packet into its message
 * class by msgid. One parser is reused across good and bad frames, so a dropped frame must leave
 * it ready for the next one. The last test relies on pack handing out a send sequence that is
 * shared across message instances and kept apart from what the parser reads.
 */
package com.IxbeNex.Messages;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.IxbeNex.Messages.ardupilotmega.msg_heartbeat;

import org.junit.Test;

/** MAVLink 1.0 framing: layout, X.25 CRC with CRC_EXTRA, bad-CRC drop, dispatch, sequence. */
public class MAVLinkFrameTest {

	/**
	 * Feeds every byte and returns what the last byte gave: a packet only when a frame ends
	 * exactly there, and null otherwise or for an empty array.
	 */
	static MAVLinkPacket parse(Parser parser, byte[] frame) {
		MAVLinkPacket packet = null;
		for (byte b : frame) {
			packet = parser.mavlink_parse_char(b);
		}
		return packet;
	}

	@Test
	public void frameIsMavlinkV1AndParsesBackAndBadCrcIsDropped() {
		msg_heartbeat hb = new msg_heartbeat();
		hb.custom_mode = 11;
		hb.type = 10;
		hb.autopilot = 3;
		hb.base_mode = (byte) 0x81;
		hb.system_status = 4;
		hb.mavlink_version = 3;
		MAVLinkPacket packet = hb.pack();
		// seq is set after pack so the frame carries a known sequence number, 7.
		packet.seq = 7;
		byte[] frame = packet.encodePacket();
		// worked out by hand from the MAVLink 1.0 definition (CRC_EXTRA of HEARTBEAT = 50)
		int[] expected = { 0xFE, 9, 7, 0xFF, 0xBE, 0, 11, 0, 0, 0, 10, 3, 0x81, 4, 3, 0x43, 0x0B };
		byte[] want = new byte[expected.length];
		for (int i = 0; i < want.length; i++) {
			want[i] = (byte) expected[i];
		}
		// The frame must match the table above byte for byte.
		assertArrayEquals(want, frame);

		Parser parser = new Parser();
		msg_heartbeat back = (msg_heartbeat) parse(parser, frame).unpack();
		assertEquals(11, back.custom_mode);
		assertEquals(0x81, back.base_mode & 0xFF);
		assertEquals(3, back.mavlink_version);

		byte[] bad = frame.clone();
		// One flipped bit in the frame makes the checksum disagree, so no packet is returned.
		bad[8] ^= 1;
		assertNull(parse(parser, bad));
		// the parser is in step again for the next good frame
		assertEquals(7, parse(parser, frame).seq);
	}

	@Test
	public void eachMessageHasItsCrcExtraAndDecodesToItsClass() {
		int[] ids = { 0, 1, 11, 20, 22, 23, 24, 27, 30, 35, 39, 40, 43, 44, 66, 70, 74, 76, 77, 150, 166 };
		int[] extras = { 50, 124, 89, 214, 220, 168, 24, 144, 39, 244, 254, 230, 132, 221, 148, 124, 20, 152,
				143, 134, 21 };
		for (int i = 0; i < ids.length; i++) {
			// CRC_EXTRA is the per-message seed added to the X.25 checksum; ids and extras are
			// parallel arrays of 21 entries each.
			assertEquals("CRC_EXTRA of " + ids[i], extras[i], CRC.crcExtra(ids[i]));
			MAVLinkPacket packet = new MAVLinkPacket();
			packet.msgid = ids[i];
			// An empty packet still unpacks into the class for its msgid.
			assertEquals(ids[i], packet.unpack().msgid);
		}
		// These two ids are checked only for dispatch, not for CRC_EXTRA.
		for (int id : new int[] { 179, 180 }) {
			MAVLinkPacket packet = new MAVLinkPacket();
			packet.msgid = id;
			assertEquals(id, packet.unpack().msgid);
		}
	}

	@Test
	public void sendSequenceCountsOnAcrossReceivedFramesAndWraps() {
		Parser parser = new Parser();
		byte[] received = new msg_heartbeat().pack().encodePacket();
		int last = new msg_heartbeat().pack().seq;
		// 300 frames pass 256, so the count wraps: after 255 comes 0, which (last + 1) & 0xFF
		// expects.
		for (int i = 0; i < 300; i++) {
			// Parsing received frames between sends must not move the send count.
			parse(parser, received);
			int seq = new msg_heartbeat().pack().seq;
			assertEquals((last + 1) & 0xFF, seq);
			last = seq;
		}
	}
}
