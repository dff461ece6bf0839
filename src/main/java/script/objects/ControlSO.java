/*
 * simple-xml script object with an optional sid and four optional flags, which stay 0 and false
 * when omitted, plus a required time.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class ControlSO extends ScriptObject {
	@Attribute(required = false)
	public long sid;

	@Attribute(required = false)
	public boolean left;

	@Attribute(required = false)
	public boolean right;

	@Attribute(required = false)
	public boolean actionA;

	@Attribute(required = false)
	public boolean actionB;

	@Attribute
	public float time;
}
