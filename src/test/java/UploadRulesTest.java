/*
 * Drives the upload classes directly against a server in the test on port 80. For the HTTP upload,
 * that server keeps the received bytes in held and logs each POST body size in posts. It also
 * plays the fault chosen by losePost or socketFault. The HTTP test loses one POST and expects
 * sendChunks to fail on the offset. It then expects a full UploadTask run, and a resume from a
 * partial server copy, to complete the data. The socket tests expect MediaUploader to reject a bad
 * status, offset or success code, to read a reply that is split in two, and to end a hung wait
 * when stopped. The queue test checks cancel and the order in which batches are taken.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Upload rules against a small in-test server on port 80 that answers as the service would, with faults
 * switched on by the test: the HTTP upload's offset check and resume, and the socket upload's strict reply reading;
 * and the upload queue's order and cancel.
 */
public class UploadRulesTest {
    /**
     * The 20 bytes, with the cap of 8 set in setUp, go as several chunks, for example the 8 and 4
     * seen after the first 8 in the resume.
     */
    static final byte[] FILE = "0123456789abcdefghij".getBytes();
    static AppContext context;
    /**
     * In setUp this destination gets user and password auth with u and p, and becomes the session
     * default and the only target in targets.
     */
    static CommunityEntry dest = new CommunityEntry("d", "D", "");
    static MarkRequest targets = new MarkRequest();

    // what the server holds of the HTTP upload, the sizes of the POST bodies, and the faults to play
    static ByteArrayOutputStream held = new ByteArrayOutputStream();
    static Vector posts = new Vector();
    /**
     * The 1-based number of the POST whose body the server counts but does not keep; -1 keeps
     * every body.
     */
    static int losePost = -1;
    /**
     * Empty for no fault; serve reads "close", "status", "offset", "success" and "split".
     */
    static String socketFault = "";

    @BeforeClass
    public static void setUp() throws Exception {
        File root = new File("target/upload-" + System.nanoTime()).getAbsoluteFile();
        new File(root, "root1").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(root, "root1/clip.jpg"));
        out.write(FILE);
        out.close();
        Map fs = new HashMap();
        fs.put("fsRoot", root.getPath());
        new org.microemu.cldc.file.FileSystem().registerImplementation(fs);

        final ServerSocket server = new ServerSocket(80);
        // Each accepted connection is served on its own thread, so several can be open at once; an
        // IOException from accept ends the loop silently.
        Thread t = new Thread() {
            public void run() {
                try {
                    for (;;) {
                        final Socket s = server.accept();
                        new Thread() {
                            public void run() {
                                serve(s);
                            }
                        }.start();
                    }
                } catch (IOException e) {
                }
            }
        };
        // A daemon thread, so the endless accept loop does not keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();

