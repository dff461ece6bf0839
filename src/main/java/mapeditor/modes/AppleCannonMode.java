package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.minigame.AppleCannon;

import servicelocator.SL;

/**
 * This is the apple cannon mode for the map editor. It places the apple
 * cannon at the cursor position.
 *
 */
public class AppleCannonMode extends DefaultPlacingMode {

	public AppleCannonMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		// Every placement passes the same 0 argument; only the snapped cursor position varies.
		SL.get(EntityAssembler.class).assemble(
				new AppleCannon.AppleCannonData(curPos, 0L));
	}

}
