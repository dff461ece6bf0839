/*
 * A decorative bird sits still with a random tint until a Hero touches its circular fixture, then
 * flies off for a few seconds and reports itself dead. The constructor registers a contact handler
 * with the simulator's contact listener. Its onBegin sets isFlying, which update reads to steer
 * the body and the representation reads to advance the animation. The handler's removeMe returns
 * the same dead flag, so the handler is dropped once the flight timer runs out and the bird
 * reports itself dead.
 */
package entities.deco;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Animator;
import utils.Box2DUtils;
import utils.EasingUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.Timer;
import utils.VisualArea;

public class MockingBird extends Deco<MockingBird.MockingBirdData> {
	public static class MockingBirdData extends Entity.EntityData {

		public MockingBirdData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
			super(position, sid);
		}
	}

	private class MockingBirdRepresentation extends Entity.Representation {
		public MockingBirdRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return MockingBird.this.d.position.y;
				}

				@Override
				public float getX() {
					return MockingBird.this.d.position.x;
				}
			}, 1, 1);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			Vector2 pp = getPixelPositionTMP(MockingBird.this.d.position, 0, 0, false);
			// The tint is chosen once in the constructor through index and is reset to white after
			// drawing, so later sprites in the batch are not tinted.
			sb.setColor(MockingBird.this.colors[MockingBird.this.index]);
			this.animator.draw(sb, pp);
			sb.setColor(Color.WHITE);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// The animation is advanced only while flying, so a perched bird shows a still frame.
			this.animator.set("mockingbird");
			if (MockingBird.this.isFlying) {
				this.animator.update(dTime);
			}
		}

		private final Animator animator = new Animator();
	}

	private boolean isFlying = false;
	private final float startDir;
	private boolean dead = false;
	private final int index;

	/**
	 * Entries are chosen by position: the constructor draws index from 0 to colors.length - 1.
	 */
	private final Color[] colors = new Color[] { Color.WHITE, new Color(1.0f, 0.5f, 0.5f, 1.0f), new Color(1.0f, 1.0f, 0.3f, 1.0f), new Color(0.6f, 0.6f, 1.0f, 1.0f) };

	public MockingBird(MockingBirdData d) {
		super(d);
		this.setRepresentation(new MockingBirdRepresentation());
		this.index = MathUtils.randomInteger(0, this.colors.length - 1);
		// Straight up (pi/2) plus up to 0.8 rad either way, so the bird leaves somewhere between
		// about 0.77 and 2.37 rad.
		this.startDir = (float) Math.PI / 2 + MathUtils.randomFloat(-0.8f, 0.8f);
		Fixture sensor = Box2DUtils.createCircleFixture(this.body, 3.4f, 1, 1, FC.Neutral, new FC[] { FC.Hero }, true, this);
		// The handler stays registered until removeMe returns true, which happens only after the
		// flight ends.
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(sensor, Hero.class) {
			@Override
			public boolean removeMe() {
				return MockingBird.this.dead;
			}

			@Override
			protected void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, Hero hero) {
				// Repeated contacts only set the flag again; the flight does not restart, since
				// ttl is never reset.
				MockingBird.this.isFlying = true;
			}
		});
	}

	private final Timer ttl = new Timer(6.0f);

	@Override
	public void update(float dTime) {
		super.update(dTime);
		if (this.isFlying) {
			this.ttl.update(dTime);
			// Heading eases from the random start angle toward straight up as the timer advances,
			// so the path curves upward.
			float dir = EasingUtils.inOutCubic(this.startDir, (float) Math.PI / 2, this.ttl.percentageFinished());
			// Speed is eased twice toward 8, so the bird reaches most of its speed early in the
			// flight.
			float speed = EasingUtils.outExpo(0, 8, EasingUtils.outExpo(0, 1, this.ttl.percentageFinished()));
			this.body.setLinearVelocity((float) Math.cos(dir) * speed, (float) Math.sin(dir) * speed);
			if (this.ttl.isFinished()) {
				this.dead = true;
			}
		}
	}

	@Override
	public boolean isDead() {
		return this.dead;
	}
}
