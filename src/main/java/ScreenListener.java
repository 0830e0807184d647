public interface ScreenListener {}
