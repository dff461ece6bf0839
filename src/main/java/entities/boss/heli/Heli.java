/*
 * Runs a boss that patrols sideways between two x limits, tilts with its velocity, keeps lowering
 * and dropping mines, and dies once both of its jet engines have lost all health to worm hits.
 * Each update runs the behaviour state machine and derives the hull and head tilt from the
 * horizontal velocity. It derives engine tilt from how that velocity changed across a history of
 * recent samples, and feeds both values into the two JetEngine objects. It then writes the tilt
 * back to the body and advances the MineDeployer. HeliRepresentation reads this shared state
 * (rotation, rotationHead, engine positions, health, hurt timers) to draw the hull, head and
 * engines, so the engines must exist before it is created.
 */
package entities.boss.heli;

import camera.Camera;
import camera.IAttractingEntity;
import camera.IAttractor;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.factories.EntityAssembler;
import entities.worm.IWormTarget;
import entities.worm.Worm;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.ParticleUtils;
import utils.StateMachine;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class Heli extends Entity<Heli.HeliData> implements IAttractingEntity {

	public static class HeliData extends EntityData {

		/**
		 * The annotations let the Simple XML library build this from a serialized element named
		 * position and an attribute named sid.
		 */
		public HeliData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid) {
			super(position, sid);
		}

	}

	private class HeliRepresentation extends Representation {

		/**
		 * Draws one engine from the JetEngine it wraps: a health bar, the engine sprite tinted by
		 * its hurt timer, an exhaust animation and a particle effect that it keeps aligned with
		 * the engine.
		 */
		private class JetEngineRepresentation {

			private final TextureRegion base = TextureLoader.loadPacked("entities", "heliJetEngine");
			private final TextureRegion healthBar = TextureLoader.loadPacked("entities", "heliHealthBar");
			private final TextureRegion healthBarBG = TextureLoader.loadPacked("entities", "heliHealthBarBG");
			private final Animator exhaust = new Animator();

			private final ParticleEffect pe;
			private final JetEngine engine;

			public JetEngineRepresentation(JetEngine engine) {
				this.exhaust.set("heliJetEngineExhaust");
				this.engine = engine;
				// The particle effect starts at the heli's position and is moved to the engine's
				// nozzle on every draw call.
				this.pe = SL.get(ParticleManager.class).add("heliJetEngineExhaust1", Heli.this.d.position.x, Heli.this.d.position.y);
			}

			public void draw(MySpriteBatch sb) {

				// health bar
				float centerX = engine.getPosition().x;
				float centerY = engine.getPosition().y;
				Vector2 pp = getPixelPositionTMP(centerX, centerY, 0.0f, 0.0f, false);
				// Both bars are shifted one pixel along the engine's perpendicular. The background
				// starts 9 px back along the rotation and is 18 wide, while the fill starts health
				// px back and is 2·health wide, so at health 4.5 it spans 9 px around the same
				// center and at full health 9 it matches the background.
				DrawUtils.drawStretched(sb, this.healthBarBG, pp.x - (float)Math.cos(engine.getRotation()) * 9.0f - (float)Math.cos(engine.getRotation() + Math.PI / 2.0) * 1.0f, pp.y - (float)Math.sin(engine.getRotation()) * 9.0f - (float)Math.sin(engine.getRotation() + Math.PI / 2.0) * 1.0f, 18, 3, engine.getRotation());
				DrawUtils.drawStretched(sb, this.healthBar, pp.x - (float)Math.cos(engine.getRotation()) * engine.getHealth() - (float)Math.cos(engine.getRotation() + Math.PI / 2.0) * 1.0f, pp.y - (float)Math.sin(engine.getRotation()) * engine.getHealth() - (float)Math.sin(engine.getRotation() + Math.PI / 2.0) * 1.0f, engine.getHealth() * 2.0f, 3.0f, engine.getRotation());

				// The batch is closed so the sprite gets its own beginWith pass, whose first value
				// falls from 1 right after a hit to 0 as the 0.2 s hurt timer runs out; begin then
				// reopens the normal batch for the exhaust.
				sb.end();

				// base
				sb.beginWith(1.0f - engine.getHurtTimer().percentageFinished(), 1.0f);
				DrawUtils.draw(sb, this.base, pp.x, pp.y, engine.getRotation());
				sb.endWith();

				sb.begin();

				// exhaust
				float x = pp.x - (float)Math.cos(engine.getRotation() + Math.PI / 2.0) * 18.5f;
				float y = pp.y - (float)Math.sin(engine.getRotation() + Math.PI / 2.0) * 18.5f;
				this.exhaust.draw(sb, x + this.exhaust.getWidth() / 2.0f, y + this.exhaust.getHeight() / 2.0f, engine.getRotation());
				ParticleUtils.setRotation(this.pe, engine.getRotation() - (float)Math.PI / 2.0f - 0.1f, engine.getRotation() - (float)Math.PI / 2.0f + 0.1f);
				x = pp.x - (float)Math.cos(engine.getRotation() + Math.PI / 2.0) * 10.5f;
				y = pp.y - (float)Math.sin(engine.getRotation() + Math.PI / 2.0) * 10.5f;
				this.pe.setPosition(x, y);

			}

			public void update(float dTime) {
				this.exhaust.update(dTime);
			}

		}

		private final TextureRegion base = TextureLoader.loadPacked("entities", "heliBase");
		private final TextureRegion head = TextureLoader.loadPacked("entities", "heliHead");
		private final JetEngineRepresentation left, right;

		public HeliRepresentation() {
			super();
			// The culling area is 20 by 20 and follows the heli's position through the callback.
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override public float getY() { return Heli.this.d.position.y; }
				@Override public float getX() { return Heli.this.d.position.x; }
			}, 20.0f, 20.0f);
			// Needs leftEngine and rightEngine already assigned, which the Heli constructor does
			// before creating this representation.
			this.left = new JetEngineRepresentation(leftEngine);
			this.right = new JetEngineRepresentation(rightEngine);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// draw heli
			Vector2 pp = getPixelPositionTMP(Heli.this.d.position, 0.0f, 0.0f, false);
			DrawUtils.draw(sb, this.base, pp.x, pp.y, Heli.this.rotation);
			pp = getPixelPositionTMP(Heli.this.d.position, 0.0f, 0.0f, false);
			// The head is drawn 3 px along the hull's up direction but turned by its own
			// rotationHead.
			float x = pp.x + (float)Math.cos(Heli.this.rotation + Math.PI / 2.0) * 3.0f;
			float y = pp.y + (float)Math.sin(Heli.this.rotation + Math.PI / 2.0) * 3.0f;
			DrawUtils.draw(sb, this.head, x, y, Heli.this.rotationHead);
			this.left.draw(sb);
			this.right.draw(sb);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			this.left.update(dTime);
			this.right.update(dTime);
		}

	}

	private class MineDeployer {

		/**
		 * Holds the mine hanging below the heli from entering charged until deploy releases it;
		 * null otherwise.
		 */
		private HeliMine inDeployment = null;

		private final StateMachine smMineDeployer = new StateMachine();

		/**
		 * Cycles charging (1 s) → charged (1.5 s) → deploy → charging, so a mine is produced about
		 * every 2.5 s plus the update spent in deploy.
		 */
		public MineDeployer() {
			this.smMineDeployer.addState("charging", new StateMachine.TimedState(1.0f, "charged"), true);
			this.smMineDeployer.addState("charged", new StateMachine.TimedState(1.5f, "deploy") {
				// The new mine is assembled beside the heli, shifted in x by cos(rotationHead −
				// π/2), which equals sin of the head tilt.
				@Override public void onEnter() {
					Vector2 position = new Vector2();
					position.x = Heli.this.d.position.x + (float)Math.cos(Heli.this.rotationHead - Math.PI / 2.0) * 1.0f;
					position.y = Heli.this.d.position.y;
					MineDeployer.this.inDeployment = (HeliMine) SL.get(EntityAssembler.class).assemble(new HeliMine.HeliMineData(position));
				}
				// Each update holds the mine: x leads slightly with the heli's velocity, and y
				// moves by up to 1.4, reaching full depth once percentageFinished reaches 1/1.4 ≈
				// 0.71, about 1.07 s into the state; with a level head sin(−π/2) = −1, so the
				// offset points down.
				@Override public String onUpdate(float dTime) {
					float x = Heli.this.d.position.x + (float)Math.cos(Heli.this.rotationHead - Math.PI / 2.0) * 1.0f + (float)Math.cos(Heli.this.rotationHead) * Heli.this.body.getLinearVelocity().x * 0.01f;
					float y = Heli.this.d.position.y + (float)Math.sin(Heli.this.rotationHead - Math.PI / 2.0) * (1.4f * Math.min(1.0f, this.percentageFinished() * 1.4f));
					MineDeployer.this.inDeployment.fixTo(x, y, Heli.this.rotation);
					return null;
				}
			});
			this.smMineDeployer.addState("deploy", new StateMachine.BaseState() {
				// Gives the mine the heli's current velocity and drops the reference; deploy
				// returns to charging on its first update.
				@Override public void onEnter() {
					MineDeployer.this.inDeployment.release(Heli.this.body.getLinearVelocity());
					MineDeployer.this.inDeployment = null;
				}
				@Override public String update(float dTime) {
					return "charging";
				}
			});
		}

		public void update(float dTime) {
			this.smMineDeployer.update(dTime);
		}

	}

	public class JetEngine {

		/**
		 * With 0.2 lost per worm hit, a full engine needs 45 hits to reach 0.
		 */
		public static final int MAX_HEALTH = 9;

		private float rotation = 0.0f;
		private final Vector2 offset = new Vector2();
		private float parentRotation = 0.0f;
		private final Timer hurtTimer;
		private final Vector2 position = new Vector2();
		private float health = MAX_HEALTH;

		/**
		 * Adds a circle of radius 1.4 at offset on the shared body. Its worm callback restarts the
		 * hurt timer, lowers health by 0.2 clamped at 0, and marks the heli dead once both engines
		 * are at 0.
		 */
		public JetEngine(Body body, Vector2 offset) {
			this.hurtTimer = new Timer(0.2f);
			this.offset.set(offset);
			this.hurtTimer.setToZero();
			Box2DUtils.createCircleFixture(body, 1.4f, offset, 0.0f, 0.0f, FC.Enemy, new FC[]{FC.Worm}, true, new IWormTarget() {
				@Override
				public void hurt(Worm worm) {
					JetEngine.this.hurtTimer.reset();
					JetEngine.this.health = Math.max(0.0f, JetEngine.this.health - 0.2f);
					if (Heli.this.leftEngine.getHealth() <= 0.0f && Heli.this.rightEngine.getHealth() <= 0.0f)
						Heli.this.dead = true;
				}
			});
		}

		public void update(float dTime, float parentRotation, float accX) {
			// The sign/abs pair reduces to parentRotation − 0.1·accX; for example accX = 5 turns
			// the engine 0.5 rad clockwise relative to the hull.
			this.rotation = parentRotation + -(float)Math.signum(accX) * (float)Math.abs(accX * 0.1);
			this.parentRotation = parentRotation;
			this.hurtTimer.update(dTime);
			// Only offset.x is used, rotated by the hull angle, so an offset of 4 at angle 0 puts
			// the engine 4 units right of center.
			this.position.set(Heli.this.d.position.x + (float)Math.cos(parentRotation) * offset.x, Heli.this.d.position.y + (float)Math.sin(parentRotation) * offset.x);
		}

		public float getRotation() {
			return this.rotation;
		}

		public Timer getHurtTimer() {
			return this.hurtTimer;
		}

		public Vector2 getPosition() {
			return this.position;
		}

		public float getHealth() {
			return this.health;
		}

	}

	/**
	 * Set by the engine callbacks once both engines are at 0 health, and reported by isDead.
	 */
	private boolean dead = false;
	private final StateMachine sm = new StateMachine();
	private float rotation = 0.0f, rotationHead = 0.0f;
	private static final float RIGHT_EDGE = 50;
	private static final float LEFT_EDGE = 20;
	private static final float MOVING_FORCE_X = 7.0f * 20.0f;

	private final MineDeployer md = new MineDeployer();
	private final JetEngine leftEngine, rightEngine;
	/**
	 * Recent horizontal velocities, oldest first; update trims the list back to 200 entries, so
	 * accX compares against a sample about 200 updates old.
	 */
	private LinkedList<Float> lastVelX = new LinkedList<Float>();

	public Heli(HeliData d) {
		super(d, null);
		// The engines are built before the representation, which captures them.
		this.leftEngine = new JetEngine(this.body, new Vector2(-4.0f, 0.0f));
		this.rightEngine = new JetEngine(this.body, new Vector2(4.0f, 0.0f));
		setRepresentation(new HeliRepresentation());
		// The hull is a 9 by 5 box on the same body, with this heli as the fixture's target.
		Box2DUtils.createPolygonFixture(this.body, 9.0f, 5.0f, new Vector2(), 1.0f, 0.0f, FC.Enemy, new FC[]{}, true, this);
		// The only state builds, on entry, a sub state machine that patrols between x 20 and 50,
		// starting toward the right.
		this.sm.addState("active", new StateMachine.BaseState() {

			private final StateMachine subSM = new StateMachine();

			@Override public void onEnter() {
				this.subSM.addState("movingLeft", new StateMachine.BaseState() {
					@Override public String update(float dTime) {
						// Crossing a limit only switches direction; the opposite force is applied
						// from the next update, and the 0.4 linear damping set on entry makes
						// speed level off under the constant 140 force.
						if (Heli.this.getPosition().x < LEFT_EDGE)
							return "movingRight";
						Heli.this.body.applyForceToCenter(-MOVING_FORCE_X, 0.0f, true);
						return null;
					}
				});
				this.subSM.addState("movingRight", new StateMachine.BaseState() {
					@Override public String update(float dTime) {
						if (Heli.this.getPosition().x > RIGHT_EDGE)
							return "movingLeft";
						Heli.this.body.applyForceToCenter(MOVING_FORCE_X, 0.0f, true);
						return null;
					}
				});
				this.subSM.setState("movingRight");
				Heli.this.body.setLinearDamping(0.4f);
			}

			@Override public String update(float dTime) {
				this.subSM.update(dTime);
				return null;
			}

		}, true);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0.0f, true);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		this.sm.update(dTime);
		float velX = this.body.getLinearVelocity().x;
		// Both tilts reduce to −velX/30 and −velX/100; for example velX = 6 tilts the hull −0.2
		// rad and the head −0.06 rad.
		this.rotation = -(float)Math.signum(velX) * (float)Math.abs(velX / 30.0f);
		this.rotationHead = -(float)Math.signum(velX) * (float)Math.abs(velX / 100.0f);
		float accX = 0.0f;
		this.lastVelX.add(velX);
		// accX is the newest minus the oldest sample; on the first update both are the same value,
		// so it is 0.
		accX = this.lastVelX.get(this.lastVelX.size() - 1) - this.lastVelX.get(0);
		this.leftEngine.update(dTime, this.rotation, accX);
		this.rightEngine.update(dTime, this.rotation, accX);
		// Trimming happens after the engines are updated, so that calculation can see up to 201
		// samples.
		if (this.lastVelX.size() > 200) this.lastVelX.remove();

		// The body keeps its stored position but takes the tilt as its angle, so the hull box and
		// engine circles turn with the drawn hull.
		this.body.setTransform(this.d.position.x, this.d.position.y, this.rotation);
		this.md.update(dTime);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	@Override
	public boolean isDead() {
		return this.dead;
	}

	@Override
	public List<IAttractor> getAttractors() {
		// Builds a new one-element list on each call: an attractor that is always active, sits at
		// the heli's position, and uses near 5 and far 40.
		return new ArrayList<IAttractor>() {
			private static final long serialVersionUID = 1L;
			{
				add(new IAttractor() {
					@Override public boolean isActive() { return true; }
					@Override public Vector2 getPosition() { return Heli.this.d.position; }
					@Override public float getNear() { return 5.0f; }
					@Override public float getFar() { return 40.0f; }
				});
			}
		};
	}

	public JetEngine getLeftEngine() {
		return this.leftEngine;
	}

	public JetEngine getRightEngine() {
		return this.rightEngine;
	}

}
