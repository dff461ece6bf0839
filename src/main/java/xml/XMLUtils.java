/*
 * Converts enums and ints to attribute strings and back, returning the given fallback when parsing
 * fails.
 */
package xml;

public class XMLUtils
{
	public static String serializeEnum(Enum<?> e)
	{
		return String.valueOf(e);
	}
	
	public static String serializeInteger(int i)
	{
		return Integer.toString(i);
	}
	
	public static <E extends Enum<E>> E parseEnum(Class<E> c, String s, E fallback)
	{
		try
		{
			// A null or unknown name throws here, so either one yields the fallback.
			return Enum.valueOf(c, s);
		}
		catch(final Exception e)
		{
			return fallback;
		}
	}
	
	public static int parseInteger(String s, int fallback)
	{
		try
		{
			// parseInt(null) throws NumberFormatException, so a missing attribute also yields the
			// fallback.
			return Integer.parseInt(s);
		}
		catch(final NumberFormatException e)
		{
			return fallback;
		}
	}
}
