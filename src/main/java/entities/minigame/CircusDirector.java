/*
 * Defines a scenery entity with no fixtures that draws three sprites: the director, a podium and a
 * railing. Each is placed at its own pixel offset from a position that never changes. It has a
 * static body, reports that it is never dead, and sits on drawing layer 0.
 */
package entities.minigame;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class CircusDirector extends Entity<CircusDirector.CircusDirectorData> {

    public static class CircusDirectorData extends EntityData {

        public CircusDirectorData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
            super(position, sid);
        }
    }

    public CircusDirector(CircusDirectorData d) {
        super(d, null);

        setRepresentation(new CircusDirectorRepresentation());
    }

    @Override
    protected Body createBody(Vector2 position) {
        // A static body without fixtures, so it is not moved by physics and no fixture is created
        // for it.
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0, true);
    }

    private class CircusDirectorRepresentation extends Representation {

        private final TextureRegion base = TextureLoader.loadPacked("entities", "circusDirectorPodium");
        private final TextureRegion director = TextureLoader.loadPacked("entities", "circusDirector");
        private final TextureRegion railing = TextureLoader.loadPacked("entities", "circusRailing");

        public CircusDirectorRepresentation() {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 3, 3);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            // The director is drawn first, so the podium and railing drawn after it can cover its
            // lower part.
            Vector2 pp = this.getPixelPositionTMP(d.position, -9, 4, false);

            DrawUtils.draw(sb, director, pp.x, pp.y);


            pp = this.getPixelPositionTMP(d.position, -8, 0, false);

            DrawUtils.draw(sb, base, pp.x, pp.y);


            // The railing is placed well to the left of the podium and is drawn last, so it ends
            // up in front of both other sprites.
            pp = this.getPixelPositionTMP(d.position, -42, 0, false);

            DrawUtils.draw(sb, railing, pp.x, pp.y);

        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }

    @Override
    public boolean isDead() {
        // Never reports itself as dead, so it stays until destroy is called.
        return false;
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    @Override
    public int getZ() {
        // Layer 0, below the apple cannon's 100.
        return 0;
    }

}
