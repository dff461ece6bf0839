/*
 * Models a floating mine that explodes on touch and spins faster while a hero or worm is nearby.
 * Its static body carries two sensor circles: a small 0.4 trigger and a 3.4 proximity ring.
 * Contact handlers on the trigger damage whatever IHitCB touches it, or react to a boomerang, then
 * call explode, which sets dead and spawns particles. Once dead is set, isDead reports it and
 * every handler returns true from removeMe. update reads the proximity handler's isHitting to
 * speed up or slow down spinnerRot, which the representation uses as the rotation when drawing the
 * spinner.
 */
package entities.enemies;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.IHitCB;
import entities.hero.Boomerang;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.BeginEndContactHandler;
import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class Mine extends Entity<Mine.MineData> {
	private class MineRepresentation extends Representation {
		private final TextureRegion base = TextureLoader.loadPacked("entities", "mineBase");
		private final TextureRegion spinner = TextureLoader.loadPacked("entities", "mineSpinner");
		@Override
		public void draw(final MySpriteBatch sb, final Camera c) {
			super.draw(sb, c);
			Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
			// The spinner is drawn first and the base second, so the base sits on top of the
			// rotating part.
			DrawUtils.draw(sb, spinner, pp.x, pp.y, spinnerRot);
			pp = getPixelPositionTMP(d.position, -3, -3, false);
			DrawUtils.draw(sb, base, pp.x, pp.y);
		}
		public MineRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override public float getY() {
					return d.position.y;
				}
				@Override public float getX() {
					return d.position.x;
				}
			}, 1, 1);
		}
		@Override
		public void update(final float stateTime) {
			super.update(stateTime);
			// This adds to the same rotation that update advances with spinnerVel.
			spinnerRot += stateTime;
		}
	}
	
	public static class MineData extends Entity.EntityData {
		public MineData(@Element(name = "position") final Vector2 position,
				@Attribute(name = "sid") final long sid) {
			super(position, sid);
		}
	}
	private boolean dead = false;
	private final BeginEndContactHandler sensorCH;
	/**
	 * Each mine starts at a random angle between 0 and 2π.
	 */
	private float spinnerRot = MathUtils.random(0, MathUtils.PI2);
	private float spinnerVel = 0;
	
	public Mine(final MineData d) {
		super(d, null);
		setRepresentation(new MineRepresentation());
		// The trigger circle has a radius of 0.4 and is a sensor, so touching it reports contacts
		// without any physical push.
		Fixture main = Box2DUtils.createCircleFixture(body, 0.4f, 1, 1, FC.Enemy,
				new FC[] { FC.Hero, FC.Worm, FC.Boomerang }, true, this);
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(main, IHitCB.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
				super.onBegin(c, a, b, e);
				// Hits with a copy of the mine's position and strength 10, then explodes. A hero
				// or worm touching the mine therefore both takes damage and removes the mine.
				e.hit(new Vector2(d.position), 10);
				explode();
			}
			@Override
			public boolean removeMe() {
				// Each handler unregisters itself once the mine has exploded, so a dead mine
				// causes no further hits.
				return dead;
			}
		});
		SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Boomerang>(main, Boomerang.class) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b, Boomerang e) {
				super.onBegin(c, a, b, e);
				explode();
			}
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
		// The 3.4-radius proximity ring only feeds sensorCH.isHitting for the spinner speed; it
		// never triggers an explosion.
		Fixture sensor = Box2DUtils.createCircleFixture(body, 3.4f, 1, 1, FC.Enemy, new FC[] { FC.Hero, FC.Worm }, true, this);
		sensorCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(sensor, IHitCB.class) {
			@Override
			public boolean removeMe() {
				return dead;
			}
		});
	}
	
	private void explode() {
		dead = true;
		SL.get(ParticleManager.class).add("mineExplode1", d.position.x, d.position.y);
	}

	@Override
	protected Body createBody(final Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0, true);
	}
	
	@Override
	public void update(final float dTime) {
		super.update(dTime);
		if(sensorCH.isHitting())
			spinnerVel += 20 * dTime;
		else
			spinnerVel -= 9 * dTime;
		// Clamped to the range 0.3 to 12, so the spinner never stops fully. For example, starting
		// at 0.3 with something in range, half a second adds 10 and gives 10.3; with nothing in
		// range, the speed falls at 9 per second back to 0.3.
		spinnerVel = Math.max(Math.min(12, spinnerVel), 0.3f);
		spinnerRot += spinnerVel * dTime;
	}

	@Override
	public void destroy(final boolean silent) {
		super.destroy(silent);
	}

	@Override
	public boolean isDead() {
		return dead;
	}

}
