/*
 * A projectile that moves in a straight line at a fixed speed from the angle in its data. A
 * string-keyed state machine drives its life: it stays "flying" until it touches solid ground,
 * which moves it to "stopped" and then "dead", or until it touches something hittable, which moves
 * it to "exploding" and then "dead". Two sensor contact handlers, registered with the simulator's
 * contact listener, make these state changes and remove themselves once the state is "dead". The
 * representation reads the same state machine to fade the sprite out while stopped.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;

import physics.FixtureFixtureContactHandler;
import physics.FixtureGroundContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

public class WaspSting extends Entity<WaspSting.WaspStingData> {
	public static class WaspStingData extends EntityData {
		/**
		 * Angle in radians, since it feeds Math.cos and Math.sin. It sets both the velocity and
		 * the sprite rotation.
		 */
		private final float dir;
		
		public WaspStingData(Vector2 position, float dir) {
			super(position, 0);
			
			this.dir = dir;
		}
	}
	
	private class WaspStingRepresentation extends Representation {
		private final TextureRegion base = TextureLoader.loadPacked("entities", "waspSting");
		
		public WaspStingRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				
				@Override
				public float getY() {
					return d.position.y;
				}
				
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 1.0f, 1.0f);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			// While stopped, the sprite fades with the timer: one second into the two-second
			// state, percentageFinished is 0.5, so alpha is 0.5. When dead, alpha is 0.
			float alpha = sm.isActive("stopped") ? 1.0f - sm.percentageFinished() : sm.isActive("dead") ? 0.0f : 1.0f;
			
			Vector2 pp = getPixelPositionTMP(d.position, -1.0f, -1.0f, false);
			
			// The batch colour is tinted only while fading, so fully visible frames leave the
			// batch colour untouched.
			if (alpha < 1.0f) {
				sb.setColor(1.0f, 1.0f, 1.0f, alpha);
			} 
			
			// The drawn rotation adds PI/4, which is 45 degrees, to the flight angle.
			DrawUtils.draw(sb, base, pp.x, pp.y, d.dir + MathUtils.PI / 4);
			
			if (alpha < 1.0f) {
				// Reset to white so that later draws on the shared batch are not left transparent.
				sb.setColor(Color.WHITE);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}
	
	/**
	 * World units per second along dir.
	 */
	private final float SPEED = 8.0f;
	
	private final StateMachine sm = new StateMachine();

	public WaspSting(WaspStingData d) {
		super(d, null);
		
		setRepresentation(new WaspStingRepresentation());
		
		sm.addState("flying", new StateMachine.BaseState());
		// Lasts two seconds and then switches to "dead". On entering, the velocity is zeroed so
		// the sting stays where it hit the ground.
		sm.addState("stopped", new StateMachine.TimedState(2.0f, "dead") {
			@Override
			public void onEnter() {
				body.setLinearVelocity(0, 0);
			}
		});
		sm.addState("dead", new StateMachine.BaseState());
		// Zero duration, so it passes straight to "dead", which hides the sprite and makes isDead
		// return true.
		sm.addState("exploding", new StateMachine.TimedState(0.0f, "dead"));
		
		sm.setState("flying");
		
		Fixture groundSensor = Box2DUtils.createCircleFixture(body, 0.1f, new Vector2(), 0.0f, 0.0f, FC.Enemy, new FC[]{FC.Solid}, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(groundSensor) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				super.onBegin(c, a, b);
				
				// Only a flying sting reacts, so a further ground contact while stopped or
				// exploding does not restart the fade timer.
				if (sm.isActive("flying")) {
					sm.setState("stopped");
				}
			}
			
			@Override
			public boolean removeMe() {
				return sm.isActive("dead");
			}
		});
		
		Fixture heroSensor = Box2DUtils.createCircleFixture(body, 0.1f, new Vector2(), 0.0f, 0.0f, FC.Enemy, new FC[]{FC.Hero}, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(heroSensor, IHitCB.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
				super.onBegin(c, a, b, e);
				
				// The flying check means a sting hits at most once and is harmless once it has
				// stopped on the ground.
				if (e.canBeHit() && sm.isActive("flying")) {
					sm.setState("exploding");
					e.hit(new Vector2(d.position), 2.0f);
				}
			}
			
			@Override
			public boolean removeMe() {
				return sm.isActive("dead");
			}
		});
		
		
		
		// The velocity is set from the angle. For example, dir 0 gives (8, 0) and dir PI/2 gives
		// (0, 8).
		body.setLinearVelocity((float)Math.cos(d.dir) * SPEED, (float)Math.sin(d.dir) * SPEED);
		
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// Advancing the state machine is what makes the timed states expire. Without it, a stopped
		// sting would never reach "dead".
		sm.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0.0f, true);
	}

	@Override
	public boolean isDead() {
		return sm.isActive("dead");
	}

}
