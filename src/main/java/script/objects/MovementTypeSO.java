/*
 * Script object pairing a required sid with a Hero.MovementType attribute.
 */
package script.objects;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class MovementTypeSO extends ScriptObject {
	@Attribute
	public long sid;

	@Attribute
	public Hero.MovementType type;
}
