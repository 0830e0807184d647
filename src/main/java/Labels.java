public class Labels extends Localizer {}
