package mapeditor.modes;

import camera.Attractor;
import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import utils.Screen;

/**
 * This is the attractor mode for the map editor. The first click of the Attractor 
 * determines position of the attractor. The second click determines the near distance
 * of the Attractor. The final click the far distance of the Attractor. A right click
 * removes the attractor at the cursor position.
 * 
 */
public class AttractorMode extends MapeditorMode {
	protected final Vector2 curPos = new Vector2();
	
	protected Vector2 position, near;

	private final ShapeRenderer sr = new ShapeRenderer();

	public AttractorMode() {
	}

	@Override
	public void update(float dTime, Camera camera) {
		// There is no snapping, so the radii can take any value.
		curPos.set(camera.getMouseLocationInWorldCoords(Camera.ConstraintSettings.None,
				Camera.ConstraintSettings.None));
	}
	
	@Override
	public Screen handleRightClick(Camera camera) {
		camera.removeAttractorAt_(curPos);
		return null;
	}

	@Override
	public Screen handleClick(Camera camera) {
		// Three clicks give the centre, a point on the near radius and a point on the far radius.
		// State resets after the third click, even if the attractor is rejected.
		if (position == null)
			position = new Vector2(curPos);
		else if (near == null)
			near = new Vector2(curPos);
		else {
			float near_ = position.dst(near);
			float far = position.dst(curPos);
			// The attractor is registered only when far exceeds near and near is above 1.
			// Otherwise the three clicks are discarded.
			if (far > near_ && near_ > 1) {
				camera.registerPermanentAttractor(new Attractor(near_, far, position));
			}
			position = null;
			near = null;
		}
		return null;
	}
	
	@Override
	public void drawWorldSpace(SpriteBatch sb, Camera camera) {
		// The batch is ended and restarted every frame, even when nothing is selected.
		sb.end();
		sr.setColor(Color.GRAY);
		sr.setProjectionMatrix(camera.getCombinedMatrix());
		sr.begin(ShapeRenderer.ShapeType.Line);
		if (position != null)
			if (near == null) {
				// Before the near point is set, the cursor distance previews the near radius.
				// Circles of radius 1 or less after scaling are skipped.
				float near_ = position.dst(curPos)*8;
				if (near_ > 1)
					sr.circle(position.x*8, position.y*8, near_);
			} else {
				float near_ = position.dst(near)*8;
				if (near_ > 1)
					sr.circle(position.x*8, position.y*8, near_);
				float far = position.dst(curPos)*8;
				if (far > 1)
					sr.circle(position.x*8, position.y*8, far);
			}
		sr.end();
		sb.begin();
	}
}
