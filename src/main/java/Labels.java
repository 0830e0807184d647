// Localizer under the name used for the soft key labels.
public class Labels extends Localizer {
}
