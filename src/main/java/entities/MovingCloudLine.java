/*
 * Fills a map with a line of cloud platforms that drift at constant speed in one of four
 * directions and wrap around when they leave the map. The constructor places clouds one spacing
 * apart through the entity's position along the direction of travel, each a kinematic body with
 * its own particle effect. Each update moves clouds past the far edge back by a whole number of
 * spacings and puts every particle effect on its cloud. createRCs turns each cloud's top edge into
 * a rail candidate, and the representation draws a texture on each cloud.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import map.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.Simulator;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.CondUtils;
import utils.Direction4;
import utils.Direction4Utils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class MovingCloudLine extends Entity<MovingCloudLine.MovingCloudLineData> {
	
	/**
	 * Cloud size in world units, used for the wrap margins and the rail width.
	 */
	public static float WIDTH = 2f;
	public static float HEIGHT = 1f;
	
	/* data */
	public static class MovingCloudLineData extends Entity.EntityData {
		@Attribute private final Direction4 direction;
		@Attribute private final float speed;
		@Attribute private final float spacing;
		
		public MovingCloudLineData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid,
				@Attribute(name = "direction") Direction4 direction, @Attribute(name = "speed") float speed,
				@Attribute(name = "spacing") float spacing) {
			super(position, sid);
			this.direction = direction;
			this.speed = speed;
			this.spacing = spacing;
		}
	}
	
	
	/* general */
	private final Map map;
	private final List<Cloud> clouds = new ArrayList<Cloud>();

	public MovingCloudLine(MovingCloudLineData d, Map map) {
		super(d, null);
		this.map = map;
		
		// create clouds
		float dir = Direction4Utils.getRotationFromDirection(d.direction);
		Vector2[] mapPoly = new Vector2[] {new Vector2(0, 0), new Vector2(0, map.getHeight()), new Vector2(map.getWidth(), map.getHeight()), new Vector2(map.getWidth(), 0)};
		// One more cloud than fits along the travel axis: map height 20 and spacing 5 give 5.
		int numClouds = CondUtils.oneOf(d.direction, Direction4.Up, Direction4.Down) ? (int)Math.ceil(map.getHeight() / d.spacing) + 1 : (int)Math.ceil(map.getWidth() / d.spacing) + 1;
		
		// first pass
		Vector2 cur = new Vector2(d.position);
		// Walks backwards first; the do-while always creates at least one cloud, one spacing
		// behind the position, even if that point is outside the map.
		do {
			cur.x -= Math.cos(dir) * d.spacing;
			cur.y -= Math.sin(dir) * d.spacing;
			Cloud cl = createCloud(cur);
			clouds.add(cl);
			numClouds--;
		} while (MathUtils.pointInPolygon(cur.x, cur.y, mapPoly) && numClouds > 0);
		
		// second pass
		cur = new Vector2(d.position);
		// Then walks forwards from the position itself until it leaves the map or the count is
		// used up.
		while (MathUtils.pointInPolygon(cur.x, cur.y, mapPoly) && numClouds > 0) {
			Cloud cl = createCloud(cur);
			clouds.add(cl);
			numClouds--;
			cur.x += Math.cos(dir) * d.spacing;
			cur.y += Math.sin(dir) * d.spacing;
		}
		
		setRepresentation(new MovingCloudLineRepresentation());
		
		// The entity's own body gets a radius-1 circle fixture in the Chunk category with no
		// categories to meet.
		Box2DUtils.createCircleFixture(body, 1f, 0f, 0f, FC.Chunk, new FC[] {}, true, this);
	}
	
	
	/* init */
	private Cloud createCloud(Vector2 position) {
		Body body = Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0, true);
		Vector2 vel = new Vector2();
		// Velocity is set once; kinematic bodies are not slowed by forces, so it stays constant.
		switch (d.direction) {
		case Up: vel.y = d.speed; break;
		case Right: vel.x = d.speed; break;
		case Down: vel.y = -d.speed; break;
		case Left: vel.x = -d.speed; break;
		}
		body.setLinearVelocity(vel);
		// Update moves each effect to follow its cloud body.
		ParticleEffect pe = SL.get(ParticleManager.class).add("movingCloud1", position.x, position.y);
		return new Cloud(body, pe);
	}

	@Override
	public void destroy(boolean silent) {
		super.destroy(silent);
		for (Cloud cl : clouds) {
			SL.get(Simulator.class).destroyBody(cl.body, silent);
		}
	}
	
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody, 0, true);
	}
	
	
	/* udpate */
	@Override
	public void update(float dTime) {
		super.update(dTime);
		
		// check if there is a cloud to move
		switch (d.direction) {
		case Up:
			for (Cloud cl : clouds) {
				if (cl.body.getPosition().y > map.getHeight() + HEIGHT / 2f) {
					// Moves the cloud back by whole spacings covering the map plus one cloud:
					// height 20, HEIGHT 1, spacing 5 give (int)(21/5+1) = 5, offset 25, so it
					// lands at 20.5 - 25 = -4.5.
					float offset = (int)((map.getHeight() + HEIGHT) / d.spacing + 1) * d.spacing;
					cl.body.setTransform(cl.body.getPosition().x, map.getHeight() + HEIGHT / 2f - offset, 0f);
				}
			}
			break;
		// The other directions mirror Up with their own edge and axis.
		case Right:
			for (Cloud cl : clouds) {
				if (cl.body.getPosition().x > map.getWidth() + WIDTH / 2f) {
					float offset = (int)((map.getWidth() + WIDTH) / d.spacing + 1) * d.spacing;
					cl.body.setTransform(map.getWidth() + WIDTH / 2f - offset, cl.body.getPosition().y, 0f);
				}
			}
			break;
		case Down:
			for (Cloud cl : clouds) {
				if (cl.body.getPosition().y < -HEIGHT / 2f) {
					float offset = (int)((map.getHeight() + HEIGHT) / d.spacing + 1) * d.spacing;
					cl.body.setTransform(cl.body.getPosition().x, -HEIGHT / 2f + offset, 0f);
				}
			}
			break;
		case Left:
			for (Cloud cl : clouds) {
				if (cl.body.getPosition().x < -WIDTH / 2f) {
					float offset = (int)((map.getWidth() + WIDTH) / d.spacing + 1) * d.spacing;
					cl.body.setTransform(-WIDTH / 2f + offset, cl.body.getPosition().y, 0f);
				}
			}
			break;
		}
		
		// update positions of particle effects
		for (Cloud cl : clouds) {
			Vector2 position = cl.body.getPosition();
			// Converts to pixels with the factor 8 and places the effect 3 pixels below the
			// cloud's top edge.
			cl.pe.setPosition(position.x * 8, (position.y + HEIGHT / 2f) * 8 - 3f);
		}
	}
	
	@Override
	public boolean isDead() {
		return false;
	}
	
	@Override
	public int getZ() {
		return 10;
	}
	
	public List<RailManager.RailCandidate> createRCs() {
		List<RailManager.RailCandidate> rc = new ArrayList<RailManager.RailCandidate>();
		
		for (final Cloud cl : clouds) {
			List<Vector2> l = new LinkedList<Vector2>();
			// One rail per cloud along its top edge, left to right, passed with the cloud's body
			// and current position.
			l.add(new Vector2(cl.body.getPosition().x - WIDTH / 2f, cl.body.getPosition().y + HEIGHT / 2f));
			l.add(new Vector2(cl.body.getPosition().x + WIDTH / 2f, cl.body.getPosition().y + HEIGHT / 2f));
			RailManager.RailCandidate crc = SL.get(RailManager.class).new RailCandidate(l, cl.body, cl.body.getPosition(), true, true, Rail.Surface.Grass, null, null);
			rc.add(crc);
		}
		
		return rc;
	}
	
	
	/* subclasses */
	private class Cloud {
		public final Body body;
		public final ParticleEffect pe;
		
		public Cloud(Body body, ParticleEffect pe) {
			this.body = body;
			this.pe = pe;
		}
		
	}
	
	private class MovingCloudLineRepresentation extends Representation {
		public MovingCloudLineRepresentation() {
			// 3 units across the travel axis and 99999 along it, so the area spans the whole line
			// of clouds.
			this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override
				public float getY() {
					return d.position.y;
				}
				
				@Override
				public float getX() {
					return d.position.x;
				}
			}, d.direction == Direction4.Down || d.direction == Direction4.Up ? 3f : 99999f, d.direction == Direction4.Down || d.direction == Direction4.Up ? 99999f : 3f);
		}
		
		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}
		
		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);
			
			for (final Cloud cl : clouds) {
				Vector2 pp = getPixelPositionTMP(cl.body.getPosition(), -11f, -6f, false);
				// Draws the cloud texture at each cloud body's pixel position in the front pass.
				DrawUtils.draw(sb, main, pp.x, pp.y);
			}
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
		
		/* data */
		private final TextureRegion main = TextureLoader.loadPacked("entities", "movingCloud");
	}
	
}
