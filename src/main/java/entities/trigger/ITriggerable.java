/*
 * Receives each change of a trigger's state through trigger.
 */
package entities.trigger;

public interface ITriggerable {
    void trigger(ITrigger.TriggerState state);
}
