/**
 * A listener that takes no action when starting or stopping.
 */
public class NoOpListener implements Lifecycle {
	public void start() {
	}

	public void stop() {
	}
}
