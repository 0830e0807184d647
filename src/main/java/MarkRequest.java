/*
 * Wraps an ordered Vector of CommunityEntry targets and answers questions over all of them: merged
 * media lists, filtered sub-requests, id and caption lists, and whether any target takes photo or
 * video. Every query walks the targets by index through getTarget.
 */
import java.util.Vector;

/**
 * Holds a list of destination targets and answers queries across them
 */
public class MarkRequest {

    public Vector targets = new Vector();

    /**
     * A position at or past the end returns a new EmptyTarget instead of throwing.
     */
    public CommunityEntry getTarget(int position) {
        return (targets.size() > position) ? (CommunityEntry) targets.elementAt(position) : new EmptyTarget();
    }

    public int size() {
        return targets.size();
    }

    public void addTarget(CommunityEntry target) {
        targets.addElement(target);
    }

    /**
     * Starts from an empty FieldList and keeps each merge result in turn, so the outcome is
     * whatever the last merge returns.
     */
    public FieldList combineActions() {
        FieldList actions = new FieldList();
        for (int j = 0; j < size(); ++j) {
            actions = actions.merge(getTarget(j).getMediaList());
        }
        return actions;
    }

    /**
     * Keeps targets whose isPublished is true, in order. The new request holds the same entry
     * objects.
     */
    public MarkRequest filterEnabled() {
        MarkRequest result = new MarkRequest();
        for (int j = 0; j < size(); ++j) {
            if (getTarget(j).isPublished()) {
                result.addTarget(getTarget(j));
            }
        }
        return result;
    }

    /**
     * Keeps targets whose isReady is false, in order.
     */
    public MarkRequest filterDisabled() {
        MarkRequest result = new MarkRequest();
        for (int j = 0; j < size(); ++j) {
            if (!getTarget(j).isReady()) {
                result.addTarget(getTarget(j));
            }
        }
        return result;
    }

    public Vector getIds() {
        Vector ids = new Vector();
        for (int j = 0; j < size(); ++j) {
            ids.addElement(getTarget(j).getId());
        }
        return ids;
    }

    /**
     * Collects getCaption per target, in target order.
     */
    public Vector getCaptions() {
        Vector shortLabels = new Vector();
        for (int j = 0; j < size(); ++j) {
            shortLabels.addElement(getTarget(j).getCaption());
        }
        return shortLabels;
    }

    /**
     * Returns at the first target with video. An empty request gives false.
     */
    public boolean anyTakesVideo() {
        for (int j = 0; j < size(); ++j) {
            if (getTarget(j).hasVideo()) {
                return true;
            }
        }
        return false;
    }

    public boolean anyTakesPhoto() {
        for (int j = 0; j < size(); ++j) {
            if (getTarget(j).hasPhoto()) {
                return true;
            }
        }
        return false;
    }


}
