/*
 * Script step holding the tip text plus a ControlTip type and button, all of them required XML
 * attributes.
 */
package script.objects;

import hud.ControlTip;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class ControlTipSO extends ScriptObject {
	@Attribute
	public String text;

	/**
	 * Enum attributes are matched against the constant names.
	 */
	@Attribute
	public ControlTip.ControlTipType type;

	@Attribute
	public ControlTip.ControlTipButton button;
}
