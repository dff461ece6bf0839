/*
 * Moves a rectangular block of the map. Left-clicks feed a BoxMaker until the selection box is
 * finished. After that, each released arrow key shifts the tiles inside the box by one cell, moves
 * the box with them and, if moveEverything is set, moves the entities in the region too. A
 * right-click clears the box so a new one can be chosen. isActive reports whether a selection is
 * finished.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.EntityManager;

import map.Map;

import mapeditor.BoxMaker;

import servicelocator.SL;

import utils.InputUtils;
import utils.Screen;

public class MoveMode extends MapeditorMode {

    private BoxMaker bm = new BoxMaker();
    private final Vector2 curPos = new Vector2();
    private final Map map;
    private boolean moveEverything = true;

    public MoveMode(Map map) {
        this.map = map;

        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                moveEverything = !moveEverything;
            }
        });
    }


    @Override public void update(float dTime, Camera c) {
        // The cursor snaps to the grid on both axes each frame, so box corners and the int casts
        // below fall on whole cells.
        curPos.set(c.getMouseLocationInWorldCoords(Camera.ConstraintSettings.ToGrid, Camera.ConstraintSettings.ToGrid));
    }

    @Override public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        bm.draw(sb, camera, curPos);
    }

    @Override public Screen handleClick(Camera c) {
        // Once the box is finished, clicks do nothing until a right-click clears it.
        if (!bm.isFinished()) {
            bm.set(curPos);
        }
        return null;
    }

    @Override public void handleKeys(Camera camera) {
        // This override replaces the base command loop. Within one frame only the first matching
        // arrow acts, because of the else-if chain. Each bound check keeps the box inside the map
        // before anything moves.
        if (bm.isFinished()) {
            if (InputUtils.isKeyReleased(Input.Keys.RIGHT) && bm.getTopRight().x < map.getWidth()) {
                // Order matters here. The map shift uses the box's old bottom-left; bm.move then
                // shifts the box; and the entity call reads the bottom-left after that move.
                // Example: with the box at (4, 2) and size (3, 2), RIGHT shifts the map region at
                // (4, 2), and the entity call gets bottom-left (5, 2).
                map.moveRight_((int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
                bm.move(1, 0);
                if (moveEverything) SL.get(EntityManager.class)
                        .move_( 1, 0, (int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
            } else if (InputUtils.isKeyReleased(Input.Keys.LEFT) && bm.getBottomLeft().x > 0) {
                map.moveLeft_((int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
                bm.move(-1, 0);
                if (moveEverything) SL.get(EntityManager.class)
                        .move_(-1, 0, (int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
            } else if (InputUtils.isKeyReleased(Input.Keys.UP) && bm.getTopRight().y < map.getHeight()) {
                map.moveUp_((int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
                bm.move(0, 1);
                if (moveEverything) SL.get(EntityManager.class)
                        .move_( 0, 1, (int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
            } else if (InputUtils.isKeyReleased(Input.Keys.DOWN) && bm.getBottomLeft().y > 0) {
                map.moveDown_((int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
                bm.move(0, -1);
                if (moveEverything) SL.get(EntityManager.class)
                        .move_( 0, -1, (int) bm.getBottomLeft().x, (int) bm.getBottomLeft().y, (int) bm.getSize().x, (int) bm.getSize().y);
            }
        }
    }

    @Override public Screen handleRightClick(Camera c) {
        bm.clear();
        return null;
    }

    @Override public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Move everything", moveEverything);
    }

    /**
     * True only while a finished selection exists, which is also when the arrow keys take effect.
     */
    public boolean isActive() {
        return bm.isFinished();
    }
}
