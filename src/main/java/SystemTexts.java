// Localizer under the name used for the choice group's texts.
public class SystemTexts extends Localizer {
}
