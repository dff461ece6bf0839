/*
 * A player-controlled physics body that floats, drifts in wind, grabs bodies, flips levers and can
 * return to a nest. Each update moves its light and particle effect to its position, then either
 * follows a scripted movement set by actOn or applies forces from the held control flags, any wind
 * it touches, and a release of action B that acts on the first queued action token. A hit only
 * sets isDying, and the next unscripted update calls kill. kill releases any grab, runs the hero's
 * soul token at the body's position, marks the wisp dead and removes its light. Once isDead is
 * set, the particle effect and the wind handler ask to be removed.
 */
package entities;

import camera.Camera;
import camera.ICenterOfAttention;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import control.IControllable;

import darkness.Darkness;

import entities.factories.SoulFactory;
import entities.hero.Hero;
import entities.wind.Wind;

import java.util.LinkedList;
import java.util.List;

import music.MusicChoice;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.MoveSO;
import script.objects.PositionSO;
import script.objects.SleepUntilPositionSO;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.SpriteSheet;
import utils.VisualArea;

public class Wisp extends Entity<Wisp.WispData> implements IControllable, IActor, ICenterOfAttention, IScriptable, Soul.ISoulTarget {

	/**
	 * While null the wisp follows player input; while set it overrides input and gravity until its
	 * distance budget runs out.
	 */
	private ScriptedMovement sm = null; 
	
	/**
	 * Direction is in radians, used through cos and sin; turnSpeed is added to it per second, and
	 * movementLength is a distance budget reduced by speed times dTime.
	 */
	private class ScriptedMovement {
		
		private float movementDir = 0;
    	private float movementLength = 0;
    	private float movementSpeed = 0;
    	private float turnSpeed = 0;
    	
    	public ScriptedMovement(float dir, float movementLength, float movementSpeed, float turnSpeed) {
			this.movementDir = dir;
			// a non-positive length means "move practically forever"
			this.movementLength = movementLength <= 0 ? 99999 : movementLength;
    		this.movementSpeed = movementSpeed;
    		this.turnSpeed = turnSpeed;
		}
	}
	
	
	private boolean isDead = false;
	
	// movement
	private static final float HORIZONTAL_SPEED = 250;
	/**
	 * Both forces are multiplied by dTime in update, so at dTime 1/60 the horizontal push is about
	 * 4.17 and the lift is 16.
	 */
	private static final float VERTICAL_FORCE = 960;
	
	// control
	private boolean left = false;
	private boolean right = false;
	private boolean lift = false;
	
	private boolean actionB = false;
	/**
	 * Set only on a pressed-to-released transition of action B; update consumes it and clears it.
	 */
	private boolean actionBReleased = false;
	
	// stuff
	private final Hero h;
	private final ParticleEffect powder;
	private boolean isDying = false;
	// actions
	private IGrabToken activeGrabToken = null;
	private Joint activeGrab = null;
	private final List<IActionToken> actionTokens = new LinkedList<IActionToken>();
	// wind
	private final FixtureFixtureContactHandler<Wind> windCH;
	
	/**
	 * Also used as the default linear damping, restored after leaving wind and after a scripted
	 * movement ends.
	 */
	private static final float GRAVITY_SCALE = 0.9f;
	
