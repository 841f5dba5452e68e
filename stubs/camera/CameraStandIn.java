/*
 * Stand-in for the Wi-Fi dash camera, a device that is not rebuilt here. A small HTTP server on a
 * loopback port that keeps the camera's state (date, time, mode, recording, EV, PIP, zoom, sizes,
 * battery, card and its files) and answers the app's commands, GET /?custom=1&cmd=N[&par=..][&str=..],
 * from that state with small XML replies. It serves the card's files under /CARD/ and a live view
 * frame at /liveview: pictures are real JPEGs of one colour; movies hold a few such frames
 * (motion JPEG), not a real camera's encoding. Notifications are queued with notify() (or typed on
 * standard input when run by itself) and handed out one per long-poll of command 3100.
 *
 * Run by itself: java -cp target/classes camera.CameraStandIn [port]
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;

public class CameraStandIn {
	/** Movie resolutions, by the index that command 2002 takes, and their bytes per second. */
	public static final String[] MOVIE_SIZES = {"1920x1080P30", "1280x720P30", "640x480P30"};
	private static final long[] MOVIE_RATES = {1_000_000, 600_000, 250_000};
	/** Bytes of a photo at size 0 to 7 (command 1002). */
	private static final long[] PHOTO_BYTES = {4_000_000, 3_300_000, 2_700_000, 1_700_000, 1_000_000, 700_000, 150_000, 450_000};

	// Settings
	public volatile String firmware = "CARDV_V1.0_Miotone.corp";
	public volatile int battery = 0;
	public volatile boolean card = true;
	public volatile long freeBytes = 4_000_000_000L;
	// State that the app's commands change
	public volatile String date = "", time = "";
	public volatile int mode = 1, ev = 6, pip = 0, zoom = 0, movieSize = 0, photoSize = 0;
	public volatile boolean recording;
	/** The card's files by their camera path (A:\CARD\PHOTO\...), with their bytes. */
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	private final LinkedBlockingQueue<String> notifications = new LinkedBlockingQueue<String>();
	private final String host;
	private int port;
	private int fileCount;
	private HttpServer server;
	private ExecutorService executor;

	public CameraStandIn(String host, int port) {
		this.host = host;
		this.port = port;
		addFile("PHOTO", "JPG", frame());
		addFile("PHOTO", "JPG", frame());
		addFile("MOVIE", "MJPG", movie());
	}

	/** The address that the app sends its commands to: host:port. */
	public String address() {
		return host + ":" + port;
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(host, port), 0);
		port = server.getAddress().getPort();
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public synchronized void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Queues a notification for the app. */
	public void notify(String text) {
		notifications.add(text);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "image/jpeg";
		if (path.equals("/liveview")) {
			body = frame();
		} else if (path.startsWith("/CARD/")) {
			synchronized (this) {
				body = files.get("A:" + path.replace('/', '\\'));
			}
			type = "application/octet-stream";
		} else {
			Map<String, String> query = new HashMap<String, String>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : (raw == null ? "" : raw).split("&")) {
				String[] kv = pair.split("=", 2);
				query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			body = query.containsKey("cmd") ? command(query).getBytes(StandardCharsets.UTF_8) : null;
			type = "text/xml";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}

	private String command(Map<String, String> query) {
		int cmd = Integer.parseInt(query.get("cmd"));
		String par = query.get("par");
		if (cmd == 3100) {
			try {
				String text = notifications.poll(1, TimeUnit.SECONDS);
				return text == null ? reply(cmd, -1, "") : reply(cmd, 0, "<String>" + text + "</String>\n");
			} catch (InterruptedException e) {
				return reply(cmd, -1, "");
			}
		}
		synchronized (this) {
			switch (cmd) {
				case 1001: // take a photo
					addFile("PHOTO", "JPG", frame());
					freeBytes -= PHOTO_BYTES[photoSize];
					return reply(cmd, 0, "<FREEPICNUM>" + freeBytes / PHOTO_BYTES[photoSize] + "</FREEPICNUM>\n");
				case 1002: photoSize = Integer.parseInt(par); break;
				case 1003: return reply(cmd, 0, value(freeBytes / PHOTO_BYTES[photoSize]));
				case 2001: // record start (1) or stop (0); stopping saves the movie
					boolean start = par.equals("1");
					if (recording && !start) {
						addFile("MOVIE", "MJPG", movie());
						freeBytes -= MOVIE_RATES[movieSize] * 60;
					}
					recording = start;
					break;
				case 2002: movieSize = Integer.parseInt(par); break;
				case 2005: ev = Integer.parseInt(par); break;
				case 2009: return reply(cmd, 0, value(freeBytes / MOVIE_RATES[movieSize]));
				case 2017: // snapshot while recording
					addFile("PHOTO", "JPG", frame());
					break;
				case 2019:
					String link = "http://" + address() + "/liveview";
					return reply(cmd, 0, "<MovieLiveViewLink>" + link + "</MovieLiveViewLink>\n<PhotoLiveViewLink>"
							+ link + "</PhotoLiveViewLink>\n");
				case 2031: zoom = Math.max(0, zoom + (par.equals("1") ? 1 : -1)); break;
				case 3001: mode = Integer.parseInt(par); break;
				case 3005: date = query.get("str"); break;
				case 3006: time = query.get("str"); break;
				case 3014: // all settings
					return reply(cmd, 0, "<Cmd>1002</Cmd>\n<Status>" + photoSize + "</Status>\n<Cmd>2002</Cmd>\n<Status>"
							+ movieSize + "</Status>\n<Cmd>2005</Cmd>\n<Status>" + ev + "</Status>\n<Cmd>2016</Cmd>\n<Status>"
							+ (recording ? 1 : 0) + "</Status>\n<Cmd>3028</Cmd>\n<Status>" + pip + "</Status>\n");
				case 3015: // file list
					StringBuilder list = new StringBuilder("<LIST>\n");
					for (Map.Entry<String, byte[]> file : files.entrySet()) {
						String name = file.getKey().substring(file.getKey().lastIndexOf('\\') + 1);
						list.append("<ALLFile><File>\n<NAME>").append(name).append("</NAME>\n<FPATH>").append(file.getKey())
								.append("</FPATH>\n<SIZE>").append(file.getValue().length).append("</SIZE>\n</File></ALLFile>\n");
					}
					return reply(cmd, 0, list.append("</LIST>\n").toString());
				case 3016: break; // heartbeat
				case 3019: return reply(cmd, 0, value(battery));
				case 3024: return reply(cmd, 0, value(card ? 1 : 0));
				case 3028: pip = Integer.parseInt(par); break;
				case 3030: // movie resolutions
					StringBuilder sizes = new StringBuilder();
					for (int i = 0; i < MOVIE_SIZES.length; i++) {
						sizes.append("<Item>\n<Index>").append(i).append("</Index>\n<Name>").append(MOVIE_SIZES[i]).append("</Name>\n</Item>\n");
					}
					return reply(cmd, 0, sizes.toString());
				case 3035: return reply(cmd, 0, value(pip));
				case 3036:
				case 8036: return reply(cmd, 0, "<String>" + firmware + "</String>\n");
				default: return reply(cmd, -256, "");
			}
			return reply(cmd, 0, "");
		}
	}

	private static String value(long value) {
		return "<Value>" + value + "</Value>\n";
	}

	private static String reply(int cmd, int status, String rest) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>" + status
				+ "</Status>\n" + rest + "</Function>\n";
	}

	private void addFile(String folder, String extension, byte[] bytes) {
		files.put(String.format("A:\\CARD\\%s\\%s%04d.%s", folder, folder.substring(0, 3), ++fileCount, extension), bytes);
	}

	/** A JPEG of one colour, which changes with the mode, the EV and each file saved. */
	private byte[] frame() {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(),
				0x204060 + mode * 0x600000 + ev * 0x1000 + fileCount * 0x17);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "jpg", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private byte[] movie() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < 3; i++) {
			out.writeBytes(frame());
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		CameraStandIn camera = new CameraStandIn("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 0);
		camera.start();
		System.out.println("Camera stand-in at " + camera.address() + "; type a line to send it as a notification.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			camera.notify(line);
		}
	}
}
