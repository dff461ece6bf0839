/*
 * Reads an XML file from a chosen kind of location and streams parse events to a handler.
 */
package xml;

public interface IXMLReader
{
	public static enum SourceType
	{
		Absolute, Internal, External
	}
	
	public void read(String path, SourceType type, IXMLReaderWrapper handler) throws Exception;
}
