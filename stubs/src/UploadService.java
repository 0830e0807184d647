// Stand-in for the operator's upload service: one raw HTTP/1.1 server for the app's ugc-* endpoints and its socket upload.
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UploadService {

	static final String P = "x-newbay-";
	static final String TRAILER = "]]></mediaContent></upload>";

	byte[] config;
	boolean encryptUsername;
	List<String> destinations = new ArrayList<String>();
	// destination id -> {username, password or null for username-only}
	Map<String, List<String[]>> accounts = new HashMap<String, List<String[]>>();
	int roaming;
	// --lose N: the first chunk that takes an upload past N bytes is lost on the way (-1: none)
	int lose = -1;
	File dataDir;
	Map<String, Upload> uploads = new HashMap<String, Upload>();
	Map<String, List<Media>> albums = new HashMap<String, List<Media>>();
	int nextId = 1;

	static class Upload {
		byte[] xml;
		int xmlLength;
		int imageLength;
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		boolean done;
		boolean lost;

		int received() {
			return xml == null ? 0 : xmlLength + file.size();
		}
	}

	static class Media {
		Properties meta = new Properties();
		byte[] data;

		String get(String key) {
			return meta.getProperty(key, "");
		}
	}

	static class Reply {
		int status = 200;
		String type = "text/plain";
		byte[] body;

		Reply(String text) {
			body = text.getBytes();
		}

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		UploadService s = new UploadService();
		int port = 80;
		String configFile = null, accountsFile = null;
		for (int i = 0; i < args.length; i += 2) {
			if (args[i].equals("--config")) configFile = args[i + 1];
			else if (args[i].equals("--accounts")) accountsFile = args[i + 1];
			else if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--roaming")) s.roaming = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("--data")) s.dataDir = new File(args[i + 1]);
			else if (args[i].equals("--lose")) s.lose = Integer.parseInt(args[i + 1]);
			else throw new IllegalArgumentException("unknown option " + args[i]);
		}
		if (configFile == null || accountsFile == null) {
			System.err.println("usage: UploadService --config FILE --accounts FILE [--port N] [--roaming N] [--data DIR] [--lose N]");
			System.exit(2);
		}
		s.loadConfig(new File(configFile));
		s.loadAccounts(new File(accountsFile));
		if (s.dataDir != null) s.loadData();
		ServerSocket server = new ServerSocket(port);
		System.out.println("UploadService on port " + port + ", destinations " + s.destinations);
		while (true) {
			final Socket socket = server.accept();
			final UploadService service = s;
			new Thread(new Runnable() {
				public void run() {
					service.serve(socket);
				}
			}).start();
		}
	}

	void loadConfig(File f) throws Exception {
		config = Files.readAllBytes(f.toPath());
		Document d = parse(config);
		NodeList targets = d.getElementsByTagName("target");
		for (int i = 0; i < targets.getLength(); i++) {
			String id = ((Element) targets.item(i)).getAttribute("id");
			destinations.add(id);
			albums.put(id, new ArrayList<Media>());
		}
		NodeList enc = d.getElementsByTagName("encryptUsername");
		encryptUsername = enc.getLength() > 0 && enc.item(enc.getLength() - 1).getTextContent().equals("true");
	}

	void loadAccounts(File f) throws IOException {
		for (String line : Files.readAllLines(f.toPath())) {
			String[] w = line.trim().split("\\s+");
			if (w[0].length() == 0 || w[0].startsWith("#")) continue;
			if (!accounts.containsKey(w[0])) accounts.put(w[0], new ArrayList<String[]>());
			accounts.get(w[0]).add(new String[] { w[1], w.length > 2 ? w[2] : null });
		}
	}

	void loadData() throws IOException {
		for (String dest : destinations) {
			File[] files = new File(dataDir, dest).listFiles();
			if (files == null) continue;
			for (File file : files) {
				if (!file.getName().endsWith(".properties")) continue;
				Media m = new Media();
				InputStream in = new FileInputStream(file);
				m.meta.load(in);
				in.close();
				m.data = Files.readAllBytes(new File(file.getParentFile(), m.get("id") + ".bin").toPath());
				albums.get(dest).add(m);
				nextId = Math.max(nextId, Integer.parseInt(m.get("id")) + 1);
			}
		}
	}

	void serve(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String line;
			while ((line = readLine(in)) != null) {
				if (line.length() == 0) continue;
				String[] request = line.split(" ");
				Map<String, String> h = new HashMap<String, String>();
				String header;
				while ((header = readLine(in)) != null && header.length() > 0) {
					int colon = header.indexOf(':');
					if (colon > 0) h.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
				}
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				int length = h.containsKey("content-length") ? Integer.parseInt(h.get("content-length")) : 0;
				for (int i = 0; i < length; i++) body.write(read(in));
				// A socket upload's XML that is longer than its Content-Length is read on to the
				// trailer (at most the byte length it announces).
				if ("0".equals(h.get(P + "sequence"))) {
					int xmlLength = Integer.parseInt(h.get(P + "xml-length"));
					while (!body.toString("ISO-8859-1").endsWith(TRAILER) && body.size() < xmlLength) body.write(read(in));
				}
				String path = request[1];
				if (path.indexOf('?') != -1) path = path.substring(0, path.indexOf('?'));
				Reply r;
				synchronized (this) {
					r = handle(request[0], path.substring(path.lastIndexOf('/') + 1), h, body.toByteArray());
				}
				System.out.println(request[0] + " " + path + " [" + (h.containsKey(P + "upload-id") ? "upload " + h.get(P + "upload-id") : h.get(P + "destination-id")) + "] -> " + r.status + " "
						+ (r.type.equals("text/plain") ? new String(r.body).replace('\n', ' ') : r.type + " " + r.body.length + " bytes"));
				// The whole reply in one write.
				ByteArrayOutputStream response = new ByteArrayOutputStream();
				response.write(("HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: " + r.type
						+ "\r\nContent-Length: " + r.body.length + "\r\n\r\n").getBytes("ISO-8859-1"));
				response.write(r.body);
				out.write(response.toByteArray());
				out.flush();
				if ("close".equalsIgnoreCase(h.get("connection"))) break;
			}
		} catch (Exception e) {
			System.out.println("connection: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	static int read(InputStream in) throws IOException {
		int b = in.read();
		if (b == -1) throw new IOException("connection closed in a request body");
		return b;
	}

	static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int b;
		while ((b = in.read()) != '\n') {
			if (b == -1) return sb.length() == 0 ? null : sb.toString();
			if (b != '\r') sb.append((char) b);
		}
		return sb.toString();
	}

	Reply handle(String method, String endpoint, Map<String, String> h, byte[] body) throws Exception {
		String dest = h.get(P + "destination-id");
		if (endpoint.equals("ugc-config")) return new Reply("text/xml", config);
		if (endpoint.equals("ugc-user-status")) return new Reply("Roaming: " + roaming);
		if (endpoint.endsWith(".png") && destinations.contains(endpoint.substring(0, endpoint.length() - 4))) return icon(endpoint.substring(0, endpoint.length() - 4));
		if (endpoint.equals("ugc-destination-auth")) return new Reply("Auth: " + (authorized(dest, h.get(P + "destination-username"), h.get(P + "destination-password")) ? 1 : 0));
		if (endpoint.equals("ugc-upload")) return method.equals("POST") ? upload(h, body) : offset(h.get(P + "upload-id"));
		if (endpoint.equals("ugc-browse") || endpoint.equals("ugc-delete")) {
			if (!authorized(dest, h.get(P + "destination-username"), h.get(P + "destination-password"))) return new Reply("Bad Request");
			String albumId = h.get(P + "browse-album-id");
			if (albumId == null || albumId.length() == 0) albumId = "0";
			String mediaId = h.get(P + "browse-media-id");
			if (mediaId == null) return album(dest, albumId);
			Media m = null;
			for (Media each : albums.get(dest)) if (each.get("id").equals(mediaId)) m = each;
			if (m == null) return new Reply("Bad Request");
			if (endpoint.equals("ugc-delete")) return delete(dest, m);
			return mediaBytes(m, Integer.parseInt(h.get(P + "browse-media-width")), Integer.parseInt(h.get(P + "browse-media-height")));
		}
		Reply r = new Reply("Not Found");
		r.status = 404;
		return r;
	}

	boolean authorized(String dest, String username, String password) {
		if (!destinations.contains(dest)) return false;
		List<String[]> list = accounts.get(dest);
		// A destination without accounts needs no login.
		if (list == null) return true;
		try {
			String user = encryptUsername ? new Crypto().decrypt(username) : username;
			for (String[] a : list) {
				if (a[0].equals(user) && (a[1] == null || a[1].equals(new Crypto().decrypt(password)))) return true;
			}
		} catch (Throwable t) {
			System.out.println("credentials not readable: " + t);
		}
		return false;
	}

	Reply offset(String id) {
		if ("0".equals(id)) {
			String newId = String.valueOf(nextId++);
			uploads.put(newId, new Upload());
			return new Reply("Upload: 0\nId: " + newId);
		}
		Upload u = uploads.get(id);
		// The app keeps a photo's upload id, so a finished id that is asked again is the same photo
		// sent once more: it starts afresh.
		if (u != null && u.done) uploads.remove(id);
		return new Reply("Upload: " + (u == null || u.done ? 0 : u.received()));
	}

	/**
	 * HTTP upload: the first POST with a body is the XML, later ones are file chunks. Socket upload:
	 * sequence 0 is the XML, 1.. are chunks.
	 */
	Reply upload(Map<String, String> h, byte[] body) throws Exception {
		String id = h.get(P + "upload-id");
		String sequence = h.get(P + "sequence");
		Upload u = uploads.get(id);
		if (u == null) {
			u = new Upload();
			uploads.put(id, u);
		}
		if (!u.done) {
			if ("0".equals(sequence) || (sequence == null && u.xml == null && body.length > 0)) {
				u.xml = body;
				u.xmlLength = Integer.parseInt(h.get(P + "xml-length"));
				u.imageLength = Integer.parseInt(h.get(P + "image-length"));
				u.file.reset();
			} else if (u.xml != null && lose >= 0 && !u.lost && u.received() + body.length > lose) {
				// Lost on the way: not kept, and answered with what is held, so the phone resumes.
				System.out.println("chunk of upload " + id + " lost");
				u.lost = true;
			} else if (u.xml != null) {
				u.file.write(body);
			}
			if (u.xml != null && u.file.size() >= u.imageLength) {
				store(u);
				u.done = true;
			}
		}
		if (u.done) return new Reply("Success: 1");
		if ("0".equals(sequence)) return new Reply("Upload: " + h.get("content-length"));
		return new Reply("Upload: " + u.received());
	}

	void store(Upload u) throws Exception {
		Document d = parse(u.xml);
		byte[] data = new byte[u.imageLength];
		System.arraycopy(u.file.toByteArray(), 0, data, 0, data.length);
		String fileName = text(d, "clientFileName");
		StringBuilder tags = new StringBuilder();
		NodeList tagList = d.getElementsByTagName("tag");
		for (int i = 0; i < tagList.getLength(); i++) tags.append(i > 0 ? "," : "").append(tagList.item(i).getTextContent());
		NodeList visibility = d.getElementsByTagName("visibility");
		NodeList targets = d.getElementsByTagName("destination");
		for (int i = 0; i < targets.getLength(); i++) {
			Element t = (Element) targets.item(i);
			String dest = t.getAttribute("id");
			if (!authorized(dest, text(t, "username"), text(t, "pw"))) {
				System.out.println("upload not stored for " + dest + ": login refused");
				continue;
			}
			Media m = new Media();
			m.data = data;
			m.meta.setProperty("id", String.valueOf(nextId++));
			m.meta.setProperty("albumId", "0");
			m.meta.setProperty("title", text(d, "title"));
			m.meta.setProperty("description", text(d, "description"));
			m.meta.setProperty("tags", tags.toString());
			m.meta.setProperty("visibility", visibility.getLength() > 0 ? ((Element) visibility.item(0)).getAttribute("id") : "");
			m.meta.setProperty("fileName", fileName);
			m.meta.setProperty("type", mimeType(fileName));
			albums.get(dest).add(m);
			System.out.println("stored " + m.meta + " (" + data.length + " bytes) in " + dest);
			if (dataDir != null) {
				File dir = new File(dataDir, dest);
				dir.mkdirs();
				Files.write(new File(dir, m.get("id") + ".bin").toPath(), data);
				OutputStream out = new FileOutputStream(new File(dir, m.get("id") + ".properties"));
				m.meta.store(out, "media of the upload-service stand-in");
				out.close();
			}
		}
	}

	Reply album(String dest, String albumId) {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><album parentId=\"" + escape(albumId) + "\">");
		for (Media m : albums.get(dest)) {
			if (!m.get("albumId").equals(albumId)) continue;
			String name = m.get("title").length() > 0 ? m.get("title") : m.get("fileName");
			// A sub-album (type "album", e.g. put in the --data folder) lists as a folder.
			if (m.get("type").equals("album")) {
				x.append("<media id=\"" + m.get("id") + "\" albumId=\"" + m.get("albumId") + "\" isAlbum=\"true\" name=\"" + escape(name) + "\" mimeType=\"\"/>");
				continue;
			}
			x.append("<media id=\"" + m.get("id") + "\" albumId=\"" + m.get("albumId") + "\" mimeType=\"" + m.get("type")
					+ "\" mediaName=\"" + escape(name) + "\"/>");
		}
		x.append("</album>");
		try {
			return new Reply("text/xml", x.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The stored bytes, or for an image larger than width x height (or than the app accepts) a
	 * JPEG scaled down to fit. A video is streamed when asked at 100 x 100, as the app's movie
	 * screen asks; at any other size (thumbnails, its view) a plain picture of that size stands for it.
	 */
	Reply mediaBytes(Media m, int width, int height) throws IOException {
		if (m.get("type").startsWith("video/") && (width != 100 || height != 100)) return tile(m.get("type"), width, height);
		if (m.get("type").startsWith("image/")) {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(m.data));
			if (image != null && (image.getWidth() > width || image.getHeight() > height || m.data.length > Math.max(30000, width * height * 2))) {
				double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
				int w = Math.max(1, (int) (image.getWidth() * scale)), h = Math.max(1, (int) (image.getHeight() * scale));
				BufferedImage scaled = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = scaled.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.drawImage(image, 0, 0, w, h, null);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(scaled, "jpg", out);
				return new Reply("image/jpeg", out.toByteArray());
			}
		}
		return new Reply(m.get("type"), m.data);
	}

	/** A destination's icon (its iconUrlPattern names ID.png): a 100 x 30 tile with the id on it. */
	Reply icon(String id) throws IOException {
		return tile(id, 100, 30);
	}

	/** A width x height PNG with the text on it. */
	Reply tile(String text, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new java.awt.Color(0xDDEEFF));
		g.fillRect(0, 0, width, height);
		g.setColor(java.awt.Color.BLACK);
		g.drawRect(0, 0, width - 1, height - 1);
		g.drawString(text, 6, 19);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new Reply("image/png", out.toByteArray());
	}

	Reply delete(String dest, Media m) {
		albums.get(dest).remove(m);
		if (dataDir != null) {
			new File(new File(dataDir, dest), m.get("id") + ".bin").delete();
			new File(new File(dataDir, dest), m.get("id") + ".properties").delete();
		}
		return new Reply("Success: 1");
	}

	static String mimeType(String fileName) {
		String n = fileName.toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".gif")) return "image/gif";
		if (n.endsWith(".mp4")) return "video/mp4";
		if (n.endsWith(".3gp")) return "video/3gpp";
		return "application/octet-stream";
	}

	static Document parse(byte[] xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	static String text(Document d, String tag) {
		NodeList list = d.getElementsByTagName(tag);
		return list.getLength() > 0 ? list.item(0).getTextContent() : "";
	}

	static String text(Element e, String tag) {
		NodeList list = e.getElementsByTagName(tag);
		return list.getLength() > 0 ? list.item(0).getTextContent() : "";
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
