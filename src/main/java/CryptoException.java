/**
 * Checked exception with an optional message; the no-argument constructor sets none.
 */
public class CryptoException extends Exception {
	
	public CryptoException(){
	}
	
	public CryptoException(String message){
		 super(message);
	}
}
