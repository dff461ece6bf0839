/*
 * A small decorative critter alternates between standing idle and walking a short way left or
 * right, staying near where it started. update runs a three-state machine. idleTimer ends Idle and
 * picks a direction, steering back toward center once the critter is more than RANGE away.
 * walkTimer, sized to one animation length, ends each walk. The representation advances the
 * animation only while walking and draws it mirrored by facingRight and rotated by tilt, which
 * comes from the ground type so the walk follows slopes.
 */
package entities.deco;

import camera.Camera;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import rail.RailCart;

import utils.Animator;
import utils.MySpriteBatch;
import utils.Timer;
import utils.VisualArea;

public class WalkingCritter extends Deco<WalkingCritter.WalkingCritterData> {

	private enum State {
		Idle, Left, Right
	}

	private State state = State.Idle;

	private static final float RANGE = 1.2f;
	private static final float SPEED = 0.8f;

	private final Vector2 center = new Vector2();

	public static class WalkingCritterData extends Entity.EntityData {
		@Attribute
		public final int index;
		@Attribute(required = false)
		public final RailCart.GroundType gt;

		public WalkingCritterData(@Element(name = "position") Vector2 position, @Attribute(name = "index") int index, @Attribute(name = "sid") long sid, @Attribute(name = "gt", required = false) RailCart.GroundType gt) {
			super(position, sid);
			this.index = index;
			// The ground type is optional in the data: a missing attribute becomes Even.
			if (gt == null)
				this.gt = RailCart.GroundType.Even;
			else
				this.gt = gt;
		}
	}

	private class WalkingCritterRepresentation extends Entity.Representation {
		public WalkingCritterRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return WalkingCritter.this.d.position.y;
				}

				@Override
				public float getX() {
					return WalkingCritter.this.d.position.x;
				}
			}, 1, 1);
			this.animator.set("walkingCritter" + (WalkingCritter.this.d.index + 1));
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			Vector2 pp = getPixelPositionTMP(WalkingCritter.this.d.position, this.animator.getWidth() / 2.0f, 4, false);
			this.animator.draw(sb, pp, !WalkingCritter.this.facingRight, false, WalkingCritter.this.tilt);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			if (WalkingCritter.this.state != State.Idle) {
				this.animator.update(dTime);
			} else {
				// Idle restarts the animation, so each walk begins from its first frame.
				this.animator.resetAnimation();
			}
		}

		private final Animator animator = new Animator();
	}

	private final Timer idleTimer = new Timer(1.0f);
	private final Timer walkTimer = new Timer(0.0f);
	private boolean facingRight = true;

	private final float tilt;

	public WalkingCritter(WalkingCritterData d) {
		super(d);
		// Even gives no tilt and LeftSlope gives -45 degrees. Any other ground type gives +45
		// degrees.
		if (d.gt == RailCart.GroundType.Even)
			this.tilt = 0.0f;
		else if (d.gt == RailCart.GroundType.LeftSlope)
			this.tilt = -(float) Math.PI / 4;
		else
			this.tilt = (float) Math.PI / 4;
		// The representation is kept in a local because its animator's length sizes walkTimer
		// below.
		WalkingCritterRepresentation rep = new WalkingCritterRepresentation();
		this.setRepresentation(rep);
		this.center.set(d.position);
		this.walkTimer.reset(rep.animator.getLength());
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		switch (this.state) {
		case Idle:
			this.idleTimer.update(dTime);
			if (this.idleTimer.isFinished()) {
				// A negative diff means the critter is right of center. With center 10 and
				// position 11.5, diff is -1.5, which is below -1.2, so it walks Left. Within
				// range, the direction is random.
				float diff = this.center.x - WalkingCritter.this.d.position.x;
				if (diff < -RANGE)
					this.state = State.Left;
				else if (diff > RANGE)
					this.state = State.Right;
				else
					this.state = MathUtils.randomBoolean() ? State.Right : State.Left;
				// The next idle pause gets a random length between 0.5 and 3.5.
				this.idleTimer.reset(utils.MathUtils.randomFloat(0.5f, 3.5f));
			}
			// Velocity is zeroed on every idle frame, so the body stops where the walk ended.
			this.body.setLinearVelocity(0, 0);
			break;
		case Left:
			// Walking follows the tilt: at tilt pi/4, Left gives a velocity of about (-0.57,
			// -0.57).
			this.body.setLinearVelocity((float) Math.cos(this.tilt) * -SPEED, (float) Math.sin(this.tilt) * -SPEED);
			this.facingRight = false;
			this.walkTimer.update(dTime);
			if (this.walkTimer.isFinished()) {
				this.walkTimer.reset();
				this.state = State.Idle;
			}
			break;
		case Right:
			this.body.setLinearVelocity((float) Math.cos(this.tilt) * SPEED, (float) Math.sin(this.tilt) * SPEED);
			this.facingRight = true;
			this.walkTimer.update(dTime);
			if (this.walkTimer.isFinished()) {
				this.walkTimer.reset();
				this.state = State.Idle;
			}
			break;
		}
	}
}
