/*
 * Stand-ins for the servers this app talks to (see README), on this machine's loopback, answering
 * from the files of the data folder given on the command line:
 *  - dispatch server (the app's "nomal server"): frames of a 4-byte command key (DBCmdKey), a 4-byte
 *    body length and a GB2312 body (request: parameters joined by tabs; answer: records joined by
 *    newlines, fields by tabs); logins, teams, vehicles, track points and warnings.
 *  - center server: checks the login (0xA3 user, 0xAB vehicle) and answers 0xE3 / 0xBA, then pushes
 *    0x80 / 0x82 reports of the logged-in vehicles built from reports.txt (time now) every 10 s;
 *    prints each command it receives as hex.
 *  - web server: 8088 /Default.aspx?LAC=&CELLID=&MNC= -> "lon,lat" from cells.txt; 8091 -> the
 *    version line "version@url" of version.txt.
 * Run: java stubs/server/standins/StandIns.java stubs/data [dispatchPort centerPort]
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class StandIns {
	static final Charset GB = Charset.forName("GB2312");
	static File data;
	static int centerPort;
	/** Every command the center stand-in received, as hex. */
	public static final List<String> centerReceived = Collections.synchronizedList(new ArrayList<String>());

	public static void main(String[] args) throws Exception {
		int dispatchPort = args.length > 1 ? Integer.parseInt(args[1]) : 9100;
		int center = args.length > 2 ? Integer.parseInt(args[2]) : 9101;
		start(new File(args.length > 0 ? args[0] : "stubs/data"), dispatchPort, center);
		System.out.println("dispatch server 127.0.0.1:" + dispatchPort + ", center 127.0.0.1:" + center + ", web 127.0.0.1:8088 and 8091");
	}

	public static void start(File dataFolder, int dispatchPort, int center) throws IOException {
		data = dataFolder;
		centerPort = center;
		InetAddress loopback = InetAddress.getLoopbackAddress();
		accept(new ServerSocket(dispatchPort, 50, loopback), true);
		accept(new ServerSocket(center, 50, loopback), false);
		web(new InetSocketAddress(loopback, 8088), "/Default.aspx", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = "&" + exchange.getRequestURI().getQuery() + "&";
				for (String[] cell : read("cells.txt")) {
					if (query.contains("&LAC=" + cell[0] + "&") && query.contains("&CELLID=" + cell[1] + "&") && query.contains("&MNC=" + cell[2] + "&")) {
						reply(exchange, 200, cell[3] + "," + cell[4]);
						return;
					}
				}
				reply(exchange, 404, "not found");
			}
		});
		web(new InetSocketAddress(loopback, 8091), "/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				reply(exchange, 200, read("version.txt").get(0)[0]);
			}
		});
	}

	static void web(InetSocketAddress address, String path, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(address, 0);
		server.createContext(path, handler);
		server.start();
	}

	static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(GB);
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** The lines of a data file, split at tabs; blank lines and lines starting with # are skipped. */
	static List<String[]> read(String name) throws IOException {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(data, name).toPath())) {
			if (line.trim().length() > 0 && !line.startsWith("#"))
				rows.add(line.split("\t", -1));
		}
		return rows;
	}

	static void accept(final ServerSocket server, final boolean dispatch) {
		new Thread() {
			@Override
			public void run() {
				while (true) {
					try {
						final Socket socket = server.accept();
						new Thread() {
							@Override
							public void run() {
								try {
									if (dispatch)
										dispatch(socket);
									else
										center(socket);
								} catch (IOException e) {
									// the app closed the connection
								}
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}.start();
	}

	// ---------------------------------------------------------------- dispatch server

	static void dispatch(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		String host = socket.getLocalAddress().getHostAddress();
		while (true) {
			int key = in.readInt();
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			String[] p = new String(body, GB).split("\t", -1);
			StringBuilder rows = new StringBuilder();
			if (key == 0x01) { // DB_Login: name, password -> user id, center ip, center port
				String[] user = find(read("users.txt"), 1, p[0]);
				if (user == null || !user[2].equals(p[1]))
					answer(out, 0xFFFFFFFF, "用户名或密码错误");
				else
					answer(out, 0xFFFF0001, user[0] + "\t" + host + "\t" + centerPort);
			} else if (key == 0xA000000A) { // DB_Login_By_veh: plate, password -> vehicle, user id, center
				String[] veh = find(read("vehicles.txt"), 2, p[0]);
				if (veh == null || !veh[10].equals(p[1])) {
					answer(out, 0x80000000, "车牌或密码错误");
				} else {
					String[] team = find(read("teams.txt"), 0, veh[1]);
					answer(out, 0xB000000A, join(veh, 10) + "\t" + (team == null ? "0" : team[2]) + "\t" + host + "\t" + centerPort);
				}
			} else if (key == 0x05) { // DB_Team: user id -> id, parent, name, contact, update time
				for (String[] team : read("teams.txt")) {
					if (team[2].equals(p[0]))
						rows.append(team[0] + "\t" + team[1] + "\t" + team[3] + "\t" + team[4] + "\t" + team[5] + "\n");
				}
				answer(out, 0xFFFF0005, rows.toString());
			} else if (key == 0x91) { // DB_Vehciles: user id -> vehicles of the user's teams
				for (String[] veh : vehiclesOf(p[0]))
					rows.append(join(veh, 10) + "\n");
				answer(out, 0xFFFF0091, rows.toString());
			} else if (key == 0x11) { // DB_Vehciles_Track: vehicle id, from, to -> points
				for (String[] point : read("track.txt")) {
					if (point[0].equals(p[0]) && inRange(point[1], p))
						rows.append(join(point, 9).substring(point[0].length() + 1) + "\n");
				}
				answer(out, 0xFFFF0011, rows.toString());
			} else if (key == 0x13) { // DB_Vehciles_Warn: vehicle id, from, to -> id, ip, time, lat, lon, warning
				String[] veh = find(read("vehicles.txt"), 0, p[0]);
				for (String[] warn : read("warnings.txt")) {
					if (veh != null && warn[0].equals(p[0]) && inRange(warn[1], p))
						rows.append(warn[0] + "\t" + veh[3] + "\t" + warn[1] + "\t" + warn[2] + "\t" + warn[3] + "\t" + warn[4] + "\n");
				}
				answer(out, 0xFFFF0013, rows.toString());
			} else {
				answer(out, 0xFFFFFFFF, "未知命令");
			}
		}
	}

	static boolean inRange(String time, String[] p) {
		return time.compareTo(p[1]) >= 0 && time.compareTo(p[2]) <= 0;
	}

	static void answer(OutputStream out, int key, String body) throws IOException {
		byte[] bytes = body.getBytes(GB);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		for (int v : new int[] { key, bytes.length })
			frame.write(new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v });
		frame.write(bytes);
		synchronized (out) {
			out.write(frame.toByteArray());
		}
	}

	static String[] find(List<String[]> rows, int column, String value) {
		for (String[] row : rows) {
			if (row[column].equals(value))
				return row;
		}
		return null;
	}

	static String join(String[] fields, int count) {
		StringBuilder sb = new StringBuilder(fields[0]);
		for (int i = 1; i < count; i++)
			sb.append("\t").append(fields[i]);
		return sb.toString();
	}

	static List<String[]> vehiclesOf(String userId) throws IOException {
		List<String[]> teams = read("teams.txt");
		List<String[]> vehicles = new ArrayList<String[]>();
		for (String[] veh : read("vehicles.txt")) {
			String[] team = find(teams, 0, veh[1]);
			if (team != null && team[2].equals(userId))
				vehicles.add(veh);
		}
		return vehicles;
	}

	// ---------------------------------------------------------------- center server

	static void center(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		while (true) {
			byte[] head = new byte[5];
			in.readFully(head, 0, 2);
			if (head[0] != 0x29 || head[1] != 0x29)
				continue;
			in.readFully(head, 2, 3);
			byte[] pkg = new byte[5 + ((head[3] & 0xff) << 8 | head[4] & 0xff)];
			System.arraycopy(head, 0, pkg, 0, 5);
			in.readFully(pkg, 5, pkg.length - 5);
			StringBuilder hex = new StringBuilder();
			for (byte b : pkg)
				hex.append(String.format("%02x ", b));
			System.out.println("center received: " + hex.toString().trim());
			centerReceived.add(hex.toString().trim());
			List<String> ips = new ArrayList<String>();
			if ((pkg[2] & 0xff) == 0xA3) { // user, password: 20 bytes each
				String[] user = find(read("users.txt"), 1, new String(pkg, 9, 20, GB).trim());
				boolean ok = user != null && user[2].equals(new String(pkg, 29, 20, GB).trim());
				if (ok) {
					for (String[] veh : vehiclesOf(user[0]))
						ips.add(veh[3]);
				}
				send(out, packet(0xE3, (ok ? 1 : 0) + ".0.0.0", new byte[0])); // the result stands in byte 5
			} else if ((pkg[2] & 0xff) == 0xAB) { // plate, password: length byte + text each
				int plateLength = pkg[9] & 0xff;
				String[] veh = find(read("vehicles.txt"), 2, new String(pkg, 10, plateLength, GB));
				boolean ok = veh != null && veh[10].equals(new String(pkg, 11 + plateLength, pkg[10 + plateLength] & 0xff, GB));
				if (ok)
					ips.add(veh[3]);
				send(out, packet(0xBA, ok ? veh[3] : "0.0.0.0", new byte[] { (byte) (ok ? 0xFF : 0) }));
			}
			if (!ips.isEmpty())
				push(out, ips);
		}
	}

	/** Sends the reports of the vehicles now and every 10 s until the connection is gone. */
	static void push(final OutputStream out, final List<String> ips) {
		new Thread() {
			@Override
			public void run() {
				try {
					while (true) {
						for (String[] r : read("reports.txt")) {
							if (ips.contains(r[1]))
								send(out, report(r));
						}
						Thread.sleep(10000);
					}
				} catch (Exception e) {
					// the app closed the connection
				}
			}
		}.start();
	}

	static void send(OutputStream out, byte[] pkg) throws IOException {
		synchronized (out) {
			out.write(pkg);
		}
	}

	/** 0x29 0x29, key, length of what follows byte 4, vehicle ip, body, xor check, 0x0D. */
	static byte[] packet(int key, String ip, byte[] body) {
		byte[] pkg = new byte[11 + body.length];
		pkg[0] = pkg[1] = 0x29;
		pkg[2] = (byte) key;
		pkg[3] = (byte) ((pkg.length - 5) >> 8);
		pkg[4] = (byte) (pkg.length - 5);
		String[] parts = ip.split("\\.");
		for (int i = 0; i < 4; i++)
			pkg[5 + i] = (byte) Integer.parseInt(parts[i]);
		System.arraycopy(body, 0, pkg, 9, body.length);
		for (int i = 0; i < pkg.length - 2; i++)
			pkg[pkg.length - 2] ^= pkg[i];
		pkg[pkg.length - 1] = 0x0D;
		return pkg;
	}

	/**
	 * A report line: kind (80 or 82), ip, lat, lon, speed, direction, then the status and alarm
	 * bytes in hex (0x80: status, 3 mileage bytes, extended status, alarm; 0x82: 3 status bytes
	 * and 4 alarm bytes). Time (now), position, speed and direction are BCD; the position is
	 * DDDMM.MMM with the top bit of the first byte for south / west.
	 */
	static byte[] report(String[] r) {
		String digits = new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + degrees(Double.parseDouble(r[2]))
				+ degrees(Double.parseDouble(r[3])) + String.format("%04d%04d", Integer.parseInt(r[4]), Integer.parseInt(r[5])) + r[6];
		byte[] body = new byte[digits.length() / 2];
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		if (r[2].startsWith("-"))
			body[6] |= 0x80;
		if (r[3].startsWith("-"))
			body[10] |= 0x80;
		return packet(Integer.parseInt(r[0], 16), r[1], body);
	}

	static String degrees(double value) {
		double abs = Math.abs(value);
		int deg = (int) abs;
		return String.format("%03d%05d", deg, Math.round((abs - deg) * 60000));
	}
}
