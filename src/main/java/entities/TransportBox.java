/*
 * Places a pushable crate that a boomerang can knock around and a wisp can grab at any of its four
 * corners. The constructor attaches several fixtures to one dynamic body: a boomerang target, the
 * main solid square, a hero-contact circle and four corner connectors. Each connector is
 * registered with the simulator's contact listener as an action-token handler. Those handlers are
 * advanced in update and read in draw to fade in a glow. Grabbing lightens the main fixture and
 * releasing restores it.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Boomerang;
import entities.hero.IBoomerangTarget;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

/**
 * A crate which can be moved around
 *
 */
public class TransportBox extends Entity<TransportBox.TransportBoxData> implements Wisp.IGrabbable {
	public static class TransportBoxData extends EntityData {
		public enum Style {Plain, Wooden}
		
		@Attribute private Style style;
		 
		public TransportBoxData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="style") Style style) {
			super(position, sid);
			this.style = style;
		}
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 2f, false);
	}
	
	public TransportBox(TransportBoxData d) {
		super(d, null);
		setRepresentation(new TransportBoxRep());
		// Sensor circle of radius 0.4 that takes boomerang hits and pushes the crate by the
		// boomerang's velocity.
		Box2DUtils.createCircleFixture(body, .4f, new Vector2(0, 0), 1f, 1f, FC.Enemy, new FC[]{FC.Boomerang, FC.Hero}, true, new IBoomerangTarget() {
			@Override
			public Vector2 getPosition() {
				return d.position;
			}
			
			@Override
			public void hit(Boomerang b) {
				Vector2 vel = b.getVelocity();
				// The impulse is applied at the boomerang's position rather than the centre, so an
				// off-centre hit also adds spin.
				body.applyLinearImpulse(vel, b.getPosition(), true);
			}
			
			@Override
			public boolean isAimableAt(Vector2 fromPosition) {
				return true;
			}
		});
		// The main square keeps a reference in main so its density can be changed while the crate
		// is grabbed.
		main = Box2DUtils.createPolygonFixture(body, .9f, .9f, new Vector2(), MAIN_DENSITY, .5f, FC.Neutral, new FC[] {FC.Solid, FC.Neutral, FC.Boomerang}, false, this);
		
		Box2DUtils.createCircleFixture(body, .5f, .0001f, 0, FC.Enemy, new FC[]{FC.Hero}, false, null);
		
		// Damping stops the crate from sliding on indefinitely after a hit.
		body.setLinearDamping(2f);
		for (int i=0; i<4; i++) {
			// For i = 0 to 3 this gives the corners (-.4,-.4), (-.4,.4), (.4,-.4) and (.4,.4). i/2
			// chooses the x sign and i%2 chooses the y sign.
			final float ox = i / 2 >= 1 ? .4f : -.4f;
			final float oy = i % 2 == 1 ? .4f : -.4f;
			final Fixture connector = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(ox, oy), 0f, 0f,
					FC.WispGrab, new FC[]{FC.Wisp}, true, this);
			// Each token reports its own corner offset, so a grabbing actor attaches at that
			// corner of the shared body.
			final Wisp.IGrabToken grabToken = new Wisp.IGrabToken() {
				@Override
				public Wisp.IGrabbable getGrabbable() {
					return TransportBox.this;
				}
	
				@Override
				public Body getBody() {
					return body;
				}

				@Override
				public float getOffsetX() {
					return ox;
				}

				@Override
				public float getOffsetY() {
					return oy;
				}

				@Override
				public boolean canBeActedOn(IActor actor) {
					return true;
				}
			};
			
			// The atch array is already allocated here because field initializers run before the
			// constructor body. Slot i holds the handler for corner i.
			atch[i] = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(connector, IActor.class, grabToken));
		}
	}
	
	/**
	 * Assigned once in the constructor and used by startBeingGrabbed and stopBeingGrabbed.
	 */
	private final Fixture main;
	
	private class TransportBoxRep extends Representation {
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "transportBoxGlow");
		private final TextureRegion trPlain = TextureLoader.loadPacked("entities", "transportBox");
		private final TextureRegion trWooden = TextureLoader.loadPacked("entities", "transportBoxWood");
		
		public TransportBoxRep() {
			super();
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override public float getX() { return d.position.x; }
				@Override public float getY() { return d.position.y; }
			}, .8f, .8f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			Vector2 pp = getPixelPositionTMP(d.position, 0, -0.3f, false);
			// The glow is drawn only while at least one corner is highlighted. Its alpha is the
			// largest highlight percentage among the four handlers.
			if (atch[0].isHighlighted() || atch[1].isHighlighted() || atch[2].isHighlighted() || atch[3].isHighlighted()) {
				sb.setColor(1, 1, 1, Math.max(atch[0].getHighlightPercentage(), Math.max(atch[1].getHighlightPercentage(), Math.max(atch[2].getHighlightPercentage(), atch[3].getHighlightPercentage()))));
				DrawUtils.draw(sb, glow, pp.x, pp.y, body.getAngle());
				// The batch colour is reset so that the crate texture and later draws are not
				// faded by the glow alpha.
				sb.setColor(Color.WHITE);
			}
			
			// Both the glow and the chosen texture are rotated by the body angle so they follow
			// the crate's physics rotation.
			switch (d.style) {
				case Plain:
					DrawUtils.draw(sb, trPlain, pp.x, pp.y, body.getAngle());
					break;
				case Wooden:
					DrawUtils.draw(sb, trWooden, pp.x, pp.y, body.getAngle());
					break;
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
		
	}

	private final SimpleActionTokenContactHandler[] atch = new SimpleActionTokenContactHandler[4];
	private final static float MAIN_DENSITY = 3f;
	
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		// The handlers are advanced here, which is what lets their highlight values change over
		// time for draw.
		for (int i=0; i<4; i++) atch[i].update(dTime);
	}

	
	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	public void startBeingGrabbed() {
		// Dropping the density from 3 to 0.1 makes the crate far lighter to carry. Box2D only
		// recomputes the body's mass after resetMassData.
		main.setDensity(0.1f);
		body.resetMassData();
	}

	@Override
	public void stopBeingGrabbed() {
		// The original density is restored, and the mass is recomputed again so the change takes
		// effect.
		main.setDensity(MAIN_DENSITY);
		body.resetMassData();
	}
}
