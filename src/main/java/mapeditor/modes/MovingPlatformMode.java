/*
 * Builds a moving platform along a path. Clicks add grid-snapped points to an eight-way
 * ChainMaker. SPACE takes the chain from cm.act() and, if it is non-empty, assembles a cave-style
 * platform. The platform starts at the first point and follows all the points, using the size,
 * speed, active and tilted settings current at that moment. ESCAPE clears the chain. Number keys 1
 * to 8 adjust the settings, and the HUD shows them all.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import entities.MovingPlatform;
import entities.factories.EntityAssembler;

import java.util.List;

import mapeditor.ChainMaker;

import servicelocator.SL;

import utils.Screen;

public class MovingPlatformMode extends MapeditorMode {

    private final ChainMaker cm  = new ChainMaker(ChainMaker.Movement.EightWay, Camera.ConstraintSettings.ToGrid, Camera.ConstraintSettings.ToGrid);
    private float sizeX = 2f, sizeY = 1f;
    private float speed = 2f;
    private boolean active = true, tilted = false;

    public MovingPlatformMode() {

        addCommand(Input.Keys.SPACE, new Command() {
            @Override
            public void action() {
                // An empty result means there is nothing to build. Returning here also keeps
                // list.get(0) below from failing on an empty list.
                List<Vector2> list = cm.act();
                if (list.isEmpty()) {
                    return;
                }
                // The first point is both the platform's position and the first entry of its path
                // array.
                SL.get(EntityAssembler.class).assemble(
                        new MovingPlatform.MovingPlatformData(list.get(0), new Vector2(sizeX, sizeY), list.toArray(new Vector2[0]),
                                active, speed, MovingPlatform.MovingPlatformData.Style.Cave, tilted, 0));
            }
        });

        addCommand(Input.Keys.ESCAPE, new Command() {
            @Override
            public void action() {
                cm.clear();
            }
        });

        addCommand(Input.Keys.NUM_2, new Command() {
            @Override
            public void action() {
                sizeX += 0.5f;
            }
        });
        addCommand(Input.Keys.NUM_1, new Command() {
            @Override
            public void action() {
                // The lower bound is 0.5: from sizeX 0.5, pressing 1 gives 0, which max raises
                // back to 0.5. No key sets an upper bound.
                sizeX -= 0.5f;
                sizeX = Math.max(sizeX, 0.5f);
            }
        });

        addCommand(Input.Keys.NUM_4, new Command() {
            @Override
            public void action() {
                sizeY += 0.5f;
            }
        });
        addCommand(Input.Keys.NUM_3, new Command() {
            @Override
            public void action() {
                // Same 0.5 lower bound as sizeX.
                sizeY -= 0.5f;
                sizeY = Math.max(sizeY, 0.5f);
            }
        });

        addCommand(Input.Keys.NUM_5, new Command() {
            @Override
            public void action() {
                speed += 0.5f;
            }
        });
        addCommand(Input.Keys.NUM_6, new Command() {
            @Override
            public void action() {
                speed -= 0.5f;
                // Keeps speed at 0.5 or more.
                speed = Math.max(0.5f, speed);
            }
        });

        addCommand(Input.Keys.NUM_7, new Command() {
            @Override
            public void action() {
                active = !active;
            }
        });

        addCommand(Input.Keys.NUM_8, new Command() {
            @Override
            public void action() {
                tilted = !tilted;
            }
        });
    }

    @Override public void update(float dTime, Camera c) {
        cm.update(c);
    }

    @Override public Screen handleClick(Camera c) {
        cm.add();
        return null;
    }

    @Override public void drawWorldSpace(SpriteBatch sb, Camera camera) {
        // The base drawWorldSpace is empty, so nothing is lost by not calling super.
        cm.draw(sb, camera);
    }

    @Override public void drawScreenSpace(SpriteBatch sb, Camera camera) {
        super.drawScreenSpace(sb, camera);
        text(sb, "sizeX", sizeX);
        text(sb, "sizeY", sizeY);
        text(sb, "speed", speed);
        text(sb, "active", active);
        text(sb, "tilted", tilted);
    }
}
