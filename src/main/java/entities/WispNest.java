/*
 * A changer that turns the hero into a wisp spawned just below it and gives that wisp control. The
 * constructor adds a sensor circle of radius 2.5 that reacts to the Wisp category. Its contact
 * handler offers a ChangerHomeActionToken to actors inside, and a wisp releasing action B with
 * that token at the head of its list kills itself. The representation draws the house and fades in
 * a glow from the stronger of the inherited atch highlight and the home sensor highlight.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import control.Control;

import entities.factories.WispFactory;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class WispNest extends Changer<WispNest.WispNestData> {

	private final WispFactory wf;
	private final SimpleActionTokenContactHandler atchHome;
	
	/**
	 * Carries the nest it came from; any actor may act on it.
	 */
	public class ChangerHomeActionToken implements IActor.IActionToken {

		public final WispNest source;
		
		public ChangerHomeActionToken(WispNest source) {
			this.source = source;
		}

		@Override
		public boolean canBeActedOn(IActor actor) {
			return true;
		}
	}
	
	private class WispNestRepresentation extends Representation {
		
		public WispNestRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				
				@Override
				public float getY() {
					return d.position.y;
				}
				
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 1, 1);
			// The nest's particle effect is never removed or paused.
			SL.get(ParticleManager.class).add("wispNest1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
			
				@Override
				public boolean shouldRemove() {
					return false;
				}
			}, new ParticleManager.PauseChecker() {
			
				@Override
				public boolean isPaused() {
					return false;
				}
			});
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			final float ox = -4;
			final float oy = -5;
			Vector2 pp = getPixelPositionTMP(d.position, ox, oy, false);
			DrawUtils.draw(sb, base, pp.x, pp.y);
			if (atch.isHighlighted() || atchHome.isHighlighted()) {
				// The glow alpha is the larger highlight, e.g. 0.3 and 0.8 give 0.8, and the batch
				// colour is reset to white after drawing.
				sb.setColor(1, 1, 1, Math.max(atch.getHighlightPercentage(), atchHome.getHighlightPercentage()));
				DrawUtils.draw(sb, glow, pp.x - 5, pp.y - 5);
				sb.setColor(Color.WHITE);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}		
		
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "wispHouseGlow");
		private final TextureRegion base = TextureLoader.loadPacked("entities", "wispHouse");
	}
	
	public class ChangeToWispToken implements IChangeToken {
		
		private final WispFactory wf;
		/**
		 * The position is copied in, so later changes to the caller's vector do not move the spawn
		 * point.
		 */
		private final Vector2 position = new Vector2();
		private final Hero h;
		
		public ChangeToWispToken(Hero h, WispFactory wf, Vector2 position) {
			this.wf = wf;
			this.h = h;
			this.position.set(position);
		}

		@Override
		public void change() {
			Wisp w = wf.create(h, new Wisp.WispData(position));
			// The new wisp takes control as soon as it is created.
			SL.get(Control.class).setControl(w);
		}
		
	}
	
	public static class WispNestData extends ChangerData {
		
		public WispNestData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid, @Attribute(name="script", required=false) String script) {
			super(position, sid, script, 3 * 2 * 1);
		} 
	}
	
	public WispNest(WispNestData d, WispFactory wf) {
		super(d);
		setRepresentation(new WispNestRepresentation());
		this.wf = wf;
		// Sensor reacting only to the Wisp category, with no user data attached.
		Fixture homeSensor = Box2DUtils.createCircleFixture(body, 2.5f, 0, 0, FC.Neutral, new FC[] {FC.Wisp}, true, null);
		atchHome = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(homeSensor, IActor.class, new ChangerHomeActionToken(this)));
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		// The home handler is updated each frame alongside whatever the base class updates.
		atchHome.update(dTime);
	}

	@Override
	public void changeTo(Hero h, Soul soul) {
		super.changeTo(h, soul);
		// The wisp spawns 0.7 below the nest, e.g. a nest at (5, 3) gives (5, 2.3).
		IChangeToken ct = new ChangeToWispToken(h, wf, new Vector2(d.position.x, d.position.y - 0.7f));
		ct.change();
	}

	@Override
	public float getZoomMultiplicator() {
		return 1.0f;
	}
}
