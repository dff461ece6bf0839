/*
 * Creates a temporary triangular platform: a static Box2D body with a fixture that spans one unit
 * either side of its origin and reaches one unit below it, plus a rail along its flat top. A Timer
 * built from the data's ttl advances in update. Once it finishes, isDead turns true, and the same
 * test tells the RailManager to drop the rail. The inner representation draws a base sprite behind
 * and a ring sprite in front.
 */
package entities.worm;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import java.util.ArrayList;

import physics.userdata.GroundUserData;

import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class WormPlateau extends Entity<WormPlateau.WormPlateauData> {

	/**
	 * Tracks visibility through a two by two VisualArea whose callbacks read d.position on every
	 * call, so it follows any change to the data's position.
	 */
	private class WormPlateauRepresentation extends Representation {

		public WormPlateauRepresentation() {
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {

				@Override
				public float getY() {
					return d.position.y;
				}

				@Override
				public float getX() {
					return d.position.x;
				}
			}, 2f, 2f);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// The base gets a -4 offset where the ring in drawFront gets none, so the two layers
			// are placed apart.
			Vector2 pp = this.getPixelPositionTMP(d.position, 0, -4f, true);
			DrawUtils.draw(sb, wormPlateau, pp.x, pp.y, 0);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			Vector2 pp = this.getPixelPositionTMP(d.position, 0, 0, true);
			DrawUtils.draw(sb, wormPlateauRing, pp.x, pp.y, 0);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}

		private final TextureRegion wormPlateauRing =
				new TextureRegion(TextureLoader.loadPacked("entities",
						"wormPlateauRing"));
		private final TextureRegion wormPlateau =
				new TextureRegion(TextureLoader.loadPacked("entities",
						"wormPlateau"));
	}

	public static class WormPlateauData extends EntityData {
		/**
		 * Lifetime handed to the entity's Timer; the plateau counts as dead once that Timer
		 * finishes.
		 */
		private final float ttl;
		public WormPlateauData(Vector2 position, float ttl) {
			super(position, 3L);
			this.ttl = ttl;
		}
	}

	public WormPlateau(WormPlateauData d) {
		super(d, null);
		this.setRepresentation(new WormPlateauRepresentation());
		this.ttl = new Timer(d.ttl);

		// Triangle with a flat top edge from (1,0) to (-1,0) and its apex one unit below, in
		// body-local coordinates.
		Vector2[] v =
				new Vector2[] { new Vector2(1, 0),
				new Vector2(-1, 0),
				new Vector2(0, -1)};
		Box2DUtils.createPolygonFixture(this.body,
				v,
				0, 0, FC.Solid,
				new FC[] { FC.Hero },
				false, new GroundUserData() {});

		// Rail endpoints match the triangle's top edge in world coordinates, right to left; at
		// position (5,3) the chain runs from (6,3) to (4,3).
		ArrayList<Vector2> chain =
				new ArrayList<Vector2>();
		chain.add(new Vector2(d.position.x + 1, d.position.y));
		chain.add(new Vector2(d.position.x - 1, d.position.y));
		// The removal callback returns isDead, which ties the rail's lifetime to this plateau's
		// Timer.
		SL.get(RailManager.class).addLateCandidate(
				SL.get(RailManager.class).new RailCandidate(chain,
						true, true, new RailManager.IRemoveCallback() {

							@Override
							public boolean shouldBeRemoved() {
								return isDead();
							}
						}));
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
		// Within this class, only this call advances the Timer toward isDead.
		this.ttl.update(dTime);
	}

	@Override
	public boolean isDead() {
		return this.ttl.isFinished();
	}

	private final Timer ttl;
}
