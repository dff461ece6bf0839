/*
 * Script step carrying one required name attribute read from XML.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class PlayMusicSO extends ScriptObject {
	@Attribute
	public String name;
}
