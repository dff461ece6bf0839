/*
 * Places a Dummy at the cursor, snapped to the half grid horizontally and the full grid
 * vertically, assembling it on each click with fixed arguments true and 0.
 */
package mapeditor.modes;

import camera.Camera;

import entities.dummies.Dummy;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class DummyMode extends DefaultPlacingMode {
    public DummyMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new Dummy.DummyData(curPos, true, 0));
    }
}
