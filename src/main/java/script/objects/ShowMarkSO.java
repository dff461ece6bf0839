/*
 * Script object with a required sid and a required question flag, both XML attributes.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class ShowMarkSO extends ScriptObject {
	@Attribute
	public long sid;

	@Attribute
	public boolean question;
}
