/**
 * Start and stop hooks bracketing a component's active period.
 */
public interface Lifecycle {
	
	public void start();

	public void stop();
}
