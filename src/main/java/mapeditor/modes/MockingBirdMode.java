/*
 * Places a decorative mocking bird at the snapped cursor position, passing 0 as the data's second
 * argument.
 */
package mapeditor.modes;

import camera.Camera;

import entities.deco.MockingBird;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class MockingBirdMode extends DefaultPlacingMode {

    public MockingBirdMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToHalfGrid);
    }


    @Override protected void create() {
        SL.get(EntityAssembler.class).assemble(new MockingBird.MockingBirdData(curPos, 0));
    }
}
