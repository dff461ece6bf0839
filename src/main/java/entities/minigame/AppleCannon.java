/*
 * Defines a stationary cannon that fires apples on a repeating timer. Each time the timer
 * finishes, update picks a random angle close to straight up and spawns an Apple just above the
 * cannon through the EntityAssembler. It then restarts the timer. The last chosen angle is stored
 * in a field, which the representation uses to rotate the barrel sprite when it draws it over the
 * base.
 */
package entities.minigame;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;
import entities.factories.EntityAssembler;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.Timer;
import utils.VisualArea;

public class AppleCannon extends Entity<AppleCannon.AppleCannonData> {

    public static class AppleCannonData extends EntityData {

        public AppleCannonData(@Element(name = "position") Vector2 position, @Attribute(name = "sid") long sid) {
            super(position, sid);
        }
    }

    public AppleCannon(AppleCannonData d) {
        super(d, null);

        setRepresentation(new AppleCannonRepresentation());

        // A circle of radius 0.4 with the Enemy category, set up against the Hero and Worm
        // categories, with this cannon as the fixture's owner.
        Box2DUtils.createCircleFixture(body, 0.4f, 1, 1, FC.Enemy, new FC[]{FC.Hero, FC.Worm}, true, this);
    }

    @Override
    protected Body createBody(Vector2 position) {
        // A static body, so the cannon never moves under physics.
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0, true);
    }

    private class AppleCannonRepresentation extends Representation {

        private final TextureRegion base = TextureLoader.loadPacked("entities", "appleCannonBase");
        private final TextureRegion cannon = TextureLoader.loadPacked("entities", "appleCannon");


        public AppleCannonRepresentation() {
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

            Vector2 pp = this.getPixelPositionTMP(d.position, 0, 8, false);

            // The barrel is rotated by dir, the angle of the most recent shot. Before the first
            // shot it is drawn at 0.
            DrawUtils.draw(sb, cannon, pp.x , pp.y , 8, 5, dir);

            pp = this.getPixelPositionTMP(d.position, -5, 0, false);

            // The base is drawn after the barrel, so it covers the barrel's lower end.
            DrawUtils.draw(sb, base, pp.x, pp.y);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    @Override
    public int getZ() {
        // A fixed drawing layer of 100, higher than the circus director's 0.
        return 100;
    }

    /**
     * Written by update when a shot is fired and read by the representation's draw.
     */
    private float dir = 0;

    /**
     * Four time units pass between shots.
     */
    private final Timer shootTimer = new Timer(4);

    @Override
    public void update(float dTime) {
        super.update(dTime);

        shootTimer.update(dTime);

        if (shootTimer.isFinished()) {
            dir = calculateShootingDir();
            // The spawn point is one unit along the shot direction from the cannon, raised by one
            // more unit. For dir = π/2 that gives an offset of about (0, 2), so the apple starts
            // above the barrel instead of inside the cannon's own fixture.
            Vector2 p = MathUtils.offsetVector2(d.position, (float) Math.cos(dir) * 1, 1 + (float) Math.sin(dir) * 1);
            // Each apple gets a random launch speed between 9 and 13.
            float speed = MathUtils.randomFloat(9, 13);

            SL.get(EntityAssembler.class).assemble(new Apple.AppleData(p, dir, speed));
            // The timer is reset only after a shot, so every shot is followed by a full wait.
            shootTimer.reset();
        }
    }

    private float calculateShootingDir() {
        // Returns an angle within 0.2 radians of π/2, from 1.3708 to 1.7708, so apples go up with
        // a small random sideways tilt.
        return MathUtils.randomFloat(1.3707963f, 1.7707964f);
    }
}