        context = new AppContext();
        context.getSession().setBaseUrl("http://localhost");
        context.getSession().setServicePath("/svc");
        context.setMaxFileSize(8);
        dest.setAuthType(CommunityEntry.AUTH_USER_PASSWORD);
        dest.setUsername("u");
        dest.setPassword("p");
        context.getSession().setDefaultDestination(dest);
        targets.addTarget(dest);
    }

    /**
     * Answers requests on one connection until read returns null or the "close" fault is set. A
     * request with x-newbay-sequence is a socket upload chunk. One naming ugc-destination-auth is
     * a login check. Any other GET asks how much the HTTP upload holds, and any other request is
     * an HTTP upload chunk.
     */
    static void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            // Local to the connection, so each socket upload counts from zero.
            int running = 0;
            Map h;
            while ((h = read(in)) != null) {
                // With "close" the request is read but never answered, and the socket is closed,
                // so the client waits for a reply that never comes.
                if (socketFault.equals("close")) break;
                String request = (String) h.get("");
                byte[] body = (byte[]) h.get("body");
                String status = "200 OK";
                String reply;
                if (h.containsKey("x-newbay-sequence")) {
                    // Sequence "0" restarts the count at this body's length, and later chunks add
                    // to it. For example, bodies of 100 and then 50 bytes give 150.
                    running = "0".equals(h.get("x-newbay-sequence")) ? body.length : running + body.length;
                    // The declared total is the XML length plus the image length. Below it the
                    // reply reports the count as the offset, and at it the reply is "Success: 1".
                    int total = num(h, "x-newbay-xml-length") + num(h, "x-newbay-image-length");
                    reply = running == total ? "Success: 1" : "Upload: " + running;
                    // "status" turns each reply into a 404 with the same body. "offset" reports
                    // one byte more than was received while the upload is unfinished. "success"
                    // makes the final reply "Success: 0".
                    if (socketFault.equals("status")) status = "404 Not Found";
                    if (socketFault.equals("offset") && running != total) reply = "Upload: " + (running + 1);
                    if (socketFault.equals("success") && running == total) reply = "Success: 0";
                } else if (request.indexOf("ugc-destination-auth") != -1) {
                    reply = "Auth: 1";
                } else if (request.startsWith("GET")) {
                    // The size of held is the offset that an HTTP resume continues from.
                    reply = "Upload: " + held.size();
                } else {
                    // Each size is logged even when its body is then dropped, so posts counts the
                    // attempts.
                    posts.addElement(new Integer(body.length));
                    // After addElement, posts.size() is this POST's 1-based number. With losePost
                    // 3, the third body is dropped, yet the reply still gives held's smaller size
                    // as the offset.
                    if (posts.size() != losePost) held.write(body);
                    // Success once held reaches the declared document length, otherwise the offset
                    // is held's size.
                    reply = held.size() == num(h, "x-newbay-document-length") ? "Success: 1" : "Upload: " + held.size();
                }
                // Content-Length uses reply.length(), a char count, which equals the byte count
                // because these replies are ASCII.
                byte[] bytes = ("HTTP/1.1 " + status + "\r\nContent-Length: " + reply.length() + "\r\n\r\n" + reply).getBytes();
                // "split": the end of the reply comes a little later, in a packet of its own
                int first = socketFault.equals("split") ? bytes.length - 4 : bytes.length;
                out.write(bytes, 0, first);
                out.flush();
                if (first < bytes.length) {
                    Thread.sleep(200);
                    out.write(bytes, first, bytes.length - first);
                    out.flush();
                }
            }
            s.close();
        } catch (IOException e) {
        } catch (InterruptedException e) {
        }
    }

    /**
     * A missing header gives Integer.parseInt(null), which throws NumberFormatException.
     */
    static int num(Map h, String name) {
        return Integer.parseInt((String) h.get(name));
    }

    /** One request: the request line under "", lower-cased headers, and the body under "body"; null at the end. */
    static Map read(InputStream in) throws IOException {
        Map h = new HashMap();
        String line = line(in);
        if (line == null) return null;
        h.put("", line);
        // The headers end at the first empty line; line trims each line, so the '\r' of a CRLF
        // does not make a blank line look non-empty.
        while ((line = line(in)).length() > 0) {
            int colon = line.indexOf(':');
            h.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        // Without Content-Length the body is empty. readFully waits for every byte and throws
        // EOFException if the stream ends first.
        byte[] body = new byte[h.containsKey("content-length") ? num(h, "content-length") : 0];
        new DataInputStream(in).readFully(body);
        h.put("body", body);
        return h;
    }

    /**
     * Reads one byte at a time up to '\n', with each byte becoming one char, and trims the result.
     */
    static String line(InputStream in) throws IOException {
        StringBuffer b = new StringBuffer();
        int c;
        while ((c = in.read()) != '\n') {
            // At the end of the stream a partial line is still returned; null, meaning no more
            // requests, comes only when no byte of the line was read.
            if (c == -1) return b.length() == 0 ? null : b.toString().trim();
            b.append((char) c);
        }
        return b.toString().trim();
    }

    /**
     * Builds a new entry for clip.jpg on each call, with an empty field list and the one
     * destination id "d".
     */
    static MediaEntry entry() {
        MediaItem item = new MediaItem("file:///root1/clip.jpg", new FileBrowser());
        Vector ids = new Vector();
        ids.addElement("d");
        return new MediaEntry(item, new FieldList(), ids);
    }

    @Test(timeout = 60000)
    public void httpUploadStopsAtAWrongOffsetAndResumesFromTheServers() throws Exception {
        String url = context.getSession().getUploadUrl();
        // The server keeps the first two POSTs, the XML and the first 8 file bytes, and drops the
        // third. Its reply then gives an offset short of what the client sent, which must end
        // sendChunks with "Wrong Upload offset".
        losePost = 3;
        try {
            new UploadTask(url, entry(), context, targets).sendChunks();
            fail("a chunk the server lost was taken as sent");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Wrong Upload offset"));
        }
        // Exactly 3 POSTs: nothing is sent after the wrong offset.
        assertEquals(3, posts.size());
        // held then holds the XML plus the first 8 file bytes, so the XML length is held's size
        // minus 8.
        int xmlLength = held.size() - 8;

        posts.removeAllElements();
        losePost = -1;
        MediaEntry entry = entry();
        entry.getMedia().setSelected(true);
        // start resumes from what held already has.
        new UploadTask(url, entry, context, targets).start();
        // The resume sends a body of 0 bytes, then the remaining 8 and 4 bytes, making 20 file
        // bytes in all.
        assertEquals("[0, 8, 4]", posts.toString());
        byte[] all = held.toByteArray();
        assertTrue(new String(all, 0, xmlLength).endsWith("<![CDATA[]]></mediaContent></upload>"));
        byte[] file = new byte[all.length - xmlLength];
        System.arraycopy(all, xmlLength, file, 0, file.length);
        assertArrayEquals(FILE, file);
        // A finished upload unselects the item and marks it for destination d.
        assertFalse(entry.getMedia().isSelected());
        assertTrue(entry.getMedia().isMarkedFor("d"));

        // A server that holds only the start of the XML gets the rest of it, then the whole file.
        held.reset();
        // Only the first 10 bytes are kept. The next run must send the rest of the XML and the
        // whole file so that held equals the earlier copy byte for byte.
        held.write(all, 0, 10);
        new UploadTask(url, entry(), context, targets).start();
        assertArrayEquals(all, held.toByteArray());
    }

    @Test(timeout = 60000)
    public void socketUploadNeedsA2xxStatusTheRightOffsetAndSuccess() throws Exception {
        // With no fault set, the socket upload returns true.
        assertTrue(new MediaUploader("http://localhost", "/svc", entry(), context, targets).uploadChunks());
        String[] faults = {"status", "offset", "success"};
        // Each fault in turn must make uploadChunks throw an IOException; a run that returns is a
        // failure.
        for (int i = 0; i < faults.length; i++) {
            socketFault = faults[i];
            try {
                new MediaUploader("http://localhost", "/svc", entry(), context, targets).uploadChunks();
                fail("socket upload accepted a reply with fault " + socketFault);
            } catch (IOException e) {
            }
        }
    }

    @Test(timeout = 60000)
    public void socketUploadReadsASplitReplyCountsBytesAndStopsWaitingOnCancel() throws Exception {
        try {
            socketFault = "split";
            // The reply with its last 4 bytes delayed must still be read whole.
            assertTrue(new MediaUploader("http://localhost", "/svc", entry(), context, targets).uploadChunks());
            socketFault = "";
            MarkRequest zoe = new MarkRequest();
            zoe.addTarget(new CommunityEntry("d", "D", ""));
            zoe.getTarget(0).setUsername("Zo\u00eb");
            // The server answers Success only when the counted body bytes equal the declared
            // lengths. So this passes only if the lengths the uploader declares match the bytes it
            // sends with a non-ASCII user name.
            assertTrue(new MediaUploader("http://localhost", "/svc", entry(), context, zoe).uploadChunks());

            // The server drops the connection without a reply; a cancel ends the wait.
            socketFault = "close";
            final MediaUploader upload = new MediaUploader("http://localhost", "/svc", entry(), context, targets);
            final Vector result = new Vector();
            Thread t = new Thread() {
                public void run() {
                    try {
                        result.addElement("" + upload.uploadChunks());
                    } catch (IOException e) {
                        result.addElement(e.getMessage());
                    }
                }
            };
            t.setDaemon(true);
            t.start();
            // The half second lets the upload reach its wait for the reply before stop is called.
            Thread.sleep(500);
            upload.stop();
            // The join is bounded, so if stop did not end the wait, result stays empty and the
            // assertion fails instead of the test hanging.
            t.join(5000);
            assertEquals("[Upload cancelled]", result.toString());
        } finally {
            socketFault = "";
        }
    }

    @Test(timeout = 60000)
    public void queueCancelsTheMatchingBatchAndTakesTheOthersInTurn() throws Exception {
        TaskQueue queue = new TaskQueue(context);
        UploadBatch[] batches = new UploadBatch[2];
        final Vector order = new Vector();
        for (int i = 0; i < 2; i++) {
            final MarkRequest to = new MarkRequest();
            to.addTarget(new CommunityEntry("d" + i, "D", ""));
            // These plain batches are only for the cancel check: cancel("d1") must remove the one
            // whose target id is d1 and leave d0.
            queue.pending.push(new UploadBatch(to));
            // the worker asks each batch it takes for its size
            batches[i] = new UploadBatch(to) {
                public int size() {
                    order.addElement(to.getTarget(0).getId());
                    return 0;
                }
            };
        }
        queue.cancel("d1");
        assertEquals(1, queue.pending.size());
        assertTrue(((UploadBatch) queue.pending.elementAt(0)).matches("d0"));

        queue = new TaskQueue(context);
        // d0 is pushed first, and the expected order [d0, d1] means the worker takes batches in
        // the order they were pushed.
        queue.pending.push(batches[0]);
        queue.pending.push(batches[1]);
        // TaskQueue runs as a Runnable; its daemon thread does not keep the JVM alive after the
        // test.
        Thread worker = new Thread(queue);
        worker.setDaemon(true);
        worker.start();
        // Polls until both batches have been taken; the test timeout bounds this wait.
        while (order.size() < 2) {
            Thread.sleep(50);
        }
        assertEquals("[d0, d1]", order.toString());
    }
}
