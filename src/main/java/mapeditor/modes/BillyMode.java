package mapeditor.modes;

import camera.Camera;

import entities.factories.EntityAssembler;
import entities.npcs.Billy;

import servicelocator.SL;

/**
 * This mode creates a billy character entity, at the cursor position.
 * 
 */
public class BillyMode extends DefaultPlacingMode {

	public BillyMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		// The false and empty-string arguments are fixed. Only the position comes from the cursor.
		SL.get(EntityAssembler.class).assemble(new Billy.BillyData(curPos, false, "", 0L));
	}
}
