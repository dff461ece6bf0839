/*
 * Places either the main sky elevator part or its basket at the cursor, snapped to the half-grid
 * horizontally and the whole grid vertically. Key 1 switches between the two, and the overlay
 * shows which is active. Both data objects receive the fixed value 10, which no command changes.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.SkyElevatorBasket;
import entities.SkyElevatorMain;
import entities.factories.EntityAssembler;

import servicelocator.SL;

public class SkyElevatorMode extends DefaultPlacingMode {

    /**
     * True selects the main part and false the basket; it starts on the main part.
     */
    private boolean base = true;

    public SkyElevatorMode() {
        super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

        addCommand(Keys.NUM_1, new Command() {

            @Override
            public void action() {
                base = !base;
            }

        });
    }

    @Override
    protected void create() {
        if (base) {
            SL.get(EntityAssembler.class).assemble(new SkyElevatorMain.SkyElevatorMainData(curPos, 0L, 10));
        } else {
            SL.get(EntityAssembler.class).assemble(new SkyElevatorBasket.SkyElevatorBasketData(curPos, 0L, 10));
        }
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Base", base);
    }

}
