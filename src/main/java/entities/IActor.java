/*
 * Contract for things that hold action tokens and may act.
 */
package entities;

public interface IActor {
	void addActionToken(IActionToken a);

	void removeActionToken(IActionToken a);

	boolean isDead();

	boolean canAct();

	public interface IActionToken {
		/**
		 * Decides for each actor whether it may act on this token.
		 */
		boolean canBeActedOn(IActor actor);
	}
}
