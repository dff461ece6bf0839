package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;

import entities.Boulder;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * This is the boulder mode for the map editor. It places the boulder at the cursor
 * position.
 * 
 */
public class BoulderMode extends DefaultPlacingMode {

	public BoulderMode() {
		// Both axes snap to the half grid, where the other placing modes here pass ToGrid as the
		// second setting.
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
	}

	@Override
	protected void create() {
		SL.get(EntityAssembler.class).assemble(
				new Boulder.BoulderData(new Vector2(curPos.x, curPos.y), 0L));
	}
}
