/*
 * Box2D contact listener that fans begin, end and post-solve events out to registered handlers.
 * Begin and end reach only handlers whose isAppropriate accepts the contact; postSolve reaches
 * every handler. update removes handlers whose removeMe is true, and clear removes all; calling
 * either from inside a contact callback would shift the indices those loops use.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyContactListener implements ContactListener
{
	/**
	 * Returns its argument, so a handler can be created, registered and kept in one expression.
	 */
	public <T extends BeginEndContactHandler> T addHandler(T handler)
	{
		handlers.add(handler);
		return handler;
	}

	@Override
	public void beginContact(Contact contact)
	{
		Fixture fixtureA = contact.getFixtureA();
		Fixture fixtureB = contact.getFixtureB();
		// handlers added meanwhile are appended and wait for the next contact
		for(int i = 0, n = handlers.size(); i < n; i++)
		{
			BeginEndContactHandler h = handlers.get(i);
			if(h.isAppropriate(contact, fixtureA, fixtureB))
				h.onBegin(contact, fixtureA, fixtureB);
		}
	}

	@Override
	public void endContact(Contact contact)
	{
		Fixture fixtureA = contact.getFixtureA();
		Fixture fixtureB = contact.getFixtureB();
		// Same fixed-count loop and filter as beginContact, so each end reaches the handlers its
		// begin reached.
		for(int i = 0, n = handlers.size(); i < n; i++)
		{
			BeginEndContactHandler h = handlers.get(i);
			if(h.isAppropriate(contact, fixtureA, fixtureB))
				h.onEnd(contact, fixtureA, fixtureB);
		}
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold)
	{
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse)
	{
		// No filter here: each handler checks the contact itself, and the base does nothing.
		for(int i = 0, n = handlers.size(); i < n; i++)
			handlers.get(i).onPostSolve(contact, impulse);
	}

	public void update()
	{
		// Iterator removal keeps the scan valid while deleting.
		Iterator<BeginEndContactHandler> it = handlers.iterator();
		while(it.hasNext())
		{
			if(it.next().removeMe())
				it.remove();
		}
	}

	public void clear()
	{
		handlers.clear();
	}

	private final List<BeginEndContactHandler> handlers = new ArrayList<BeginEndContactHandler>();
}
