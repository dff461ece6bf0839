/*
 * An ActionTokenContactHandler whose removeMe always returns false, so it never asks to be
 * removed.
 */
package physics;

import com.badlogic.gdx.physics.box2d.Fixture;

import entities.IActor;

public class SimpleActionTokenContactHandler extends ActionTokenContactHandler
{
	public SimpleActionTokenContactHandler(Fixture f, Class<IActor> t, IActor.IActionToken actionToken)
	{
		super(f, t, actionToken);
	}

	@Override
	public boolean removeMe()
	{
		return false;
	}
}
