/*
 * Runs a gate that rises while an actor keeps acting on a sensor at its anchor, stays open for a
 * while, then falls back with growing speed. The constructor builds a kinematic gate body at the
 * closed position and a static sensor body just below the anchor, whose contact handler offers the
 * action token and provides the glow highlight. Each update reads the gate body's position, starts
 * or stops the gate sounds, drives the body from the Movement state, then reclassifies the state
 * from where the gate stands. The representation draws the gate, rope, anchor and glow from the
 * same cached positions and state.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import music.MusicManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class ManualGate extends Entity<ManualGate.ManualGateData> {
	
	/* data */
	private final Body gateBody;
	private final Body anchorBody;
	
	
	/* general */
	private enum Movement {
		/**
		 * Down is the start state. Update reclassifies the state at its end, so Up and Hold each
		 * last one update and must be set again before the next one to keep the gate rising or
		 * held.
		 */
		Up, Hold, Falling, Fixed, Down
	}
	
	
	/* actions */
	public class ManualGateActionToken implements IActor.IActionToken {
		
		public final ManualGate source;
		
		public ManualGateActionToken(ManualGate source) {
			this.source = source;
		}
		
		/**
		 * Any actor may act on this token; source is the gate it belongs to.
		 */
		@Override
		public boolean canBeActedOn(IActor actor) {
			return true;
		}
		
	}
	
	
	/* representation */
	private class ManualGateRepresentation extends Representation {
		private final TextureRegion gate = TextureLoader.loadPacked("entities", "manualGate");
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "manualGateAnchorGlow");
		private final TextureRegion anchor = TextureLoader.loadPacked("entities", "manualGateAnchor");
		private final Animator rope = new Animator();
		
		public ManualGateRepresentation() {
			// Multiplies the gate-to-anchor distance by 8, the factor these entities use to turn
			// world units into pixels, and adds a pixel margin; an anchor 3 units right and 2 up
			// gives 48 by 24.
			float width = Math.abs(anchorBodyPos.x - d.position.x) * 8f + 24f;
			float height = Math.abs(anchorBodyPos.y - d.position.y) * 8f + 8f;
			
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}
				
				@Override
				public float getX() {
					return d.position.x;
				}
			}, width, height);
		}
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			float offsetX = -2f;
			// For the first 1.5 seconds fully open, the gate shifts one screen pixel on odd
			// 1/30-second steps to shake: at 0.05 s, 0.05*30 = 1.5 truncates to 1, which is odd.
			if (movement == Movement.Fixed && fixedTimer.time < 1.5f && ((int) (fixedTimer.time * 30f)) % 2 == 1) {
				offsetX += 1f / c.getZoomfactor();
			}
			Vector2 pp = getPixelPositionTMP(gateBodyPos, offsetX, -12f, false);
			DrawUtils.draw(sb, gate, pp.x, pp.y);
			
			pp = getPixelPositionTMP(anchorBodyPos, 0f, -6f, false);
			for (int i = 0; i < 8; i++) {
				rope.draw(sb, pp.x, pp.y + i * 4);
			}
			
			pp = getPixelPositionTMP(anchorBodyPos, -4f, -9f, false);
			DrawUtils.draw(sb, anchor, pp.x, pp.y);
			
			pp = getPixelPositionTMP(anchorBodyPos, -7f, -12f, false);
			// The colour is reset after the faded glow so later draws are not tinted.
			if (atch.isHighlighted()) {
				sb.setColor(1f, 1f, 1f, atch.getHighlightPercentage());
				DrawUtils.draw(sb, glow, pp.x, pp.y);
				sb.setColor(Color.WHITE);
			}
			
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			if (movement == Movement.Falling) {
				rope.set("handElevatorRopeDown");
			} else if (movement == Movement.Up) {
				rope.set("handElevatorRopeUp");
			} else {
				rope.set("handElevatorRopeUp");
			}
			
			// The rope animation rate follows speed, so the rope stands still while speed is zero.
			rope.update(dTime * speed);
		}
	}
	
	
	/* data */
	public static class ManualGateData extends Entity.EntityData {
		@Element private final Vector2 anchorPosition = new Vector2();
		
		public ManualGateData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @Element(name = "anchorPosition") Vector2 anchorPosition) {
			super(position, sid);
			this.anchorPosition.set(anchorPosition);
		}
		
	}
	
	
	/* positions */
	private final Vector2 gateBodyOpenPos = new Vector2();
	private final Vector2 gateBodyClosedPos = new Vector2();
	private final Vector2 gateBodyPos = new Vector2();
	
	private final Vector2 anchorBodyPos = new Vector2();
	
	
	/* constants */
	private final static float FALL_ACCEL = 18f;
	private final static float OPEN_SPEED = 2f;
	
	/**
	 * Magnitude of the gate's vertical velocity; grows by FALL_ACCEL per second while falling, so
	 * after half a second of falling it is 9.
	 */
	private float speed = 0f;
	private Movement movement = Movement.Down;
	private final Timer fixedTimer = new Timer(5f);
	
	private final SimpleActionTokenContactHandler atch;
	
	private long soundID = -1;
	
	public ManualGate(ManualGateData d) {
		super(d, null);
		
		// The open stop lies 2.5 units above the closed stop, which is the entity's position.
		gateBodyOpenPos.set(d.position.x, d.position.y + 2.5f);
		gateBodyClosedPos.set(d.position.x, d.position.y);
		anchorBodyPos.set(d.anchorPosition.x, d.anchorPosition.y - 0.5f);
		
		// anchorBodyPos must be set first, because the representation sizes its visual area from
		// it.
		setRepresentation(new ManualGateRepresentation());
		
		gateBody = Box2DUtils.createBody(gateBodyClosedPos, BodyDef.BodyType.KinematicBody, 0f, true);
		Box2DUtils.createPolygonFixture(gateBody, 0.2f, 3f, new Vector2(), 0f, 0f, FC.Solid, new FC[] {FC.Hero, FC.Wisp, FC.Enemy, FC.Boomerang}, false, this);
		
		anchorBody = Box2DUtils.createBody(anchorBodyPos, BodyDef.BodyType.StaticBody, 0f, true);
		Fixture sensor = Box2DUtils.createCircleFixture(anchorBody, 0.1f, new Vector2(), 0f, 0f, FC.Enemy, new FC[] {FC.Hero}, true, this);
		IActor.IActionToken actionToken = new ManualGateActionToken(this);
		// atch must be updated every frame; its highlight drives the glow.
		atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, actionToken));
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0f, true);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		atch.update(dTime);
		
		// Read once before any move, so every check below uses the position from the last physics
		// step.
		gateBodyPos.set(gateBody.getPosition());
		
		// A sound starts only when none is playing; only Fixed or Down stops both sounds and
		// clears soundID.
		if (movement == Movement.Up && soundID == -1) {
			soundID = MusicManager.playSound("manualGateOpen", 1f, d.position, true);
		} else if (movement == Movement.Falling && soundID == -1) {
			soundID = MusicManager.playSound("manualGateClose", 1f, d.position);
		} else if (soundID != -1 && (movement == Movement.Fixed || movement == Movement.Down)) {
			MusicManager.stopSound("manualGateOpen");
			MusicManager.stopSound("manualGateClose");
			soundID = -1;
		}
		
		if (movement == Movement.Up) {
			float dy = gateBodyOpenPos.y - gateBodyPos.y;
			if (dy > 0) {
				speed = OPEN_SPEED;
				gateBody.setLinearVelocity(0f, OPEN_SPEED);
			} else {
				speed = 0f;
				gateBody.setLinearVelocity(0f, 0f);
				// Snaps onto the open stop, removing any overshoot.
				gateBody.setTransform(gateBodyOpenPos, 0f);
				movement = Movement.Fixed;
			}
		} else if (movement == Movement.Falling) {
			float dy = gateBodyPos.y - gateBodyClosedPos.y;
			if (dy > 0) {
				speed += FALL_ACCEL * dTime;
				gateBody.setLinearVelocity(0f, -speed);
			} else {
				speed = 0f;
				// Smash particles appear only when the last step carried the gate below the closed
				// stop.
				if (dy < 0) {
					SL.get(ParticleManager.class).add("manualGateSmash1", gateBodyClosedPos.x, gateBodyClosedPos.y - 1.4f);
				}
				gateBody.setLinearVelocity(0f, 0f);
				gateBody.setTransform(gateBodyClosedPos, 0f);
				movement = Movement.Down;
			}
		} else if (movement == Movement.Hold || movement == Movement.Fixed || movement == Movement.Down) {
			gateBody.setLinearVelocity(0f, 0f);
			speed = 0f;
		}
		
		// At or above the open stop becomes Fixed, at or below the closed stop becomes Down,
		// anything between becomes Falling; Falling is never overridden here.
		float dyOpen = gateBodyOpenPos.y - gateBodyPos.y;
		float dyClosed = gateBodyPos.y - gateBodyClosedPos.y;
		if (dyOpen <= 0 && movement != Movement.Falling) {
			movement = Movement.Fixed;
		} else if (dyClosed <= 0 && movement != Movement.Falling) {
			movement = Movement.Down;
		} else {
			movement = Movement.Falling;
		}
		
		if (movement == Movement.Fixed) {
			fixedTimer.update(dTime);
			
			// After five seconds fully open the gate falls, and the timer is reset for the next
			// opening.
			if (fixedTimer.isFinished()) {
				movement = Movement.Falling;
				fixedTimer.reset();
			}
		}
	}
	
	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
		SL.get(Simulator.class).destroyBody(gateBody, silent);
		SL.get(Simulator.class).destroyBody(anchorBody, silent);
	}
	
	@Override
	public boolean isDead() {
		return false;
	}

	public Vector2 getVelocity() {
		return gateBody.getLinearVelocity();
	}
	
	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		
		// Keeps the stored anchor in step with the move.
		d.anchorPosition.add(dx, dy);
	}
	
	public void moveUp() {
		movement = Movement.Up;
	}
	
	public void hold() {
		movement = Movement.Hold;
	}

	public Vector2 getAnchorPosition() {
		return anchorBodyPos;
	}

	public void letFall() {
		movement = Movement.Falling;
	}

	/**
	 * True from reaching the open stop until the five-second timer runs out.
	 */
	public boolean isFullyUp() {
		if (movement == Movement.Fixed) {
			return true;
		}
		return false;
	}

	public boolean isFullyDown() {
		if (movement == Movement.Down) {
			return true;
		}
		return false;
	}
	
}
