/*
 * simple-xml script object with required sid, length, speed and turnSpeed attributes and an
 * optional direction element that stays null when absent.
 */
package script.objects;

import com.badlogic.gdx.math.Vector2;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import script.ScriptObject;

public class MoveSO extends ScriptObject {
	@Attribute
	public long sid;

	@Element(required = false)
	public Vector2 direction;

	@Attribute
	public float length;

	@Attribute
	public float speed;

	@Attribute
	public float turnSpeed;
}
