/*
 * A locked gate made of two kinematic door bodies, an upper door and a lower basement piece, plus
 * a thin sensor strip under it. The sensor's action-token handler lets an actor act on the gate
 * only while the state machine is in "closed" and SaveManager allows opening this key type. open
 * switches to "opening", which drives both doors toward their end positions for OPEN_TIME seconds.
 * It then enters "open", which snaps them there, or it jumps straight to "open" when silent.
 * update advances the machine and the handler, then copies the door body positions that the
 * representation draws from.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import persistence.player.SaveManager;

import physics.ActionTokenContactHandler;
import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

public class KeyGate extends Entity<KeyGate.KeyGateData> {
	/**
	 * Handed to actors touching the sensor; it reads the gate's sm and d, so it is only meaningful
	 * for this gate.
	 */
	public class KeyGateActionToken implements IActor.IActionToken {
		public final KeyGate source;

		public KeyGateActionToken(KeyGate source) {
			this.source = source;
		}
		@Override
		public boolean canBeActedOn(IActor actor) {
			// Both conditions are needed: an already opening or open gate rejects actions even if
			// the matching key is owned.
			if(sm.isActive("closed") && SaveManager.canOpenKeyGate(d.type)) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * type is the same enum as Key's, so gates and keys are matched by value.
	 */
	public static class KeyGateData extends EntityData {
		@Attribute public Key.KeyData.Type type;
		
		public KeyGateData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @Attribute(name = "type") Key.KeyData.Type type) {
			super(position, sid);
			
			this.type = type;
		}
	}
	
	private class KeyGateRepresentation extends Entity.Representation {
		private final TextureRegion upper = TextureLoader.loadPacked("entities", "keyGateUpper");
		private final TextureRegion lower = TextureLoader.loadPacked("entities", "keyGateLower");
		private final TextureRegion hole;
		private final TextureRegion base = TextureLoader.loadPacked("entities", "keyGateBase");
		
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "keyGateGlow");
		
		public KeyGateRepresentation() {
			// The visual area is 3 by 10 around the centre, tall enough to cover the raised upper
			// door.
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() { return d.position.y; }
				@Override
				public float getX() { return d.position.x; }
			}, 3, 10);
			
			// The key hole texture shows which key type opens the gate; the default branch only
			// keeps the field assigned.
			switch(d.type) {
			case Normal:
				hole = TextureLoader.loadPacked("entities", "keyGateHoleNormal");
				break;
			case Blue:
				hole = TextureLoader.loadPacked("entities", "keyGateHoleBlue");
				break;
			default:
				hole = null;
				break;
			}
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			//THIS DRAWS THE TWO DOOR PARTS AND THE KEY HOLE
			Vector2 pp = getPixelPositionTMP(lowerPosition, -4.5f, -10, true, false);
			DrawUtils.draw(sb, lower, pp.x, pp.y);
			DrawUtils.draw(sb, hole, pp.x, pp.y);
			pp = getPixelPositionTMP(upperPosition, -3.5f, -23, true, false);
			DrawUtils.draw(sb, upper, pp.x, pp.y);
			
			//THIS DRAWS THE HIGHLIGHT FADE IN/OUT THING
			float highlight = atch.getHighlightPercentage();
			if(highlight > 0) {
				sb.setColor(1, 1, 1, highlight);
				DrawUtils.draw(sb, glow, pp.x - 5f, pp.y - 18f);
				sb.setColor(Color.WHITE);
			}
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			
			//THIS DRAWS THE BASEMENT
			Vector2 pp = getPixelPositionTMP(d.position, -4.5f, -23, true);
			DrawUtils.draw(sb, base, pp.x, pp.y);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}
	
	//lower:basement of door. upper: the door itself
	private static final float OPEN_TIME = 2.5f;
	
	/**
	 * States: "closed" (idle), "opening" (timed, moving the doors) and "open" (doors at their end
	 * positions).
	 */
	private final StateMachine sm = new StateMachine();
	
	/**
	 * Start and end targets are fixed offsets from d.position; the upper door rises from +2.5 to
	 * +6.25, and the lower piece sinks from -1 to -3, which is -1 minus LOWER_HEIGHT.
	 */
	private final Vector2 startPositionUpper = new Vector2();
	private final Vector2 startPositionLower = new Vector2();
	private final Vector2 endPositionUpper = new Vector2();
	private final Vector2 endPositionLower = new Vector2();
	
	private static final float UPPER_HEIGHT = 5f;
	private static final float LOWER_HEIGHT = 2f;
	private static final float WIDTH = 0.8f;
	
	private final Body upperBody;
	private final Body lowerBody;
	
	/**
	 * Copies of the door body positions refreshed in update, read by the representation.
	 */
	private final Vector2 upperPosition = new Vector2();
	private final Vector2 lowerPosition = new Vector2();
	
	/**
	 * Kept so update can advance it and draw can read its highlight percentage.
	 */
	private final ActionTokenContactHandler atch;
	
	public KeyGate(final KeyGateData d, boolean alreadyOpened) {
		super(d, null);
		
		startPositionUpper.set(MathUtils.offsetVector2(d.position, 0, 2.5f));
		startPositionLower.set(MathUtils.offsetVector2(d.position, 0, -1f));
		endPositionUpper.set(MathUtils.offsetVector2(d.position, 0, 6.25f));
		endPositionLower.set(MathUtils.offsetVector2(d.position, 0, -1f - LOWER_HEIGHT));
		
		upperPosition.set(startPositionUpper);
		lowerPosition.set(startPositionLower);
		
		
		// The representation is set after the start positions are copied, since it reads
		// upperPosition and lowerPosition when drawing.
		setRepresentation(new KeyGateRepresentation());
		
		upperBody = Box2DUtils.createBody(startPositionUpper, BodyDef.BodyType.KinematicBody);
		lowerBody = Box2DUtils.createBody(startPositionLower, BodyDef.BodyType.KinematicBody);
		Box2DUtils.createPolygonFixture(upperBody, WIDTH, UPPER_HEIGHT, new Vector2(), 0, 0, FC.Neutral, new FC[] { FC.Hero, FC.Chunk, FC.Boomerang }, false, this);
		Box2DUtils.createPolygonFixture(lowerBody, WIDTH, LOWER_HEIGHT, new Vector2(), 0, 0, FC.Neutral, new FC[] { FC.Hero, FC.Chunk, FC.Boomerang }, false, this);

		// A 3.3 by 0.1 strip offset one unit below the centre on the main body, reacting to the
		// hero and chunks; only it carries the action token.
		Fixture sensor = Box2DUtils.createPolygonFixture(body, 3.3f, 0.1f, new Vector2(0, -1), 0, 0, FC.Neutral, new FC[] { FC.Hero, FC.Chunk }, true, this);

		atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, new KeyGateActionToken(this)));
		
		sm.addState("closed", new StateMachine.BaseState());
		// After OPEN_TIME the timed state moves to "open"; each update it keeps steering both
		// doors, the upper with speed 1.9 and the lower with 1.0, and returning null means no
		// early transition.
		sm.addState("opening", new StateMachine.TimedState(OPEN_TIME, "open") {
			@Override
			public String onUpdate(float dTime) {
				Box2DUtils.moveByVelocity(upperBody, endPositionUpper, 1.9f);
				Box2DUtils.moveByVelocity(lowerBody, endPositionLower, 1.0f);
				
				return null;
			}
		});
		sm.addState("open", new StateMachine.BaseState(){
			@Override
			public void onEnter() {
				moveToOpenPosition();
			}
		});
		
		// A gate already opened in saved state starts in "open", so its doors are placed
		// immediately without animation.
		if(alreadyOpened)
			sm.setState("open");
		else
			sm.setState("closed");
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// The state machine runs first so velocity changes apply, then the handler, then the
		// position copies used for drawing.
		sm.update(dTime);
		atch.update(dTime);
		
		lowerPosition.set(lowerBody.getPosition());
		upperPosition.set(upperBody.getPosition());
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
	}
	
	@Override
	public void destroy(boolean silent) {
		// The door bodies are made here rather than through createBody, so they are destroyed here
		// as well.
		super.destroy(silent);
		
		SL.get(Simulator.class).destroyBody(upperBody, true);
		SL.get(Simulator.class).destroyBody(lowerBody, true);
	}
	
	@Override
	public boolean isDead() {
		return false;
	}
	
	@Override
	public int getZ() {
		// Fixed draw order value for the gate.
		return 10;
	}
	
	/**
	 * Silent opening skips the animation by entering "open" directly; otherwise the doors animate
	 * for OPEN_TIME seconds.
	 */
	public void open(boolean silently) {
		if(silently)
			sm.setState("open");
		else
			sm.setState("opening");
	}
	
	/**
	 * Zeroing the velocity stops the doors from drifting past their targets after the snap.
	 */
	private void moveToOpenPosition() {
		upperBody.setTransform(endPositionUpper, 0);
		lowerBody.setTransform(endPositionLower, 0);

		upperBody.setLinearVelocity(0, 0);
		lowerBody.setLinearVelocity(0, 0);
	}
	
	public Key.KeyData.Type getType() { 
		return d.type; 
	}
}
