/*
 * Base for contact handlers: counts the contacts begun minus ended that the subclass accepts
 * through isAppropriate, and reports hitting while that count is positive.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;

public abstract class BeginEndContactHandler
{
	/**
	 * Overrides must call super or the count goes stale.
	 */
	void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB)
	{
		contacts++;
	}

	void onEnd(Contact contact, Fixture fixtureA, Fixture fixtureB)
	{
		contacts--;
	}

	abstract boolean isAppropriate(Contact contact, Fixture fixtureA, Fixture fixtureB);

	void onPostSolve(Contact contact, ContactImpulse impulse)
	{
	}

	/**
	 * MyContactListener drops the handler on its next update when this returns true.
	 */
	public abstract boolean removeMe();

	public boolean isHitting()
	{
		return contacts > 0;
	}

	private int contacts = 0;
}
