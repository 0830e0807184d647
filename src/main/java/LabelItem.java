/**
 * Exception type with an optional message.
 */
public class LabelItem extends AppException {
    public LabelItem() {
    }
    
    public LabelItem(String message) {
        super(message);
    }
}
