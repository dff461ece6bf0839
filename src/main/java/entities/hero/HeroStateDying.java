/*
 * The hero's death state. On its first update it spawns a six-part ragdoll (head, torso, two arms,
 * two legs) flung away from the damage source. It then joins the parts with revolute joints and
 * freezes the hero's own body. Every update after that keeps a light on the head, or removes it
 * when the head is in lava, and runs a three-second timer. When the timer finishes, the hero is
 * flagged dead and its respawn callback runs. update always returns false, so this state never
 * ends itself.
 */
package entities.hero;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import darkness.Darkness;

import entities.Entity;
import entities.advancedWalker.AdvancedWalkerState;
import entities.chunks.CircularChunk;
import entities.chunks.RectangularChunk;
import entities.factories.EntityAssembler;
import entities.fluids.Fluid;
import entities.fluids.Lava;

import music.MusicManager;

import physics.Simulator;

import servicelocator.SL;

import utils.Timer;
import utils.VisualArea;

public class HeroStateDying extends AdvancedWalkerState<Hero> {
	private class HeroRepresentation extends Entity.Representation {
		public HeroRepresentation() {
			// A zero-size visual area, since the ragdoll chunks are what is seen.
			this.visualArea = new VisualArea(0, 0, 0, 0);
		}
	}

	private final Timer dieTimer = new Timer(3f);
	/**
	 * Copied so later changes to the caller's vector do not move the push source.
	 */
	private final Vector2 fromPosition = new Vector2();
	/**
	 * Scales only the torso's launch speed; the other parts start at unit speed and are pulled
	 * along by the joints.
	 */
	private final float force;
	/**
	 * Guards the one-time spawn; head stays null until the first update has run.
	 */
	private boolean chunksSpawned= false;
	private CircularChunk head;

	private final HeroRepresentation rep = new HeroRepresentation();

	public HeroStateDying(Hero h, Vector2 fromPosition, float force) {
		super(h);
		this.fromPosition.set(fromPosition);
		this.force = force;
	}

	@Override
	public boolean update(float dTime) {
		if(!chunksSpawned) {
			MusicManager.playOmnipresentSound("heroDie1", 0.5f);

			float friction = 0.2f;
			float bodyDensity = 1f;
			float extremitiesDensity = 0.5f;
			float ttl = 20f;
			Vector2 position = this.getPosition();

			Vector2 pos = new Vector2(position.x, position.y + 0.5f);
			// Each part moves away from the damage source. With the hero at (5,2) and the source
			// at (2,2), the head starts at (5,2.5) with velocity (3,0.5) normalized, about
			// (0.99,0.16).
			Vector2 vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			head = (CircularChunk)SL.get(EntityAssembler.class).assemble(new CircularChunk.CircularChunkData(new Vector2(pos.x, pos.y), vel, ttl, "heroHead", 0.4f, 0.5f, friction, !((Hero.HeroData)e.getData()).facingRight));

			pos = new Vector2(position.x, position.y);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			// Torso velocity is (unit direction × force + hero velocity) × 2. For direction (1,0),
			// force 4 and hero velocity (1,0), it is (4+1)·2 = 10 along x.
			vel.scl(force);
			vel.add(e.getVelocity());
			vel.scl(2f);
			RectangularChunk body = (RectangularChunk)SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, ttl, "heroBody", 0.4f, 0.7f, friction, bodyDensity));

			pos = new Vector2(position.x + 0.4f, position.y);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			RectangularChunk rightArm = (RectangularChunk) SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, ttl, "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));

			pos = new Vector2(position.x - 0.4f, position.y);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			RectangularChunk leftArm = (RectangularChunk) SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, ttl, "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));

			pos = new Vector2(position.x - 0.2f, position.y - 0.6f);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			RectangularChunk leftLeg = (RectangularChunk) SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, ttl, "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));

			pos = new Vector2(position.x + 0.2f, position.y - 0.6f);
			vel = new Vector2(pos.x - fromPosition.x, pos.y - fromPosition.y);
			vel.nor();
			RectangularChunk rightLeg = (RectangularChunk) SL.get(EntityAssembler.class).assemble(new RectangularChunk.RectangularChunkData(new Vector2(pos.x, pos.y), vel, ttl, "heroArm", 0.1f, 0.6f, friction, extremitiesDensity));

