/*
 * Spawns a round physics debris piece that starts with a set velocity, angle and spin, fades out
 * as its time-to-live drops below one, and can look as if it moves toward or away from the viewer
 * by scaling its sprite. CircularChunkData fixes every physical and visual setting when it is
 * built. The constructor turns those settings into a circle fixture, restitution, starting angle,
 * angular impulse and linear velocity, then attaches CCRepresentation. Each update grows or
 * shrinks sizeMultiplier according to moveZ. The representation reads that multiplier, the body
 * angle and the ttl time, and draws in either the normal or the front pass depending on drawFront.
 */
package entities.chunks;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class CircularChunk extends Chunk<CircularChunk.CircularChunkData> {

    /**
     * Stay draws the texture at its own size. ComeToFront grows the drawn size toward three times,
     * and GoBack shrinks it toward 0.3 times, both through sizeMultiplier in update.
     */
    public enum MoveZ {
        Stay,
        ComeToFront,
        GoBack
    }

    /**
     * Spawn settings that do not change after construction. The constructors differ only in which
     * values the caller supplies. Unsupplied values default to density 1, friction 1, restitution
     * 0, no flip, Stay, angle 0, no spin, and the category list Solid, Chunk, Enemy, Fluid,
     * Neutral.
     */
    public static class CircularChunkData extends ChunkData {

        private final TextureRegion tr;
        private final float radius;
        /**
         * Filled with set() rather than keeping the caller's vector, so the caller can reuse its
         * own Vector2 after spawning.
         */
        private final Vector2 velocity = new Vector2();
        /**
         * Category list handed to Box2DUtils.createCircleFixture together with FC.Chunk. Only the
         * first constructor lets the caller choose it.
         */
        private final FC[] fc;
        private final float rot;
        /**
         * Picks the draw pass. When true the sprite appears only in drawFront, otherwise only in
         * draw, never in both.
         */
        private final boolean drawFront;
        public final float restitution;
        private final float density;
        private final boolean flipX;
        private final float friction;
        private final MoveZ moveZ;
        /**
         * Applied once in the CircularChunk constructor, not every frame.
         */
        private final float angularImpulse;

        /**
         * Only constructor that sets fc, drawFront, restitution and moveZ. The texture is looked
         * up by name in the "entities" atlas.
         */
        public CircularChunkData(
                Vector2 position, Vector2 velocity,
                float ttl, String texture, float radius,
                FC[] fc, float rot, boolean drawFront,
                float restitution, MoveZ moveZ
        ) {
            super(position, ttl);
            this.velocity.set(velocity);
            this.tr = TextureLoader.loadPacked("entities", texture);
            this.radius = radius;
            this.fc = fc;
            this.rot = rot;
            this.drawFront = drawFront;
            this.restitution = restitution;
            this.density = 1.0f;
            this.flipX = false;
            this.friction = 1.0f;
            this.moveZ = moveZ;
            this.angularImpulse = 0.0f;
        }

        /**
         * For pieces that need their own density, friction or horizontal mirroring. Everything
         * else takes the defaults.
         */
        public CircularChunkData(
                Vector2 position, Vector2 velocity,
                float ttl, String texture, float radius,
                float density, float friction, boolean flipX
        ) {
            super(position, ttl);
            this.velocity.set(velocity);
            this.tr = TextureLoader.loadPacked("entities", texture);
            this.radius = radius;
            this.fc = new FC[] {FC.Solid, FC.Chunk, FC.Enemy, FC.Fluid, FC.Neutral};
            this.rot = 0.0f;
            this.drawFront = false;
            this.restitution = 0.0f;
            this.density = density;
            this.flipX = flipX;
            this.friction = friction;
            this.moveZ = MoveZ.Stay;
            this.angularImpulse = 0.0f;
        }

        public CircularChunkData(
                Vector2 position, Vector2 velocity,
                float ttl, String texture, float radius
        ) {
            super(position, ttl);
            this.velocity.set(velocity);
            this.tr = TextureLoader.loadPacked("entities", texture);
            this.radius = radius;
            this.fc = new FC[] {FC.Solid, FC.Chunk, FC.Enemy, FC.Fluid, FC.Neutral};
            this.rot = 0.0f;
            this.drawFront = false;
            this.restitution = 0.0f;
            this.density = 1.0f;
            this.flipX = false;
            this.friction = 1.0f;
            this.moveZ = MoveZ.Stay;
            this.angularImpulse = 0.0f;
        }

        /**
         * Takes a region the caller has already loaded, so no atlas lookup by name happens.
         */
        public CircularChunkData(
                Vector2 position, Vector2 velocity,
                float ttl, TextureRegion tr, float radius
        ) {
            super(position, ttl);
            this.velocity.set(velocity);
            this.tr = tr;
            this.radius = radius;
            this.fc = new FC[] {FC.Solid, FC.Chunk, FC.Enemy, FC.Fluid, FC.Neutral};
            this.rot = 0.0f;
            this.drawFront = false;
            this.restitution = 0.0f;
            this.density = 1.0f;
            this.flipX = false;
            this.friction = 1.0f;
            this.moveZ = MoveZ.Stay;
            this.angularImpulse = 0.0f;
        }

        /**
         * Adds a starting angle in radians and a one-off spin impulse to the defaults of the
         * previous constructor.
         */
        public CircularChunkData(
                Vector2 position, Vector2 velocity,
                float ttl, TextureRegion tr, float radius,
                float rot, float angularImpulse

        ) {
            super(position, ttl);
            this.velocity.set(velocity);
            this.tr = tr;
            this.radius = radius;
            this.fc = new FC[] {FC.Solid, FC.Chunk, FC.Enemy, FC.Fluid, FC.Neutral};
            this.rot = rot;
            this.drawFront = false;
            this.restitution = 0.0f;
            this.density = 1.0f;
            this.flipX = false;
            this.friction = 1.0f;
            this.moveZ = MoveZ.Stay;
            this.angularImpulse = angularImpulse;
        }
    }

    public class CCRepresentation extends Representation {

        /**
         * The visible area is a square with sides of four times the radius; radius 0.5 gives 2 by
         * 2. The callback reads d.position on each call, so the area follows the current value
         * rather than a copy.
         */
        public CCRepresentation(float radius) {
            this.visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, radius * 4, radius * 4);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // The sprite is drawn here only for back-pass chunks. drawFront handles the opposite
            // case, so each chunk is drawn exactly once per frame.
            if (!d.drawFront) {
                draw(sb);
            }
        }

        private void draw(SpriteBatch sb) {
            Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
            // In the last second the alpha equals the remaining time, clamped at 0. For example,
            // 0.4 left draws the sprite 40% opaque.
            if (ttl.time < 1) sb.setColor(1, 1, 1, Math.max(0, ttl.time));
            // Stay draws at the region's natural size. Other modes stretch it: a 16-pixel region
            // at sizeMultiplier 2 is drawn 32 pixels wide.
            if (d.moveZ == MoveZ.Stay) {
                DrawUtils.draw(sb, d.tr, pp.x, pp.y, body.getAngle(), d.flipX, false);
            } else {
                DrawUtils.drawStretched(
                        sb, d.tr, pp.x, pp.y,
                        d.tr.getRegionWidth() * sizeMultiplier,
                        d.tr.getRegionHeight() * sizeMultiplier,
                        body.getAngle(), d.flipX, false);
            }
            // Restores white so sprites drawn after this one in the same batch are not faded too.
            if (ttl.time < 1) sb.setColor(Color.WHITE);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
            if (d.drawFront) {
                draw(sb);
            }
        }
    }

    private final Fixture f;
    /**
     * Changed only in update and read only when moveZ is not Stay, so Stay chunks stay at their
     * natural size.
     */
    private float sizeMultiplier = 1.0f;

    public Fixture getFixture() {
        return f;
    }

    /**
     * ComeToFront adds dTime each frame while the multiplier is below 3, so it climbs from 1 to 3
     * in about two seconds and can overshoot by the last step. GoBack removes a third of dTime
     * while it is above 0.3, so it falls from 1 to 0.3 in about 2.1 seconds.
     */
    @Override
    public void update(float dTime) {
        super.update(dTime);
        if (d.moveZ == MoveZ.ComeToFront) {
            if (sizeMultiplier < 3.0f) {
                sizeMultiplier += dTime;
            }
        } else if (d.moveZ == MoveZ.GoBack) {
            if (sizeMultiplier > 0.3f) {
                sizeMultiplier -= dTime / 3.0f;
            }
        }
    }

    /**
     * The fixture is created first because setRestitution needs it and the body's mass comes from
     * its fixtures. The impulse and velocity are applied afterwards so they act on that mass.
     * setTransform keeps the current position and only replaces the angle.
     */
    public CircularChunk(CircularChunkData d) {
        super(d);
        f = Box2DUtils.createCircleFixture(
                body, d.radius, d.density, d.friction, FC.Chunk, d.fc, false, this);
        f.setRestitution(d.restitution);
        body.setTransform(
                body.getPosition(),
                d.rot
        );
        body.applyAngularImpulse(d.angularImpulse, true);
        body.setLinearVelocity(d.velocity.x, d.velocity.y);
        setRepresentation(new CCRepresentation(d.radius));
    }
}
