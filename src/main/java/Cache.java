/*
 * Persists string tables and lists in MIDP record stores, one named store per key. put, putBytes
 * and store replace a store's contents with a single record, and getBytes and load read the first
 * record back. Hashtables and Vectors are written with DataOutputStream as an int count followed
 * by modified-UTF strings. Checked RMS and I/O exceptions are rethrown as RuntimeException
 * carrying only the message text, except in close, when deleting a missing store, and when
 * decoding in readVector.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

// Static helper over the RMS record stores. Methods handed a store by value close it themselves
// (readFirstRecord, readVector, writeVector); the record-level ones leave that to the caller.
public class Cache {

    /**
     * The store name is the key as given; RMS limits record store names to 32 characters.
     */
    public static String key(String name) {
        return name;
    }

    public static boolean storeExists(String name) {
        String[] names = RecordStore.listRecordStores();
        // RMS returns null rather than an empty array when the suite owns no stores.
        if (names == null) {
            return false;
        }
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static RecordStore openRecordStore(String name) {
        try {
            // true creates the store when it is missing, so a write never fails just because the
            // store is absent.
            return RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static void close(RecordStore rs) {
        try {
            // Close errors are swallowed so that the finally blocks calling this never hide the
            // exception that was already thrown.
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void deleteStore(String name) {
        try {
            // Deleting a store that does not exist is treated as done; any other failure, such as
            // the store still being open, is rethrown.
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreNotFoundException e) {
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static void clear(RecordStore rs) {
        try {
            // With keepUpdated false the enumeration holds a snapshot of record ids, so records
            // can be deleted while it is walked.
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                rs.deleteRecord(re.nextRecordId());
            }
            re.destroy();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static RecordEnumeration enumerateRecords(RecordStore rs) {
        try {
            return rs.enumerateRecords(null, null, false);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static byte[] nextRecord(RecordEnumeration re) {
        try {
            return re.nextRecord();
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * The first record's bytes, or an empty array when the store holds none.
     */
    public static byte[] readFirstRecord(RecordStore rs) {
        try {
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            // An empty store gives an empty array, not null, so callers test the length.
            byte[] data = re.hasNextElement() ? re.nextRecord() : new byte[0];
            re.destroy();
            return data;
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        } finally {
            // The store is closed on every exit, including when an exception is thrown.
            close(rs);
        }
    }

    private static int addBytes(RecordStore rs, byte[] data) {
        try {
            return rs.addRecord(data, 0, data.length);
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    // Hashtable<String,String> as writeInt(n), then writeUTF(key), writeUTF(value) per entry.
    public static byte[] toBytes(Hashtable table) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // Example: {"a":"b"} becomes 00 00 00 01, then 00 01 61 for the key and 00 01 62 for
            // the value, 10 bytes in all.
            out.writeInt(table.size());
            for (Enumeration e = table.keys(); e.hasMoreElements();) {
                Object k = e.nextElement();
                out.writeUTF(k.toString());
                // Values are stored through toString, so any non-string value comes back as a
                // String.
                out.writeUTF(table.get(k).toString());
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static Hashtable toHashtable(byte[] data) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            Hashtable table = new Hashtable();
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                String k = in.readUTF();
                // The key is read before the value, in the same order toBytes wrote them; a short
                // record ends in an EOFException, which is rethrown.
                table.put(k, in.readUTF());
            }
            return table;
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static int addRecord(RecordStore rs, Hashtable table) {
        return addBytes(rs, toBytes(table));
    }

    // Vector<String> as writeInt(n), then writeUTF per element, in one record.
    public static void writeVector(RecordStore rs, Vector v) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(v.size());
            for (int i = 0; i < v.size(); i++) {
                out.writeUTF(v.elementAt(i).toString());
            }
            out.flush();
            // Old records are removed only after encoding succeeds, so an encoding failure leaves
            // the store untouched.
            clear(rs);
            addBytes(rs, bytes.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        } finally {
            close(rs);
        }
    }

    public static Vector readVector(RecordStore rs) {
        Vector v = new Vector();
        try {
            byte[] data = readFirstRecord(rs);
            if (data.length > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                int n = in.readInt();
                for (int i = 0; i < n; i++) {
                    v.addElement(in.readUTF());
                }
            }
        } catch (IOException e) {
        }
        return v;
    }

    /**
     * Replaces the store's contents with one record holding the raw bytes of value.
     */
    public static void put(String key, String value) {
        // The string is encoded with the platform default charset.
        putBytes(key, value.getBytes());
    }

    public static void putBytes(String key, byte[] data) {
        RecordStore rs = openRecordStore(key);
        try {
            clear(rs);
            addBytes(rs, data);
        } finally {
            close(rs);
        }
    }

    public static byte[] getBytes(String key) {
        // Checking first keeps openRecordStore from creating an empty store just for a read.
        if (!storeExists(key)) {
            return null;
        }
        return readFirstRecord(openRecordStore(key));
    }

    public static void store(String key, Hashtable table) {
        putBytes(key, toBytes(table));
    }

    /**
     * An absent or empty store gives an empty Hashtable.
     */
    public static Hashtable load(String key) {
        byte[] data = getBytes(key);
        // Both a missing store (null) and a store with no records (empty array) give an empty
        // table.
        if (data == null || data.length == 0) {
            return new Hashtable();
        }
        return toHashtable(data);
    }
}
