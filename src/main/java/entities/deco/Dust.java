/*
 * A short-lived smoke puff: a static body at a fixed position that plays the "dustSmoke1"
 * animation, optionally mirrored. It marks itself dead when its one-off timer fires. The timer
 * only advances inside update, and isDead reports the flag that the timer sets.
 */
package entities.deco;

import camera.Camera;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import org.simpleframework.xml.Element;

import utils.Animator;
import utils.Box2DUtils;
import utils.MySpriteBatch;
import utils.Timer;
import utils.VisualArea;

public class Dust extends Entity<Dust.DustData> {

    /**
     * Only the position is mapped to XML. The sid passed to the superclass is always 0.
     */
    public static class DustData extends EntityData {

        private final boolean flippedX;

        public DustData(
                @Element(name = "position") Vector2 position,
                boolean flippedX
        ) {
            super(position, 0);
            this.flippedX = flippedX;
        }
    }

    private class DustRepresentation extends Representation {

        /**
         * One animator per puff. update advances it and draw renders its current frame at the
         * puff's pixel position.
         */
        private final Animator animator = new Animator();

        public DustRepresentation() {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 1, 1);
            animator.set("dustSmoke1");
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            Vector2 pp = getPixelPositionTMP(d.position, 0, 0, false);
            animator.draw(sb, pp, d.flippedX);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
            animator.update(dTime);
        }
    }

    private boolean dead = false;
    /**
     * Fires once, with a length of 1, to set dead. If update is not called, the puff never dies.
     */
    private final Timer ttlTimer = new Timer(1, new Timer.Delegate() {
        @Override
        public void fire(Timer t) {
            dead = true;
        }
    });

    public Dust(DustData d) {
        super(d, null);
        setRepresentation(new DustRepresentation());
    }

    /**
     * A static body, so the puff stays where it spawned rather than being moved by physics.
     */
    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0, true);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        ttlTimer.update(dTime);
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    @Override
    public boolean isDead() {
        return dead;
    }
}
