/*
 * Lets the editor span an axis-aligned box: the first set fixes one corner and the second spans
 * the box to the other and marks it finished. Until then draw stretches the box to the current
 * cursor each frame. Coordinates are in tiles and are drawn at 8 pixels each as a red outline.
 */
package mapeditor;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Vector2;

public class BoxMaker {

	private final ShapeRenderer sr = new ShapeRenderer();
	private final Vector2 bottomLeft = new Vector2(), topRight = new Vector2();
	private Vector2 first;
	private boolean finished = false;

	public void set(Vector2 p) {
		if (first == null) {
			// A copy, so later changes to p do not move the first corner.
			first = new Vector2(p);
		} else {
			span(first, p);
			finished = true;
		}
	}

	private void span(Vector2 a, Vector2 b) {
		// Orders the corners, so the box is valid whichever way it was dragged.
		bottomLeft.set(Math.min(a.x, b.x), Math.min(a.y, b.y));
		topRight.set(Math.max(a.x, b.x), Math.max(a.y, b.y));
	}

	public boolean isFinished() {
		return finished;
	}

	public void clear() {
		first = null;
		// Only the start is reset; bottomLeft and topRight keep their old values until the next
		// span.
		finished = false;
	}

	/**
	 * Shifts only the spanned box; first is unchanged, so before finishing the next draw respans
	 * from it.
	 */
	public void move(int dx, int dy) {
		bottomLeft.add(dx, dy);
		topRight.add(dx, dy);
	}

	public Vector2 getBottomLeft() {
		return bottomLeft;
	}

	public Vector2 getTopRight() {
		return topRight;
	}

	public Vector2 getSize() {
		// Returns new vectors, unlike the corner getters, which hand out the internal objects.
		return new Vector2(topRight).sub(bottomLeft);
	}

	public Vector2 getCenter() {
		return new Vector2(bottomLeft).add(topRight).scl(0.5f);
	}

	public void draw(SpriteBatch sb, Camera camera, Vector2 curPos) {
		if (first == null) return;
		if (!finished) span(first, curPos);

		// The ShapeRenderer draws outside the SpriteBatch, so the batch must be open on entry and
		// is begun again before returning.
		sb.end();
		sr.setProjectionMatrix(camera.getCombinedMatrix());
		sr.begin(ShapeType.Line);
		sr.setColor(1, 0, 0, 1);
		sr.rect(bottomLeft.x * 8, bottomLeft.y * 8, (topRight.x - bottomLeft.x) * 8, (topRight.y - bottomLeft.y) * 8);
		sr.end();
		sb.begin();
	}
}
