/*
 * Walks the device file system through FileConnection and collects every file path the FileSystem
 * accepts. When the "fileroot" system property is set, the walk starts at that one root; otherwise
 * every root in FileSystemRegistry is walked. The walk goes depth-first, with one connection
 * opened and closed for each directory listing and each directory test. listMovieFiles and
 * listImageFiles filter that full list by extension. IOExceptions are rethrown as
 * RuntimeExceptions that name the path.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FileBrowser implements FileSource {
	/**
	 * Decides through accepts which non-directory paths are kept; the second constructor replaces
	 * this default.
	 */
	public FileSystem fileSystem = new DefaultFileSystem();
	public FileBrowser() {
		
	}
	
	public FileBrowser(FileSystem fs) {
		this.fileSystem = fs;
	}

	public Vector listAllFiles() {
		DebugLog.log("listing files");
        long t1 = System.currentTimeMillis();
		// The depth-first result is reversed, so the last file found comes first.
		Vector result = reverse(listRootFiles("*"));
		DebugLog.log("listed " + result.size() + " files after "
				+ (System.currentTimeMillis() - t1) + " millis");
		return result;
	}

	public Vector listMovieFiles() {
	    Vector results = listAllFiles();
		// Walking backwards means removeElementAt never shifts an element that has not been
		// checked yet. The name is lower-cased first, so "CLIP.MP4" is kept.
		for (int i=results.size()-1;i>=0;i--) {
			String s = results.elementAt(i).toString().toLowerCase();
			if (!(s.endsWith(".3gp") || s.endsWith(".mp4"))) {
				results.removeElementAt(i);
			}
		}
		DebugLog.log("Read Movie filenames :" + results.size());
		return results;
	}
	
	
	public Vector listImageFiles() {
	    Vector results = listAllFiles();
		for (int i=results.size()-1;i>=0;i--) {
			String s = results.elementAt(i).toString().toLowerCase();
			// Only the ".jpg" ending passes, so "photo.jpeg" is dropped.
			if (!(s.endsWith(".jpg"))) {
				results.removeElementAt(i);
			}
		}
		DebugLog.log("Read Image filenames :" + results.size());
		return results;
	}


	private Vector reverse(Vector result) {
		Vector reversed = new Vector();
		for (int i = result.size() - 1; i >= 0; i--) {
			reversed.addElement(result.elementAt(i));
		}
		return reversed;
	}

	private Vector listRootFiles(String prefix) {
		if (getFileRoot() == null) {
			return listFilesFromRoots();
		}
		return listFiles("file://" + getFileRoot(), prefix);
	}

	public String getFileRoot() {
		String root = System.getProperty("fileroot");
		return root;
	}

	private Vector listFilesFromRoots() {
		Vector results = new Vector();
		Enumeration rootNames = FileSystemRegistry.listRoots();
		while (rootNames.hasMoreElements()) {
			String root = rootNames.nextElement().toString();
			// Each registry root gets the "*" filter whatever prefix was asked for.
			appendAll(results, listFiles("file:///" + root, "*"));
		}
		return results;
	}

	/**
	 * The prefix is the filter handed to list at every level, so it applies to directory names as
	 * well as file names. A filter other than "*" therefore skips subdirectories whose names do
	 * not match.
	 */
	public Vector listFiles(String directory, String prefix) {
		Vector directoryContents = listDirectory(directory, prefix);

		Vector files = new Vector();
		for (int i = 0; i < directoryContents.size(); i++) {
			String s = directoryContents.elementAt(i).toString();
			if (isDirectory(withTrailingSlash(directory) + s)) {
				appendAll(files, listFiles(withTrailingSlash(directory) + s,
						prefix));
			} else if (isMediaFile(withTrailingSlash(directory) + s)) {
				files.addElement(withTrailingSlash(directory) + s);
			}
		}
		DebugLog.log("Added " + files.size() + " files from root :"
				+ directory);
		return files;
	}

	private boolean isMediaFile(String path) {
		return this.fileSystem.accepts(path);
	}

	private String withTrailingSlash(String s) {
		return s + (s.endsWith("/") ? "" : "/");
	}

	private void appendAll(Vector files, Vector additional) {
		for (int i = 0; i < additional.size(); i++) {
			files.addElement(additional.elementAt(i));
		}
	}

	public Vector listDirectory(String directory, String prefix) {
		Enumeration directoryContents = openDirectoryEnum(directory, prefix);
		Vector childNames = new Vector();
		while (directoryContents.hasMoreElements()) {
			childNames.addElement(directoryContents.nextElement());
		}
		return childNames;
	}

	/**
	 * Hidden entries are left out because includeHidden is false, and the connection is closed in
	 * finally on both paths.
	 */
	private Enumeration openDirectoryEnum(String directory, String prefix) {
		FileConnection fc = openConnection(directory);
		try {
			return fc.list(prefix, false);
		} catch (IOException e) {
			throw new RuntimeException("Cannot get directory listing for "
					+ directory);
		} finally {
			HttpUtils.closeConnection(fc);
		}
	}

	private FileConnection openConnection(String qname) {
		try {
			FileConnection fc = (FileConnection) Connector.open(qname);
			return fc;
		} catch (IOException e) {
			throw new RuntimeException(
					"Cannot open file connection for " + qname);
		}
	}

	public boolean isDirectory(String path) {
		FileConnection fc = openConnection(path);
		try {
			return fc.isDirectory();
		} finally {
			HttpUtils.closeConnection(fc);
		}
	}

	/**
	 * The caller owns the returned stream and must close it.
	 */
	public InputStream openStream(String url) {
		try {
			return Connector.openInputStream(url);
		} catch (IOException e) {
			throw new RuntimeException("Cannot load file " + url);
		}
	}

	public long getLength(String url) {
		FileConnection fc = openConnection(url);
		try {
			// The connection is closed whether or not fileSize throws.
			return fc.fileSize();
		} catch (IOException e) {
			throw new RuntimeException("Cannot get size of file :" + url);
		} finally {
			HttpUtils.closeConnection(fc);
		}
	}

	// last-modified time of the file as dd/mm/yyyy hh:mm
	public String getModifiedDate(String path) {
		Calendar c = Calendar.getInstance();
		FileConnection fc = openConnection(path);
		// A lastModified of zero, meaning the time is unknown, is formatted as the epoch instant
		// in the device time zone.
		long at = fc.lastModified();
		HttpUtils.closeConnection(fc);
		c.setTime(new Date(at));
		// MONTH is zero-based, hence the +1. Day 5, month index 2, hour 9 and minute 7 format as
		// "05/03/", then the year, then " 09:07".
		return pad2(c.get(c.DAY_OF_MONTH)) + "/"
				+ pad2(c.get(c.MONTH) + 1)
				+ "/" + c.get(c.YEAR) + " " + pad2(c.get(c.HOUR_OF_DAY)) + ":"
				+ pad2(c.get(c.MINUTE));
	}

	/**
	 * Used for day, month, hour and minute alike: 7 gives "07" and 12 gives "12".
	 */
	private String pad2(int month) {
		return month < 10 || month == 0 ? "0" + Integer.toString(month) : Integer.toString(month);
	}
}
