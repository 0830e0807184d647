public class VersionChecker {
	public DestinationConfig settings;
	
	public VersionChecker(DestinationConfig settings) {
		this.settings = settings;
	}

	/**
	 * Passes the configured latest version as the first version and the given data as the second.
	 */
	public boolean isUpdateAvailable(String data) {
		if (isNewerVersion(settings.getLatestVersion(),data))
			return true;
		else
			return false;
	}
	
	/**
	 * Compares two "major.minor" version strings.
	 * 
	 * @return true if the first version is greater than the second, false otherwise or if either cannot be parsed
	 */
	public static boolean isNewerVersion(String oldVersion,String newVersion) {
        // Parts are compared numerically, so "2.10" vs "2.9" gives 10 > 9, true. Missing dots,
        // null or non-numeric parts end in the catch and return false.
        try {
	    	int currentMajor = Integer.parseInt(oldVersion.substring(0,oldVersion.indexOf(".")));
	    	int currentMinor = Integer.parseInt(oldVersion.substring(oldVersion.indexOf(".")+ 1));
	    	int newMajor = Integer.parseInt(newVersion.substring(0,newVersion.indexOf(".")));
	    	int newMinor = Integer.parseInt(newVersion.substring(newVersion.indexOf(".") + 1));
	    	
	    	if(currentMajor > newMajor || (currentMajor == newMajor && currentMinor > newMinor)) {
	    	    return true;
	    	} else {
	    	    return false;
	    	}
        } catch(Throwable t) {
            return false;
        }
	}
}
