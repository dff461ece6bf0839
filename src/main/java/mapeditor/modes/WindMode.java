/*
 * Builds wind paths from a chain of half-grid points, each tagged with the thickness that was
 * current when it was added. Keys 1 and 2 change that thickness by 1. Space assembles Wind from
 * the points and their thicknesses, and key code 131 clears both lists. thicknesses must stay
 * parallel to the chain's vertices: clicks and right clicks change both together, and drawing
 * looks up vertices by thickness position.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;

import entities.factories.EntityAssembler;
import entities.wind.Wind;

import java.util.ArrayList;
import java.util.List;

import mapeditor.ChainMaker;

import servicelocator.SL;

import utils.Screen;
import utils.ShapeDrawer;

public class WindMode extends MapeditorMode {

    private final ChainMaker cm = new ChainMaker(ChainMaker.Movement.AllWay, Camera.ConstraintSettings.ToHalfGrid,
            Camera.ConstraintSettings.ToHalfGrid, 5);
    /**
     * Holds one entry per chain vertex, in the same order.
     */
    private final List<Float> thicknesses = new ArrayList<>();
    private float curThickness = 5;

    @Override
    public void update(float dTime, Camera camera) {
        cm.update(camera);
    }

    @Override
    public Screen handleClick(Camera camera) {
        cm.add();
        thicknesses.add(curThickness);
        return null;
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        cm.remove();
        // The guard stops a right click on an empty list from throwing.
        if (!thicknesses.isEmpty()) {
            thicknesses.remove(thicknesses.size() - 1);
        }
        return null;
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        cm.draw(sb, camera);
        Vector2[] vertices = cm.getVertices();
        int i = 0;
        for (Float f : thicknesses) {
            // Each circle opens and closes its own shape pass.
            ShapeDrawer.begin(camera.getCombinedMatrix(), sb, ShapeRenderer.ShapeType.Line, Color.BLACK);
            // Positions and radius are scaled by 8. A thickness of 5 gives radius 5/2*8 = 20.
            ShapeDrawer.circle(vertices[i].x * 8.0F, vertices[i].y * 8.0F, (f/2) * 8.0F);
            ShapeDrawer.end(sb);
            i++;
        }
    }

    public WindMode() {
        addCommand(Keys.SPACE, new Command() {
            @Override
            public void action() {
                List<Vector2> list = cm.act();
                if (list.isEmpty()) {
                    return;
                }
                SL.get(EntityAssembler.class).assemble(
                        new Wind.WindData(list.get(0), list.toArray(new Vector2[0]), thicknesses.toArray(new Float[0]), 0));
                // Only the thicknesses are cleared here; the chain itself is not cleared in this
                // method.
                thicknesses.clear();
            }
        });
        addCommand(131, new Command() {
            @Override
            public void action() {
                cm.clear();
                thicknesses.clear();
            }
        });
        addCommand(Keys.NUM_1, new Command() {
            @Override
            public void action() {
                curThickness ++;
            }
        });
        addCommand(Keys.NUM_2, new Command() {
            @Override
            public void action() {
                // No lower bound applies, so thickness can reach 0 or go negative.
                curThickness --;
            }
        });
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "thickness", curThickness);
    }

}
