/*
 * Script step holding an image, a sid, a ttl and a bubble type, all of them required attributes.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class SpeechBubbleSO extends ScriptObject {
	/**
	 * The type attribute in the XML is matched against these constant names.
	 */
	public enum Type {
		Speak, Plain, Think
	}

	@Attribute
	public String image;

	@Attribute
	public long sid;

	@Attribute
	public float ttl;

	@Attribute
	public Type type;
}
