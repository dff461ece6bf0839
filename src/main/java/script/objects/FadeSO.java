/*
 * Script step holding a fade duration and a Curtain fade type, both of them required.
 */
package script.objects;

import curtain.Curtain;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class FadeSO extends ScriptObject {
	@Attribute
	public float time;

	@Attribute
	public Curtain.FadeType fadeType;
}
