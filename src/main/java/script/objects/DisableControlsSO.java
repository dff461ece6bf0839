/*
 * Script step whose five optional flags mark controls to leave out; any flag omitted from the XML
 * stays false.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class DisableControlsSO extends ScriptObject {
	// Which controls should be disabled?

	@Attribute(required = false)
	public boolean exceptLeft;

	@Attribute(required = false)
	public boolean exceptRight;

	@Attribute(required = false)
	public boolean exceptActionA;

	@Attribute(required = false)
	public boolean exceptActionB;

	@Attribute(required = false)
	public boolean exceptMinimap;
}
