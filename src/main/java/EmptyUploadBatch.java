/**
 * The empty upload batch, built on a new MarkRequest.
 */
public class EmptyUploadBatch extends UploadBatch {

	/**
	 * Each instance gets its own MarkRequest, so batches share no request.
	 */
	public EmptyUploadBatch() {
		super(new MarkRequest());
	}

}
