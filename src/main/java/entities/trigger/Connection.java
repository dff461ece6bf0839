/*
 * Links a trigger to a triggerable through their data objects. Wiring waits until the first
 * update, so by then the trigger's entity must have stored itself in its data. A callback that
 * forwards every state to the triggerable is then registered on the trigger, once.
 */
package entities.trigger;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import utils.Box2DUtils;

public class Connection extends Entity<Connection.ConnectionData> {

    public static class ConnectionData extends EntityData {
        @Element
        private final ITriggerableData triggerableData;
        @Element
        private final ITriggerData triggerData;

        public ConnectionData(
                @Element(name = "position") Vector2 position,
                @Element(name = "triggerableData") ITriggerableData triggerableData,
                @Element(name = "triggerData") ITriggerData triggerData,
                @Attribute(name = "sid") long sid) {
            super(position, sid);
            this.triggerData = triggerData;
            this.triggerableData = triggerableData;
        }

        public ITriggerableData getTriggerableData() {
            return triggerableData;
        }

        public ITriggerData getTriggerData() {
            return triggerData;
        }
    }

    /**
     * Null until the first update, and then used as the marker that wiring is done.
     */
    private ITrigger.ITriggerCallback cb;

    private boolean dead = false;

    public Connection(ConnectionData d) {
        super(d, null);
    }

    @Override
    protected Body createBody(Vector2 position) {
        return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public int getZ() {
        return 1;
    }

    @Override
    public void update(float dTime) {
        super.update(dTime);
        // Wiring happens here, not in the constructor, because the trigger is only reachable once
        // its own entity has set itself on the shared data.
        if (cb == null) {
            ITrigger trigger = d.triggerData.getTrigger();
            // Missing triggerable data is allowed and yields a callback that does nothing.
            ITriggerable triggerable = d.triggerableData != null ? d.triggerableData.getTriggerable() : null;
            cb = new ITrigger.ITriggerCallback() {
                @Override
                public void onTrigger(ITrigger.TriggerState state) {
                    if (triggerable != null)
                        triggerable.trigger(state);
                }
            };
            // For an AreaTrigger this replaces any callback it had, so only the last Connection
            // wired to it is heard.
            trigger.addCallback(cb);
        }
    }
}
