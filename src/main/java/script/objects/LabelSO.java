/*
 * Script object with required label text, read as an attribute, and a required position, read as
 * an XML element.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class LabelSO extends ScriptObject {
	@Attribute
	public String text;

	@Element
	public Vector2 position;
}
