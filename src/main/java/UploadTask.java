/*
 * Uploads one media file as a resumable, chunked HTTP body that holds the XML document (header and
 * footer together) followed by the raw file bytes. start first checks the login for the current
 * destination, or for the default one in quick-upload mode. It then loops until success or cancel,
 * waiting 10 seconds after each failed pass. On each pass it asks the server how many body bytes
 * it already holds, writes the part of the XML beyond that offset, skips file bytes the server has
 * and sends the rest in chunks on fresh connections. Every connection follows redirects first and
 * carries the full document, image and XML lengths. Each reply is one line: its Upload: value must
 * match bytesSent, and the last Success: value must be 1.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public class UploadTask implements Lifecycle {

	private String uploadUrl;
	private MediaEntry uploadItem;
	private AppContext context;
	private MarkRequest destinations;
	/**
	 * Byte count of header plus footer; file bytes come after it in the server's offset space.
	 */
	private int xmlLength;
	/**
	 * Full file size, used in the headers even on resume.
	 */
	private int imageLength;
	/**
	 * indication on where we start uploading
	 */
	private int uploadOffset;
	/**
	 * Last Success: value read from a reply; it starts at 0.
	 */
	private int successCode;
	/**
	 * File bytes not yet sent; it starts at the file size and drops by the bytes skipped and sent.
	 */
	private int  remainingBytes;
	public int  bytesSent;
	/**
	 * Replaced for every chunk; sendChunks closes the last one in its finally block.
	 */
	public HttpConnection connection;
	public OutputStream outputStream;
	/**
	 * Set by stop or by a failed login check; read between chunks and by the retry loop.
	 */
	private boolean cancelled = false;

	public UploadTask(String url, MediaEntry item, AppContext context, MarkRequest request) {
		this.uploadUrl = url;
		this.uploadItem = item;
		this.context = context;
		this.destinations = request;
	}

	public void start() {
		DebugLog.log("Http upload");
		boolean uploaded = false;
		// A failed login sets cancelled, so the retry loop below never runs. A check that cannot reach
		// the server leaves the account as it is, and the loop tries and retries the upload.
		try {
			checkAccountAndSwitch();
		} catch (Throwable t) {
			DebugLog.log("t.getMessage() = "+t+":" + t.getMessage());
		}
		while (!uploaded && !cancelled) {
			try {
				// The offset is asked for again on each pass, so a retry resumes from whatever the
				// server holds.
				uploadOffset = queryUploadOffset();
				if (sendChunks()) {
					uploaded = true;
					uploadItem.saveMedia();
					uploadItem.getMedia().setSelected(false);
				}
			} catch (Throwable t) {
				DebugLog.log("t.getMessage() = "+t+":" + t.getMessage());
				// Any failure waits 10 seconds before the next pass; the loop ends only on success
				// or cancel.
				Sleeper.sleep(10000);
			}
		}
	}

	/**
	 * A Throwable from checkLogin propagates to start, which logs it and leaves cancelled false.
	 */
	private void checkAccountAndSwitch() {
		LoginChecker checker = new LoginChecker(new ConnectionFactory());
		boolean loginAccepted = true;
		if(context.isOffline()) {
			if(!checker.checkLogin(context.getSession().getDefaultDestination())) {
				loginAccepted = false;
			}
		} else {
			if(!checker.checkLogin(context.getSession().getCurrentDestination())) {
				loginAccepted = false;
			}
		}
		// On failed login the account that was checked is cleared and stored, then screen event 13
		// is dispatched; which account depends on quick-upload mode.
		if(!loginAccepted) {
			cancelled = true;
			if(context.isOffline()) {
				resetSecondaryAccount();
				context.getStartupLoader().dispatch(new ScreenEvent(13));
			} else {
				resetPrimaryAccount();
				context.getStartupLoader().dispatch(new ScreenEvent(13));
			}
		}
	}

	private void resetPrimaryAccount() {
		context.getSession().getCurrentDestination().setAuthenticated(false);
		context.getSession().getCurrentDestination().setLoggedOut(true);
		context.getSession().getCurrentDestination().setRemembered(false);
		context.getSession().getCurrentDestination().setUsername("");
		context.getSession().getCurrentDestination().setPassword("");
		context.getSession().getCurrentDestination().setDirty(true);
		// CredentialStore rewrites the record of every destination in the session, not only the
		// cleared one.
		new CredentialStore().writeCredentials(context.getSession());
	}


	private void resetSecondaryAccount() {
		context.getSession().getDefaultDestination().setAuthenticated(false);
		context.getSession().getDefaultDestination().setLoggedOut(true);
		context.getSession().getDefaultDestination().setRemembered(false);
		context.getSession().getDefaultDestination().setUsername("");
		context.getSession().getDefaultDestination().setPassword("");
		context.getSession().getDefaultDestination().setDirty(true);
		context.getSession().setDefaultDestination(context.getSession().getDefaultDestination());
		new CredentialStore().writeCredentials(context.getSession());
	}

	/**
	 * Only sets the flag: an upload in progress notices it at the next chunk boundary, not in the
	 * middle of a write.
	 */
	public void stop() {
		DebugLog.log("Upload cancelled");
		cancelled = true;
	}

	private void writeXml(OutputStream out, InputStream in) throws IOException {
		String xml = buildXmlDocument();
		// the document carries the destination passwords, so only its size is printed
		System.out.println("Writing Xml : "+xml.length()+" bytes");
		// The XML header and footer are written from the server's offset while it lies within them;
		// past them the server already holds the whole XML.
		byte[] bytes = xml.getBytes();
		// Example: a 500-byte XML with offset 120 writes bytes 120 to 499 (380 bytes); an offset
		// of 600 writes nothing.
		if (uploadOffset >= 0 && uploadOffset < bytes.length) out.write(bytes, uploadOffset, bytes.length - uploadOffset);
	}


	/**
	 * The offset counts body bytes, XML first and then file, that the server already holds for
	 * this item.
	 */
	private int queryUploadOffset() {
		return new UploadOffsetRequest(new ConnectionFactory()).requestUploadOffset(getUploadItem(), context.getSession());
	}

	/**
	 * Returns false only when cancelled between chunks; every other failure is thrown for start to
	 * retry. The first connection carries only the XML, and each file chunk then gets its own
	 * connection.
	 */
	public boolean sendChunks() throws IOException {
		InputStream in = null;
		try {
			DebugLog.log("Starting Upload");
			// Lengths must be set before openConnection, because buildHeaders puts them into the
			// headers.
			prepareLengths();
			openConnection();
			in = openSourceStream();
			DebugLog.log("write xml");
			writeXml(outputStream, null);
			// The Upload: value is not compared on the XML reply, but any Success: value it
			// carries is kept.
			checkResponse(false);
			DebugLog.log("skip");
			// Example: with xmlLength 500 and offset 3500, the first 3000 file bytes are skipped
			// and remainingBytes drops by 3000.
			skipAlreadyUploaded(in);
			// Example: 25000 bytes left with a chunk size of 10000 gives chunks of 10000, 10000
			// and 5000, and then 0 ends the loop.
			int chunkSize = remainingBytes > getChunkSize() ? getChunkSize() : remainingBytes;
			// bytesSent counts XML plus file bytes, matching the offsets the server uses; on
			// resume past the XML it starts from the server's offset.
			bytesSent = xmlLength;
			if (uploadOffset > xmlLength) bytesSent = uploadOffset;
			// Reports file bytes only, because updateProgress subtracts xmlLength.
			updateProgress(bytesSent);
			DebugLog.log("Starting chunks");
			while (chunkSize>0) {
				if(cancelled){
					DebugLog.log("Upload cancelled, falling out of loop");
					return false;
				}
				// Each chunk goes on a fresh connection carrying the full-length headers; the one
				// before it is closed first.
				HttpUtils.closeOutputStream(outputStream);
				HttpUtils.closeConnection(connection);
				openConnection();
				// Grows by the chunk size and must equal the server's Upload: value after the
				// chunk or the attempt fails.
				bytesSent += chunkSize;
				byte[] copy = new byte[chunkSize];
				// The whole chunk is read; a file that ends early fails the attempt.
				new DataInputStream(in).readFully(copy, 0, chunkSize);
				remainingBytes -= chunkSize;
				outputStream.write(copy);
				outputStream.flush();
				chunkSize = remainingBytes > getChunkSize() ? getChunkSize() : remainingBytes;
				updateProgress(bytesSent);
				// Each chunk's reply is read before the next chunk goes out; a non-200 status or a
				// wrong offset throws.
				checkResponse(true);
			}
			// When no file bytes were sent, connection is still the XML one, so its status and
			// Success: value decide the result.
			if (connection.getResponseCode()!=HttpConnection.HTTP_OK) {
				throw new IOException("Invalid HTTP response "+connection.getResponseCode());
			}
			DebugLog.log("success");
			verifySuccess();
		
			HttpUtils.closeOutputStream(outputStream);
			return true;
		} finally {
			HttpUtils.closeStream(in);
			HttpUtils.closeOutputStream(outputStream);
			HttpUtils.closeConnection(connection);
		}
	}

	/**
	 * Redirects are resolved before every open, so uploadUrl can change between chunks.
	 */
	private void openConnection() throws IOException {
		Hashtable headers = buildHeaders();
		followRedirects(headers);
		connection = new HttpRetryClient().openConnectionWithRetry(uploadUrl, headers);
		outputStream = connection.openOutputStream();
	}

	/**
	 * Follow the chain of 301, 302, 303 redirects and keep the
	 * last location as the upload URL.
	 * @param headers Hashtable of headers
	 * @throws IOException for IO communication problems
	 */
	private void followRedirects(Hashtable headers
			) throws IOException {
		// Each Location found replaces uploadUrl and is probed again until an answer that is not a
		// redirect.
		String redirect = uploadUrl;

		while ((redirect = fetchRedirect(redirect, headers)) != null) {
			uploadUrl = redirect;
		}
	}

	private String fetchRedirect(String url, Hashtable headers) throws IOException {
		String result = null;
		HttpConnection connection 
		= (HttpConnection) new ConnectionFactory().openConnection(uploadUrl);
		ConnectionFactory.applyHeaders(headers, connection);
		if (isRedirect(connection)) {
			result = HttpUtils.getHeaderField(connection, "location");
		}
		HttpUtils.closeConnection(connection);
		return result;
	}

	private boolean isRedirect(HttpConnection connection)
	throws IOException {
		return (connection.getResponseCode() == HttpConnection.HTTP_MOVED_PERM ||
				connection.getResponseCode() == HttpConnection.HTTP_MOVED_TEMP ||
				connection.getResponseCode() == HttpConnection.HTTP_SEE_OTHER );
	}

	/**
	 * Reads only the first line of the reply body.
	 */
	private void checkResponse(boolean inLoop) throws IOException {

		if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
			throw new IOException("Invalid HTTP code :" +connection.getResponseCode());
		}
		InputStream in = connection.openInputStream();
		String line = readLine(in);
		HttpUtils.closeStream(in);
		ResponseParser parser = new ResponseParser(line);
		// A reply without an Upload: value passes the offset check.
		if (inLoop && parser.hasValue("Upload:") && parser.getIntValue("Upload:", -1)!=bytesSent) {
			throw new IOException("Wrong Upload offset - was [" + bytesSent + "] should be [" + parser.getValue("Upload:") + "]");
		}
		// successCode keeps its earlier value when a reply has no Success: field.
		if (parser.hasValue("Success:")) successCode = parser.getIntValue("Success:", -1);
	}

	private void prepareLengths() {
		xmlLength = buildXmlDocument().getBytes().length;
		// imageLength keeps the full size while remainingBytes shrinks.
		remainingBytes = (int) getUploadItem().getSize();
		imageLength = remainingBytes;
	}

	/**
	 * Base headers go in first, then carrier headers, which may replace them, then the upload id
	 * and lengths, which override any carrier value with the same key.
	 */
	private Hashtable buildHeaders() {
		Hashtable n = new Hashtable();
		n.put("Connection", "Keep-Alive");
		n.put("Content-Type", "text/xml;charset=UTF-8");
		n.put("x-newbay-user-agent", "Java Client: Profile/MIDP-2.0 Configuration/CLDC-1.1");
		n.put("x-newbay-client", "Sampletel_UGC_JC_1.00.00");

		Hashtable carrierHeaders = CarrierHeaders.getHeaders();
		Enumeration k = carrierHeaders.keys();
		while (k.hasMoreElements()) {
			String key = k.nextElement().toString();
			n.put(key, carrierHeaders.get(key));
		}


		n.put("x-newbay-upload-id", getUploadItem().getUploadId()+"");
		// request full length;

		n.put("x-newbay-document-length", (imageLength + xmlLength)+"");
		n.put("x-newbay-image-length", (imageLength) + "");
		n.put("x-newbay-xml-length", xmlLength+"");
		n.put("x-newbay-base64", "false");
		return n;
	}


	private InputStream openSourceStream() throws IOException {
		DebugLog.log("opening "+getUploadItem().getPath()+" for read");
		return getUploadItem().openStream();
	}


	/**
	 * Because successCode starts at 0, a server that never sends Success: fails here.
	 */
	private void verifySuccess() throws IOException {
		if(successCode != 1) {
			throw new IOException("Connection failure, invalid response code :"+successCode);
		}
	}

	private String buildXmlDocument() {
		// The UTF-8 bytes are decoded with the platform default charset before the two parts are
		// joined.
		String header = new String(getXmlHeaderBytes());
		String footer = new String(getXmlFooterBytes());
		return header + footer;
	}

	private String readLine(InputStream in) throws IOException {
		StringBuffer sb = new StringBuffer();
		int b;
		while((b = in.read()) != 10 && b!=0 && b!=-1) sb.append((char) b);
		return sb.toString().trim();
	}

	private void updateProgress(int totalRead) {
		// Example: bytesSent 3500 with xmlLength 500 records 3000 file bytes done.
		getUploadItem().setBytesDone(totalRead - xmlLength);
	}

	private void skipAlreadyUploaded(InputStream in) throws IOException {
		// An offset at or inside the XML skips nothing, because the whole file still has to be
		// sent.
		if (uploadOffset != 0 && uploadOffset > xmlLength) {
			DebugLog.log("Skip by " + (uploadOffset - xmlLength));
			HttpUtils.skipFully(in, uploadOffset - xmlLength);
			remainingBytes -= (uploadOffset - xmlLength);
		}
	}

	public byte[] getXmlFooterBytes() {
		String x = "]]></mediaContent></upload>";
		return toUtf8Bytes(x);
	}

	private byte[] getXmlHeaderBytes() {
		return toUtf8Bytes(buildXmlHeaderString());
	}

	private byte[] toUtf8Bytes(String x) {
		try {
			return x.getBytes("UTF-8");
		} 
		catch (UnsupportedEncodingException e) { return x.getBytes(); }
	}

	/**
	 * The header ends with an open CDATA section that the footer closes. Usernames, passwords,
	 * metadata values and the file name are passed through MediaUploader.escapeXml.
	 */
	private String buildXmlHeaderString() {
		StringBuffer x = new StringBuffer(200);
		x.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		x.append("<upload type=\"1\" base64=\"false\">");
		x.append("<uploadId>");
		x.append(getUploadItem().getUploadId());
		x.append("</uploadId>");
		x.append("<client>");
		x.append("Sampletel_UGC_JC_1.0.0");
		x.append("</client>");
		x.append("<destinations>");
		for(int i =0; i<destinations.size();i++) {
			x.append("<destination id=\""+destinations.getTarget(i).getId()+"\">");
			x.append("<username>");
			x.append(MediaUploader.escapeXml(destinations.getTarget(i).getUsername())+"</username>");
			x.append("<pw>");
			x.append(MediaUploader.escapeXml(destinations.getTarget(i).getPassword())+"</pw>");
			x.append("</destination>");
		}
		x.append("</destinations>");

		FieldList fields = uploadItem.getMetadata();
		for (int i = 0; i< fields.count(); i++) {
			ChoiceItem field = fields.getItem(i);
			x.append(buildElementXml(field));
		}
		//Now set the ClientFileName
		x.append("<clientFileName>"+MediaUploader.escapeXml(uploadItem.getMedia().getFileName())+"</clientFileName>");
		x.append("<mediaContent>");
		x.append("<![CDATA[");
		return x.toString();
	}

	/**
	 * Two field titles have their own shapes. visibilities wraps the default value as a single
	 * visibility id, and tags splits it on commas into tag elements with empty ids: "sea,sun"
	 * gives two tags, and an empty value gives an empty tags element. Every other field becomes an
	 * element named after its title that holds the escaped value.
	 */
	public static String buildElementXml(ChoiceItem field) {
		if (field.getTitle().equals("visibilities")) {
			String visibilities = "<visibilities>" +
			"<visibility id=\"" + field.getDefaultValue() + "\" />";
			return visibilities + "</visibilities>";
		} else if (field.getTitle().equals("tags")) {
			String tags = "<tags>";
			Vector tagArray;
			if(field.getDefaultValue().equals("")) {
				tagArray = new Vector();
			} else {
				tagArray = TemplateUtils.splitByToken(field.getDefaultValue(), ",");
			}
			for (int i =0;i<tagArray.size();i++) {
				String tag = tagArray.elementAt(i).toString();
				tags = tags + "<tag id=\"\">"+MediaUploader.escapeXml(tag)+"</tag>";
			}
			return tags + "</tags>";
		}
		else {
			return "<" + field.getTitle() + ">" + MediaUploader.escapeXml(field.getDefaultValue()) + "</" + field.getTitle() + ">";
		}
	}


	/**
	 * A file no larger than the context's maximum file size goes in a single chunk.
	 */
	public int getChunkSize() {
		return context.getMaxFileSize();
	}

	public MediaItem getUploadItem() {
		return uploadItem.getMedia();
	}
}
