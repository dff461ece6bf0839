/*
 * Places a wooden pressure plate at the cursor, snapped to the half-grid horizontally and the
 * whole grid vertically, through the entity assembler fetched from the service locator.
 */
package mapeditor.modes;

import camera.Camera;

import entities.PressurePlate;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class PressurePlateMode extends DefaultPlacingMode {

    public PressurePlateMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        EntityAssembler assembler = SL.get(EntityAssembler.class);
        // The style is fixed to Wooden, and no key command changes it.
        PressurePlate.PressurePlateData pd = new PressurePlate.PressurePlateData(curPos, 0L, PressurePlate.PressurePlateData.Style.Wooden);
        assembler.assemble(pd);
    }

}
