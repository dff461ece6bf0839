/*
 * Condition that is true when SaveManager reports the item with the given name as collected.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import persistence.player.SaveManager;

public class ItemFoundConditionSO extends ConditionSO {
	@Attribute
	public String name;

	@Override
	public boolean check() {
		return SaveManager.isItemCollected(name);
	}

}
