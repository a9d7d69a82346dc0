// Stand-in for the lamp gateway device (LAN, UDP 127.0.0.1:4002), with real in-memory state.

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * Run from the checkout's root: java stubs/GatewayServer.java [M10|M11|M20] [--id GW000001]
 * Replies go out from the 4002 socket only; the phone's ports (4003, 4004, 4006, 6000, 6001) are never bound.
 * Wi-Fi set-up (the set-up screen of a new gateway): /C300/<ssid>/<password> is kept and answered to its source
 * with /C301/<id>/<address>.
 */
public class GatewayServer {

	static final int GATEWAY_PORT = 4002;
	static final int PHONE_LAMPS_PORT = 4004;   // /C151/ lamp data
	static final int PHONE_UPGRADE_PORT = 4006; // /C104/ and block acks

	// Gateway state
	static String id = "GW000001";
	static String name = "客厅网关";
	static String chip = "M20";
	static int version = 105;
	static char state = 'n';
	static boolean allowNewLamps = false;
	// Wi-Fi credentials the gateway keeps (/C300/, from the Wi-Fi set-up screen)
	static String wifiSsid = "";
	static String wifiPassword = "";
	static final List<Lamp> lamps = new ArrayList<>();
	// Deleted lamps stay powered: they join again when new lamps are allowed (/C007/.../1)
	static final List<Lamp> removed = new ArrayList<>();

	// Firmware upgrade in progress
	static boolean upgrading = false;
	static int expectedBlock = 0;
	static boolean lastBlockOk = false;
	static ByteArrayOutputStream image = new ByteArrayOutputStream();

	static DatagramSocket socket;

	/** One lamp; the record is <sn>-<type>-<online>-<payload20>-<timeOn>-<timeOff>-<mac>-<name>. */
	static class Lamp {
		int sn;
		String type;
		int online = 1;
		// [0,2) 01 off/02 on, [2,6) brightness, [6,10) colour temperature, [10,12) sub, [12,18) RRGGBB, [18,20) RGB mode
		char[] payload;
		String timeOn = "3200";
		String timeOff = "3200";
		String mac;
		String name;

		Lamp(int sn, String type, String payload, String mac, String name) {
			this.sn = sn;
			this.type = type;
			this.payload = payload.toCharArray();
			this.mac = mac;
			this.name = name;
		}

		String record() {
			return sn + "-" + type + "-" + online + "-" + new String(payload) + "-" + timeOn + "-" + timeOff + "-" + mac + "-" + name;
		}
	}

	static String preinfo() {
		return state + "-" + String.format("%03d", version) + "-------" + chip;
	}

