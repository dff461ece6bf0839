/*
 * Implements the straight-flying projectile fired by the spider. The constructor gives the body a
 * fixed velocity of SPEED along the data's angle and attaches a trail particle effect that follows
 * it. A state machine runs flying, exploding and dead. The first contact with solid ground, or
 * with a hero or wisp that can be hit, switches flying to exploding, which spawns an explosion
 * effect and moves on to dead. Once dead, the ball reports isDead, its contact handlers ask for
 * removal, the trail's remove checker fires and the sprite is drawn fully transparent.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;

import particles.ParticleManager;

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

public class PoisonSpiderBall extends Entity<PoisonSpiderBall.PoisonSpiderBallData> {

	public static class PoisonSpiderBallData extends EntityData {
		
		/**
		 * Flight angle in radians, used both for the velocity and for the sprite rotation.
		 */
		private final float dir;
		
		public PoisonSpiderBallData(Vector2 position, float dir) {
			super(position, 0L);

			this.dir = dir;
		}
		
	}

	private class PoisonSpiderBallRepresentation extends Representation {
		
		private final TextureRegion base = TextureLoader.loadPacked("entities", "poisonSpiderBall");
		
		public PoisonSpiderBallRepresentation() {
			
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				
				@Override
				public float getY() {
					return d.position.y;
				}
				
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 1f, 1f);
			
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera camera) {
			super.draw(sb, camera);

			// A dead ball is still drawn, but at alpha 0. The batch colour is then restored to
			// white so later sprites are unaffected.
			float alpha = sm.isActive("dead") ? 0f : 1f; 
				
			Vector2 pp = getPixelPositionTMP(d.position, 0f, 0f, false);
			
			if (alpha < 1f)
				sb.setColor(1f, 1f, 1f, alpha);
			DrawUtils.draw(sb, base, pp.x, pp.y, d.dir);
			if (alpha < 1f)
				sb.setColor(Color.WHITE);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
		
	}
	
	private final float SPEED = 7f;
	
	private final StateMachine sm = new StateMachine();
	private final ParticleEffect pe;
	
	public PoisonSpiderBall(PoisonSpiderBallData d) {
		super(d, null);
		
		setRepresentation(new PoisonSpiderBallRepresentation());

		// The trail is never paused and lives until isDead turns true; update moves it each frame.
		pe = SL.get(ParticleManager.class).add("poisonSpiderBallMove1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {

			@Override
			public boolean shouldRemove() {
				return isDead();
			}
			
		}, new ParticleManager.PauseChecker() {

			@Override
			public boolean isPaused() {
				return false;
			}
			
		});
		
		sm.addState("flying", new StateMachine.BaseState(), true);
		sm.addState("dead", new StateMachine.BaseState());

		// Zero-length timed state: onEnter spawns the explosion once before control passes to
		// dead.
		sm.addState("exploding", new StateMachine.TimedState(0f, "dead") {
			
			@Override
			public void onEnter() {
				SL.get(ParticleManager.class).add("poisonSpiderBallExplode1", d.position.x, d.position.y, d.dir);
			}
			
		});
		
		Fixture fGroundSensor = Box2DUtils.createCircleFixture(body, 0.1f, new Vector2(), 0f, 0f, FC.Enemy, 
				new FC[]{FC.Solid}, true, this);
		
		SL.get(Simulator.class).getContactListener().addHandler(
				new FixtureGroundContactHandler(fGroundSensor) {

					@Override
					public void onBegin(Contact contact, Fixture fixtureA,
							Fixture fixtureB) {
						super.onBegin(contact, fixtureA, fixtureB);

						// Checking flying first means only the first contact, ground or hero,
						// starts the explosion.
						if (sm.isActive("flying"))
							sm.setState("exploding");
					}
					
					@Override
					public boolean removeMe() {
						return sm.isActive("dead");
					}
					
		});

		Fixture fHeroSensor = Box2DUtils.createCircleFixture(body, 0.1f, new Vector2(), 0f, 0f, FC.Enemy, 
				new FC[]{FC.Hero, FC.Wisp}, true, this);
		
		SL.get(Simulator.class).getContactListener().addHandler(
				new FixtureFixtureContactHandler<IHitCB>(fHeroSensor, IHitCB.class) {

					@Override
					public void onBegin(Contact contact, Fixture fixtureA,
							Fixture fixtureB, IHitCB t) {
						super.onBegin(contact, fixtureA, fixtureB, t);

						// Targets whose canBeHit returns false are passed through. Otherwise the
						// target receives a copy of the ball's position and the argument 2f.
						if (t.canBeHit() && sm.isActive("flying")) {
							sm.setState("exploding");
							t.hit(new Vector2(d.position), 2f);
						}
					}
					
					@Override
					public boolean removeMe() {
						return sm.isActive("dead");
					}
					
			});
		
		// Velocity is set only once. For dir = π/2 it becomes (0, 7), straight up at 7 units per
		// second.
		body.setLinearVelocity((float)Math.cos(d.dir) * SPEED, (float)Math.sin(d.dir) * SPEED);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		sm.update(dTime);
		
		// The particle effect's coordinates are the world position scaled by 8.
		pe.setPosition(d.position.x * 8f, d.position.y * 8f);
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0f, true);
	}

	@Override
	public boolean isDead() {
		return sm.isActive("dead");
	}
	
}
