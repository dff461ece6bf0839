/*
 * A changer that turns the hero into a worm facing the hole's eight-way direction, gives the worm
 * control, and bursts particles across the mouth. It keeps its own typed data reference so it can
 * read dir, which is converted to an angle in radians for spawning, drawing and particles.
 * changeTo runs the base change and then performChange, which also runs the base change itself
 * before spawning. Scripts sent to it are ignored.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import control.Control;

import entities.factories.WormFactory;
import entities.hero.Hero;
import entities.worm.Worm;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import script.IScriptable;
import script.ScriptManager;
import script.ScriptObject;

import servicelocator.SL;

import utils.Direction8;
import utils.Direction8Utils;
import utils.DrawUtils;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class WormHole extends Changer<WormHole.WormHoleData> implements IScriptable {
	
	private final WormFactory wf;
	private final WormHoleData d;
	
	private Soul soul;
	private Hero h;
	
	private Timer changeTimer;
	
	private class ChangeToWormToken implements IChangeToken {
		
		private final WormFactory wf;
		private final Vector2 position = new Vector2();
		private final Hero h;
		
		public ChangeToWormToken(Hero h, WormFactory wf, Vector2 position) {
			this.wf = wf;
			this.h = h;
			this.position.set(position);
		}

		@Override
		public void change() {
			// spawnOffset is 0, so the worm spawns exactly at the given position, facing rot.
			float rot = Direction8Utils.getRotationFromDirection(d.dir);
			Vector2 spawnPosition = new Vector2(position);
			float spawnOffset = 0;
			spawnPosition.add((float) Math.cos(rot) * spawnOffset, (float) Math.sin(rot) * spawnOffset);
			Worm w = wf.create(h, new Worm.WormData(spawnPosition, rot));
			SL.get(Control.class).setControl(w);
		}
		
	}
	
	private class WormHoleRepresentation extends Representation {
		
		public WormHoleRepresentation() {
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				
				@Override
				public float getY() {
					return d.position.y;
				}
				
				@Override
				public float getX() {
					return d.position.x;
				}
			}, 5, 10);
		}
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			// Drawn in the front layer, rotated to the hole's direction, with a glow whose alpha
			// follows the highlight.
			Vector2 pp = getPixelPositionTMP(d.position, 0, 0, true);
			float rot = Direction8Utils.getRotationFromDirection(d.dir);
			DrawUtils.draw(sb, tr, pp.x, pp.y, rot);
			if (atch.isHighlighted()) {
				sb.setColor(1, 1, 1, atch.getHighlightPercentage());
				DrawUtils.draw(sb, glow, pp.x, pp.y, rot);
				sb.setColor(Color.WHITE);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}		
		
		private final TextureRegion tr = TextureLoader.loadPacked("entities", "wormHole");
		private final TextureRegion glow = TextureLoader.loadPacked("entities", "wormHoleGlow");
	}
	
	public static class WormHoleData extends ChangerData {
		
		@Attribute
		private final Direction8 dir;

		public WormHoleData(@Element(name="position") Vector2 position, @Attribute(name="dir") Direction8 dir, @Attribute(name="sid") long sid, @Attribute(name="script", required=false) String script) {
			super(position, sid, script, 0.5f);
			this.dir = dir;
		}
	}
	
	public WormHole(WormHoleData d, WormFactory wf) {
		super(d);
		this.d = d;
		setRepresentation(new WormHoleRepresentation());
		this.wf = wf;
	}
	
	@Override
	public void update(float dTime) {
		super.update(dTime);
		if (changeTimer != null) {
			changeTimer.update(dTime);
			if (changeTimer.isFinished()) {
				changeTimer = null;
			}
		}
	}
	
	@Override
	public int getZ() {
		// Low z, against 10 for the wisp.
		return 1;
	}

	@Override
	public void changeTo(Hero h, Soul soul) {
		super.changeTo(h, soul);
		performChange(h, soul);
	}
	
	public void performChange(Hero h, Soul soul) {
		super.changeTo(h, soul);
		float rot = Direction8Utils.getRotationFromDirection(d.dir);
		// The worm spawns 0.25 ahead along the facing, e.g. a hole at (4, 4) facing angle 0 gives
		// (4.25, 4).
		IChangeToken ct = new ChangeToWormToken(h, wf, new Vector2(d.position.x + ((float) Math.cos(rot)) * 0.25f, d.position.y + ((float) Math.sin(rot)) * 0.25f));
		ct.change();
		// create particles
		Vector2 p1 = new Vector2(d.position.x + ((float) Math.cos(rot)) * 1.1f, d.position.y + ((float) Math.sin(rot)) * 1.1f);
		Vector2 p2 = new Vector2(p1);
		p1.x += ((float) Math.cos(rot + (2 * (float) Math.PI / 4))) * 1;
		p1.y += ((float) Math.sin(rot + (2 * (float) Math.PI / 4))) * 1;
		p2.x += ((float) Math.cos(rot - (2 * (float) Math.PI / 4))) * 1;
		p2.y += ((float) Math.sin(rot - (2 * (float) Math.PI / 4))) * 1;
		for (int i = 0; i < 20; i++) {
			float ratio = MathUtils.randomFloat();
			// Each of the 20 particles lands at a random point on the segment between p1 and p2.
			Vector2 p = new Vector2(p1.x * ratio + p2.x * (1 - ratio), p1.y * ratio + p2.y * (1 - ratio));
			SL.get(ParticleManager.class).add("wormDive1", p.x, p.y);
		}
	}

	@Override
	public ScriptManager.IPauseScriptHook actOn(ScriptObject so) {
		// Scripts never pause on or change this hole.
		return null;
	}
	
	@Override
	public float getZoomMultiplicator() {
		// Returns 0.66 here, where the wisp nest returns 1.0.
		return 0.66f;
	}
}
