/*
 * Condition that is true exactly when SaveManager reports the boomerang as found.
 */
package script.objects;

import persistence.player.SaveManager;

public class BoomerangFoundConditionSO extends ConditionSO {
	@Override
	public boolean check() {
		return SaveManager.isBoomerangFound();
	}
}
