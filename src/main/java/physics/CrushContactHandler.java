package physics;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.Fixture;

import java.util.Arrays;

public abstract class CrushContactHandler extends BeginEndContactHandler
{
	public CrushContactHandler(Body body, float threshold)
	{
		this.body = body;
		this.threshold = threshold;
	}

	@Override
	boolean isAppropriate(Contact contact, Fixture fixtureA, Fixture fixtureB)
	{
		return fixtureA.getBody() == body || fixtureB.getBody() == body;
	}

	@Override
	void onPostSolve(Contact contact, ContactImpulse impulse)
	{
		Fixture fixtureA = contact.getFixtureA();
		if(!isAppropriate(contact, fixtureA, contact.getFixtureB()))
			return;
		
		float sum = 0;
		for(int i = 0; i < impulse.getCount(); i++)
			sum += impulse.getNormalImpulses()[i];
		
		// the normal points from A to B: the impulse on A is the opposite one
		Vector2 n = contact.getWorldManifold().getNormal();
		if(fixtureA.getBody() == body)
			sum = -sum;
		push(n.x * sum, 0);
		push(n.y * sum, 2);
	}

	private void push(float value, int axis)
	{
		if(value > 0)
			pushes[axis] += value;
		else
			pushes[axis + 1] -= value;
	}

	/**
	 * @return true if the body was pressed from opposite sides harder than the threshold since the last call.
	 */
	public boolean isCrushed()
	{
		boolean crushed = Math.min(pushes[0], pushes[1]) > threshold || Math.min(pushes[2], pushes[3]) > threshold;
		Arrays.fill(pushes, 0);
		return crushed;
	}

	private final Body body;
	private final float threshold;
	// +x, -x, +y, -y
	private final float[] pushes = new float[4];
}
