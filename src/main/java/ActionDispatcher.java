// Receives the navigation events screens dispatch.
public interface ActionDispatcher {
    /**
     * AbstractScreen sends 100 from navigateBack and 500 from openHelp.
     */
    void dispatch(ScreenEvent event);
}
