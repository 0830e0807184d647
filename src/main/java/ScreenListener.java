// Told when a key press changed a screen or moved its focus between slots.
public interface ScreenListener {
    /**
     * Receives the screen whose content or focus the key press changed.
     */
    void screenChanged(CanvasScreen screen);
}
