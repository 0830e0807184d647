/*
 * Uploads one media item over a plain socket as a series of HTTP POST requests, resuming where the
 * server left off. Each attempt asks the server for an offset, sends the XML envelope (header plus
 * trailer) only when that offset is zero, skips file bytes already received, then sends the rest
 * in chunks, each with its own headers and sequence number. After each request it reads the
 * response and checks that the reported offset matches. start() repeats attempts, waiting 10
 * seconds after a failure, until one finishes or stop() sets the cancel flag.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.SocketConnection;

public class MediaUploader implements Lifecycle {

    /**
     * 10240 bytes; read through getChunkSize for every chunk.
     */
    public int chunkSize = 10 * 1024;

    /**
     * Set by stop() and checked by the retry loop in start, before each chunk and while waiting
     * for a response.
     */
    private boolean cancelled = false;
    private String host;
    private MediaEntry item;
    private AppContext context;
    private MarkRequest destinations;
    /**
     * The UTF-8 byte count of the XML header plus the trailer; offsets exchanged with the server
     * count these bytes as well as the file bytes.
     */
    private int xmlLength;
    private int imageLength;
    /**
     * Fetched again on each attempt; 0 means the XML part has not yet been accepted.
     */
    private int serverOffset;
    /**
     * Set only from a body containing "Success:"; checkResponse requires it to be 1.
     */
    private int responseCode;
    private int remaining;
    private String path;

    public MediaUploader(String host, String path, MediaEntry item,
            AppContext context, MarkRequest destinations) {
        this.host = host;
        this.path = path;
        this.item = item;
        this.context = context;
        this.destinations = destinations;
    }

    public void start() {
        DebugLog.log("Socket upload");
        boolean success = false;
        // Retry until the upload succeeds or is cancelled
        while (!success && !cancelled) {
            try {
                serverOffset = requestOffset();
                if (uploadChunks()) {
                    success = true;
                    item.saveMedia();
                }
            } catch (Throwable t) {
                DebugLog.log("t.getMessage() = " + t + ":" + t.getMessage());
                Sleeper.sleep(10000);
            }
        }
    }

    public void stop() {
        DebugLog.log("Upload Cancelled");
        cancelled = true;
    }

    private void sendXml(OutputStream outStream, InputStream inStream)
            throws IOException {
        String request = buildRequestBody();
        // The envelope is sent only when the server holds nothing; resumed attempts send no XML
        // here.
        if (serverOffset == 0) {
            // The lengths are those of the bytes sent, not of the characters
            byte[] body = request.getBytes();
            // Write the request headers
            outStream.write(buildHeaders(body.length, 0).getBytes());
            // Write the request body
            outStream.write(body);
            // The server must answer with an Upload value equal to the number of envelope bytes
            // sent.
            readResponse(inStream, body.length);
        }
    }

    private int requestOffset() {
        // Request an offset from the upload producer.
        UploadOffsetRequest mediaUpload = new UploadOffsetRequest(
                new ConnectionFactory());
        return mediaUpload.requestUploadOffset(getCurrentItem(), context.getSession());
    }

    /**
     * Upload photo using standard socket connection. Response HTTP
     * header is obtained from the stream. First it searches for the status code
     * and length of the response. Based on that info, whole response is
     * obtained.
     *
     * @throws IOException an error with the connection.
     */
    public boolean uploadChunks() throws IOException {
        // Open socket
        SocketConnection socket = null;
        InputStream in = null;
        OutputStream out = null;
        InputStream inStream = null;
        // Chunks are numbered from 1, while the XML request uses 0; the count restarts with every
        // attempt.
        int sequence = 1;
        boolean success = false;

        try {
            DebugLog.log("Starting Upload");
            socket = openSocket();
            in = openMediaStream();
            out = socket.openOutputStream();
            inStream = socket.openInputStream();
            int offset;
            // Write the xml
            DebugLog.log("write xml");
            // Must come before sendXml, because buildHeaders reads imageLength and xmlLength, and
            // before skipResumed, which reduces remaining.
            prepareUpload();
            DebugLog.log("skip");
            sendXml(out, inStream);
            skipResumed(in);
            int available = remaining > getChunkSize() ? getChunkSize()
                    : remaining;
            // offset is a running total of envelope and file bytes. With xmlLength 300 and a
            // 25000-byte file, the chunks end at 10540, 20780 and 25300.
            offset = xmlLength;
            if (serverOffset != 0) // already handled xml part
            {
                offset = serverOffset;
            }

            reportProgress(offset);
            DebugLog.log("Starting chunks");
            while (available > 0) {
                if (cancelled) {
                    DebugLog.log("Upload cancelled, falling out of loop");
                    return false;
                }
                // Calculate the bytes sent so far.
                offset += available;
                // Write the request headers
                out.write(buildHeaders(available,
                        sequence++).getBytes());
                // Write the photo data

                byte[] buffer = new byte[available];
                // The whole chunk is read; a file that ends early fails the attempt
                new DataInputStream(in).readFully(buffer, 0, available);
                remaining -= available;
                out.write(buffer);
                out.flush();
                buffer = null;
                // Take care that image upload was successful.
                readResponse(inStream, offset);
                // Calculate the size of the next upload chunk.
                available = remaining > getChunkSize() ? getChunkSize()
                        : remaining;
                DebugLog.log("available = " + available);
                reportProgress(offset);
            }

            DebugLog.log("success");
            // The response to the last chunk must carry Success with code 1, or the attempt fails.
            checkResponse();
            success = true;
            return success;
        } finally {
            // The finally block closes all four resources, even on cancel or exception.
            HttpUtils.closeStream(in);
            HttpUtils.closeOutputStream(out);
            HttpUtils.closeStream(inStream);
            HttpUtils.closeConnection(socket);
        }
    }

    private void prepareUpload() {
        xmlLength = getXmlHeaderLength() + getTrailerLength();
        remaining = (int) getCurrentItem().getSize();
        imageLength = remaining;
    }

    private InputStream openMediaStream() throws IOException {
        DebugLog.log("opening " + getCurrentItem().getName() + " for read");
        return getCurrentItem().openStream();
    }
    
    private SocketConnection openSocket() {
        // Tries up to five times, pausing 2 seconds after each failure including the last, then
        // throws ConnectionException wrapping the last error. The port is fixed at 80.
        int retryCounter = 0;
        Exception lastException = null;
        while (retryCounter < 5) {
            try {
                DebugLog.log("trying to open socket");
                SocketConnection socket = (SocketConnection) ConnectionFactory.connect("socket://" + getHost() + ":80");
                return socket;
            } catch (IOException ex) {
                DebugLog.log("ex:" + ex + ":" + ex.getMessage());
                retryCounter++;
                lastException = ex;
            } catch (SecurityException s) {
                DebugLog.log("Security :" + s + ":" + s.getMessage());
                retryCounter++;
                lastException = s;
            }
            Sleeper.sleep(2000);
        }
        throw new ConnectionException(lastException);
    }

    private String getHost() {
        int i;
        if (host.indexOf("http://") != -1) {
            i = host.indexOf("http://") + "http://".length();
            return host.substring(i);
        }
        return host;
    }

    private String buildHeaders(int chunkLength, int sequence) {
        // Build the request headers
        String headers = "POST " + path + "/ugc-upload" + " HTTP/1.1\r\n";
        headers += "Host: " + getHost() + "\r\n";
        headers += "HTTP-Version: HTTP/1.1\r\n";
        headers += "Connection: Keep-Alive\r\n";
        headers += "Content-Type: text/xml;charset=ISO-8859-1\r\n";
        // The same length goes in both length headers: the envelope size for sequence 0, or the
        // chunk size for a chunk. A blank line ends the header block.
        headers += "Content-Length: " + Integer.toString(chunkLength) + "\r\n";
        headers += "x-newbay-contentlength: " + Integer.toString(chunkLength)
                + "\r\n";
        headers += "x-newbay-user-agent: Java Client: Profile/MIDP-2.0 Configuration/CLDC-1.1\r\n";
        headers += "x-newbay-client: Acme_UGC_JC_1.00.00\r\n";
        headers += "x-newbay-upload-id: " + getCurrentItem().getUploadId()
                + "\r\n";
        headers += ("x-newbay-image-length: " + imageLength + "\r\n");
        headers += ("x-newbay-xml-length: " + xmlLength + "\r\n");
        headers += ("x-newbay-sequence: " + sequence + "\r\n");
        headers += "\r\n";
        return headers;
    }

    /**
     * Check response from server.
     *
     * @throws IOException if the server did not report a response code of 1.
     */
    private void checkResponse() throws IOException {
        if (this.responseCode != 1) {
            throw new IOException("Connection failure, invalid response code :"
                    + this.responseCode);
        }
    }

    private String buildRequestBody() {
        String uploadXML;
        // The UTF-8 bytes are turned back into a String with the platform default charset, and
        // sendXml encodes them again with the default charset.
        uploadXML = new String(getXmlHeader());
        uploadXML += new String(getTrailer());
        return uploadXML;
    }

    private void readResponse(InputStream inStream, int uploadOffset)
            throws IOException {
        // Read the server response and take care of it.
        String headerLine;
        // It needs to consider that server could not return data; a cancel ends the wait
        while (inStream.available() == 0 && !cancelled) {
            // Polls every 10 ms until the server sends something.
            Sleeper.sleep(10);
        }
        if (cancelled) {
            throw new IOException("Upload cancelled");
        }

        // read headers

        int contentLength = 0;
        int httpStatus = 0;

        // Headers are read up to the blank line; readLine trims the "\r", so an empty line yields
        // "", and so does end of stream.
        while (!(headerLine = readLine(inStream)).equals("")) {
            if (headerLine.indexOf("Content-Length:") != -1) {
                // The last Content-Length seen wins; if none is present the body is taken as
                // empty.
                contentLength = Integer.parseInt(headerLine.substring("Content-Length:".length()).trim());
            }
            int index = headerLine.indexOf("HTTP/1.1 ");

            if (index != -1) {
                // The three characters after "HTTP/1.1 " are the status code.
                httpStatus = Integer.parseInt(headerLine.substring(index + "HTTP/1.1 ".length(),
                        index + "HTTP/1.1 ".length() + 3));
            }
        }

        byte[] buffer = new byte[contentLength];

        // Blocks until the whole body has arrived, or throws EOFException if the stream ends
        // first.
        new DataInputStream(inStream).readFully(buffer);
        String responseString = new String(buffer);

        // The body is consumed before the status is checked, so this response is fully read either
        // way.
        checkHttpStatus(httpStatus);

        // A body "Success: 1\n" leaves responseCode at 1.
        if (responseString.indexOf("Success:") != -1) {
            responseString = responseString.substring(responseString.indexOf("Success:") + "Success:".length());
            if (responseString.indexOf("\n") != -1) {
                responseString = responseString.substring(0, responseString.indexOf("\n"));
            }
            this.responseCode = Integer.parseInt(responseString.trim());
        } else {
            ResponseParser parser = new ResponseParser(responseString);
            // Otherwise the Upload value must equal the expected offset; -1 is passed as the
            // fallback for a missing value and never equals a non-negative offset.
            int size = parser.getIntValue("Upload:", -1);
            if (size != uploadOffset) {
                throw new IOException("Wrong Upload offset.");
            }
        }
    }

    private void checkHttpStatus(int s) throws IOException {
        if (200 <= s && s < 300) {
            return;
        }
        throw new IOException("[HttpGatewayConnection] Error Code");
    }

    private String readLine(InputStream dis) throws IOException {
        StringBuffer buffer = new StringBuffer();
        int ch;
        // Reads one byte at a time, each turned straight into a char, until a newline or the end
        // of the stream.
        while ((ch = dis.read()) != '\n' && ch != -1) {
            buffer.append((char) ch);
        }
        return buffer.toString().trim();
    }

    private void reportProgress(int uploadOffset) {
        // Progress leaves out envelope bytes: offset 10540 with xmlLength 300 reports 10240.
        getCurrentItem().setBytesDone(uploadOffset - xmlLength);
    }

    private void skipResumed(InputStream in) throws IOException {
        // A server offset that still falls inside the envelope skips no file bytes; beyond it, the
        // difference is skipped. With offset 10540 and xmlLength 300, 10240 bytes are skipped and
        // remaining drops to 14760 for a 25000-byte file.
        if (serverOffset != 0 && serverOffset > xmlLength) {
            // Skip them
            HttpUtils.skipFully(in, serverOffset - xmlLength);
            remaining -= serverOffset - xmlLength;
        }
    }

    private int getTrailerLength() {
        return getTrailer().length;
    }

    private int getXmlHeaderLength() {
        return getXmlHeader().length;
    }

    /**
     * Return the upload trailer string.
     *
     * @return the upload trailer string.
     */
    public byte[] getTrailer() {
        // Closes the CDATA section, the media content and the upload element opened by the header;
        // the raw file bytes go between the two.
        String trailer = "]]></mediaContent></upload>";
        return toUtf8Bytes(trailer.toString());
    }

    private byte[] getXmlHeader() {
        return toUtf8Bytes(buildXmlHeader());
    }

    private byte[] toUtf8Bytes(String s) {
        try {
            // Falls back to the platform default encoding if UTF-8 is not supported.
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
        }
        return s.getBytes();
    }

    private String buildXmlHeader() {
        StringBuffer header = new StringBuffer(200);

        header.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        header.append("<upload type=\"1\" base64=\"false\">");
        header.append("<uploadId>");
        header.append(getCurrentItem().getUploadId());
        header.append("</uploadId>");
        header.append("<client>");

        header.append("Acme_UGC_JC_1.0.0");

        header.append("</client>");
        header.append("<destinations>");

        for (int i = 0; i < destinations.size(); i++) {
            // Each destination contributes its id and its XML-escaped username and password.
            header.append("<destination id=\"" + destinations.getTarget(i).getId() + "\">");
            header.append("<username>" + escapeXml(destinations.getTarget(i).getUsername()) + "</username>");
            header.append("<pw>" + escapeXml(destinations.getTarget(i).getPassword()) + "</pw>");
            header.append("</destination>");
        }
        header.append("</destinations>");
        FieldList metadata = item.getMetadata();
        for (int i = 0; i < metadata.count(); i++) {
            // Each metadata field becomes one element built by UploadTask.buildElementXml; no
            // escaping is applied here.
            header.append(UploadTask.buildElementXml(metadata.getItem(i)));
        }
        String name = item.getMedia().getFileName();
    
        header.append("<clientFileName>" + escapeXml(name) + "</clientFileName>");
        header.append("<mediaContent>");
        header.append("<![CDATA[");
        return header.toString();
    }

    public static String escapeXml(String input) {

        String out = input.toString();
        // "&" is replaced first so that the entities added by later steps are not escaped again.
        out = TemplateUtils.replaceAll(out, "&", "&amp;");
        // Both the typographic right quote and the ASCII apostrophe become &apos;.
        out = TemplateUtils.replaceAll(out, "\u2019", "&apos;");
        out = TemplateUtils.replaceAll(out, "\'", "&apos;");
        out = TemplateUtils.replaceAll(out, "\"", "&quot;");
        out = TemplateUtils.replaceAll(out, "<", "&lt;");
        out = TemplateUtils.replaceAll(out, ">", "&gt;");
        return out;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public MediaItem getCurrentItem() {
        return item.getMedia();
    }
}
