/*
 * Places a hero-sensing area that fires its callback once with TriggerState.Switch. The
 * constructor gives the data a back reference to this trigger, adds a box fixture sized from the
 * data to a static body, and registers a contact handler with the shared Simulator's contact
 * listener. The first Hero contact after a callback is set fires the Switch, and from then on both
 * the handler and the entity report themselves finished.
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

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

public class AreaTrigger extends Entity<AreaTrigger.AreaTriggerData> implements ITrigger {

    /**
     * Loaded area settings: position, box size and sid, plus a back reference to the live
     * AreaTrigger so a Connection can reach it through the data alone.
     */
    public static class AreaTriggerData extends EntityData implements ITriggerData {
        @Element
        private final Vector2 size = new Vector2();

        public AreaTriggerData(
                @Element(name = "position") Vector2 position,
                @Element(name = "size") Vector2 size,
                @Attribute(name = "sid") long sid) {
            super(position, sid);
            this.size.set(size);
        }

        /**
         * Stays null until an AreaTrigger is built from this data.
         */
        private ITrigger trigger;

        @Override
        public ITrigger getTrigger() {
            return trigger;
        }

        private void setTrigger(ITrigger trigger) {
            this.trigger = trigger;
        }
    }

    /**
     * One-way flag: set on the first Hero contact that finds a callback, and never cleared.
     */
    private boolean hasTriggered = false;
    private ITriggerCallback cb;

    public AreaTrigger(AreaTriggerData d) {
        super(d, null);
        d.setTrigger(this);
        // The box is centered on the body with a zero offset.
        Fixture main = Box2DUtils.createPolygonFixture(body, d.size.x, d.size.y,
                new Vector2(), 1.0f, 1.0f,
                FC.Enemy, new FC[]{FC.Hero},
                true, this);

        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Hero>(main, Hero.class) {
            @Override
            public void onBegin(Contact contact, Fixture fixtureA, Fixture fixtureB, Hero hero) {
                super.onBegin(contact, fixtureA, fixtureB, hero);
                // A Hero contact made before addCallback is ignored and does not set the flag, so
                // a later contact can still fire.
                if (cb != null && !hasTriggered) {
                    cb.onTrigger(TriggerState.Switch);
                    hasTriggered = true;
                }
            }

            // True only after the trigger has fired.
            @Override
            public boolean removeMe() {
                return hasTriggered;
            }
        });
    }

    @Override
    protected Body createBody(Vector2 position) {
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

    @Override
    public void addCallback(ITriggerCallback cb) {
        this.cb = cb;
    }
}
