package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.minigame.CircusDirector;

import servicelocator.SL;

/**
 * This is the circus director mode for the map editor.
 * 
 */
public class CircusDirectorMode extends DefaultPlacingMode {

	public CircusDirectorMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		// The fixed 0 argument is the same for every placement. Only the cursor position varies.
		SL.get(EntityAssembler.class).assemble(
				new CircusDirector.CircusDirectorData(curPos, 0L));
	}
}
