/*
 * Places spike strips along a line. Left click adds a line endpoint and right click removes one.
 * Space builds a Spikes entity from the start and end points once both exist, then clears the line
 * for the next strip. The line maker follows the camera on each update and is drawn in world
 * space.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.enemies.Spikes;
import entities.factories.EntityAssembler;

import mapeditor.LineMaker;

import servicelocator.SL;

import utils.Screen;

public class SpikesMode extends MapeditorMode {

    private final LineMaker lm = new LineMaker(true);

    @Override
    public Screen handleClick(Camera camera) {
        lm.add();
        return null;
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        lm.draw(sb, camera);
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        lm.remove();
        return null;
    }

    @Override
    public void update(float dTime, Camera camera) {
        super.update(dTime, camera);
        lm.update(camera);
    }

    public SpikesMode() {
        addCommand(Keys.SPACE, new Command() {
            @Override
            public void action() {
                Vector2 start = lm.getStart();
                Vector2 end = lm.getEnd();

                // While either endpoint is still missing, nothing is built and the existing points
                // are kept.
                if (start != null && end != null) {
                    SL.get(EntityAssembler.class).assemble(new Spikes.SpikesData(start, end, 0, null));
                    lm.clear();
                }
            }
        });
    }

}
