// Listener handed to DestinationConfig.setPickerListener; it takes no action.
public class PickerListener extends NoOpListener {
}