	public static void main(String[] args) throws Exception {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--id") && i + 1 < args.length) {
				id = args[++i];
			} else if (args[i].equals("M10") || args[i].equals("M11") || args[i].equals("M20")) {
				chip = args[i];
			} else {
				System.out.println("usage: java stubs/GatewayServer.java [M10|M11|M20] [--id <8 chars>]");
				return;
			}
		}
		if (id.length() != 8) {
			System.out.println("the gateway id must have 8 characters: " + id);
			return;
		}
		lamps.add(new Lamp(1, "1", "0203e880800000000000", "ACCF23A00001", "客厅灯"));
		lamps.add(new Lamp(2, "4", "0201f4804000ff000000", "ACCF23A00002", "卧室灯"));
		lamps.add(new Lamp(3, "6", "02006440800300000000", "ACCF23A00003", "Desk"));
		lamps.add(new Lamp(4, "7", "0202bc80804000ff0000", "ACCF23A00004", "彩灯"));
		lamps.get(0).timeOn = "0730";

		socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), GATEWAY_PORT));
		System.out.println("gateway stand-in " + id + " (" + chip + ") on 127.0.0.1:" + GATEWAY_PORT);
		System.out.flush();

		byte[] buf = new byte[2048];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			socket.receive(p);
			try {
				handle(p);
			} catch (Exception e) {
				log(p, "error: " + e);
			}
		}
	}

	static void handle(DatagramPacket p) throws Exception {
		byte[] data = new byte[p.getLength()];
		System.arraycopy(p.getData(), p.getOffset(), data, 0, data.length);
		String head = new String(data, 0, Math.min(6, data.length), StandardCharsets.ISO_8859_1);
		if (head.equals("/C200/")) {
			block(p, data);
			return;
		}
		String cmd = new String(data, StandardCharsets.UTF_8);
		String arg = cmd.length() > 6 ? cmd.substring(6) : "";
		switch (head) {
		case "/C100/": discovery(p, arg); break;
		case "/C102/": lampData(p); break;
		case "/C150/": log(p, cmd + "  -> " + lampData(p) + " to port " + PHONE_LAMPS_PORT); break;
		case "/C002/": control(p, cmd, arg); break;
		case "/C003/": timer(p, cmd, arg, true); break;
		case "/C004/": timer(p, cmd, arg, false); break;
		case "/C005/": rename(p, cmd, arg); break;
		case "/C006/": delete(p, cmd, arg); break;
		case "/C007/": allowNew(p, cmd, arg); break;
		case "/C103/": upgradeStart(p, cmd, arg); break;
		case "/C201/": upgradeEnd(p, cmd); break;
		case "/C300/": wifi(p, cmd, arg); break;
		default: log(p, cmd + "  unknown command, ignored");
		}
	}

	/** /C100/HHmm: answer the packet's source with /C101/<id>/<name>/<preinfo>. */
	static void discovery(DatagramPacket p, String hhmm) throws Exception {
		String reply = "/C101/" + id + "/" + name + "/" + preinfo();
		send(reply.getBytes(StandardCharsets.UTF_8), p.getAddress(), p.getPort());
		log(p, "/C100/" + hhmm + "  -> " + reply + " to port " + p.getPort());
	}

	/** /C150/1 and each /C102/1 heartbeat: answer the sender's IP at port 4004 with /C151/<id>/<rec>,<rec>,... */
	static String lampData(DatagramPacket p) throws Exception {
		StringBuilder sb = new StringBuilder("/C151/" + id + "/");
		for (int i = 0; i < lamps.size(); i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(lamps.get(i).record());
		}
		send(sb.toString().getBytes(StandardCharsets.UTF_8), p.getAddress(), PHONE_LAMPS_PORT);
		return sb.toString();
	}

	/** The lamps named by "sn" or "sn,sn,..."; 255 means all lamps. */
	static List<Lamp> targets(String sns) {
		List<Lamp> out = new ArrayList<>();
		for (String s : sns.split(",")) {
			if (s.trim().isEmpty()) {
				continue;
			}
			int sn = Integer.parseInt(s.trim());
			for (Lamp l : lamps) {
				if ((sn == 255 || l.sn == sn) && !out.contains(l)) {
					out.add(l);
				}
			}
		}
		return out;
	}

	static String sns(List<Lamp> list) {
		StringBuilder sb = new StringBuilder();
		for (Lamp l : list) {
			sb.append(sb.length() == 0 ? "" : ",").append(l.sn);
		}
		return sb.length() == 0 ? "none" : sb.toString();
	}

	/** /C002/<sns>-<type>-<payload>: each field given in full (hex, no X) is applied; X fields stay. */
	static void control(DatagramPacket p, String cmd, String arg) {
		String[] parts = arg.split("-", 3);
		if (parts.length < 3) {
			log(p, cmd + "  malformed, ignored");
			return;
		}
		List<Lamp> list = targets(parts[0]);
		String payload = parts[2];
		int[] bounds = { 0, 2, 6, 10, 12, 18, 20 };
		StringBuilder skipped = new StringBuilder();
		for (Lamp l : list) {
			skipped.setLength(0);
			for (int f = 0; f + 1 < bounds.length && bounds[f] < payload.length(); f++) {
				String field = payload.substring(bounds[f], Math.min(bounds[f + 1], payload.length()));
				if (field.matches("X+")) {
					continue;
				}
				if (field.length() == bounds[f + 1] - bounds[f] && field.matches("[0-9A-Fa-f]+")) {
					field.getChars(0, field.length(), l.payload, bounds[f]);
				} else {
					skipped.append(" [").append(bounds[f]).append(',').append(bounds[f + 1]).append(")=").append(field);
				}
			}
		}
		log(p, cmd + "  -> lamps " + sns(list) + (skipped.length() > 0 ? "; not applied:" + skipped : "")
				+ states(list));
	}

	static String states(List<Lamp> list) {
		StringBuilder sb = new StringBuilder();
		for (Lamp l : list) {
			sb.append("  ").append(l.sn).append('=').append(new String(l.payload));
		}
		return sb.toString();
	}

	/** /C003/<sns>-<type>-HHmm (on) and /C004/... (off); hour >= 32 means disabled. */
	static void timer(DatagramPacket p, String cmd, String arg, boolean on) {
		String[] parts = arg.split("-", 3);
		if (parts.length < 3 || !parts[2].matches("\\d{4}")) {
			log(p, cmd + "  malformed, ignored");
			return;
		}
		List<Lamp> list = targets(parts[0]);
		for (Lamp l : list) {
			if (on) {
				l.timeOn = parts[2];
			} else {
				l.timeOff = parts[2];
			}
		}
		boolean enabled = Integer.parseInt(parts[2].substring(0, 2)) < 32;
		log(p, cmd + "  -> lamps " + sns(list) + (on ? " time on " : " time off ") + parts[2]
				+ (enabled ? " (enabled)" : " (disabled)"));
	}

	/** /C005/<sn>-<type>-<name> renames a lamp; /C005/0-0-<name> renames the gateway. */
	static void rename(DatagramPacket p, String cmd, String arg) {
		String[] parts = arg.split("-", 3);
		if (parts.length < 3) {
			log(p, cmd + "  malformed, ignored");
			return;
		}
		if (parts[0].equals("0")) {
			name = parts[2];
			log(p, cmd + "  -> gateway name " + name);
			return;
		}
		List<Lamp> list = targets(parts[0]);
		for (Lamp l : list) {
			l.name = parts[2];
		}
		log(p, cmd + "  -> lamps " + sns(list) + " named " + parts[2]);
	}

	/** /C006/<sn>-<type>-1 and /C006/<sns>-255-1 delete lamps. */
	static void delete(DatagramPacket p, String cmd, String arg) {
		String[] parts = arg.split("-", 3);
		if (parts.length < 3) {
			log(p, cmd + "  malformed, ignored");
			return;
		}
		List<Lamp> list = targets(parts[0]);
		lamps.removeAll(list);
		removed.addAll(list);
		log(p, cmd + "  -> deleted lamps " + sns(list) + ", " + lamps.size() + " left");
	}

	/** /C007/1-0-1/1 allows, /C007/1-0-1/0 forbids new lamps. */
	static void allowNew(DatagramPacket p, String cmd, String arg) {
		String v = arg.substring(arg.lastIndexOf('/') + 1);
		if (v.equals("1") || v.equals("0")) {
			allowNewLamps = v.equals("1");
			if (allowNewLamps) {
				lamps.addAll(removed);
				removed.clear();
				lamps.sort((a, b) -> a.sn - b.sn);
			}
			log(p, cmd + "  -> allow new lamps: " + allowNewLamps + ", " + lamps.size() + " lamps");
		} else {
			log(p, cmd + "  malformed, ignored");
		}
	}

	/** /C300/<ssid>/<password> (the SSID without '/'): keep them, answer the packet's source with /C301/<id>/<address>. */
	static void wifi(DatagramPacket p, String cmd, String arg) throws Exception {
		int slash = arg.indexOf('/');
		if (slash <= 0) {
			log(p, cmd + "  malformed, ignored");
			return;
		}
		wifiSsid = arg.substring(0, slash);
		wifiPassword = arg.substring(slash + 1);
		String reply = "/C301/" + id + "/" + socket.getLocalAddress().getHostAddress();
		send(reply.getBytes(StandardCharsets.UTF_8), p.getAddress(), p.getPort());
		log(p, "/C300/" + wifiSsid + "/" + "*".repeat(wifiPassword.length()) + "  -> joins Wi-Fi " + wifiSsid + ", "
				+ reply + " to port " + p.getPort());
	}

	/** /C103/<id>: start an upgrade, answer /C104/ (9 bytes) to the sender's IP at port 4006. */
	static void upgradeStart(DatagramPacket p, String cmd, String arg) throws Exception {
		if (!arg.equals(id)) {
			log(p, cmd + "  not this gateway's id, ignored");
			return;
		}
		upgrading = true;
		expectedBlock = 0;
		lastBlockOk = false;
		image.reset();
		// The M10/M11 path opens its port 4006 only after asking the hub to send /C103/: give it a moment.
		Thread.sleep(300);
		byte[] reply = new byte[9];
		System.arraycopy("/C104/".getBytes(StandardCharsets.US_ASCII), 0, reply, 0, 6);
		send(reply, p.getAddress(), PHONE_UPGRADE_PORT);
		log(p, cmd + "  -> upgrade started (version " + version + "), /C104/ + 00 00 00 to port " + PHONE_UPGRADE_PORT);
	}

	/** "/C200/" + index (2 bytes LE) + 1024 data bytes + 16-bit sum (LE); ack [6,8) index LE, [8] 0 ok / 1 resend. */
	static void block(DatagramPacket p, byte[] data) throws Exception {
		if (!upgrading) {
			log(p, "/C200/ block without /C103/, ignored");
			return;
		}
		if (data.length != 1034) {
			ack(p, expectedBlock, 1);
			lastBlockOk = false;
			log(p, "/C200/ block of " + data.length + " bytes (not 1034) -> resend " + expectedBlock);
			return;
		}
		int index = (data[6] & 0xff) | (data[7] & 0xff) << 8;
		int sum = 0;
		for (int i = 8; i < 8 + 1024; i++) {
			sum += data[i] & 0xff;
		}
		sum &= 0xffff;
		int given = (data[1032] & 0xff) | (data[1033] & 0xff) << 8;
		if (sum != given) {
			lastBlockOk = false;
			ack(p, expectedBlock, 1);
			log(p, "/C200/ block " + index + " sum " + given + " != " + sum + " -> resend " + expectedBlock);
		} else if (index == expectedBlock) {
			image.write(data, 8, 1024);
			expectedBlock++;
			lastBlockOk = true;
			ack(p, index, 0);
			log(p, "/C200/ block " + index + " ok (" + image.size() + " bytes so far)");
		} else if (index == expectedBlock - 1) {
			lastBlockOk = true;
			ack(p, index, 0);
			log(p, "/C200/ block " + index + " again (already have it) -> next " + expectedBlock);
		} else {
			lastBlockOk = false;
			ack(p, expectedBlock, 1);
			log(p, "/C200/ block " + index + " out of order -> resend " + expectedBlock);
		}
	}

	static void ack(DatagramPacket p, int index, int status) throws Exception {
		byte[] reply = new byte[9];
		System.arraycopy("/C200/".getBytes(StandardCharsets.US_ASCII), 0, reply, 0, 6);
		reply[6] = (byte) (index & 0xff);
		reply[7] = (byte) (index >> 8 & 0xff);
		reply[8] = (byte) status;
		send(reply, p.getAddress(), PHONE_UPGRADE_PORT);
	}

	/**
	 * /C201/1 (M10/M11 path) or /C201/<id> (M20 path): end of the upload. Both paths send only the body (the
	 * 64-byte header stays on the phone), so there is no version or MD5 to read: a whole, correct upload gives
	 * version + 1.
	 */
	static void upgradeEnd(DatagramPacket p, String cmd) {
		if (!upgrading) {
			log(p, cmd + "  no upgrade in progress, ignored");
			return;
		}
		upgrading = false;
		if (expectedBlock > 0 && lastBlockOk) {
			version++;
			log(p, cmd + "  -> upgrade done: " + expectedBlock + " blocks (" + image.size() + " bytes), preinfo now "
					+ preinfo());
		} else {
			log(p, cmd + "  -> upgrade rejected (" + expectedBlock + " good blocks, last block "
					+ (lastBlockOk ? "ok" : "bad") + "), preinfo stays " + preinfo());
		}
		image.reset();
	}

	static void send(byte[] b, InetAddress to, int port) throws Exception {
		socket.send(new DatagramPacket(b, b.length, to, port));
	}

	static void log(DatagramPacket p, String text) {
		System.out.println(LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss.SSS")) + " "
				+ p.getAddress().getHostAddress() + ":" + p.getPort() + "  " + text);
		System.out.flush();
	}
}
