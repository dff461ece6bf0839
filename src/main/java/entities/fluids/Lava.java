/*
 * Lava is a fluid that lights its surface, gives it particles and a swaying animated edge, and
 * hits anything hittable that touches it. The constructor runs the Fluid setup first, so tiles,
 * fixtures and the bounds exist before LavaRep and the light and hit handlers use them. LavaRep
 * draws one background tile per fluid tile plus a repeated strip along each surface.
 */
package entities.fluids;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.Entity;
import entities.IHitCB;

import java.util.List;

import map.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.RepeatedPattern;
import utils.TextureLoader;
import utils.VisualArea;

public class Lava extends Fluid<Lava.LavaData> {
	private class LavaRep extends Entity.Representation {
		/**
		 * Five 10x10 regions stacked down the packed texture, one per tile shape, picked by FType
		 * ordinal.
		 */
		private final TextureRegion lavaTiles[] = new TextureRegion[]{
				new TextureRegion(TextureLoader.loadPacked("entities", "lava"), 0, 0, 10, 10),
				new TextureRegion(TextureLoader.loadPacked("entities", "lava"), 0, 10, 10, 10),
				new TextureRegion(TextureLoader.loadPacked("entities", "lava"), 0, 20, 10, 10),
				new TextureRegion(TextureLoader.loadPacked("entities", "lava"), 0, 30, 10, 10),
				new TextureRegion(TextureLoader.loadPacked("entities", "lava"), 0, 40, 10, 10)
					};
		private final TextureRegion lavaBGTiles[] = new TextureRegion[]{
					new TextureRegion(TextureLoader.loadPacked("entities", "lavaBG"), 0, 0, 10, 10),
					new TextureRegion(TextureLoader.loadPacked("entities", "lavaBG"), 0, 10, 10, 10),
					new TextureRegion(TextureLoader.loadPacked("entities", "lavaBG"), 0, 20, 10, 10),
					new TextureRegion(TextureLoader.loadPacked("entities", "lavaBG"), 0, 30, 10, 10),
					new TextureRegion(TextureLoader.loadPacked("entities", "lavaBG"), 0, 40, 10, 10)
					};
		/**
		 * One texture repeated horizontally to span a whole surface run.
		 */
		private final RepeatedPattern lavaSurface = new RepeatedPattern(TextureLoader.loadPacked("entities", "lavaSurface"));
		
		/**
		 * Horizontal shift of the surface strip, recomputed from surfaceAccum on each update.
		 */
		private float surfaceOffset = 0.0f;
		private float surfaceAccum = 0.0f;
		
		public LavaRep(Map map) {
			// The top edge is raised by half a unit so the surface strip drawn above the topmost
			// row stays inside the visible area.
			visualArea = new VisualArea(lx, rx, by, ty+0.5f);
			for (Surface s : d.surfaces) {
				// One particle emitter per surface column, placed at the column center just below
				// the surface row.
				for (int x = s.startX; x < s.endX; x++) {
					SL.get(ParticleManager.class).add("lavaSurface1", x + 0.5f, s.y - 0.1f, true);
				}
			}
			
			for (FluidTile t : tiles) {
				// One emitter at the center of each tile.
				SL.get(ParticleManager.class).add("lavaTile1", t.position.x + .5f, t.position.y + .5f, true);				
			}
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			
			for (FluidTile t : tiles) {
				int index = t.type.ordinal();
				// Tiles are eight world pixels per unit; the 10-pixel region starts one pixel left
				// and below, so neighbouring tiles overlap by one pixel on each side.
				DrawUtils.draw(sb, lavaBGTiles[index], t.position.x * 8 - 1, t.position.y * 8 - 1);
			}
			
			for (Surface s : d.surfaces) {				
				// The strip starts half a texture width left of startX, plus the sway offset.
				Vector2 pp = getPixelPositionTMP(s.startX, s.y, -lavaSurface.getTRWidth()/2 + surfaceOffset, -13, false, true);
				// Length is eight pixels per column plus one texture width, so the strip overhangs
				// half a texture at each end; a three-column run covers 24 plus that width.
				lavaSurface.drawHRepeat(sb, pp.x, pp.y, (s.endX - s.startX) * 8 + lavaSurface.getTRWidth());

			}
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
			// The offset swings between -3 and 3 with a period of 4π, about 12.6 seconds of
			// accumulated dTime.
			surfaceAccum += dTime / 2;
			surfaceOffset = (float)Math.cos(surfaceAccum) * 3;
			
		}		
	}
	
	public static class LavaData extends FluidData {

		/**
		 * Simple XML calls this constructor, matching each parameter to the serialized element or
		 * attribute by name; the center comes from the vertices rather than the position element.
		 */
		public LavaData(@ElementArray(name="absoluteVertices") Vector2[] absoluteVertices, @Attribute(name="sid") long sid,
				@ElementList(name="surfaces",required=false) List<Surface> surfaces,
				@Element(name="position") Vector2 defunctPosition) {
			super(absoluteVertices, sid, surfaces, defunctPosition);
		}		
	}
	
	public Lava(LavaData d, Map map) {
		super(d);
		
		setRepresentation(new LavaRep(map));
		
		// Light ids start at this entity's sid and rise by one per surface column, so a run from
		// startX 2 to endX 5 uses sid, sid+1 and sid+2.
		long id = d.sid;
		for (Surface s : d.surfaces) {
			for (int x = s.startX; x < s.endX; x++) {
				SL.get(Darkness.class).addLight(x + 0.5f, s.y + 0.5f, Darkness.LightSize.Small, null, id++);
			}			
		}
		
		for (Fixture fixture : fixtures) {
			// A second handler on each convex fixture, separate from the swimmer counting, and it
			// stays registered for the life of the lava.
			SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<IHitCB>(fixture, IHitCB.class) {
				@Override
				public void onBegin(Contact c, Fixture a, Fixture b, IHitCB e) {
					super.onBegin(c, a, b, e);
					if (e.canBeHit()) {
						// The hit fires on every new contact begin with a zero vector and the
						// value 2, but only when the touching object reports canBeHit.
						e.hit(new Vector2(), 2);
					}
				}

				@Override
				public boolean removeMe() {
					return false;
				}

			});
		}
	}

	@Override
	public float getLinearDampening() {
		// Much higher than water's 3, so swimmers in lava slow down far faster.
		return 20;
	}

	@Override
	public float getAngularDampening() {
		return 5;
	}
	
	@Override
	public int getZ() {
		return 10;
	}

}
