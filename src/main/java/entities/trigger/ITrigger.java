/*
 * Declares a trigger that reports On, Off or Switch states to callbacks.
 */
package entities.trigger;

public interface ITrigger {

    interface ITriggerCallback {
        void onTrigger(TriggerState state);
    }

    enum TriggerState {
        On, Off, Switch
    }

    void addCallback(ITriggerCallback cb);
}
