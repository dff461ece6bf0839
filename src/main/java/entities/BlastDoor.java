/*
 * Builds a door from two kinematic slabs that slide apart vertically while a hero overlaps a
 * square sensor on the door's static anchor body, and slide back together when no hero overlaps
 * it. The constructor works out fixed open and closed targets for each slab from the data
 * position. It creates both slabs at their closed targets and registers the sensor's contact
 * handler with the simulator's contact listener. Each update copies the slab positions into fields
 * that the representation draws from, then steers each slab toward its current target at a
 * constant speed. This class owns the two slab bodies and releases them in destroy.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

public class BlastDoor extends Entity<BlastDoor.BlastDoorData> {

    /* BODIES */
    private final Body upperBody;
    /**
     * The two moving slabs are separate from the inherited anchor body returned by createBody, so
     * the base class does not destroy them; destroy here has to release them itself.
     */
    private final Body lowerBody;

    /* REP */
    private class BlastDoorRepresentation extends Entity.Representation {

        private final TextureRegion part = TextureLoader.loadPacked("entities", "blastDoorPart");
        private final TextureRegion base = TextureLoader.loadPacked("entities", "blastDoorBase");

        public BlastDoorRepresentation() {
            // The callbacks read d.position on every query, so the visual area follows the anchor
            // without holding its own copy.
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 0.1f, 2.0f);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);
            // Slabs are drawn from the positions cached in update, not read from the bodies during
            // drawing.
            Vector2 pp = getPixelPositionTMP(upperBodyPos, -1.0f, -4.0f, false);
            DrawUtils.draw(sb, part, pp.x, pp.y);
            pp = getPixelPositionTMP(lowerBodyPos, -1.0f, -4.0f, false);
            DrawUtils.draw(sb, part, pp.x, pp.y);

            // The base is drawn after both slabs, so on the sprite batch it is layered over them.
            pp = getPixelPositionTMP(d.position, -2.0f, -8.0f, false);
            DrawUtils.draw(sb, base, pp.x, pp.y);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }

    /* DATA */
    public static class BlastDoorData extends Entity.EntityData {
        public BlastDoorData(@Element(name = "position") Vector2 position,
                             @Attribute(name = "sid") long sid) {
            super(position, sid);
        }
    }

    /* FIELDS */
    private final Vector2 upperBodyOpenPos = new Vector2();
    private final Vector2 lowerBodyOpenPos = new Vector2();
    private final Vector2 upperBodyClosedPos = new Vector2();
    private final Vector2 lowerBodyClosedPos = new Vector2();
    private final Vector2 upperBodyPos = new Vector2();
    private final Vector2 lowerBodyPos = new Vector2();
    /**
     * Holds the sensor handler whose isHitting result picks between the open and closed targets
     * each update.
     */
    private final FixtureFixtureContactHandler<Hero> sensorCH;

    /* CONST */
    private static final float SPEED = 5.0f;

    /* CTOR */
    public BlastDoor(BlastDoorData d) {
        super(d, null);
        setRepresentation(new BlastDoorRepresentation());

        // With position (10,5) the upper slab opens at (10,7) and closes at (10,5.5), and the
        // lower slab at (10,3) and (10,4.5). Each slab travels 1.5 units, about 0.3 seconds at
        // SPEED.
        upperBodyOpenPos.set(d.position.x, d.position.y + 2.0f);
        lowerBodyOpenPos.set(d.position.x, d.position.y - 2.0f);
        upperBodyClosedPos.set(d.position.x, d.position.y + 0.5f);
        lowerBodyClosedPos.set(d.position.x, d.position.y - 0.5f);

        // Both slabs start at their closed targets, so the door begins shut.
        upperBody = Box2DUtils.createBody(upperBodyClosedPos, BodyDef.BodyType.KinematicBody, 0.0f, true);
        lowerBody = Box2DUtils.createBody(lowerBodyClosedPos, BodyDef.BodyType.KinematicBody, 0.0f, true);

        // These solid fixtures register the door as their owner and block heroes, wisps and
        // enemies.
        Box2DUtils.createPolygonFixture(upperBody, 0.1f, 1.0f, new Vector2(), 0.0f, 0.0f,
                FC.Solid, new FC[]{FC.Hero, FC.Wisp, FC.Enemy}, false, this);
        Box2DUtils.createPolygonFixture(lowerBody, 0.1f, 1.0f, new Vector2(), 0.0f, 0.0f,
                FC.Solid, new FC[]{FC.Hero, FC.Wisp, FC.Enemy}, false, this);

        // The sensor sits on the static anchor, not on a slab, so the detection area stays put
        // while the slabs move. It masks only heroes and has no owner.
        Fixture sensor = Box2DUtils.createPolygonFixture(body, 3.0f, 3.0f, new Vector2(), 0.0f, 0.0f,
                FC.Enemy, new FC[]{FC.Hero}, true, null);
        sensorCH = new FixtureFixtureContactHandler<Hero>(sensor, Hero.class) {
            @Override
            public boolean removeMe() {
                // Returning false keeps the handler registered for the door's whole lifetime.
                return false;
            }
        };
        SL.get(Simulator.class).getContactListener().addHandler(sensorCH);
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0.0f, true);
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        // Refreshed before steering so the distances below and the next draw use this frame's body
        // positions.
        upperBodyPos.set(upperBody.getPosition());
        lowerBodyPos.set(lowerBody.getPosition());
        if(sensorCH.isHitting()) {
            // open
            float dx = upperBodyOpenPos.x - upperBodyPos.x;
            float dy = upperBodyOpenPos.y - upperBodyPos.y;
            if(Math.abs(dx) > 0.01f || Math.abs(dy) > 0.01f) {
                float dir = (float) Math.atan2(dy, dx);
                upperBody.setLinearVelocity((float) Math.cos(dir) * SPEED, (float) Math.sin(dir) * SPEED);
            } else {
                upperBody.setLinearVelocity(0.0f, 0.0f);
            }
            dx = lowerBodyOpenPos.x - lowerBodyPos.x;
            dy = lowerBodyOpenPos.y - lowerBodyPos.y;
            if(Math.abs(dx) > 0.01f || Math.abs(dy) > 0.01f) {
                float dir = (float) Math.atan2(dy, dx);
                lowerBody.setLinearVelocity((float) Math.cos(dir) * SPEED, (float) Math.sin(dir) * SPEED);
            } else {
                lowerBody.setLinearVelocity(0.0f, 0.0f);
            }
        } else {
            // close
            float dx = upperBodyClosedPos.x - upperBodyPos.x;
            float dy = upperBodyClosedPos.y - upperBodyPos.y;
            if(Math.abs(dx) > 0.01f || Math.abs(dy) > 0.01f) {
                float dir = (float) Math.atan2(dy, dx);
                upperBody.setLinearVelocity((float) Math.cos(dir) * SPEED, (float) Math.sin(dir) * SPEED);
            } else {
                upperBody.setLinearVelocity(0.0f, 0.0f);
            }
            dx = lowerBodyClosedPos.x - lowerBodyPos.x;
            dy = lowerBodyClosedPos.y - lowerBodyPos.y;
            if(Math.abs(dx) > 0.01f || Math.abs(dy) > 0.01f) {
                float dir = (float) Math.atan2(dy, dx);
                lowerBody.setLinearVelocity((float) Math.cos(dir) * SPEED, (float) Math.sin(dir) * SPEED);
            } else {
                lowerBody.setLinearVelocity(0.0f, 0.0f);
            }
        }
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
        // Slabs are destroyed through the simulator after the base cleanup, with the same silent
        // flag.
        SL.get(Simulator.class).destroyBody(upperBody, silent);
        SL.get(Simulator.class).destroyBody(lowerBody, silent);
    }

    @Override
    public boolean isDead() {
        // The door never reports itself dead, so it stays until destroyed from outside.
        return false;
    }
}
