/*
 * Base type for the conditions a ConditionalSO holds; each subclass supplies the answer through
 * check().
 */
package script.objects;

public abstract class ConditionSO {
	public abstract boolean check();
}
