public class SystemTexts extends Localizer {}
