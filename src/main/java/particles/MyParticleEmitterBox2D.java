/*
 * Particle emitter whose particles, before each move, ray-cast their step through a Box2D world
 * and bounce off the first fixture the callback accepts. The emitter holds shared scratch state
 * (start and end points, a hit flag and the hit normal angle) that each particle resets and fills
 * during its own translate, so particles must move one at a time. The CollideWithCallback decides
 * which fixtures count as obstacles.
 */
package particles;

import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.World;

public class MyParticleEmitterBox2D extends ParticleEmitter {

    final World world;

    final Vector2 startPoint = new Vector2();
    final Vector2 endPoint = new Vector2();

    boolean particleCollided;

    float normalAngle;

    private final static float EPSILON = 0.001f;

    private final CollideWithCallback c;

    /**
     * Returning the fraction clips the ray at an accepted hit, so later reports can only be closer
     * and the stored normal ends up from the nearest accepted fixture; returning 1 ignores the
     * fixture and leaves the ray unclipped.
     */
    private final RayCastCallback rayCallBack = new RayCastCallback() {
        @Override
        public float reportRayFixture(Fixture fixture, Vector2 point,
                Vector2 normal, float fraction) {
            if (c.collide(fixture)) {
                particleCollided = true;
                normalAngle = MathUtils.atan2(normal.y, normal.x)
                        * MathUtils.radiansToDegrees;
                return fraction;
            }

            return 1;
        }
    };

    public MyParticleEmitterBox2D(World world, ParticleEmitter emitter,
            CollideWithCallback c) {
        super(emitter);
        this.world = world;
        this.c = c;
    }

    @Override
    protected Particle newParticle(Sprite sprite) {
        return new MyParticleBox2D(sprite);
    }

    private class MyParticleBox2D extends Particle {

        public MyParticleBox2D(Sprite sprite) {
            super(sprite);
        }

        @Override
        public void translate(float velocityX, float velocityY) {
            // Squared speed below EPSILON skips the move entirely, super.translate included, so
            // nearly still particles are not moved.
            if (velocityX * velocityX + velocityY * velocityY < EPSILON) {
                return;
            }

            // Particle centre in world units; dividing by 8 undoes the 8x scaling ParticleManager
            // applies when positioning effects.
            float x = (this.getX() + this.getWidth() / 2) / 8f;
            float y = (this.getY() + this.getHeight() / 2) / 8f;

            // Cleared per particle because the flag is shared across all particles of this
            // emitter.
            particleCollided = false;

            startPoint.set(x, y);
            endPoint.set(x + velocityX / 8f, y + velocityY
                    / 8f);

            if (world != null) {
                world.rayCast(rayCallBack, startPoint, endPoint);
            }

            // reflect the particle direction at the hit surface normal
            if (particleCollided) {
                float absAngle = angle + this.angleDiff;

                // Mirrors the direction across the surface normal; for a particle falling at 270
                // degrees onto a floor with normal 90, this gives 180 - 270 - 180 = -270, which is
                // 90, straight up.
                float newAbsAngle = 2 * normalAngle - absAngle - 180;

                // Storing the change in angleDiff keeps the bounced direction on later updates,
                // not just this step.
                this.angleDiff = newAbsAngle - angle;
                angleCos = MathUtils.cosDeg(newAbsAngle);
                angleSin = MathUtils.sinDeg(newAbsAngle);
                velocityX = velocity * angleCos;
                velocityY = velocity * angleSin;

            }

            super.translate(velocityX, velocityY);
        }
    }

}
