/*
 * Script object naming a target sector by its required toX and toY attributes.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class ChangeSectorSO extends ScriptObject {
	@Attribute
	public int toX;

	@Attribute
	public int toY;
}
