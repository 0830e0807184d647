/**
 * Lets callers read and set a checked flag on an upload option.
 */
public interface UploadOptions
{
    public boolean isChecked();
    public void setChecked(boolean isChecked);
 
}
