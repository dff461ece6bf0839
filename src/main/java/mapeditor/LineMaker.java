/*
 * Builds one line of at most two grid-snapped vertices through a ChainMaker, moving four- or
 * eight-way as diagonal selects. add is ignored once two vertices exist.
 */
package mapeditor;

import camera.Camera;
import camera.Camera.ConstraintSettings;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class LineMaker {

	private final ChainMaker cm;

	public LineMaker(boolean diagonal) {
		cm = new ChainMaker(diagonal ? ChainMaker.Movement.EightWay : ChainMaker.Movement.FourWay, ConstraintSettings.ToGrid, ConstraintSettings.ToGrid);
	}

	public void update(Camera camera) {
		cm.update(camera);
	}

	public void add() {
		if (cm.getVertices().length < 2) cm.add();
	}

	public void remove() {
		cm.remove();
	}

	public void clear() {
		cm.clear();
	}

	public Vector2 getStart() {
		Vector2[] v = cm.getVertices();
		// Null until the vertex is placed; getEnd below returns null the same way for the second
		// vertex.
		return v.length > 0 ? v[0] : null;
	}

	public Vector2 getEnd() {
		Vector2[] v = cm.getVertices();
		return v.length > 1 ? v[1] : null;
	}

	public void draw(SpriteBatch sb, Camera camera) {
		cm.draw(sb, camera);
	}
}
