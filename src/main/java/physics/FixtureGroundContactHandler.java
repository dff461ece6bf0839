/*
 * Counts the contacts between one watched fixture and any fixture whose user data is
 * GroundUserData, so isHitting tells whether that fixture touches such ground.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import physics.userdata.GroundUserData;

public abstract class FixtureGroundContactHandler extends BeginEndContactHandler
{
	public FixtureGroundContactHandler(Fixture fixture)
	{
		this.fixture = fixture;
	}

	/**
	 * These overrides only widen access to protected and defer to the base counter.
	 */
	@Override
	protected void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB)
	{
		super.onBegin(contact, fixtureA, fixtureB);
	}

	@Override
	protected void onEnd(Contact contact, Fixture fixtureA, Fixture fixtureB)
	{
		super.onEnd(contact, fixtureA, fixtureB);
	}
	
	@Override
	public boolean isAppropriate(Contact contact, Fixture fixtureA, Fixture fixtureB)
	{
		if(fixtureA != null && fixtureB != null)
		{
			// Both orders are tested, since the watched fixture may be either A or B of the
			// contact.
			if(fixtureA == fixture && fixtureB.getUserData() != null && fixtureB.getUserData() instanceof GroundUserData)
				return true;
			else if(fixtureB == fixture && fixtureA.getUserData() != null && fixtureA.getUserData() instanceof GroundUserData)
				return true;
		}
		// Also false when either fixture is null.
		return false;
	}
	
	private final Fixture fixture;
}
