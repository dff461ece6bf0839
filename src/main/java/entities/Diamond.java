/*
 * Makes a collectible pickup on a static body. Until the diamond is collected it registers a hero
 * contact handler, a glow particle effect and a light, and the handler and glow check the shared
 * isCollected flag to know when to go away. When the hero touches the fixture, collect plays a
 * burst effect, removes the light by sid, plays a sound, credits the hero and then sets the flag.
 * The spawn info marks a hero spawn point next to the diamond, and the data class maps each type
 * to a money value of 1, 2, 5 or 10.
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

import music.MusicManager;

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

public class Diamond extends Entity<Diamond.DiamondData> implements ISpawnpoint {
	
	/**
	 * Shared by the contact handler, the glow remove checker and the representation; once it is
	 * true the diamond stops animating and drawing.
	 */
	private boolean isCollected = false;
	
	public Diamond(DiamondData d, boolean alreadyCollected) {
		super(d, null);
		isCollected = alreadyCollected;						
		// The spawn point is offset by (0, -1) from the diamond, and its empty onSpawn means
		// spawning there triggers nothing extra.
		spawnInfo = new SpawnInfo(MathUtils.offsetVector2(d.position, 0, -1), Hero.AppearType.Instantly, d.facingRight, d.sid) {
			@Override
			public void onSpawn() {
			}
		};
		
		setRepresentation(new DiamondRepresentation());
		
		// The contact handler below listens on this fixture, which is in category FC.Enemy with
		// FC.Hero as its counterpart.
		Fixture main = Box2DUtils.createCircleFixture(body, 0.5f, new Vector2(), 0, 0, FC.Enemy, new FC[]{FC.Hero}, true, this);
		// A diamond loaded as already collected gets no handler, glow or light, so it stays inert
		// and invisible.
		if (!isCollected)
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
				@Override
				public boolean removeMe() {
					// After collect sets the flag, the handler asks to be removed, so later
					// contacts cannot call collect again and trip its assert.
					return isCollected;
				}
	
				@Override
				public void onBegin(Contact c, Fixture a, Fixture b, Hero e) {
					collect(e);
				}
			});
		// The glow goes away once the diamond is collected, and its pause checker never pauses it.
		if (!isCollected) SL.get(ParticleManager.class).add("diamondGlow1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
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
		// The light is keyed by sid so that collect can remove exactly this one.
		if (!isCollected) SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Medium, "lightDiamond", d.sid);
	}
		
	private final SpawnInfo spawnInfo;
		
	@Override
	public boolean isDead() {
		return false;
	}
	
	
	private class DiamondRepresentation extends Representation {
		
		private float rot = 0;
		private final TextureRegion shine = TextureLoader.loadPacked("entities", "diamondYellowShine");
		private final TextureRegion diamond;
		
		public DiamondRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}
				
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 3, 3);
			// Each type has its own texture; any other value leaves diamond null.
			switch (d.type) {
				case One:
					diamond = TextureLoader.loadPacked("entities", "diamondGreen");
					break;
				case Two:
					diamond = TextureLoader.loadPacked("entities", "diamondBlue");
					break;
				case Five:
					diamond = TextureLoader.loadPacked("entities", "diamondYellow");
					break;
				case Ten:
					diamond = TextureLoader.loadPacked("entities", "diamondRed");
					break;
				default:
					diamond = null;
			}
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			if (!isCollected) {
				// The diamond bobs by up to 1.8 px with rot, and the shine pulses between 23 and
				// 35 px at 2.5 times that rate; for example, rot = 0 gives dy = 0 and a 35 by 35
				// shine.
				final float dy = (float) Math.sin(rot) * 1.8f;
				final float w = 29 + (float) Math.cos(rot * 2.5f) * 6;
				final float h = 29 + (float) Math.cos(rot * 2.5f) * 6;
				// Meters are scaled by 8 to pixels, and subtracting half the size centres the
				// shine on the position.
				Vector2 pp = getPixelPositionTMP(d.position, 0 - w / 2, dy - h / 2, false);
				DrawUtils.drawStretched(sb, shine, pp.x, pp.y, w, h);
				
				// pp is reassigned because the helper returns one shared static vector, so the
				// shine must be drawn before this second call overwrites it.
				pp = getPixelPositionTMP(d.position, -3, -4 + dy, false);
				DrawUtils.draw(sb, diamond, pp.x, pp.y);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
			// Once collected, the animation clock freezes.
			if (!isCollected) rot += dTime;
		}
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
	}
	
	public void collect(Hero h) {
		// collect must run only once per diamond; the flag is set last, so the handler and glow
		// see it at their next check.
		assert !isCollected;
		SL.get(ParticleManager.class).add("diamondCollect1", d.position.x, d.position.y);
		SL.get(Darkness.class).removeLight(d.sid);
		MusicManager.playOmnipresentSound("diamondCollect", 1);
		h.addDiamond(this);
		isCollected = true;
	}
	
	public SpawnInfo getSpawnInfo() {
		return spawnInfo;
	}
	
	public static class DiamondData extends EntityData {
		
		@Attribute
		public final Type type;
		@Attribute
		public final boolean facingRight;
		@Attribute (required = false)
		public final Boolean isTemporary;
		
		public DiamondData(
				@Element (name = "position") Vector2 position,
				@Attribute (name = "sid") long sid,
				@Attribute (name = "facingRight") boolean facingRight,
				@Attribute (name = "type") Type type,
				@Attribute (required = false, name = "isTemporary") Boolean isTemporary
		) {
			super(position, sid);
			this.type = type;
			this.facingRight = facingRight;
			// If the attribute is absent, this becomes false, so the unboxing in isTemporary()
			// never meets null.
			this.isTemporary = isTemporary == null ? false : isTemporary;
		}
		
		/**
		 * Used to credit the hero; an unknown type is worth 0.
		 */
		public int getMoneyWorth() {
			switch (type) {
				case One:
					return 1;
				case Two:
					return 2;
				case Five:
					return 5;
				case Ten:
					return 10;
				default:
					return 0;
			}
		}
		
		public static enum Type {
			One,
			Two,
			Five,
			Ten,
		}
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}
	
	public void destroy(boolean silent) {
		super.destroy(silent);
	}

	public boolean isTemporary() {
		return d.isTemporary;
	}

	public int getMoneyWorth() {
		return d.getMoneyWorth();
	}
}
