/*
 * Hands a named script to the ScriptManager once, the first time a Hero's fixture begins touching
 * the trigger's box. The constructor adds a fixture of the data's size, filtered by FC.Enemy and
 * FC.Hero, to a static body. It also registers a contact handler that reacts only to Hero
 * contacts. From the first triggering contact on, hasTriggered makes both the handler's removeMe
 * and the entity's isDead report true.
 */
package entities.trigger;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.FixtureFixtureContactHandler;
import physics.Simulator;

import script.ScriptManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

public class ScriptTrigger extends Entity<ScriptTrigger.ScriptTriggerData> {

    /**
     * Simple XML builds this through the annotated constructor. The parsed size is copied into the
     * final vector, and script holds the name passed to setScript.
     */
    public static class ScriptTriggerData extends EntityData {
        @Element
        private final Vector2 size = new Vector2();
        @Attribute
        private final String script;

        public ScriptTriggerData(
                @Element(name = "position") Vector2 position,
                @Element(name = "size") Vector2 size,
                @Attribute(name = "sid") long sid,
                @Attribute(name = "script") String script) {
            super(position, sid);
            this.size.set(size);
            this.script = script;
        }
    }

    /**
     * Set by the first triggering contact and never reset, so one trigger starts its script at
     * most once.
     */
    private boolean hasTriggered = false;

    public ScriptTrigger(ScriptTriggerData d) {
        super(d, null);
        Fixture main = Box2DUtils.createPolygonFixture(body, d.size.x, d.size.y,
                new Vector2(), 1.0f, 1.0f,
                FC.Enemy, new FC[]{FC.Hero},
                true, this);

        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
            @Override
            public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, Hero hero) {
                super.onBegin(contact, fixtureA, fixtureB, hero);
                // An empty script name never triggers anything: the flag stays false, so removeMe
                // and isDead keep returning false.
                if (!hasTriggered && !d.script.isEmpty()) {
                    SL.get(ScriptManager.class).setScript(d.script);
                    hasTriggered = true;
                }
            }

            @Override
            public boolean removeMe() {
                return hasTriggered;
            }
        });
    }

    @Override
    protected Body createBody(Vector2 position) {
        // A static body keeps the trigger box fixed at its data position.
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public int getZ() {
        return 1;
    }

    @Override
    public boolean isDead() {
        return hasTriggered;
    }
}
