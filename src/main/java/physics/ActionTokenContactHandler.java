/*
 * Grants an action token to actors touching a fixture while they are able to act. Contact begin
 * puts an actor in the in-range set; update moves it to the allowed set, adding the token and a
 * highlight, once the actor can act and the token accepts it, and moves it back when either check
 * fails. Contact end drops the actor from both sets and withdraws the token and highlight if they
 * were granted, so update must run regularly for any grant to happen.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Highlighter;
import entities.IActor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class ActionTokenContactHandler extends FixtureFixtureContactHandler<IActor>
{
	public ActionTokenContactHandler(Fixture f, Class<IActor> t, IActor.IActionToken actionToken)
	{
		super(f, t);
		this.actionToken = actionToken;
		this.highlighter = new Highlighter();
	}

	@Override
	public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, IActor actor)
	{
		// This override does not call the parent hook, so the parent's hit counts stay empty and
		// getHits returns nothing for this handler.
		actorsInRange.add(actor);
	}

	@Override
	public void onEnd(Contact contact, Fixture fixtureA, Fixture fixtureB, IActor actor)
	{
		actorsInRange.remove(actor);
		
		if(actorsAllowedAction.contains(actor))
		{
			actor.removeActionToken(actionToken);
			highlighter.removeActorNear(actor);
			actorsAllowedAction.remove(actor);
		}
	}
	
	public void update(float dTime)
	{
		highlighter.update(dTime);
		
		Iterator<IActor> it = actorsInRange.iterator();
		while(it.hasNext())
		{
			IActor actor = it.next();
			if(actor.canAct() && actionToken.canBeActedOn(actor))
			{
				actor.addActionToken(actionToken);
				highlighter.addActorNear(actor);
				actorsAllowedAction.add(actor);
				it.remove();
			}
		}
		
		it = actorsAllowedAction.iterator();
		while(it.hasNext())
		{
			IActor actor = it.next();
			if(actor.canAct() == false || actionToken.canBeActedOn(actor) == false)
			{
				actor.removeActionToken(actionToken);
				highlighter.removeActorNear(actor);
				it.remove();
				// Putting the actor back in range lets a later update grant the token again while
				// the contact lasts.
				actorsInRange.add(actor);
			}
		}
	}
	
	public boolean isHighlighted()
	{
		return highlighter.isHighlighted();
	}
	
	public float getHighlightPercentage()
	{
		return highlighter.getHighlightPercentage();
	}
	
	private final IActor.IActionToken actionToken;
	private final Highlighter highlighter;
	
	private final Set<IActor> actorsInRange = new HashSet<IActor>();
	private final Set<IActor> actorsAllowedAction = new HashSet<IActor>();
}
