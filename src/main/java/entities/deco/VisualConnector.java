/*
 * Draws a half-transparent green line through a polyline of vertices, with an end cap at each end
 * and a corner tile at each interior vertex. VisualConnectorData is built from the XML vertices
 * and computes the four-way directions it needs once: the outward direction at both ends, and one
 * CornerData per interior vertex with incoming and outgoing directions and a tile rotation index.
 * The representation sizes its visual area from the vertices and redraws segments, caps and
 * corners from this data each frame. move_ shifts the vertices in place.
 */
package entities.deco;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;

import utils.Box2DUtils;
import utils.Direction4;
import utils.Direction4Utils;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class VisualConnector extends Entity<VisualConnector.VisualConnectorData> {

	public static class VisualConnectorData extends EntityData {

		public enum Type {
			Green
		}

		@Attribute
		public final Type type;

		public VisualConnectorData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid, @Attribute(name = "type") Type type, @ElementArray(name = "vertices") Vector2[] vertices) {
			super(position, sid);
			// At least two vertices are needed, because the end directions read vertices[1] and
			// vertices[length - 2].
			assert (vertices.length >= 2);
			this.vertices = vertices;
			this.type = type;

			// Each interior vertex becomes one corner: 4 vertices give 2 corners, at vertices[1]
			// and vertices[2].
			int numCorners = vertices.length - 2;
			this.corners = new CornerData[numCorners];
			for (int i = 0; i < numCorners; i++) {
				// The incoming segment's angle is snapped to one of four directions, and the
				// outgoing one likewise on the next line.
				Direction4 startDirection = Direction4Utils.discretizeDirection((float) Math.atan2(vertices[i + 1].y - vertices[i].y, vertices[i + 1].x - vertices[i].x));
				Direction4 endDirection = Direction4Utils.discretizeDirection((float) Math.atan2(vertices[i + 2].y - vertices[i + 1].y, vertices[i + 2].x - vertices[i + 1].x));
				// trIndex counts quarter turns for the corner tile, drawn at trIndex * pi/2.
				// Mirror-image turns share a tile: Up then Left and Right then Down both give 3,
				// or 270 degrees. A straight pass keeps the default 0 for Up.
				int trIndex = 0;
				switch (startDirection) {
				case Up:
					trIndex = endDirection == Direction4.Left ? 3 : 0;
					break;
				case Right:
					trIndex = endDirection == Direction4.Down ? 3 : 2;
					break;
				case Down:
					trIndex = endDirection == Direction4.Left ? 2 : 1;
					break;
				case Left:
					trIndex = endDirection == Direction4.Down ? 0 : 1;
					break;
				}

				// startPosition lies 1.8 units back along the incoming direction from the corner,
				// and endPosition lies 1.8 units ahead along the outgoing direction.
				Vector2 startPosition = new Vector2(vertices[i + 1]);
				float rotation = Direction4Utils.getRotationFromDirection(startDirection);
				startPosition.add((float) Math.cos(rotation) * -1.8f, (float) Math.sin(rotation) * -1.8f);
				Vector2 endPosition = new Vector2(vertices[i + 1]);
				rotation = Direction4Utils.getRotationFromDirection(endDirection);
				endPosition.add((float) Math.cos(rotation) * 1.8f, (float) Math.sin(rotation) * 1.8f);
				this.corners[i] = new CornerData(vertices[i + 1], startPosition, endPosition, startDirection, endDirection, trIndex);
			}

			// Both angles point outward from the line, from vertices[1] to vertices[0] and from
			// the second-last vertex to the last, so each cap faces away from its neighbour.
			float startAngle = (float) Math.atan2(vertices[0].y - vertices[1].y, vertices[0].x - vertices[1].x);
			this.startDir = Direction4Utils.discretizeDirection(startAngle);

			float endAngle = (float) Math.atan2(vertices[vertices.length - 1].y - vertices[vertices.length - 2].y, vertices[vertices.length - 1].x - vertices[vertices.length - 2].x);
			this.endDir = Direction4Utils.discretizeDirection(endAngle);
		}

		@ElementArray
		private final Vector2[] vertices;

		private final Direction4 startDir;
		private final Direction4 endDir;

		public static class CornerData {
			public final Direction4 startDir;
			public final Direction4 endDir;
			public final Vector2 startPosition;
			public final Vector2 endPosition;
			public final Vector2 position;
			public final int trIndex;

			public CornerData(Vector2 position, Vector2 startPosition, Vector2 endPosition, Direction4 startDir, Direction4 endDir, int trIndex) {
				super();
				this.startDir = startDir;
				this.endDir = endDir;
				this.position = position;
				this.trIndex = trIndex;

				// These two are copies, while position keeps the vertex object itself, so move_
				// shifts position but not these.
				this.startPosition = new Vector2(startPosition);
				this.endPosition = new Vector2(endPosition);
			}
		}

		private final CornerData[] corners;
	}

	private class VisualConnectorRepresentation extends Representation {

		public VisualConnectorRepresentation() {
			// The visual area is the vertices' bounding box padded by 2 units on every side, so
			// caps and corners near the extremes stay inside it.
			float minX = Float.MAX_VALUE;
			float maxX = -Float.MAX_VALUE;
			float minY = Float.MAX_VALUE;
			float maxY = -Float.MAX_VALUE;
			for (Vector2 vertex : VisualConnector.this.d.vertices) {
				minX = Math.min(minX, vertex.x - 2);
				maxX = Math.max(maxX, vertex.x + 2);
				minY = Math.min(minY, vertex.y - 2);
				maxY = Math.max(maxY, vertex.y + 2);
			}
			this.visualArea = new VisualArea(minX, maxX, minY, maxY);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
		}

		@Override
		public void drawFront(MySpriteBatch sb, Camera c) {
			super.drawFront(sb, c);

			Vector2 last = null;
			// Everything below is drawn at half alpha. The colour is set back to opaque at the end
			// so later draws in the batch are unaffected.
			sb.setColor(1, 1, 1, 0.5f);
			for (Vector2 p : d.vertices) {
				if (last != null) {
					float diff = p.dst(last);
					float rot = (float) Math.atan2(p.y - last.y, p.x - last.x);
					Direction4 dir = Direction4Utils.discretizeDirection(rot);
					// Anchoring at the segment's lower-left end lets the stretch always run in the
					// positive direction, whichever way the segment was listed. Length is diff * 8
					// - 3, so a 2-unit segment stretches to 13.
					Vector2 pp = getPixelPositionTMP(Math.min(p.x, last.x), Math.min(p.y, last.y), 0, 0, true);
					if (dir == Direction4.Left || dir == Direction4.Right)
						DrawUtils.drawStretched(sb, this.piece, pp.x + 2, pp.y - 0.5f, diff * 8.0f - 3, this.piece.getRegionHeight());
					else
						DrawUtils.drawStretched(sb, this.piece, pp.x - 0.5f, pp.y + 2, this.piece.getRegionWidth(), diff * 8.0f - 3);
				}
				last = p;
			}
			// Adding pi turns the outward direction back toward the line, and the cap is nudged 2
			// along that angle. Right and Up ends are flipped vertically to mirror the sprite.
			float rot = Direction4Utils.getRotationFromDirection(VisualConnector.this.d.startDir) + (float) Math.PI;
			Vector2 pp = getPixelPositionTMP(VisualConnector.this.d.vertices[0], 0, 0, true);
			boolean flipV = VisualConnector.this.d.startDir == Direction4.Right || VisualConnector.this.d.startDir == Direction4.Up;
			DrawUtils.draw(sb, this.endPiece, pp.x + (float) Math.cos(rot) * 2.0f, pp.y + (float) Math.sin(rot) * 2.0f, rot, false, flipV);
			rot = Direction4Utils.getRotationFromDirection(VisualConnector.this.d.endDir) + (float) Math.PI;
			pp = getPixelPositionTMP(VisualConnector.this.d.vertices[VisualConnector.this.d.vertices.length - 1], 0, 0, true);
			flipV = VisualConnector.this.d.endDir == Direction4.Right || VisualConnector.this.d.endDir == Direction4.Up;
			DrawUtils.draw(sb, this.endPiece, pp.x + (float) Math.cos(rot) * 2.0f, pp.y + (float) Math.sin(rot) * 2.0f, rot, false, flipV);
			for (VisualConnectorData.CornerData cd : VisualConnector.this.d.corners) {
				pp = getPixelPositionTMP(cd.position, 0, 0, true);
				rot = cd.trIndex * (float) Math.PI / 2;
				DrawUtils.draw(sb, this.corner, pp.x, pp.y, rot);
			}
			sb.setColor(1, 1, 1, 1);
		}

		@Override
		public void update(float dTime) {
			super.update(dTime);
		}

		private final TextureRegion endPiece = TextureLoader.loadPacked("entities", "visualConnectorEndGreen");
		private final TextureRegion piece = TextureLoader.loadPacked("entities", "visualConnectorLineGreen");
		private final TextureRegion corner = TextureLoader.loadPacked("entities", "visualConnectorCornerGreen");
	}

	public VisualConnector(VisualConnectorData d) {
		// The connector has no representation until the next line creates one from the stored
		// vertices.
		super(d, null);
		this.setRepresentation(new VisualConnectorRepresentation());
	}

	@Override
	public int getZ() {
		return 999;
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}

	@Override
	public boolean isDead() {
		return false;
	}

	@Override
	protected Body createBody(Vector2 position) {
		// A static body, so the connector's body does not move under simulation.
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

	@Override
	public void move_(float dx, float dy) {
		super.move_(dx, dy);
		for (Vector2 p : this.d.vertices)
			p.add(dx, dy);
	}
}
