/**
 * Callback that receives each BaseItem as data arrives.
 */
public interface ResultListener {
    
	void onDataReceived(BaseItem obj);
}
