/*
 * Builds a water body in two phases that share one set of state. In the first phase, clicks shape
 * a polygon. After space, clicks instead draw lines, and each completed line becomes a
 * Fluid.Surface. A second space simplifies the polygon, assembles Water with the collected
 * surfaces and resets everything to the polygon phase. Delete discards all state. addingSurfaces
 * decides which maker gets updates, clicks and right clicks.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.factories.EntityAssembler;
import entities.fluids.Fluid;
import entities.fluids.Water;

import java.util.LinkedList;
import java.util.List;

import mapeditor.LineMaker;
import mapeditor.PolygonMaker;

import servicelocator.SL;

import utils.MathUtils;
import utils.Screen;

public class WaterMode extends MapeditorMode {

    private final PolygonMaker pm = new PolygonMaker(true);
    private final LineMaker lm = new LineMaker(false);
    private final List<Fluid.Surface> surfaces = new LinkedList<>();
    /**
     * false means clicks edit the polygon; true means clicks draw surface lines.
     */
    private boolean addingSurfaces = false;

    @Override
    public void update(float dTime, Camera camera) {
        if (addingSurfaces) {
            lm.update(camera);
        } else {
            pm.update(camera);
        }
    }

    @Override
    public Screen handleClick(Camera camera) {
        if (addingSurfaces) {
            lm.add();
            // A surface needs both endpoints, so after the first click of a pair nothing is
            // recorded yet.
            if (lm.getStart() == null || lm.getEnd() == null) {
                return null;
            }
            Fluid.Surface s = new Fluid.Surface();
            // Click order does not matter: clicking x=7 and then x=3 gives startX 3 and endX 7.
            // The int cast truncates toward zero.
            s.startX = (int) Math.min(lm.getStart().x, lm.getEnd().x);
            s.endX = (int) Math.max(lm.getStart().x, lm.getEnd().x);
            // Only the start point's y is used; the end point's y is ignored.
            s.y = (int) lm.getStart().y;
            surfaces.add(s);
            // Clearing the line lets the next click begin a new surface.
            lm.clear();
        } else {
            pm.add();
        }
        return null;
    }

    @Override
    public Screen handleRightClick(Camera camera) {
        if (addingSurfaces) {
            lm.remove();
        } else {
            pm.remove();
        }
        return null;
    }

    public WaterMode() {
        addCommand(Keys.SPACE, new Command() {
            @Override
            public void action() {
                if (addingSurfaces) {
                    // The polygon is simplified before assembly, and the result replaces the raw
                    // vertices.
                    Vector2[] v = MathUtils.simplify(pm.getVertices());
                    SL.get(EntityAssembler.class).assemble(new Water.WaterData(v, 0, surfaces, null));
                    pm.clear();
                    lm.clear();
                    surfaces.clear();
                    addingSurfaces = false;
                } else {
                    addingSurfaces = true;
                }
            }
        });
        addCommand(Keys.DEL, new Command() {
            @Override
            public void action() {
                lm.clear();
                pm.clear();
                surfaces.clear();
                addingSurfaces = false;
            }
        });
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "Adding surfaces", addingSurfaces);
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        super.drawWorldSpace(sb, camera);
        // The polygon stays visible while surfaces are being added; the line is drawn only in the
        // surface phase.
        if (addingSurfaces) {
            lm.draw(sb, camera);
        }
        pm.draw(sb, camera);
    }

}
