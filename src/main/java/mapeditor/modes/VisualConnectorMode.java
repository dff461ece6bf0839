/*
 * Builds green visual connectors from a chain of points snapped to the half grid, with four-way
 * movement. Left clicks add points. Space turns the chain returned by cm.act() into a connector
 * whose position is the first point. Key code 131 clears the chain.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.deco.VisualConnector;
import entities.factories.EntityAssembler;

import java.util.List;

import mapeditor.ChainMaker;

import servicelocator.SL;

import utils.Screen;

public class VisualConnectorMode extends MapeditorMode {

    private final ChainMaker cm = new ChainMaker(ChainMaker.Movement.FourWay, Camera.ConstraintSettings.ToHalfGrid,
            Camera.ConstraintSettings.ToHalfGrid);

    @Override
    public void update(float dTime, Camera camera) {
        cm.update(camera);
    }

    @Override
    public Screen handleClick(Camera camera) {
        cm.add();
        return null;
    }

    @Override
    public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        cm.draw(sb, camera);
    }

    public VisualConnectorMode() {
        addCommand(Keys.SPACE, new Command() {
            @Override
            public void action() {
                List<Vector2> list = cm.act();
                // An empty chain builds nothing. This return also keeps list.get(0) from running
                // on an empty list.
                if (list.isEmpty()) {
                    return;
                }
                // The first point serves as the entity position and is also the first entry of the
                // point array.
                SL.get(EntityAssembler.class).assemble(new VisualConnector.VisualConnectorData(list.get(0), 0,
                        VisualConnector.VisualConnectorData.Type.Green, list.toArray(new Vector2[0])));
            }
        });
        addCommand(131, new Command() {
            @Override
            public void action() {
                cm.clear();
            }
        });
    }

    @Override
    public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
    }

}
