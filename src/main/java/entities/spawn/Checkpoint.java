/*
 * Checkpoint that marks itself on the hero when the hero walks into its tall sensor, and acts as a
 * spawnpoint afterwards. Each update polls the sensor's contact handler and uses isHit as a latch,
 * so the hit effects run once per entry. isLast is copied from SpawnpointManager on every update
 * and makes the representation draw a faint hero outline. When the hero spawns here, onSpawn only
 * raises a flag, and the next update starts the checkpoint's script. An ActivateCheckpointSO with
 * a matching sid turns activation on or off.
 */
package entities.spawn;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.Entity;
import entities.hero.Hero;

import music.MusicManager;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;
import script.objects.ActivateCheckpointSO;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class Checkpoint extends Entity<Checkpoint.CheckpointData> implements ISpawnpoint, IScriptable{ //TODO IScriptable is just for ActivateCheckpointSO, rename

	public static class CheckpointData extends EntityData{
		
		public enum Style{
			Default,
			Hidden,
		}
		
		@Attribute
		private final boolean facingRight;
		@Attribute(required = false)
		private final Style style;
		@Attribute(required = false)
		private Boolean active;
		@Attribute(required = false)//TODO include in opened GUI
		private String script;
		
		public CheckpointData(
				@Element(name = "position") Vector2 position, 
				@Attribute(name = "facingRight") boolean facingRight, 
				@Attribute(name = "sid") long sid,
				@Attribute(name = "style", required = false) Style style,
				@Attribute(name = "active", required = false) Boolean active,
				@Attribute(name = "script", required = false) String script
				){
			super(position, sid);
			this.facingRight = facingRight;
			// Missing attributes get defaults: style Default, active true, and an empty script, so
			// update can call isEmpty without a null check.
			this.style = (style == null ? Style.Default : style);
			this.active = (active == null ? true : active);
			this.script = (script == null ? "" : script);
		}
	}

	private class CheckpointRepresentation extends Representation{
		private final TextureRegion base = TextureLoader.loadPacked("entities", "checkpointBase");
		/**
		 * Only the top-left 32 by 32 region of the hero texture is used for the outline.
		 */
		private final TextureRegion hero = new TextureRegion(TextureLoader.loadPacked("entities", "hero"), 0, 0, 32, 32);
		
		public CheckpointRepresentation() {
			// The callback reads d.position on every call, so the 3 by 2 visual area follows the
			// data position.
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 3,2);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			//TODO if not visible return
			super.draw(sb, c);
			// A Hidden checkpoint draws nothing beyond the base representation.
			if(d.style == CheckpointData.Style.Default){
				Vector2 pp = getPixelPositionTMP(d.position, -16, -8, false);

				if(isLast){
					// The outline is drawn at alpha 0.2, 8 pixels above the base and mirrored when
					// the checkpoint faces left; the colour is set back to white so later draws
					// are not tinted.
					sb.setColor(1, 1, 1, 0.2f);
					DrawUtils.draw(sb, hero, pp.x, pp.y + 8, !d.facingRight);
					sb.setColor(Color.WHITE);
				}
				
				DrawUtils.draw(sb, base, pp.x, pp.y);
			}
			
			
			
		}
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
	}
	
	private boolean isLast = false;
	private final Vector2 spawnPosition = new Vector2();
	
	private final FixtureFixtureContactHandler<Hero> sensorCH;
	
	private boolean isHit = false;
	private boolean activateScript = false; //set after the hero has spawned here
	
	public Checkpoint(CheckpointData d) {
		super(d, null);

		setRepresentation(new CheckpointRepresentation());
		
		SL.get(Darkness.class).addLight(
				d.position.x, d.position.y, 
				Darkness.LightSize.Small, null, d.sid);
		
		// The sensor is 0.3 wide and 5 tall, centred 2.5 units above the position, so it forms a
		// column rising from the checkpoint.
		Fixture sensor = Box2DUtils.createPolygonFixture(body, 0.3f, 5, new Vector2(0, 2.5f), 0, 0, FC.Hero, new FC[]{FC.Hero}, true, this);
		sensorCH = SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(sensor, Hero.class){
			@Override
			public void onBegin(Contact c, final Fixture a, Fixture b, Hero e) {
				super.onBegin(c, a, b, e);
			}
			@Override
			public boolean removeMe() { return false; }
		});
		
		// The hero spawns 0.89 units above the checkpoint's base position.
		spawnPosition.set(d.position.x, d.position.y+0.89f);
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		// An inactive checkpoint never sets isHit, so if a script activates it while the hero is
		// still inside, the hit fires on the next update.
		if(sensorCH.isHitting() && !isHit){
			if(d.active){
				// getFirstHit returns the Hero that touched the sensor, which now records this
				// checkpoint.
				sensorCH.getFirstHit().setCheckpoint(this);
				if(d.style == CheckpointData.Style.Default){
					SL.get(ParticleManager.class).add("checkpointSpawn1", d.position.x, d.position.y);
					MusicManager.playSound("checkpoint", 1, d.position);
				}	
				isHit = true;
			}
		} else if (!(sensorCH.isHitting()) && (isHit)){
			isHit = false;
		}
		
		if (SL.get(SpawnpointManager.class).isLast(this)){
			isLast = true;
		} else {
			isLast = false;
		}
		
		// The script starts from update rather than inside onSpawn; the flag is cleared even when
		// the script is empty, so each spawn starts it at most once.
		if (activateScript){
			if (!d.script.isEmpty()){
				SL.get(ScriptManager.class).setScript(d.script);
			}
			activateScript = false;
		}
	}

	@Override
	public SpawnInfo getSpawnInfo() {
		// The SpawnInfo refers to this checkpoint's own spawnPosition vector rather than a copy.
		return new SpawnInfo(spawnPosition, Hero.AppearType.Instantly, d.facingRight, d.sid) {
			@Override
			public void onSpawn() {
				activateScript = true;
			}
		};
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public boolean isDead() { return false; }//TODO checkpoint deleted by script or interaction/level change FIXME

	/**
	 * 
	 * @param so ScriptObject containing desired state of Checkpoint 
	 */
	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		// Other script objects and ActivateCheckpointSOs for other sids are ignored; null is
		// returned in every case.
		if (so instanceof ActivateCheckpointSO){
			ActivateCheckpointSO acso = (ActivateCheckpointSO)so;
			if(acso.sid == d.sid){
				d.active = acso.activate;
			}
		}
		return null;
	}
}
