/*
 * Script step that pairs one condition with optional script blocks for its true and false
 * outcomes.
 */
package script.objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementUnion;

import script.Script;
import script.ScriptObject;

public class ConditionalSO extends ScriptObject {
	/**
	 * The XML element name chooses the subclass: itemFoundCondition, signFoundCondition or
	 * boomerangFoundCondition.
	 */
	@ElementUnion({ @Element(name = "itemFoundCondition", type = ItemFoundConditionSO.class), @Element(name = "signFoundCondition", type = SignFoundConditionSO.class), @Element(name = "boomerangFoundCondition", type = BoomerangFoundConditionSO.class) })
	public ConditionSO condition;

	/**
	 * Either block may be omitted, and it then stays null.
	 */
	@Element(required = false)
	public Script ifBlock;

	@Element(required = false)
	public Script elseBlock;
}
