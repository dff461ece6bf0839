/*
 * Spawns a box-shaped physics debris piece with a polygon fixture of given width, height, density
 * and friction, a random spin and a starting velocity. RectangularChunkData holds the settings,
 * the constructor turns them into body state, and CCRepresentation draws the texture rotated with
 * the body. Like the circular chunk, it fades out while its ttl time is below one, but it has no
 * size scaling, mirroring or front-pass option.
 */
package entities.chunks;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import entities.Entity;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class RectangularChunk extends Chunk<RectangularChunk.RectangularChunkData> {

    /**
     * The two constructors differ only in how the texture is supplied: by name from the "entities"
     * atlas, or as a region the caller already loaded.
     */
    public static class RectangularChunkData extends ChunkData {

        private final TextureRegion tr;
        private final float width;
        private final float height;
        private final float friction;
        private final Vector2 velocity = new Vector2();
        private final float density;

        public RectangularChunkData(
                Vector2 position, Vector2 velocity, float ttl,
                String texture, float width, float height, float friction, float density
        ) {
            super(position, ttl);
            this.velocity.set(velocity);
            this.tr = TextureLoader.loadPacked("entities", texture);
            this.width = width;
            this.height = height;
            this.friction = friction;
            this.density = density;
        }

        public RectangularChunkData(
                Vector2 position, Vector2 velocity, float ttl,
                TextureRegion tr, float width, float height, float friction, float density
        ) {
            super(position, ttl);
            this.velocity.set(velocity);
            this.tr = tr;
            this.width = width;
            this.height = height;
            this.friction = friction;
            this.density = density;
        }
    }

    public class CCRepresentation extends Representation {

        /**
         * The visible area is exactly width by height, unlike the circular chunk's
         * four-times-radius square.
         */
        public CCRepresentation(float width, float height) {
            this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, width, height);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
            // Fades over the last second in the same way as the circular chunk. For example, 0.25
            // remaining draws the sprite at 25% alpha.
            if (ttl.time < 1) sb.setColor(1, 1, 1, Math.max(0, ttl.time));
            DrawUtils.draw(sb, d.tr, pp.x, pp.y, body.getAngle());
            // Reset to white so later sprites in the batch are not drawn faded.
            if (ttl.time < 1) sb.setColor(Color.WHITE);
        }
    }

    public RectangularChunk(RectangularChunkData d) {
        super(d);
        // The fixture sits at a zero offset from the body. Its collision list is fixed here and
        // cannot be changed through the data object, and the fixture reference is not kept.
        Box2DUtils.createPolygonFixture(
                body, d.width, d.height, new Vector2(),
                d.density, d.friction, FC.Chunk, new FC[] {FC.Solid, FC.Chunk, FC.Enemy, FC.Fluid, FC.Neutral}, false, this);
        // A random impulse between -0.3 and 0.3 gives each chunk a different spin, possibly none.
        body.applyAngularImpulse(MathUtils.random(-0.3f, 0.3f), true);
        body.setLinearVelocity(d.velocity.x, d.velocity.y);
        setRepresentation(new CCRepresentation(d.width, d.height));
    }
}
