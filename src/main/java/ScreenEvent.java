// Navigation event a screen hands to its ActionDispatcher: a code and an optional payload.
public class ScreenEvent {
    private int code;
    private Object payload;

    public ScreenEvent(int code) {
        // Events without data carry a null payload.
        this(code, null);
    }

    /**
     * Both fields are set once and never change afterwards.
     */
    public ScreenEvent(int code, Object payload) {
        this.code = code;
        this.payload = payload;
    }

    public int getCode() {
        return code;
    }

    public Object getPayload() {
        return payload;
    }
}
