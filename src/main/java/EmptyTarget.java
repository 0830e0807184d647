/**
 * Placeholder CommunityEntry built with empty id, name and icon arguments that reports support for
 * both photo and video.
 */
public class EmptyTarget extends CommunityEntry {

    public EmptyTarget() {
        super("","","");
    }

    public static EmptyTarget instance;

    public static EmptyTarget getInstance() {
        if (instance == null) {
            instance = new EmptyTarget();
        }
        return instance;
    }

    public boolean hasPhoto() {
        return true;
    }

    public boolean hasVideo() {
        return true;
    }


}
