/**
 * Shared numeric command identifiers, kept as non-final statics that callers compare by value.
 */
public class CommandIds {
	public static int commandPrimary = 301;
	public static int commandSecondary = 302;
	public static int commandTertiary = 303;
	public static int commandAlpha = 200;
	public static int commandBeta = 201;
	public static int commandGamma = 401;
}
