/*
 * Builds a rectangular area trigger from two clicks. Each frame, update snaps the mouse to the
 * half grid. The first click stores one corner, and the second click derives the centre and size
 * from both corners, assembles the trigger and clears the stored corner. While a corner is
 * pending, drawWorldSpace outlines the rectangle in red.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import entities.factories.EntityAssembler;
import entities.trigger.AreaTrigger;

import servicelocator.SL;

import utils.Screen;

/**
 * This is the area trigger mode for the map editor. You only have to select
 * the corners of the area trigger and it is placed at the position, with its
 * size.
 *
 */
public class AreaTriggerMode extends MapeditorMode {

	private final Vector2 curPos = new Vector2();
	/**
	 * Pending first corner; null means the next click starts a new rectangle.
	 */
	private Vector2 first;
	private final ShapeRenderer sr = new ShapeRenderer();

	public AreaTriggerMode() {
	}

	@Override
	public void update(float dTime, Camera camera) {
		curPos.set(camera.getMouseLocationInWorldCoords(Camera.ConstraintSettings.ToHalfGrid,
				Camera.ConstraintSettings.ToHalfGrid));
	}

	@Override
	public Screen handleClick(Camera camera) {
		if (first == null) {
			first = new Vector2(curPos);
		} else {
			// The centre is the midpoint and the size is the absolute difference of the corners,
			// e.g. corners (1,2) and (3,5) give centre (2,3.5) and size (2,3).
			Vector2 p = new Vector2((first.x + curPos.x) / 2, (first.y + curPos.y) / 2);
			Vector2 size = new Vector2(Math.abs(first.x - curPos.x), Math.abs(first.y - curPos.y));
			// A side under half a unit, such as clicking the same point twice, places nothing but
			// still resets the selection.
			if (size.x >= .5f && size.y >= .5f) {
				SL.get(EntityAssembler.class).assemble(new AreaTrigger.AreaTriggerData(p, size, 0L));
			}
			first = null;
		}
		return null;
	}
	@Override
	public void drawWorldSpace(SpriteBatch sb, Camera camera) {
		if (first != null) {
			// The sprite batch is ended so the shape renderer can draw, then restarted so the
			// caller's batch is active again.
			sb.end();
			sr.setProjectionMatrix(camera.getCombinedMatrix());
			sr.begin(ShapeRenderer.ShapeType.Line);
			sr.setColor(1, 0, 0, 1);
			Vector2 size = new Vector2(Math.abs(first.x - curPos.x), Math.abs(first.y - curPos.y));
			// Centre minus half the size gives the lower-left corner that rect expects, i.e. the
			// smaller x and y of the two corners.
			Vector2 p =new Vector2((first.x + curPos.x) / 2 - size.x / 2, (first.y + curPos.y) / 2 - size.y / 2);
						sr.rect(p.x * 8, p.y * 8, size.x * 8, size.y * 8);
			sr.end();
			sb.begin();
		}
	}
}
