/*
 * Runs a switch-triggered drawbridge. A kinematic body hinged at the position carries the plank
 * fixture, and a four-state machine swings it a quarter turn over 3 seconds from closed to opened
 * and back, turning two decorative gears while it moves. A Switch trigger starts opening from
 * closed or closing from opened and is ignored while the bridge is moving. A separate static body
 * backs a rail candidate that spans width units on the facing side and is active only while the
 * bridge is opened. update has to advance the state machine and both gears every frame, and
 * destroy also frees the rail body.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.deco.Gear;
import entities.trigger.ITrigger;
import entities.trigger.ITriggerable;
import entities.trigger.ITriggerableData;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.Simulator;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

public class Drawbridge extends Entity<Drawbridge.DrawbridgeData> implements ITriggerable {
	
	/**
	 * Its states are closed, opening, opened and closing; trigger and the rail callback query them
	 * by name.
	 */
	private final StateMachine sm = new StateMachine();
	
	public Drawbridge(final DrawbridgeData d) {
		super(d, null);
		setRepresentation(new DrawBridgeRepresentation());
		// The data keeps a back-reference so that trigger links can reach this entity.
		d.setTriggerable(this);
		
		// Gear x offsets mirror with the facing side.
		gear1 = new Gear(MathUtils.offsetVector2(d.position, d.facingRight ? -1.5f : 1.5f, -3.125f), Gear.Type.Big);
		gear2 = new Gear(MathUtils.offsetVector2(d.position, d.facingRight ? -0.3f : 0.3f, -0.125f), Gear.Type.Medium);
		
		// This body stays static and unrotated, so the rail geometry does not move with the plank.
		rcBody = Box2DUtils.createBody(d.position, BodyDef.BodyType.StaticBody);
		
		// The plank is offset half the width downward from the hinge, so a quarter turn of the
		// body swings it level toward the facing side.
		Box2DUtils.createPolygonFixture(body, 0.1f, d.width, new Vector2(0, -d.width / 2), 0, 0, FC.Solid, new FC[]{FC.Hero, FC.Wisp, FC.Enemy, FC.Boomerang}, false, this);
		
		sm.addState("closed", new StateMachine.BaseState() {
			@Override
			public void onEnter() {
				moveGears(0);
			}
		});
		// Runs for 3 seconds, then switches to opened; returning null from onUpdate keeps the
		// timed state running until then.
		sm.addState("opening", new StateMachine.TimedState(3, "opened") {
			@Override
			public String onUpdate(float dTime) {
				float p = percentageFinished();
				// Smoothstep eases the swing; at p = 0.5, pp = 0.5, giving rot = π/4 when facing
				// right.
				float pp = EasingUtils.smoothstep(0, 1, p);
				float rot = pp * (d.facingRight ? (float) Math.PI / 2f : -(float) (Math.PI / 2f));
				body.setTransform(d.position.x, d.position.y, rot);
				// The gears turn only during motion, with the sign reversed while closing.
				moveGears(d.facingRight ? (float) Math.PI / 2f : -(float) (Math.PI / 2f));
				return null;
			}
		});
		sm.addState("opened", new StateMachine.BaseState() {
			@Override
			public void onEnter() {
				// Snaps to the exact quarter turn, since the last timed update may stop short of p
				// = 1.
				float rot = d.facingRight ? (float) Math.PI / 2f : -(float) (Math.PI / 2f);
				body.setTransform(d.position.x, d.position.y, rot);
				moveGears(0);
			}
		});
		sm.addState("closing", new StateMachine.TimedState(3, "closed") {
			@Override
			public String onUpdate(float dTime) {
				float p = percentageFinished();
				float pp = EasingUtils.smoothstep(0, 1, p);
				// Closing mirrors opening, easing rot from the full quarter turn back to 0.
				float rot = (1f - pp) * (d.facingRight ? (float) Math.PI / 2f : -(float) (Math.PI / 2f));
				body.setTransform(d.position.x, d.position.y, rot);
				moveGears(d.facingRight ? -(float) (Math.PI / 2f) : (float) Math.PI / 2f);
				return null;
			}
		});
		
		
		// Starts closed with the body at angle 0.
		sm.setState("closed");
	}
	
	private void moveGears(float speed) {
		gear2.setTurnSpeed(speed);
		// gear1 turns against gear2 at 7/9 of its speed; for example, π/2 gives -7π/18.
		gear1.setTurnSpeed(-speed * 7 / 9);
	}
	
	
	private class DrawBridgeRepresentation extends Representation {
		public DrawBridgeRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}
				
				@Override
				public float getX() {
					return d.position.x;
				}
			}, d.width * 2 + 4, d.width * 2 + 4);
		}
		
		private final TextureRegion tile = TextureLoader.loadPacked("entities", "drawbridgeTile");
		private final TextureRegion end = TextureLoader.loadPacked("entities", "drawbridgeEnd");
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			gear1.draw(sb);
			gear2.draw(sb);
			
			// Drawing follows the physics angle, so the visuals match the fixture.
			float rot = body.getAngle();
			
			// Draws width tiles followed by one end piece; for width 3, i = 0 to 2 draws tiles and
			// i = 3 draws the end.
			for (int i = 0; i < d.width + 1; i++) {
				float dy = d.facingRight ? -0.325f : 0.325f;
				float dx = d.facingRight ? -0.3f : 0.3f;
				// Segments sit along direction rot + π/2 at distances i·0.9999 + 0.5, and dy
				// shifts them across the plank; at rot = 0 the cosine term vanishes and the
				// segments hang straight down from the hinge.
				float x = d.position.x + dx - (float) Math.cos(rot + Math.PI / 2f) * (i * 0.9999f + 0.5f) + (float) Math.cos(rot) * dy;
				float y = d.position.y - (float) Math.sin(rot + Math.PI / 2f) * (i * 0.9999f + 0.5f) + (float) Math.sin(rot) * dy;
				Vector2 pp = getPixelPositionTMP(x, y, 0, 0, false);
				boolean flipY = d.facingRight;
				if (i < d.width) DrawUtils.draw(sb, tile, pp.x, pp.y, rot + (float) Math.PI / 2f, false, flipY);
				else DrawUtils.draw(sb, end, pp.x, pp.y, rot + (float) Math.PI / 2f, false, flipY);
			}
			
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}
	
	private final Body rcBody;
	private final Gear gear1, gear2;
	
	public static class DrawbridgeData extends EntityData implements ITriggerableData {
		
		@Attribute
		private final float width;
		@Attribute
		private final boolean facingRight;
		
		public DrawbridgeData(@Element (name = "position") Vector2 position,
		                      @Attribute (name = "sid") long sid,
		                      @Attribute (name = "width") float width,
		                      @Attribute (name = "facingRight") boolean facingRight) {
			super(position, sid);
			this.width = width;
			this.facingRight = facingRight;
		}
		
		private ITriggerable t;
		
		public ITriggerable getTriggerable() {
			return t;
		}
		
		private void setTriggerable(ITriggerable t) {
			this.t = t;
		}
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		// Kinematic, so setTransform in the state machine drives it and contacts do not push it.
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0, false);
	}
	
	@Override
	public boolean isDead() {
		return false;
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		sm.update(dTime);
		gear1.update(dTime);
		gear2.update(dTime);
	}
	
	@Override
	public void destroy(boolean b) {
		super.destroy(b);
		// The base destroy frees only the main body, so the rail body is released here.
		SL.get(Simulator.class).destroyBody(rcBody, true);
	}
	
	@Override
	public void trigger(ITrigger.TriggerState ts) {
		// Other trigger states are ignored, and so are switches during opening or closing.
		if (ts == ITrigger.TriggerState.Switch) {
			if (sm.isActive("closed")) {
				sm.setState("opening");
			} else if (sm.isActive("opened")) {
				sm.setState("closing");
			}
		}
	}
	
	/**
	 * Both branches list points left to right, covering width units on the facing side of the
	 * hinge.
	 */
	public RailManager.RailCandidate createRC() {
		List<Vector2> l = new LinkedList<Vector2>();
		if (d.facingRight) {
			l.add(new Vector2(d.position.x, d.position.y));
			l.add(new Vector2(d.position.x + d.width, d.position.y));
		} else {
			l.add(new Vector2(d.position.x - d.width, d.position.y));
			l.add(new Vector2(d.position.x, d.position.y));
		}
		
		return SL.get(RailManager.class).new RailCandidate(l, rcBody, d.position, true, true, Rail.Surface.Grass, null, new RailManager.IActiveCallback() {
			@Override
			public boolean isActive() {
				// The rail is usable only while the bridge is fully opened.
				return sm.isActive("opened");
			}
		});
	}
	
	@Override
	public int getZ() {
		return 10;
	}
}
