/*
 * Condition that is true when SaveManager reports the sign at the given index as collected.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import persistence.player.SaveManager;

public class SignFoundConditionSO extends ConditionSO {
	@Attribute
	public int index;

	@Override
	public boolean check() {
		return SaveManager.isSignCollected(index);
	}

}
