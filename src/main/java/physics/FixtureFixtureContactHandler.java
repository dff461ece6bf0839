/*
 * Contact handler bound to one fixture that reacts only to contacts whose other fixture carries
 * user data of a given type. isAppropriate checks both fixture orders and stores the other
 * fixture's user data in currentHit, and the final onBegin and onEnd pass that stored value on to
 * the typed hooks. The default typed hooks count open contacts per object, so an object stays in
 * getHits until its last contact ends.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class FixtureFixtureContactHandler<E> extends BeginEndContactHandler
{
	public FixtureFixtureContactHandler(Fixture fixture, Class<E> type)
	{
		this.fixture = fixture;
		this.type = type;
	}
	
	protected void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, E hit)
	{
		// An object with two fixtures touching gets a count of 2; the first end drops it to 1, and
		// only the second removes it.
		if(hitMap.containsKey(hit))
			hitMap.put(hit, hitMap.get(hit) + 1);
		else
			hitMap.put(hit, 1);
	}
	
	protected void onEnd(Contact contact, Fixture fixtureA, Fixture fixtureB, E hit)
	{
		if(hitMap.containsKey(hit))
		{
			int n = hitMap.get(hit);
			
			assert n >= 1;
			
			if(n == 1)
				hitMap.remove(hit);
			else
				hitMap.put(hit, n - 1);
		}
	}

	@Override
	final void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB)
	{
		super.onBegin(contact, fixtureA, fixtureB);
		// currentHit holds the value stored by the most recent matching isAppropriate call.
		onBegin(contact, fixtureA, fixtureB, currentHit);
	}

	@Override
	final void onEnd(Contact contact, Fixture fixtureA, Fixture fixtureB)
	{
		super.onEnd(contact, fixtureA, fixtureB);
		onEnd(contact, fixtureA, fixtureB, currentHit);
	}
	
	@Override
	final boolean isAppropriate(Contact contact, Fixture fixtureA, Fixture fixtureB)
	{
		if(fixtureA != null && fixtureB != null)
		{
			if(fixtureA == fixture && fixtureB.getUserData() != null && type.isAssignableFrom(fixtureB.getUserData().getClass()))
			{
				currentHit = type.cast(fixtureB.getUserData());
				return true;
			}
			else if(fixtureB == fixture && fixtureA.getUserData() != null && type.isAssignableFrom(fixtureA.getUserData().getClass()))
			{
				currentHit = type.cast(fixtureA.getUserData());
				return true;
			}
		}
		return false;
	}
	
	public Set<E> getHits()
	{
		// The key set is a live view of the map, so it changes as contacts begin and end.
		return hitMap.keySet();
	}
	
	public E getFirstHit()
	{
		// The iterator throws NoSuchElementException when no hits are recorded.
		return hitMap.keySet().iterator().next();
	}
	
	private E currentHit = null;
	private final Fixture fixture;
	private final Class<E> type;
	
	private Map<E, Integer> hitMap = new HashMap<E, Integer>();
}
