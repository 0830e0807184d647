/**
 * Uses a new MarkRequest as its base request.
 */
public class DefaultScreen extends BaseScreen {

	public DefaultScreen() {
		super(new MarkRequest());
	}

}
