/**
 * Holder for login credentials. The username defaults to an empty string, while the password and
 * token start as null.
 */
public class UserCredentials {
    
    public String username = "";
    private String password;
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
