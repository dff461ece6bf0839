/*
 * A decoration that draws the single texture "girder" plus (index + 1) at its map position, with
 * no animation or rotation. Its index and sid are mapped to XML attributes, and it overrides getZ
 * with a fixed value of 100.
 */
package entities.deco;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class Girder extends Deco<Girder.GirderData> {

    public static class GirderData extends EntityData {

        @Attribute
        public final int index;

        public GirderData(
                @Element(name = "position") Vector2 position,
                @Attribute(name = "index") int index,
                @Attribute(name = "sid") long sid
        ) {
            super(position, sid);
            this.index = index;
        }
    }

    private class GirderRepresentation extends Representation {

        private final TextureRegion tr;

        public GirderRepresentation() {
            // A 2 by 2 visible area that reads d.position on each call, so it follows the current
            // value.
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 2, 2);
            tr = TextureLoader.loadPacked("entities", "girder" + (d.index + 1));
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // Shifts left by half the texture width, the same horizontal offset Flower uses, but
            // with no vertical shift.
            Vector2 pp = getPixelPositionTMP(d.position, -tr.getRegionWidth() / 2, 0, false);
            DrawUtils.draw(sb, tr, pp.x, pp.y);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
        }
    }

    @Override
    public int getZ() {
        return 100;
    }

    public Girder(GirderData d) {
        super(d);
        setRepresentation(new GirderRepresentation());
    }
}
