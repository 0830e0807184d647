/**
 * Upload option that always reads unchecked and ignores every set call.
 */
public class NullToggle implements UploadOptions {
	public boolean isChecked() {
		return false;
	}

	public void setChecked(boolean b) {
		
	}
}
