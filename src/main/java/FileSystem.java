/**
 * Contract for deciding whether a given URL is accepted.
 */
public interface FileSystem
{
	public boolean accepts(String url);
}
