/*
 * Base SAX-style handler for sector map files: read builds the path to the sector's m.xml and
 * passes this object to the reader as callback, startDocument creates the shared text buffer, and
 * characters appends element text to it for subclasses to consume when elements end.
 */
package persistence.sectors;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import debug.DSM;

import xml.IAttributesWrapper;
import xml.IXMLReader;
import xml.IXMLReaderWrapper;

abstract class AbstractMapParser implements IXMLReaderWrapper
{
	protected StringBuilder builder;
	private final IXMLReader reader;
	
	public AbstractMapParser(final IXMLReader reader)
	{
		this.reader = reader;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
	{
		builder.append(ch, start, length);
	}
	
	@Override
	public void endElement(String uri, String localName, String name) {}
	
	@Override
	public void read(final String filename)
	{
		try
		{
			// On desktop with the debug external-file flag set, the map loads from the absolute
			// sector directory; otherwise it loads from the internal sectors/ folder.
			if((Gdx.app.getType() == Application.ApplicationType.Desktop) && DSM.isLoadExternalFile())
				reader.read(DSM.getAbsoluteSectorPath() + filename + "/m.xml", IXMLReader.SourceType.Absolute, this);
			else
				reader.read("sectors/" + filename + "/m.xml", IXMLReader.SourceType.Internal, this);
		}
		catch(final Exception e)
		{
			// Any failure, checked or not, is rethrown unchecked with the original as cause.
			throw new RuntimeException(e.getMessage(), e);
		}
	}
	
	@Override
	public void startDocument()
	{
		builder = new StringBuilder();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String name, IAttributesWrapper atts) {}
}
