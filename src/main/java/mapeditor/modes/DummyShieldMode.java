/*
 * Places a DummyShield at the cursor, snapped to the half grid horizontally and the full grid
 * vertically, assembling it on each click with fixed arguments true and 0.
 */
package mapeditor.modes;

import camera.Camera;

import entities.boss.dummyShield.DummyShield;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class DummyShieldMode extends DefaultPlacingMode {
    public DummyShieldMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);
    }

    @Override
    protected void create() {
        SL.get(EntityAssembler.class).assemble(new DummyShield.DummyShieldData(curPos, true, 0));
    }
}
