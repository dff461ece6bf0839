/*
 * Runs a collectible boomerang through a string-keyed state machine. The "flying" state is
 * registered with an extra true flag; it sets a launch velocity and after 1.25 seconds gives way
 * to "uncollected", which hovers without gravity. A sensor handler remembers the hero that touches
 * it and runs the configured script. The next update in which that hero is on the ground calls
 * collect, which hands the item to the hero and moves it through three timed states, toward the
 * hero's head and then center, ending in "collected". The representation, the glow particle effect
 * and the contact handler all consult the same state machine to decide how to draw, how fast to
 * spin and when to remove themselves.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import darkness.Darkness;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import script.ScriptManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MathUtils;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

public class BoomerangItem extends Entity<BoomerangItem.BoomerangItemData> {


    /* DATA */
    public static class BoomerangItemData extends Entity.EntityData {

        /**
         * The attribute carries no required=false, so the XML loader expects it. An empty value is
         * still skipped when the hero touches the item.
         */
        @Attribute
        private String script;

        public BoomerangItemData(@Element(name = "position") Vector2 position,
                              @Attribute(name = "sid") long sid,
                              @Attribute(name = "script") String script) {
            super(position, sid);
            this.script = script;
        }
    }

    /* REP */
    private class BoomerangRepresentation extends Entity.Representation {

        public BoomerangRepresentation() {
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
        public void drawFront(MySpriteBatch sb, Camera c) {
            super.drawFront(sb, c);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            // Once collected, nothing is drawn and update stops advancing the rotations.
            if(sm.isActive("collected"))
                return;

            /* Scale */
            float scale = 1.0f;
            if(sm.isActive("isBeingCollected3")) {
                // The scale shrinks from 1 toward 0 across the final 2-second state; for example,
                // a quarter of the way through the sprites draw at 0.75 size.
                scale = 1.0f-sm.percentageFinished();
            }

            /* Shine */
            float dy = (float) Math.sin(rotShine) * 1.8f;
            Vector2 pp = getPixelPositionTMP(d.position, 0.0f, dy+4.0f, false);
            DrawUtils.drawStretched(sb, shine, pp.x, pp.y, scale*shine.getRegionWidth(), scale*shine.getRegionHeight(), rotShine);

            /* Boomerang */
            pp = getPixelPositionTMP(d.position, 0.0f, dy+4.0f, false);
            DrawUtils.drawStretched(sb, boomerang, pp.x, pp.y, scale*boomerang.getRegionWidth(), scale*boomerang.getRegionHeight(), rot);
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);

            if(sm.isActive("collected"))
                return;

            /* Rotation */
            rotShine += dTime;
            // The boomerang spins at 8 per second while flying and at 0.7 per second otherwise, in
            // the direction opposite to the shine.
            rot -= dTime * (sm.isActive("flying") ? 8.0f : 0.7f);
        }

        /* FIELDS */
        private float rotShine = 0.0f, rot = 0.0f;

        /* TEXTURES */
        private final TextureRegion shine = TextureLoader.loadPacked("entities", "diamondYellowShine");
        private final TextureRegion boomerang = TextureLoader.loadPacked("entities", "boomerang");
    }

    /* FIELDS */
    private final StateMachine sm = new StateMachine();
    /**
     * Stay null until collect sets them; the isBeingCollected1 and isBeingCollected3 steps steer
     * toward them, so those states are only reached through collect.
     */
    private Vector2 heroHeadPos = null, heroPos = null;
    /**
     * The hero from the latest sensor contact, kept until it is on the ground, when update
     * collects and clears it.
     */
    protected Hero h;
    private final ParticleEffect pe;

    public BoomerangItem(BoomerangItemData d) {
        super(d, null);
        setRepresentation(new BoomerangRepresentation());

        // The sensor is offset 2.5 up from the body origin and masks only heroes.
        Fixture main = Box2DUtils.createPolygonFixture(body, 0.5f, 5.0f, new Vector2(0.0f, 2.5f), 0.0f, 0.0f,
                FC.Neutral, new FC[]{FC.Hero}, true, this);
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
            @Override
            public boolean removeMe() {
                // Once the state machine leaves flying and uncollected, the handler asks to be
                // removed, so contacts stop reaching it during and after collection.
                if(sm.isActive("uncollected") || sm.isActive("flying"))
                    return false;
                return true;
            }

            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, Hero entity) {
                h = entity;
                // The script runs on every contact that begins, but only when it is non-null and
                // non-empty.
                if(d.script != null && !d.script.isEmpty())
                    SL.get(ScriptManager.class).setScript(d.script);
            }
        });

        /* Particles */
        pe = SL.get(ParticleManager.class).add("keyGlow1", d.position.x, d.position.y, new ParticleManager.RemoveChecker() {
            @Override
            public boolean shouldRemove() {
                // The glow uses the same condition as the handler, so both go away once collection
                // starts.
                if(sm.isActive("uncollected") || sm.isActive("flying"))
                    return false;
                return true;
            }
        }, new ParticleManager.PauseChecker() {
            @Override
            public boolean isPaused() {
                return false;
            }
        });

        sm.addState("flying", new StateMachine.TimedState(1.25f, "uncollected") {
            @Override
            public void onEnter() {
                // A fixed launch velocity of (2,2) at entry; gravity still acts on the dynamic
                // body until uncollected zeroes its scale.
                body.setLinearVelocity(2.0f, 2.0f);
            }

            @Override
            public String onUpdate(float dTime) {
                return null;
            }
        }, true);
        sm.addState("uncollected", new StateMachine.BaseState() {
            @Override
            public void onEnter() {
                // Zero gravity plus zero velocity leave the item hovering where the flight ended.
                body.setGravityScale(0.0f);
                body.setLinearVelocity(0.0f, 0.0f);
            }
        });
        // For 4 seconds the body is pulled toward the point 2 units above the hero's center, at
        // factor 1.0.
        sm.addState("isBeingCollected1", new StateMachine.TimedState(4.0f, "isBeingCollected2") {
            @Override
            public String onUpdate(float dTime) {
                Box2DUtils.moveByVelocity(body, heroHeadPos, 1.0f);
                return null;
            }
        });
        // A 1-second hold that does no steering of its own.
        sm.addState("isBeingCollected2", new StateMachine.TimedState(1.0f, "isBeingCollected3"));
        // For the final 2 seconds the body is pulled to the hero's center at factor 1.5 while the
        // representation shrinks it.
        sm.addState("isBeingCollected3", new StateMachine.TimedState(2.0f, "collected") {
            @Override
            public String onUpdate(float dTime) {
                Box2DUtils.moveByVelocity(body, heroPos, 1.5f);
                return null;
            }

            @Override
            public void onEnter() {
                // getZ flips to -9999 in this state, so a z re-sort is requested on entry for the
                // new order to take effect.
                requestResortZ();
            }
        });
        sm.addState("collected", new StateMachine.BaseState() {
            @Override
            public void onEnter() {
            }
        });
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        sm.update(dTime);

        // Collection waits until the touching hero is on the ground; clearing h ensures a contact
        // triggers collect once.
        if(h != null && h.isOnGround()) {
            collect(h);
            h = null;
        }

        // The glow is repositioned every update to the item position scaled by 8, so it follows
        // the moving body.
        pe.setPosition(d.position.x * 8.0f, d.position.y * 8.0f);
    }

    public void collect(Hero h) {
        h.setBoomerangFound(this);
        // Both targets are computed once from the hero's center at the moment of collection: the
        // head target is 2 units above it, the center target has no offset.
        heroHeadPos = MathUtils.offsetVector2(h.getCenterPosition(), -0.0f, 2.0f);
        heroPos = MathUtils.offsetVector2(h.getCenterPosition(), -0.0f, 0.0f);
        sm.setState("isBeingCollected1");
    }

    @Override
    protected Body createBody(Vector2 position) {
        // A dynamic body is needed so the launch velocity, gravity and the steering in the
        // collection states move it.
        return Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0.2f, true);
    }

    @Override
    public void destroy(boolean silent) {
        super.destroy(silent);
        // Removes the Darkness light registered under this entity's sid.
        SL.get(Darkness.class).removeLight(d.sid);
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public int getZ() {
        // Returns -9999 only during isBeingCollected3 and 9999 in every other state.
        return sm.isActive("isBeingCollected3") ? -9999 : 9999;
    }
}
