public class Localizer {}
