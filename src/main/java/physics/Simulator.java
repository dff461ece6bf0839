/*
 * Owns the Box2D world with downward gravity and its contact listener, steps them each frame, and
 * delays body destruction. destroyBody with instantly false turns off all collisions on the body,
 * flings it away and queues it. update steps the world, then calls the listener's update, then
 * counts each queued body down from one second before destroying it. unload releases the listener,
 * world and debug renderer, and the object cannot be used afterwards.
 */
package physics;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Simulator
{
	public Simulator()
	{
		world = new World(new Vector2(0, -23), true);
		cl = new MyContactListener();
		world.setContactListener(cl);
	}
	
	public void unload()
	{
		cl.clear();
		cl = null;
		world.setContactListener(null);
		world.dispose();
		world = null;
		
		if(debugger != null)
		{
			debugger.dispose();
			debugger = null;
		}
	}

	public Body createBody(BodyDef bd)
	{
		return world.createBody(bd);
	}
	
	public void destroyBody(Body body, boolean instantly)
	{
		if(instantly == false)
		{
			// stop all collisions and fling the body away until it is destroyed
			Array<Fixture> fixtures = body.getFixtureList();
			for(Fixture fixture : fixtures)
			{
				Filter filter = new Filter();
				// A negative group index together with a zero mask means the fixture collides with
				// nothing.
				filter.groupIndex = -1;
				filter.maskBits = 0;
						
				fixture.setFilterData(filter);
				fixture.refilter();
			}
			body.setLinearVelocity(9999, 9999);
			toDestroy.add(new DeathRow(body));
		}
		else
			world.destroyBody(body);
	}
	
	public void draw(Camera camera)
	{
		// The debug renderer is created on first draw, so unload disposes it only if drawing
		// happened.
		if(debugger == null)
			debugger = new Box2DDebugRenderer();
		
		debugger.render(world, camera.getPhysicsCombinedMatrix());
	}
	
	public MyContactListener getContactListener()
	{
		return cl;
	}
	
	public World getWorld()
	{
		return world;
	}
	
	public void update(float dTime)
	{
		// Runs three velocity iterations and three position iterations per step.
		world.step(dTime, 3, 3);
		
		cl.update();
		
		Iterator<DeathRow> it = toDestroy.iterator();
		while(it.hasNext())
		{
			DeathRow deathRow = it.next();
			deathRow.ttl -= dTime;
			if(deathRow.ttl <= 0f)
			{
				world.destroyBody(deathRow.body);
				it.remove();
			}
		}
	}
	
	private class DeathRow
	{
		public DeathRow(Body body)
		{
			this.body = body;
		}
		
		public float ttl = 1f;
		public final Body body;
	}
	
	private final List<DeathRow> toDestroy = new ArrayList<DeathRow>();
	
	private MyContactListener cl;
	private Box2DDebugRenderer debugger;
	private World world;
	
	private float accumulator = 0f;
}
