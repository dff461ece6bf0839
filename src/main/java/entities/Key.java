/*
 * A collectible key of type Normal or Blue that is handed to the hero on first contact. It builds
 * a static body and a fixture for the hero to touch. While not collected, it registers a contact
 * handler, a glow effect and a light keyed by its sid. collect passes the key to the hero, sets
 * the shared isCollected flag that stops drawing and turns true the handler's and particle's
 * removal checks, and optionally starts a script. The key's type is what a KeyGate with the same
 * type is matched against.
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

import script.ScriptManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class Key extends Entity<Key.KeyData> implements ISpawnpoint {
	/**
	 * type selects the key texture; script is optional and names a script started when the key is
	 * collected.
	 */
	public static class KeyData extends EntityData {
		public static enum Type { Normal, Blue }
		
		@Attribute public boolean facingRight;
		@Attribute public Type type;
		@Attribute(required = false) public String script;
		
		public KeyData(
				@Element(name = "position") Vector2 position, 
				@Attribute(name = "sid") long sid, 
				@Attribute(name = "facingRight") boolean facingRight, 
				@Attribute(name = "type") Type type,
				@Attribute(name = "script", required = false) String script) {
			super(position, sid);
			
			this.facingRight = facingRight;
			this.type = type;
			// A missing script attribute becomes the empty string, so collect can call isEmpty
			// without a null check.
			this.script = (script == null) ? "" : script;
		}
	}

	/**
	 * Draws the floating key: a rotating shine plus the key sprite, both bobbing with rot.
	 */
	private class KeyRepresentation extends Entity.Representation {
		private float rot = 0.0f;
		private final TextureRegion shine = TextureLoader.loadPacked("entities", "diamondYellowShine");
		private final TextureRegion key;
		
		public KeyRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() { return d.position.y; }
				@Override
				public float getX() { return d.position.x; }
			}, 2, 2);
			
			// Each enum value maps to its own packed texture; the default branch only keeps the
			// final field definitely assigned.
			switch(d.type) {
			case Normal:
				key = TextureLoader.loadPacked("entities", "key");
				break;
			case Blue:
				key = TextureLoader.loadPacked("entities", "blueKey");
				break;
			default:
				key = null;
				break;
			}
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			
			if(!isCollected) {
				// Bobbing offset ranges from -1.8 to 1.8; at rot = π/2 it is 1.8.
				float dy = (float)Math.sin(rot) * 1.8f;

				Vector2 pp = getPixelPositionTMP(d.position, 0, dy, false);
				DrawUtils.draw(sb, shine, pp.x, pp.y, rot);
				
				// The key sprite is shifted by -6, -3 relative to the shine and drawn without
				// rotation, while the shine spins with rot.
				pp = getPixelPositionTMP(d.position, -6, -3 + dy, false);
				DrawUtils.draw(sb, key, pp.x, pp.y);
			}
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			
			// rot only grows while the key is uncollected, driving both spin and bob.
			if(!isCollected)
				rot += dTime;
		}
	}
	
	private final SpawnInfo spawnInfo;
	
	/**
	 * Shared between the representation, the contact handler's removeMe and the particle
	 * RemoveChecker; set once, in collect.
	 */
	private boolean isCollected = false;
	
	public Key(final KeyData d, boolean alreadyCollected) {
		super(d, null);

		this.isCollected = alreadyCollected;
		
		// Unlike Item, the spawn point is the key's own position with no offset.
		spawnInfo = new SpawnInfo(d.position, Hero.AppearType.Instantly, d.facingRight, d.sid) {
			@Override
			public void onSpawn() {}
		};
		
		setRepresentation(new KeyRepresentation());
		
		Fixture main = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0, 0, FC.Enemy, new FC[] { FC.Hero }, true, this);
		
		//add contact listener
		if(!isCollected) {
			SL.get(Simulator.class).getContactListener().addHandler(
					new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
						@Override
						public boolean removeMe() {
							return isCollected;
						}
						
						@Override
						public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
							collect(e);
						}
					}
			);
		}
		
		//add particle effect
		if(!isCollected)
			SL.get(ParticleManager.class).add("keyGlow1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {@Override public boolean shouldRemove() { return isCollected; }}, new ParticleManager.PauseChecker() {@Override public boolean isPaused() { return false; }});
		
		//add light
		if(!isCollected)
			SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Medium, "lightDiamond", d.sid);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
	}
	
	/**
	 * Steps run in order: collect effect, hero.addKey, flag set, then the script if one was given.
	 * The assert only catches a second call when assertions are enabled.
	 */
	public void collect(Hero h) {
		assert !isCollected;
		
		SL.get(ParticleManager.class).add("diamondCollect1", d.position.x, d.position.y);
		
		h.addKey(this);
		
		isCollected = true;
		
		// An empty script (also what a missing attribute becomes) means no script is started.
		if(!d.script.isEmpty())
			SL.get(ScriptManager.class).setScript(d.script);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
		
		// Removes the light registered under d.sid, whether or not it was ever added.
		SL.get(Darkness.class).removeLight(d.sid);
	}
	
	@Override
	public boolean isDead() {
		// Collection never ends the entity's life; it stays and just stops drawing.
		return false;
	}

	@Override
	public SpawnInfo getSpawnInfo() {
		return spawnInfo;
	}
	
	public KeyData.Type getType() {
		return d.type;
	} 
}
