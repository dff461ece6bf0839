/*
 * Map-editor placing mode that, on create, asks its wisp nest factory for a new nest at the
 * current cursor position, passing 0L and null as the remaining data fields.
 */
package mapeditor.modes;

import camera.Camera;

import entities.WispNest;
import entities.factories.WispNestFactory;

public class WispNestMode extends DefaultPlacingMode {
	
	private final WispNestFactory factory;
	
	public WispNestMode(final WispNestFactory f) {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
		this.factory = f;
	}



	@Override
	protected void create() {
		factory.create(new WispNest.WispNestData(curPos, 0L, null));
	}

}
