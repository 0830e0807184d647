import javax.microedition.lcdui.Display;

/**
 * Holds either a plain int value or a color constant that is resolved
 * through the current display.
 */
public class IntValueSource
{

	/**
	 * Flag to decide whether this value represents a color constant or not.
	 */
	private boolean useColorLookup;

	/**
	 * The color constant OR plain value.
	 */
	private int value;

	/**
	 * Cached boxed result of IntValueSource#resolveColor().
	 */
	private transient Integer cachedValue;

	/**
	 * Creates a new source based on the specified value.
	 * 
	 * @param value
	 *            the value or color.
	 * @param useColorLookup
	 *            is it a color or not
	 */
	public IntValueSource(int value, boolean useColorLookup)
	{
		this.value = value;
		this.useColorLookup = useColorLookup;

	}

	/**
	 * Retrieve a cached Integer object. Do not call this method when expecting
	 * primitives.
	 * 
	 * @return instance of cached int color/value, ready use for caching/lookup.
	 * @see IntValueSource#resolveColor()
	 */
	public Integer getBoxed()
	{
		if (cachedValue == null)
		{
			// The value is cached only after resolveColor() succeeds. If no Display is set yet,
			// the call throws and the next call tries again.
			cachedValue = new Integer(resolveColor());
		}
		return cachedValue;
	}

	/**
	 * Resolves the color/value.
	 * 
	 * @return the actual color value
	 * @throws IllegalStateException
	 *             when it is attempted to convert a color before a
	 *             Display was available.
	 * @see IntValueSource#getBoxed()
	 */
	public int resolveColor()
	{
		if (!this.useColorLookup)
		{
			return value;
		}

		// -1 is passed through unchanged even for colors, so it never needs a Display.
		if ((this.value == -1))
		{
			return -1;
		}
		Display display = StyleSheet.display;

		if (display != null)
		{
			return display.getColor(this.value);
		}
		// Reached only for a color lookup while StyleSheet.display is still null.
		throw new IllegalStateException();
	}

	public String toString()
	{
		try
		{
			return "" + resolveColor();
		} catch (IllegalStateException e)
		{
			// When no Display exists, this falls back to the default Object text instead of
			// throwing.
			return super.toString();
		}
	}

	/**
	 * Leaves value at 0 with lookup off, so resolveColor() returns 0.
	 */
	public IntValueSource()
	{
	}
}
