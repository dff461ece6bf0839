/*
 * Places a torch at the cursor, snapped to the half grid on both axes, by passing curPos to the
 * entity assembler in create.
 */
package mapeditor.modes;

import camera.Camera;

import entities.Torch;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class TorchMode extends DefaultPlacingMode {

    public TorchMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Torch.TorchData(curPos, 0));
    }

}
