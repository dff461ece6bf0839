/*
 * Writes XML to a file through a StAX stream writer. open must come first, since it creates both
 * the file stream and the writer and writes the declaration. close ends the document, which also
 * ends any elements still open, then closes both.
 */
package xml.java;

import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import xml.IXMLWriter;

public class JavaXMLWriter implements IXMLWriter
{
	private OutputStream os;
	private XMLStreamWriter w;
	
	@Override
	public void open(String absPath) throws Exception
	{
		os = new FileOutputStream(absPath);
		w = XMLOutputFactory.newInstance().createXMLStreamWriter(os, "UTF-8");
		w.writeStartDocument("UTF-8", "1.0");
		// Puts the root element on its own line after the declaration.
		w.writeCharacters("\n");
	}
	
	@Override
	public void element(String name) throws Exception
	{
		w.writeStartElement(name);
	}
	
	@Override
	public void attribute(String name, String value) throws Exception
	{
		w.writeAttribute(name, value);
	}
	
	@Override
	public void text(String text) throws Exception
	{
		w.writeCharacters(text);
	}
	
	@Override
	public void pop() throws Exception
	{
		w.writeEndElement();
	}
	
	@Override
	public void close() throws Exception
	{
		w.writeEndDocument();
		w.close();
		// Closing an XMLStreamWriter does not close its underlying stream, so the file stream is
		// closed separately.
		os.close();
	}
}
