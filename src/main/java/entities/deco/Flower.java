/*
 * A decorative flower fixed at a map position. It draws the texture "flower" plus (index + 1) and
 * sways by turning through a small angle. update accumulates time in the representation, and draw
 * turns that time into the rotation. The index and sid are mapped to XML attributes.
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

public class Flower extends Deco<Flower.FlowerData> {

    public static class FlowerData extends EntityData {

        @Attribute
        public final int index;

        public FlowerData(
                @Element(name = "position") Vector2 position,
                @Attribute(name = "index") int index,
                @Attribute(name = "sid") long sid
        ) {
            super(position, sid);
            this.index = index;
        }
    }

    private class FlowerRepresentation extends Representation {

        /**
         * Seconds accumulated since creation, starting from an offset based on position. For
         * example, x = 24 starts at 2.
         */
        private float acc = 0.0f;
        private final TextureRegion tr;

        public FlowerRepresentation() {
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
            tr = TextureLoader.loadPacked("entities", "flower" + (d.index + 1));
            // offset the sway phase by horizontal position
            acc = d.position.x / 12;
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            Vector2 pp = getPixelPositionTMP(d.position, -tr.getRegionWidth() / 2, tr.getRegionHeight() / 2, false);
            // Each cosine factor stays between -1 and 1, so their product times 0.07, plus 0.07,
            // gives an angle from 0 to 0.14. The flower leans one way only. At acc = 0 it is 0.14,
            // and it is 0.07 wherever cos(3·acc) is 0.
            float rot = (float) Math.cos(acc * 3.0f) * 0.07f * ((float) Math.cos(acc * 1.5f)) + 0.07f;
            DrawUtils.draw(sb, tr, pp.x, pp.y, tr.getRegionWidth() / 2, 0, rot);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            acc += dTime;
        }
    }

    public Flower(FlowerData d) {
        super(d);
        setRepresentation(new FlowerRepresentation());
    }
}
