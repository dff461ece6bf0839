/*
 * Base for static entities that any IActor can act on inside a circular sensor whose radius comes
 * from the entity data. The constructor attaches the sensor to the static body and registers a
 * SimpleActionTokenContactHandler carrying a token that names this changer. Update advances that
 * handler every frame. As a Soul.ISoulTarget, changeTo runs the data's script when one is set.
 */
package entities;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.hero.Hero;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import physics.SimpleActionTokenContactHandler;
import physics.Simulator;

import script.ScriptManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.FC;

public abstract class Changer<Data extends Changer.ChangerData> extends Entity<Data> implements Soul.ISoulTarget {

    /* ACTION TOKEN */
    public class ChangerActionToken implements IActor.IActionToken {

        /**
         * Lets whoever receives the token identify which changer offered it.
         */
        public final Changer<?> source;

        public ChangerActionToken(Changer<?> source) {
            this.source = source;
        }

        @Override
        public boolean canBeActedOn(IActor actor) {
            // The token accepts every actor with no condition.
            return true;
        }

    }

    /* CHANGE TYPE */
    public interface IChangeToken {
        void change();
    }

    @Override
    public void changeTo(Hero h, Soul soul) {
        // Only null is filtered here, so an empty script string is still passed to the
        // ScriptManager.
        if(d.script != null) {
            SL.get(ScriptManager.class).setScript(d.script);
        }
    }

    /* DATA */
    public static abstract class ChangerData extends EntityData {
        @Attribute(required = false)
        protected String script;
        /**
         * Not an XML attribute; subclasses must pass it to this constructor.
         */
        private final float radius;

        public ChangerData(@Element(name = "position") Vector2 position,
                           @Attribute(name = "sid") long sid,
                           @Attribute(name = "script", required = false) String script, float radius) {
            super(position, sid);
            this.script = script;
            this.radius = radius;
        }
    }

    /* FIELDS */
    final SimpleActionTokenContactHandler atch;

    /* CTOR */
    public Changer(Data d) {
        super(d, null);
        // The cast is required because Java does not expose a private field through the type
        // variable Data, even though Data extends ChangerData.
        Fixture sensor = Box2DUtils.createCircleFixture(body, ((ChangerData) d).radius, 0.0f, 0.0f, FC.Enemy, new FC[]{FC.Hero}, true, this);
        Changer<Data>.ChangerActionToken at = new ChangerActionToken(this);
        // addHandler returns the registered handler, which is kept so update can drive it.
        atch = SL.get(Simulator.class).getContactListener().addHandler(new SimpleActionTokenContactHandler(sensor, IActor.class, at));
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        // The action-token handler is advanced only here, so subclasses that override update must
        // keep the super call.
        atch.update(dTime);
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody, 0.0f, true);
    }

    @Override
    public boolean isDead() {
        // Changers never report themselves dead.
        return false;
    }
}
