/*
 * Places a static boulder with two fixtures of the same size. A solid one blocks heroes, wisps and
 * solid fixtures; a sensor that masks only worms carries an IHitCB whose hit spawns a break
 * particle effect and sets the destroyed flag. That one flag drives isDead, and it is also polled
 * by the remove callback of the rail candidate from createRC, so the boulder's top-edge rail is
 * asked to go away together with the boulder.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import rail.Rail;
import rail.RailManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class Boulder extends Entity<Boulder.BoulderData> {

    /**
     * Set once by the private destroy; it is read both by isDead and by the rail candidate's
     * remove callback.
     */
    private boolean isDestroyed;

    /* DATA */
    public static class BoulderData extends Entity.EntityData {

        public BoulderData(@Element(name = "position") Vector2 position,
                         @Attribute(name = "sid") long sid) {
            super(position, sid);
        }
    }

    /* REP */
    private class BoulderRepresentation extends Entity.Representation {

        public BoulderRepresentation() {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 2.0f, 2.0f);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            Vector2 pp = getPixelPositionTMP(d.position, -5.0f, -5.0f, false);
            DrawUtils.draw(sb, boulder, pp.x, pp.y);
        }

        @Override
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }

        /* FIELDS */
        private final TextureRegion boulder = TextureLoader.loadPacked("entities", "boulder");
    }

    /* CTOR */
    public Boulder(BoulderData d) {
        super(d, null);
        setRepresentation(new BoulderRepresentation());
        // The blocking fixture is categorised as Enemy and registers the boulder as its owner.
        Box2DUtils.createPolygonFixture(body, 1.0f, 1.0f, new Vector2(), 0.0f, 0.0f,
                FC.Enemy, new FC[]{FC.Hero, FC.Wisp, FC.Solid}, false, this);
        Box2DUtils.createPolygonFixture(body, 1.0f, 1.0f, new Vector2(), 0.0f, 0.0f,
                FC.Enemy, new FC[]{FC.Worm}, true, new IHitCB() {
                    @Override
                    public void hit(Vector2 fromPosition, float force) {
                        // Any hit breaks the boulder, whatever its source position or force.
                        destroy();
                    }

                    @Override
                    public Entity<?> getEntity() {
                        return Boulder.this;
                    }

                    @Override
                    public boolean canBeHit() {
                        return true;
                    }
                });
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
    }

    @Override
    protected Body createBody(Vector2 position) {
        // The boulder never moves, so the rail candidate can use its body and position as fixed
        // references.
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    private void destroy() {
        // Must run at most once. With Java assertions enabled, a second call fails here before a
        // second particle effect is spawned.
        assert (!isDestroyed);
        SL.get(ParticleManager.class).add("boulderDestroy1", d.position.x, d.position.y);
        isDestroyed = true;
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
    }

    @Override
    public boolean isDead() {
        return isDestroyed;
    }

    /**
     * Builds a two-point Grass rail across the top edge. For example, position (3,1) gives a rail
     * from (2.5,1.5) to (3.5,1.5).
     */
    public RailManager.RailCandidate createRC() {
        List<Vector2> l = new LinkedList<Vector2>();
        l.add(new Vector2(d.position.x-0.5f, d.position.y+0.5f));
        l.add(new Vector2(d.position.x+0.5f, d.position.y+0.5f));
        return SL.get(RailManager.class).new RailCandidate(l,
                body, d.position, true, true, Rail.Surface.Grass, new RailManager.IRemoveCallback() {
            @Override
            public boolean shouldBeRemoved() {
                // Polled rather than notified, so the rail is only asked to go away after the hit
                // has set isDestroyed.
                return isDestroyed;
            }
        }, null);
    }
}
