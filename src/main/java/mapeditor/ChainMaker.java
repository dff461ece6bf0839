/*
 * Builds a chain of world positions one point at a time from the mouse. update turns the mouse
 * position into a preview point curP measured from the last committed point, limiting direction to
 * four or eight ways or leaving it free, optionally fixing the step length, then snapping each
 * axis to the grid. add commits curP, remove pops the newest point, act returns and empties the
 * chain, and draw shows committed segments in red and the pending one in yellow.
 */
package mapeditor;

import camera.Camera;
import camera.Camera.ConstraintSettings;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Vector2;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import utils.Direction8;
import utils.Direction8Utils;
import utils.Direction4;
import utils.Direction4Utils;

public class ChainMaker {

	public enum Movement {FourWay, EightWay, AllWay}

	private Stack<Vector2> positions = new Stack<>();
	private final ShapeRenderer sr = new ShapeRenderer();
	private final Vector2 curP = new Vector2();
	private final ConstraintSettings csH, csV;
	private final Movement movement;
	private final float forceLength;

	public ChainMaker(Movement movement, ConstraintSettings csH, ConstraintSettings csV, float forceLength) {
		this.movement = movement;
		this.csH = csH;
		this.csV = csV;
		this.forceLength = forceLength;
	}

	public ChainMaker(Movement movement, ConstraintSettings csH, ConstraintSettings csV) {
		this(movement, csH, csV, 0);
	}

	/**
	 * Returns a list of the positions accumulated and clears them.
	 * 
	 */
	public List<Vector2> act() {
		
		// The copy keeps the oldest point first and stays intact after the stack is cleared.
		List<Vector2> tmp = new LinkedList<>(positions);//copy
		positions.clear();
		
		return tmp;
	}
	
	public void update(Camera camera) {
		Vector2 exactPos = camera.getMouseLocationInWorldCoords(csH, csV);
		// With no committed point, the preview simply follows the mouse position the camera
		// returns.
		if (positions.isEmpty()) {
			curP.set(exactPos);
		} else {
			float dx = exactPos.x - positions.peek().x;
			float dy = exactPos.y - positions.peek().y;
			// The larger axis difference is used so a diagonal step moves len on both axes, e.g.
			// dx=3, dy=-1 gives len 3.
			float len = Math.max(Math.abs(dx), Math.abs(dy));
			float angle = (float) Math.atan2(dy, dx);
			float x = positions.peek().x;
			float y = positions.peek().y;
			// A forced length replaces len and rescales dx, dy along the same angle, so free
			// movement lands exactly forceLength away before snapping.
			if (forceLength > 0) {
				len = forceLength;
				dx = (float) Math.cos(angle) * len;
				dy = (float) Math.sin(angle) * len;
			}
			if (movement == Movement.EightWay) {
				Direction8 dir = Direction8Utils.discretizeDirection(angle);
				switch (dir) {
				case Up:
					y += len;
					break;
				case UpRight:
					y += len;
					x += len;
					break;
				case Right:
					x += len;
					break;
				case DownRight:
					x += len;
					y -= len;
					break;
				case Down:
					y -= len;
					break;
				case DownLeft:
					x -= len;
					y -= len;
					break;
				case Left:
					x -= len;
					break;
				case UpLeft:
					y += len;
					x -= len;
					break;
				}
			} else if (movement == Movement.FourWay) {
				Direction4 dir = Direction4Utils.discretizeDirection(angle);
				switch (dir) {
				case Up:
					y += len;
					break;
				case Right:
					x += len;
					break;
				case Down:
					y -= len;
					break;
				case Left:
					x -= len;
					break;
				}
			} else {
				x += dx;
				y += dy;
			}
			curP.set(x, y);
			// Snapping runs after the direction step and can change the final distance slightly.
			constraintPosition(curP, csH, csV);
		}
	}

	public void add() {
		// Skips a point equal to the previous one, so repeated adds at the same spot leave no
		// zero-length segments.
		if (positions.isEmpty() || !positions.peek().epsilonEquals(curP, 1e-05f)) {
			// curP is reused on every update, so a new vector is stored.
			positions.add(new Vector2(curP.x, curP.y));
		}
	}

	public void remove() {
		if (!positions.isEmpty()) {
			positions.pop();
		}
	}

	public void draw(SpriteBatch sb, Camera camera) {
		// The caller must have begun the batch, since it is ended here and restarted at the end.
		sb.end();//have to stop sprite batch!!

		sr.setProjectionMatrix(camera.getCombinedMatrix());
		sr.begin(ShapeType.Line);
		sr.setColor(1, 0, 0, 1);

		Vector2 last = null;
		for (Vector2 p : positions) {
			if (last != null) {
				sr.line(last.x * 8, last.y * 8, p.x * 8, p.y * 8);
			}
			last = p;
		}

		if (last != null) {
			sr.setColor(1, 1, 0, 1);
			sr.line(last.x * 8, last.y * 8, curP.x * 8, curP.y * 8);
		}

		sr.end();

		sb.begin();//start up the sprite batch again
	}

	private void constraintPosition(Vector2 position, ConstraintSettings csX, ConstraintSettings csY) {
		if (csX == ConstraintSettings.ToGrid) {
			position.x = Math.round(position.x);
		} else if (csX == ConstraintSettings.ToHalfGrid) {
			// Half-grid snapping doubles, rounds and halves, e.g. 2.3 becomes 4.6, then 5, then
			// 2.5.
			position.x = (float) Math.round(position.x * 2f) / 2f;
		}
		if (csY == ConstraintSettings.ToGrid) {
			position.y = Math.round(position.y);
		} else if (csY == ConstraintSettings.ToHalfGrid) {
			position.y = (float) Math.round(position.y * 2f) / 2f;
		}
	}

	public Vector2[] getVertices() {
		// Array order matches the stack, oldest point first.
		return positions.toArray(new Vector2[0]);
	}

	public void clear() {
		positions.clear();
	}
}
