package mapeditor.modes;

import camera.Camera;

import entities.AnimatedEntity;
import entities.factories.EntityAssembler;

import servicelocator.SL;

/**
 * This is the animated entity mode for the map editor. It places the animated
 * entity at the cursor position.
 *
 */
public class AnimatedEntityMode extends DefaultPlacingMode {

	public AnimatedEntityMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
	}

	@Override
	protected void create() {
		// Every placement passes the same 0 and empty-string arguments; only the snapped cursor
		// position varies.
		SL.get(EntityAssembler.class).assemble(
				new AnimatedEntity.AnimatedEntityData(curPos, 0L, "", 0));
	}

}
