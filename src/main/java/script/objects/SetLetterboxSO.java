/*
 * Script object with two required flags, enable and instant, read as XML attributes.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class SetLetterboxSO extends ScriptObject {
	@Attribute
	public boolean enable;

	@Attribute
	public boolean instant;
}
