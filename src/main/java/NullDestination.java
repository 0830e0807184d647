// The "no destination chosen" entry (quick-upload mode); photo and video both pass, like EmptyTarget.
public class NullDestination extends EmptyTarget {

    private static NullDestination nullInstance;

    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static NullDestination getInstance() {
        if (nullInstance == null) {
            nullInstance = new NullDestination();
        }
        return nullInstance;
    }
}
