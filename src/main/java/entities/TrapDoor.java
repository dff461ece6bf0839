/*
 * Places a platform that flips between active and inactive each time its timer fires. The data's
 * offset shifts where the door starts in that cycle. The active flag is shared: the rail candidate
 * reads it through a callback, so the walkable surface follows the door's state. The
 * representation reads the same flag and timer to pick the animation, shake the door near a switch
 * and play a short squash after it turns inactive.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.MySpriteBatch;
import utils.Timer;
import utils.VisualArea;

/**
 * A platform that periodically switches between open and closed
 *
 */
public class TrapDoor extends Entity<TrapDoor.TrapDoorData> {
	private boolean active = true;
	/**
	 * Firing flips the state and resets the timer, so the door changes state every d.time seconds.
	 */
	private final Timer changeTimer = new Timer(d.time, new Timer.Delegate() {
		@Override
		public void fire(Timer t) {
			active = !active;
			t.reset();
		}
	});
	
	private class TrapDoorRepresentation extends Representation {
		private final Animator animator = new Animator();
		private final Timer downWiggleTimer = new Timer(0.5f);
		
		public TrapDoorRepresentation() {
			super();
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override public float getY() { return d.position.y; }
				@Override public float getX() { return d.position.x; }
			}, 2.5f, 4f);
			if (active) {
				animator.set("trapDoorActive");
				animator._setFrame(3);
			}
			else {
				animator.set("trapDoorInactive");
				animator._setFrame(1);
			}
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			Vector2 pp = getPixelPositionTMP(d.position, 0, -6f, false);
			if (downWiggleTimer.hasStartedButNotFinished()) {
				// The vertical scale wobbles by up to 10% and fades out as the timer finishes. For
				// example, at 0% it is 1 - 0.1 = 0.9 and at 100% it is exactly 1.
				float sy = 1f - (float) Math.cos(downWiggleTimer.percentageFinished() * 20) / 10f * (1f - downWiggleTimer.percentageFinished());
				// Shifting y by (1 - sy) times the height keeps the top edge at pp.y plus the full
				// height while the sprite shrinks.
				animator.drawStretched(sb, pp.x, pp.y + (1f - sy) * animator.getHeight(), 1f, sy);
			}
			else {
				// While active and with the timer below 0.8, x jitters randomly by up to half a
				// unit each frame.
				if (active && changeTimer.time < 0.8f) pp = getPixelPositionTMP(d.position, MathUtils.random(-0.5f, +0.5f), -6f, false);
				animator.draw(sb, pp);
			}
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			animator.update(dTime);
			// The active animation is kept while the timer is under 0.45 even after the flag has
			// gone false. The wiggle timer is held at reset until the inactive animation actually
			// shows.
			if (active || changeTimer.time < 0.45f) {
				animator.set("trapDoorActive");
				downWiggleTimer.reset();
			}
			else {
				animator.set("trapDoorInactive");
				downWiggleTimer.update(dTime);
			}
		}
	}

	
	public TrapDoor(TrapDoorData d) {
		super(d, null);
		// An offset in the second half of the two-period cycle starts the door inactive with that
		// half's remainder. For example, time 2 and offset 3 gives active false and a timer of 2 -
		// 1 = 1, while offset 0.5 keeps it active with a timer of 1.5.
		if (d.offset >= d.time) {active = !active; changeTimer.time = d.time - (d.offset - d.time);}
		else changeTimer.time = d.time - d.offset;
		setRepresentation(new TrapDoorRepresentation());
	}
	
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		changeTimer.update(dTime);
	}

	public RailManager.RailCandidate createRC() {
		List<Vector2> l = new LinkedList<Vector2>();
		// The rail is a horizontal segment of width d.width centred on the door's position.
		l.add(new Vector2(d.position.x - d.width/2, d.position.y));
		l.add(new Vector2(d.position.x + d.width/2, d.position.y));
		// The callback returns the live active flag, so the rail switches on and off with the door
		// without being rebuilt.
		return SL.get(RailManager.class).new RailCandidate(l, body, d.position, true, true, Rail.Surface.Grass, null, new RailManager.IActiveCallback() {
			@Override public boolean isActive() { return active; }
		});
	}

	@Override
	public int getZ() {
		return -10;
	}
	
	
	@Override
	public boolean isDead() {
		return false;
	}


	public static class TrapDoorData extends EntityData {
		@Attribute private final float width;
		@Attribute private final float time;
		@Attribute private final float offset;
		
		public TrapDoorData(@Element(name="position") Vector2 position, @Attribute(name="width") float width, @Attribute(name="time") float time, @Attribute(name="offset") float offset, @Attribute(name="sid") long sid) {
			super(position, sid);
			this.width = width;
			while (offset >= time * 2) offset -= time * 2;
			while (offset <  0)        offset += time * 2;
			this.offset = offset;
			this.time = time;
		}
	}
}
