import java.util.Vector;

// Tells which destinations are new since the last run; the known ids live in the "knownCommunities" store.
public class CommunityUpdateTracker {

    private static final String STORE = "knownCommunities";

    private Vector ids;

    public CommunityUpdateTracker(Vector ids) {
        this.ids = ids;
    }

    /**
     * The names of the destinations not seen before, comma separated, or "" when there are none.
     * The current ids are stored as known.
     */
    public String buildUpdateMessage() {
        // On the first run there is no store yet, so every id counts as new.
        Vector known = Cache.storeExists(STORE) ? Cache.readVector(Cache.openRecordStore(STORE)) : new Vector();
        String message = "";
        for (int i = 0; i < ids.size(); i++) {
            if (!known.contains(ids.elementAt(i))) {
                String name = DestinationConfig.getInstance().findDestination(ids.elementAt(i).toString()).getCaption();
                message = message.equals("") ? name : message + ", " + name;
            }
        }
        // Overwrites the stored list with the current ids. An id absent from this run is forgotten
        // and counts as new if it appears again.
        Cache.writeVector(Cache.openRecordStore(STORE), ids);
        return message;
    }
}
