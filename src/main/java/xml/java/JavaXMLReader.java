/*
 * Parses XML with the JDK SAX parser and forwards each event to an IXMLReaderWrapper. read turns
 * the path into a libGDX file handle according to the source type and opens its stream. A
 * DefaultHandler then relays document start, element start and end, and character data. Attributes
 * are wrapped so the handler reads them by name through getValue. The stream is closed whether or
 * not parsing throws.
 */
package xml.java;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import utils.ActionResolver;

import xml.IAttributesWrapper;
import xml.IXMLReader;
import xml.IXMLReaderWrapper;

public class JavaXMLReader implements IXMLReader
{
	private final ActionResolver ar;
	
	public JavaXMLReader(ActionResolver ar)
	{
		this.ar = ar;
	}
	
	@Override
	public void read(String path, SourceType type, final IXMLReaderWrapper handler) throws Exception
	{
		final FileHandle fh;
		if(type == SourceType.Absolute)
			fh = Gdx.files.absolute(path);
		else if(type == SourceType.External)
			fh = Gdx.files.external(ar.getExternalPrefix() + path);
		else
			fh = Gdx.files.internal(path);
		
		final InputStream is = fh.read();
		try
		{
			SAXParserFactory.newInstance().newSAXParser().parse(is, new DefaultHandler()
			{
				@Override
				public void startDocument()
				{
					handler.startDocument();
				}
				
				@Override
				public void startElement(String uri, String localName, String name, final Attributes atts)
				{
					handler.startElement(uri, localName, name, new IAttributesWrapper()
					{
						@Override
						public String getValue(String attrName)
						{
							// A SAX Attributes object is valid only during this callback, so
							// values must be read before startElement returns.
							return atts.getValue(attrName);
						}
					});
				}
				
				@Override
				public void characters(char[] ch, int start, int length)
				{
					// SAX may split one text node into several calls, so the handler has to join
					// the chunks.
					handler.characters(ch, start, length);
				}
				
				@Override
				public void endElement(String uri, String localName, String name)
				{
					handler.endElement(uri, localName, name);
				}
			});
		}
		finally
		{
			is.close();
		}
	}
}
