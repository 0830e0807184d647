public class Ui extends UiManager {}
