/*
 * Receives SAX-style parse events from a reader: document start, element start and end, and
 * character chunks.
 */
package xml;

public interface IXMLReaderWrapper
{
	public void startDocument();
	
	public void startElement(String namespaceURI, String localName, String name, IAttributesWrapper atts);
	
	public void characters(char[] ch, int start, int length);
	
	public void endElement(String uri, String localName, String name);
	
	public void read(String filename);
}
