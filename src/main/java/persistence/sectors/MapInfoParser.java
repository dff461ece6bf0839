/*
 * Parser over m.xml that keeps only the tileset of tile (0,0), taken from the text of the set
 * element. startDocument creates the result, and the inherited builder is cleared at each start
 * tag and read at the set end tag.
 */
package persistence.sectors;

import xml.IAttributesWrapper;
import xml.IXMLReader;

/**
 * reads only what the world overview needs from m.xml
 */
public class MapInfoParser extends AbstractMapParser
{
	public static class MapInfo
	{
		public int tileset;
	}
	
	private MapInfo info;
	
	public MapInfoParser(IXMLReader reader)
	{
		super(reader);
	}
	
	@Override
	public void startDocument()
	{
		super.startDocument();
		// A fresh result per document; endElement relies on this having run first.
		info = new MapInfo();
	}
	
	@Override
	public void startElement(final String namespaceURI, final String localName, final String name, final IAttributesWrapper atts)
	{
		// Clearing here means only the set element's own text is split at its end tag.
		builder.setLength(0);
	}
	
	@Override
	public void endElement(final String uri, final String localName, final String name)
	{
		// tileset of tile (0,0): first char of the last row
		if(name.equalsIgnoreCase("set"))
		{
			// E.g. set text "20 31\n12 03" gives two rows; the last row is y = 0, and its first
			// char '1' is tileset 1 of x = 0; a non-digit gives -1.
			final String[] rows = builder.toString().trim().split("\n");
			info.tileset = Character.digit(rows[rows.length - 1].trim().charAt(0), 10);
		}
	}
	
	public MapInfo getInfo()
	{
		return info;
	}
}
