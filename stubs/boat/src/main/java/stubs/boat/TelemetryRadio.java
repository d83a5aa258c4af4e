/*
 * Stand-in for the telemetry radio pair (SiK firmware, 3DR style) set up over its Bluetooth LE
 * serial module (GattDevice): the AT-command side. "+++" enters command mode ("OK"); in command mode
 * each line is a command: ATI5 / RTI5 list the local / remote radio's registers as "Sn:NAME=value"
 * lines, ATSn=v / RTSn=v set register n (1..5; S0 FORMAT is read-only) and answer "OK" (else
 * "ERROR"), AT&W / RT&W store the current values ("OK"), ATZ answers "OK" and reboots the local
 * radio: it leaves command mode and reloads the stored values. RT commands get no answer while the
 * remote radio is out of reach (remoteLinked = false). Outside command mode bytes are ignored.
 */
package stubs.boat;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TelemetryRadio extends GattDevice {
	public static final String ADDRESS = "20:91:48:0B:0A:72";
	static final String[] NAMES = { "FORMAT", "SERIAL_SPEED", "AIR_SPEED", "NETID", "TXPOWER", "ECC" };

	/** Registers S0..S5 now, and as stored by &W, of the local (AT) and remote (RT) radio. */
	public final int[] local = { 25, 57, 64, 25, 20, 1 }, remote = local.clone();
	public final int[] storedLocal = local.clone(), storedRemote = local.clone();
	public volatile boolean remoteLinked = true;
	public volatile boolean commandMode;
	/** Every command line received in command mode, in order. */
	public final List<String> commands = new CopyOnWriteArrayList<String>();
	private final StringBuilder line = new StringBuilder();

	public TelemetryRadio(Context context) {
		super(context, ADDRESS, "Radio");
	}

	@Override
	protected synchronized void onWrite(byte[] bytes) {
		for (byte b : bytes) {
			char c = (char) (b & 0xFF);
			if (!commandMode) {
				line.append(c);
				// Command mode starts as soon as "+++" arrives; SiK radios also need about a
				// second of silence around it, which this stub never checks.
				if (line.toString().endsWith("+++")) {
					commandMode = true;
					line.setLength(0);
					reply("OK\r\n");
				}
			} else if (c == '\r' || c == '\n') {
				if (line.length() > 0) {
					commands.add(line.toString());
					execute(line.toString().trim().toUpperCase());
					line.setLength(0);
				}
			} else {
				line.append(c);
			}
		}
		if (!commandMode && line.length() > 3) {
			line.delete(0, line.length() - 3);
		}
	}

	private void reply(String text) {
		notifyApp(text.getBytes());
	}

	private void execute(String cmd) {
		boolean remoteCmd = cmd.startsWith("RT");
		if (!remoteCmd && !cmd.startsWith("AT") || remoteCmd && !remoteLinked) {
			if (!remoteCmd) {
				reply("ERROR\r\n");
			}
			return;
		}
		int[] regs = remoteCmd ? remote : local;
		String rest = cmd.substring(2);
		if (rest.equals("I5")) {
			StringBuilder out = new StringBuilder();
			for (int i = 0; i < NAMES.length; i++) {
				out.append("S").append(i).append(':').append(NAMES[i]).append('=').append(regs[i]).append("\r\n");
			}
			reply(out.toString());
		} else if (rest.matches("S[1-5]=\\d+")) {
			regs[rest.charAt(1) - '0'] = Integer.parseInt(rest.substring(3));
			reply("OK\r\n");
		} else if (rest.equals("&W")) {
			System.arraycopy(regs, 0, remoteCmd ? storedRemote : storedLocal, 0, regs.length);
			reply("OK\r\n");
		} else if (rest.equals("Z") && !remoteCmd) {
			reply("OK\r\n");
			commandMode = false;
			System.arraycopy(storedLocal, 0, local, 0, local.length);
		} else {
			reply("ERROR\r\n");
		}
	}
}