	public Wisp(final WispData d, Hero h, IDestroyCallback<Wisp> dc) {
		super(d, dc);
		setRepresentation(new WispRepresentation());
		this.h = h;
		body.setLinearDamping(GRAVITY_SCALE);
		// The wind contact handler below watches this fixture.
		Fixture main = Box2DUtils.createCircleFixture(body, 0.1f, 10.0f, 0, FC.Wisp, new FC[]{FC.Solid, FC.Enemy, FC.WispGrab, FC.Neutral, FC.Wind}, false, this);
		// The effect is removed once the wisp is dead and is never paused.
		powder = SL.get(ParticleManager.class).add("whispPowder1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
			
			@Override
			public boolean shouldRemove() {
				if (isDead) {
					return true;
				}
				return false;
			}
		}, new ParticleManager.PauseChecker() {
			
			@Override
			public boolean isPaused() {
				return false;
			}
		});
		// Tracks overlaps between the main fixture and Wind objects; the handler asks to be
		// dropped once the wisp is dead.
		windCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Wind>(main, Wind.class) {
			
			@Override
			public boolean removeMe() {
				return isDead;
			}
		});
		// Hit fixture: the callback only sets isDying, so the kill itself runs later in update,
		// outside the hit callback; canBeHit refuses further hits once dying or dead.
		Box2DUtils.createCircleFixture(body, 0.1f, 0, 0, FC.Wisp, new FC[]{FC.Enemy, FC.Fluid}, true, new IHitCB() {
			
			@Override
			public void hit(Vector2 fromPosition, float force) {
				isDying = true;
			}
			
			@Override
			public Entity<?> getEntity() {
				return Wisp.this;
			}

			@Override
			public boolean canBeHit() {
				if (isDead || isDying) {
					return false;
				}
				return true;
			}
		});
		// darkness light
		SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Big, "lightWisp", 1);
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, GRAVITY_SCALE, true);
	}
	
	@Override
	public Vector2 getCenterPosition() {
		return d.position;
	}
	
	@Override
	public boolean isDead() {
		return isDead;
	}
	
	@Override
	public int getZ() {
		return 10;
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		// Light id 1 matches the one added in the constructor and removed in kill.
		SL.get(Darkness.class).positionLight(d.position.x, d.position.y, 1);
		// Particle positions are world coordinates times 8, e.g. (2, 3) becomes (16, 24).
		powder.setPosition(d.position.x * 8, d.position.y * 8);
		if (sm != null) {
			// Gravity and damping are zeroed every scripted frame, so the velocity set below is
			// exactly what the body moves with.
			body.setLinearDamping(0); 
			body.setGravityScale(0);
			if (sm.movementLength > 0) {
				// Example: direction 0, turnSpeed PI/2, speed 2, dTime 0.5 gives direction PI/4,
				// velocity about (1.41, 1.41), and a budget of 10 falling to 9.
				sm.movementDir += sm.turnSpeed * dTime;
				float vx = (float) Math.cos(sm.movementDir) * sm.movementSpeed;
				float vy = (float) Math.sin(sm.movementDir) * sm.movementSpeed;
				body.setLinearVelocity(vx, vy);
				sm.movementLength -= sm.movementSpeed * dTime;
			} else {
				// The budget may end below zero; the frame that clears sm restores gravity and
				// damping but applies no input.
				sm = null;
				body.setGravityScale(GRAVITY_SCALE); 
				body.setLinearDamping(GRAVITY_SCALE);
			}
		} else {
			// movement
			Vector2 velocity = body.getLinearVelocity();
			if (left) {
		        body.applyForceToCenter(-HORIZONTAL_SPEED * dTime, 0, true);
		    } else if (right) {
		        body.applyForceToCenter(HORIZONTAL_SPEED * dTime, 0, true);
		    } else {
		    	final float IDLE_FRICTION = 0.1f;
		    	// With no input held, a small impulse opposes horizontal velocity; below 0.1 the x
		    	// velocity snaps to zero so it does not flip sign back and forth.
		    	body.applyLinearImpulse(-Math.signum(velocity.x) * IDLE_FRICTION * dTime, 0, d.position.x, d.position.y, true);
		    	if (Math.abs(velocity.x) < IDLE_FRICTION) {
		    		body.setLinearVelocity(0, velocity.y);
		    	}
		    }
			if (lift) {
				body.applyForceToCenter(0, VERTICAL_FORCE * dTime, true);
			}
			// Only the first wind being touched pushes the wisp, and damping rises to 1.5 while
			// inside it.
			if (windCH.isHitting()) {
				Wind w = windCH.getFirstHit();
				Vector2 force = w.getCurrent(d.position, 6);
				body.applyForceToCenter(force, true);
				body.setLinearDamping(1.5f);
			} else {
				body.setLinearDamping(GRAVITY_SCALE);
			}			
			// Death is handled only outside scripted movement.
			if (isDying) {
				kill(true);
			}
			// actions
			if (actionBReleased) {
				if (activeGrab == null) {
					if (!actionTokens.isEmpty()) {
						IActionToken token = actionTokens.get(0); 
						if (token instanceof IGrabToken) {
							IGrabToken gt = (IGrabToken) token;
							// A revolute joint pins the wisp's centre to the token's offset on the
							// grabbed body, letting the two swing around that point.
							RevoluteJointDef jd = new RevoluteJointDef();
							jd.localAnchorA.set(0, 0);
							jd.localAnchorB.set(gt.getOffsetX(), gt.getOffsetY());
							jd.bodyB = gt.getBody();
							jd.bodyA = body;
							activeGrab = SL.get(Simulator.class).getWorld().createJoint(jd);
							activeGrabToken = gt;
							gt.getGrabbable().startBeingGrabbed();
						} else if (token instanceof Lever.LeverActionToken) {
							Lever.LeverActionToken lat = (Lever.LeverActionToken) token;
							lat.source.switchIt();
						} else if (token instanceof WispNest.ChangerHomeActionToken) {
							// Returning to a nest passes false, unlike the death from a hit.
							kill(false);
						}
					}
				} else {
					SL.get(Simulator.class).getWorld().destroyJoint(activeGrab);
					activeGrab = null;
					activeGrabToken.getGrabbable().stopBeingGrabbed();
					activeGrabToken = null;
				}
				actionBReleased = false;
			}
		}
	}

	@Override
	public void left(boolean on) {
		left = on;
	}

	@Override
	public void right(boolean on) {
		right = on;
	}
	
	@Override
	public void actionA(boolean on) {
		lift = on;
	}
	
	@Override
	public void actionB(boolean on) {
		// Pressing and then releasing gives true; a second false in a row gives false, because
		// actionB is already false.
		if (!on && actionB) {
			actionBReleased = true;
		} else {
			actionBReleased = false;
		}
		actionB = on;
	}

	@Override
	public void onControlStart() {
		
	}

	@Override
	public void onControlEnd() {
		
	}

	public static class WispData extends EntityData {
		
		public WispData(Vector2 position) {
			super(position, 2);
		}
	}
	
	public static interface IGrabbable {
		
		public void startBeingGrabbed();
		public void stopBeingGrabbed();
	}
	
	public static interface IGrabToken extends IActionToken {
		
		public Body getBody();
		public float getOffsetX();
		public float getOffsetY();
		public IGrabbable getGrabbable();
	}
	
	private class WispRepresentation extends Representation {
		
		public WispRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				
				@Override
				public float getY() {
					return d.position.y;
				}
				
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 0.2f, 0.2f);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
			// The sprite sheet is drawn at the wisp's pixel position, unflipped.
			main.draw(sb, pp, false);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			main.update(dTime);
		}		
		
		private final SpriteSheet main = new SpriteSheet("entities", "whisp", 1, new int[] {1}, new float[] {1}, new boolean[] {true}, 14, 14);
	}

	
	/**
	 * The grab is released first, so the grabbed object gets stopBeingGrabbed before the wisp is
	 * marked dead. With no hero, no soul change happens, but the wisp still dies and loses its
	 * light.
	 */
	private void kill(boolean withDeath) {
		if (activeGrab != null) {
			SL.get(Simulator.class).getWorld().destroyJoint(activeGrab);
			activeGrab = null;
			activeGrabToken.getGrabbable().stopBeingGrabbed();
			activeGrabToken = null;
		}
		if (h != null) {
			// The body position is copied into a new vector for the token.
			Hero.ChangeToSoulToken ctst = h.new ChangeToSoulToken(new SoulFactory(), this, h, new Vector2(body.getPosition()), withDeath);
			ctst.change();
		}
		isDead = true;
		SL.get(Darkness.class).removeLight(1);
	}

	@Override
	public Vector2 getVelocity() {
		return body.getLinearVelocity();
	}

	@Override
	public CameraStyle getCameraStyle() {
		return CameraStyle.VelocityBased;
	}

	@Override
	public void addActionToken(IActionToken at) {
		actionTokens.add(at);
	}

	@Override
	public void removeActionToken(IActionToken at) {
		actionTokens.remove(at);
	}

	/**
	 * Only script objects whose sid equals this wisp's sid take effect. For example, MoveSO with
	 * direction (0, 1) gives atan2 = PI/2. With no direction, the current scripted direction is
	 * kept, or 0 if none is running.
	 */
	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		if (so instanceof MoveSO) {
			MoveSO mso = (MoveSO) so;
			if (mso.sid == d.sid) {
				float dir = 0;
				if (mso.direction != null) {
					dir = (float) Math.atan2(mso.direction.y, mso.direction.x);
				} else if (sm != null) {
					dir = sm.movementDir;
				}
				sm = new ScriptedMovement(dir, mso.length, mso.speed, mso.turnSpeed);
			}
		} else if (so instanceof PositionSO) {
			PositionSO pso = (PositionSO) so;
			if (pso.sid == d.sid) {
				// Teleports the body and resets its angle to 0.
				body.setTransform(pso.position.x, pso.position.y, 0);
			}
		} else if (so instanceof SleepUntilPositionSO) {
			final SleepUntilPositionSO supso = (SleepUntilPositionSO) so; 
			if (supso.sid == d.sid) {
				// The script resumes only once the chosen coordinate is strictly above the value
				// for GTE, or strictly below it otherwise.
				return new ScriptManager.IPauseScriptHook() {
					
					@Override
					public boolean canContinue() {
						float cur = supso.coordinate == SleepUntilPositionSO.Coordinate.X ? d.position.x : d.position.y;
						if (supso.comparator == SleepUntilPositionSO.Comparator.GTE) {
							if (cur > supso.value) { 
								return true;
							}
						} else {
							if (cur < supso.value) {
								return true;
							}
						}
						return false;
					}
				};
			}
		}
		// Returned for other object types and for objects with another sid.
		return null;
	}

	@Override
	public boolean canAct() {
		// Holding a grab blocks new actions.
		if (activeGrab == null) {
			return true;
		}
		return false;
	}

	@Override
	public float getZoomOffset() {
		return 0;
	}

	@Override
	public float getZoomMultiplicator() {
		return 1;
	}

	@Override
	public float getZoomSpeed() {
		return 1;
	}

	@Override
	public void changeTo(Hero h, Soul soul) {
	}

	@Override
	public MusicChoice getMusicChoice() {
		return null;
	}

	@Override
	public float getTimeScale() {
		return 1;
	}

	@Override
	public float getTimeScaleSpeed() {
		return 1;
	}
}
