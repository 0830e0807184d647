/**
 * Accepts a URL whose trimmed, lowercased text ends in .jpg, .3gp or .mp4, so case and surrounding
 * whitespace are ignored; a null URL throws.
 */
public class DefaultFileSystem implements FileSystem
{	
    public static String videoDirectory = "e:/video/";
	public boolean accepts(String url)
	{
	
		return isJpeg(url) || isVideo(url);
	}
	
	
	public boolean isVideo(String queryUrl)
	{
		String lowered = queryUrl.toLowerCase().trim();
		
		return lowered.endsWith(".3gp") || lowered.endsWith(".mp4");
	}
	
	public boolean isJpeg(String queryUrl)
	{
		String lowered = queryUrl.toLowerCase().trim();
		
		return lowered.endsWith(".jpg");
	}
}
