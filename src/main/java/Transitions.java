public class Transitions extends UiManager {}
