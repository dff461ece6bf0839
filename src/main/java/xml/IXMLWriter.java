/*
 * Writes XML in sequence: open a path, then element, attribute and text calls, with pop closing
 * each element, then close.
 */
package xml;

public interface IXMLWriter
{
	public void open(String absPath) throws Exception;
	
	public void element(String name) throws Exception;
	
	public void attribute(String name, String value) throws Exception;
	
	public void text(String text) throws Exception;
	
	/**
	 * closes the current element
	 */
	public void pop() throws Exception;
	
	public void close() throws Exception;
}
