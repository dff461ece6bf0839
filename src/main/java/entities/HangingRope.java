/*
 * A static rope the hero can hang from. A sensor fixture that collides only with the hero passes
 * this rope to the hero through setHangingRope when contact begins. The representation draws an
 * anchor at each end and 4-pixel rope pieces between them during the front pass, and getLowY gives
 * the hero the lowest usable height.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class HangingRope extends Entity<HangingRope.HangingRopeData> {

	public HangingRope(HangingRopeData d) {
		super(d, null);
		setRepresentation(new HangingRopeRepresentation());

		// The sensor is 3 shorter than the rope and centred on it. Example: a length of 10 gives a
		// sensor 7 tall.
		Fixture main = Box2DUtils.createPolygonFixture(body, 0.8f, d.length - 3.0f, new Vector2(), 0.0f, 0.0f, FC.Enemy,
				new FC[]{FC.Hero}, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
			// Returning false keeps this handler registered for as long as the rope exists.
			public boolean removeMe() {
				return false;
			}

			public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
				super.onBegin(c, a, b, e);
				e.setHangingRope(HangingRope.this);
			}
		});
	}

	public float getLowY() {
		// The bottom end plus 1.5. Example: y 10 and length 6 give 10 - 3 + 1.5 = 8.5.
		return d.position.y - d.length / 2.0f + 1.5f;
	}

	private class HangingRopeRepresentation extends Representation {
		public HangingRopeRepresentation() {
			// The callback reads the position on every call, so the visible area follows the rope
			// when it moves.
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				public float getY() {
					return d.position.y;
				}

				public float getX() {
					return d.position.x;
				}
			}, 1f, d.length + 1f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);

			Vector2 pp;
			pp = getPixelPositionTMP(d.position, -1.5f, -d.length / 2f * 8f - 4f, true);
			DrawUtils.draw(sb, anchor, pp.x, pp.y, false, true);
			pp = getPixelPositionTMP(d.position, -1.5f, d.length / 2f * 8f, true);
			DrawUtils.draw(sb, anchor, pp.x, pp.y, false, false);

			// Rope pieces are 4 pixels each at 8 pixels per unit. Example: a length of 6 gives 48
			// / 4 = 12 pieces, starting at the bottom end.
			int num = (int) (d.length * 8 / 4);
			for (int i = 0; i < num; i++) {
				pp = getPixelPositionTMP(d.position, -0.5f, (-d.length / 2f * 8f) + (i * 4), true);
				DrawUtils.draw(sb, rope, pp.x, pp.y);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}

		private final TextureRegion rope = TextureLoader.loadPacked("entities", "rope");
		private final TextureRegion anchor = TextureLoader.loadPacked("entities", "ropeAnchor");
	}

	public static class HangingRopeData extends EntityData {
		@Attribute
		private final float length;

		public HangingRopeData(@Element(name = "position") Vector2 position, //
				@Attribute(name = "sid") long sid, //
				@Attribute(name = "length") float length) {
			super(position, sid);
			this.length = length;
		}
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}

	@Override
	public boolean isDead() {
		return false;
	}
}
