/**
 * The empty upload batch, built on a new MarkRequest.
 */
public class DefaultScreen extends UploadBatch {

	public DefaultScreen() {
		super(new MarkRequest());
	}

}
