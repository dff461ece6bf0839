/*
 * Places a collectible sign that bobs over a spinning shine until the hero touches it, and that
 * also serves as a spawnpoint one unit below itself. The constructor adds a hero sensor, a glow
 * and a light only when the sign was not already collected. collect hands the sign to the hero and
 * sets isCollected, which the sensor handler, the glow and the drawing all check to remove or hide
 * themselves.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.hero.Hero;
import entities.spawn.ISpawnpoint;
import entities.spawn.SpawnInfo;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class Sign extends Entity<Sign.SignData> implements ISpawnpoint {

	public static class SignData extends EntityData {
		@Attribute
		public boolean facingRight;
		
		@Attribute
		public int index; 
		
		public SignData(@Element(name = "position") Vector2 position,
				@Attribute(name = "sid") long sid,
				@Attribute(name = "facingRight") boolean facingRight,
				@Attribute(name = "index") int index) {
			super(position, sid);
			this.facingRight = facingRight;
			this.index = index;
		}
	}
	
	
	private class SignRepresentation extends Representation {
		
		public SignRepresentation() {
			visualArea = new VisualArea(
					new VisualArea.IPositionCallback() {
						@Override
						public float getY() {
							return d.position.y;
						}
						@Override
						public float getX() {
							return d.position.x;
						}
					}, 2.0f, 2.0f);
		
			// Index 0 loads sign1, index 1 loads sign2, and so on.
			sign = TextureLoader.loadPacked("entities", "sign"+(d.index+1));
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}
		
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			
			if(!isCollected) {
				// Bobs by up to 1.8 using the same angle that spins the shine.
				float dy = (float)Math.sin(rot)*1.8f;
				Vector2 pp = getPixelPositionTMP(d.position, 0.0f, dy, false);
				DrawUtils.draw(sb, shine, pp.x, pp.y, rot);
				pp = getPixelPositionTMP(d.position, -12.0f, -10.0f+dy, false);
				DrawUtils.draw(sb, sign, pp.x, pp.y);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			if(!isCollected) {
				// The angle advances only while the sign is uncollected, so the animation stops
				// after collection.
				rot += dTime;
			}
		}
		
		private float rot = 0.0f;
		private final TextureRegion shine = TextureLoader.loadPacked("entities", "diamondYellowShine");
		private final TextureRegion sign;
	}
	
	private boolean isCollected = false;
	
	private final SpawnInfo spawnInfo;

	public Sign(SignData d, boolean alreadyCollected) {
		super(d, null);
		
		isCollected = alreadyCollected;
		
		// The respawn point is one unit below the sign, facing the stored direction.
		spawnInfo = new SpawnInfo(MathUtils.offsetVector2(d.position, 0.0f, -1.0f), Hero.AppearType.Instantly, d.facingRight, d.sid) {
			@Override
			public void onSpawn() { }
		};
		
		setRepresentation(new SignRepresentation());
		
		// A sensor fixture on the static body that reacts to the hero.
		Fixture main = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0.0f, 0.0f, FC.Enemy, new FC[]{FC.Hero}, true, this);

		//add contact for collect
		if(!isCollected) {
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {

				@Override
				public boolean removeMe() {
					// The handler asks to be removed once the sign is collected.
					return isCollected;
				}

				@Override
				public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
					collect(e);
				}
			});
		}
		
		//add glow particle
		if(!isCollected) {
			SL.get(ParticleManager.class).add("keyGlow1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
				@Override
				public boolean shouldRemove() {
					return isCollected;
				}
			}, new ParticleManager.PauseChecker() {
				
				@Override
				public boolean isPaused() {
					return false;
				}
			});
		}
		
		//add the diamond light
		if(!isCollected) {
			SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Medium, "lightDiamond", d.sid);
		}
			
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}

	public void collect(Hero h) {
		// collect expects an uncollected sign; the sensor handler is added only when the sign
		// starts uncollected.
		assert(!isCollected);
		
		//Play effect for collect
		SL.get(ParticleManager.class).add("diamondCollect1", d.position.x, d.position.y);
		
		h.addSign(this);
		
		//mark as collected
		isCollected = true;
	}


	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}


	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
		
		// Removes the light keyed by sid; that light was added only if the sign started
		// uncollected.
		SL.get(Darkness.class).removeLight(d.sid);
	}


	/**
	 * The sign stays alive after collection; isCollected only hides it.
	 */
	@Override
	public boolean isDead() { return false; }


	@Override
	public SpawnInfo getSpawnInfo() {
		return spawnInfo;
	}
	
	public int getIndex() {
		return d.index;
	}
}