			// The head may tilt only 45 degrees either way. Its motor has zero speed and a small
			// 0.1 torque, so it acts as friction rather than driving the joint.
			RevoluteJointDef headBodyDef = new RevoluteJointDef();
			headBodyDef.bodyA = head.getBody();
			headBodyDef.bodyB = body.getBody();
			headBodyDef.localAnchorA.set(0f, -0.4f);
			headBodyDef.localAnchorB.set(0f, 0.35f);
			headBodyDef.lowerAngle = - (float) Math.PI/4f;
			headBodyDef.upperAngle = (float) Math.PI/4f;
			headBodyDef.enableLimit = true;
			headBodyDef.maxMotorTorque = 0.1f;
			headBodyDef.motorSpeed = 0f;
			headBodyDef.enableMotor = true;
			SL.get(Simulator.class).getWorld().createJoint(headBodyDef);

			// The limb joints have no limits or motor, so limbs swing freely. The torso anchors
			// sit at (±0.18, 0.25) for the arms and (±0.18, -0.3) for the legs.
			RevoluteJointDef bodyRightArmDef = new RevoluteJointDef();
			bodyRightArmDef.bodyA = body.getBody();
			bodyRightArmDef.bodyB = rightArm.getBody();
			bodyRightArmDef.localAnchorA.set(0.18f, 0.25f);
			bodyRightArmDef.localAnchorB.set(0f, 0.3f);
			SL.get(Simulator.class).getWorld().createJoint(bodyRightArmDef);

			RevoluteJointDef bodyLeftArmDef = new RevoluteJointDef();
			bodyLeftArmDef.bodyA = body.getBody();
			bodyLeftArmDef.bodyB = leftArm.getBody();
			bodyLeftArmDef.localAnchorA.set(-0.18f, 0.25f);
			bodyLeftArmDef.localAnchorB.set(0f, 0.3f);
			SL.get(Simulator.class).getWorld().createJoint(bodyLeftArmDef);

			RevoluteJointDef bodyRightLeftDef = new RevoluteJointDef();
			bodyRightLeftDef.bodyA = body.getBody();
			bodyRightLeftDef.bodyB = rightLeg.getBody();
			bodyRightLeftDef.localAnchorA.set(0.18f, -0.3f);
			bodyRightLeftDef.localAnchorB.set(0f, 0.25f);
			SL.get(Simulator.class).getWorld().createJoint(bodyRightLeftDef);

			RevoluteJointDef bodyleftLegDef = new RevoluteJointDef();
			bodyleftLegDef.bodyA = body.getBody();
			bodyleftLegDef.bodyB = leftLeg.getBody();
			bodyleftLegDef.localAnchorA.set(-0.18f, -0.3f);
			bodyleftLegDef.localAnchorB.set(0f, 0.25f);
			SL.get(Simulator.class).getWorld().createJoint(bodyleftLegDef);

			chunksSpawned = true;

			// The hero's own body is stopped and unaffected by gravity, so it stays where it died
			// while the chunks fly.
			this.getBody().setLinearVelocity(0f, 0f);
			this.getBody().setGravityScale(0f);
		}

		// This is checked before the timer update, so setToZero is seen by this frame's finish
		// check.
		if(((Hero)e).jumpReleased || ((Hero)e).actionBReleased) {
			dieTimer.setToZero();
		}

		Fluid<?> fluid = head.getFluid();
		// In lava, light 0 is removed. Otherwise it is placed 0.6 units along the head's local up
		// axis; an upright head (angle 0) gets the light 0.6 above its centre.
		if(fluid instanceof Lava) {
			SL.get(Darkness.class).removeLight(0l);
		} else {
			Vector2 headPos = head.getPosition();
			float headRot = head.getBody().getAngle();
			SL.get(Darkness.class).positionLight(headPos.x + (float)Math.cos(headRot + (float) Math.PI/2f) * 0.6f, headPos.y + (float)Math.sin(headRot + (float) Math.PI/2f) * 0.6f, 0);
		}

		dieTimer.update(dTime);
		if(dieTimer.isFinished()) {
			((Hero)e).dead = true;
			((Hero)e).respawnCB.respawn();
		}

		// Never reports completion; leaving this state depends on the respawn path.
		return false;
	}

	public Vector2 getCenterPosition() {
		// Follows the hero before the ragdoll exists and the head afterwards.
		return (!chunksSpawned ? e.getPosition() : head.getPosition());
	}

	@Override
	public Entity.Representation getRepresentation() {
		return rep;
	}

	@Override
	public float getPriority() {
		// Priority 80, compared with 0 for the collect state.
		return 80;
	}
}
