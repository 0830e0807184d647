/**
 * Holder for login credentials. The username and password default to empty strings (a destination
 * that needs no login is checked and uploaded to with them), while the token starts as null.
 */
public class UserCredentials {
    
    public String username = "";
    private String password = "";
    private String token;

    public String getUsername() {
        return username;
    }
    
    
    public void setUsername(String username) {
    	this.username = username;
    }
    
    public void setPassword(String password) {
    	this.password = password;
    }

    public String getPassword() {
    	return	password;
    }

	public void setToken(String token) {
		this.token = token;
	}


	public String getToken() {
		return token;
	}
}
