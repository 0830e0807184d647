public class Styles extends UiManager {}
