/*
 * On its first update, this state breaks the Dumber into six chunk entities built through the
 * EntityAssembler service: a round head, a body and four narrow pieces. Each chunk is thrown away
 * from the hit origin with speed equal to the hit force, and then the owner is marked dead.
 */
package entities.dummies;

import com.badlogic.gdx.math.Vector2;

import entities.advancedWalker.AdvancedWalkerState;
import entities.chunks.CircularChunk;
import entities.chunks.RectangularChunk;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class DumberStateDying extends AdvancedWalkerState<Dumber> {

	private final Vector2 fromPosition = new Vector2();
	private final float force;
	private boolean chunksSpawned = false;
	
	public DumberStateDying(Dumber dumber, Vector2 fromPosition, float force) {
		super(dumber);
		// The coordinates are copied, so later changes to the caller's vector do not move the
		// blast origin.
		this.fromPosition.set(fromPosition); 
		this.force = force;
	}

	@Override
	public boolean update(float dTime) {
		// The flag stops the chunks from being spawned twice if update runs again; isDead is still
		// set on every call.
		if(!chunksSpawned) {
			float friction = 1.0f;

			Vector2 position = getPosition();

			// create chunks
			Vector2 pos = new Vector2(position.x, position.y + 0.5f);
			// Each chunk's velocity points from the hit origin to that chunk's spawn point and is
			// then normalized and scaled by force. For example, an origin at (0,0), a spawn point
			// at (3,4) and a force of 10 give (0.6,0.8), then (6,8). If the two points coincide,
			// nor leaves the zero vector and that chunk starts at rest.
			Vector2 vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.scl(force);
			SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(new Vector2(pos.x, pos.y), vel, 3, "dummyHead", 0.5f));

			pos = new Vector2(position.x, position.y);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.scl(force);
			SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, 3, "dummyBody", 0.4f, 0.7f, friction, 1));

			pos = new Vector2(position.x + 0.4f, position.y);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.scl(force);
			SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, 3, "heroArm", 0.1f, 0.6f, friction, 1));

			pos = new Vector2(position.x - 0.4f, position.y);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.scl(force);
			SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, 3, "heroArm", 0.1f, 0.6f, friction, 1));

			pos = new Vector2(position.x - 0.2f, position.y - 0.6f);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.scl(force);
			SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, 3, "heroArm", 0.1f, 0.6f, friction, 1));

			pos = new Vector2(position.x + 0.2f, position.y - 0.6f);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			vel.scl(force);
			SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, 3, "heroArm", 0.1f, 0.6f, friction, 1));
			
			chunksSpawned = true;
		}
		
		e.isDead = true;
		
		return false;
	}

	@Override
	public float getPriority() {
		return 80;
	}
	
	
}
