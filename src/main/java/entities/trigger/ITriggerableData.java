/*
 * Data that yields the object a trigger acts on.
 */
package entities.trigger;

public interface ITriggerableData {
    ITriggerable getTriggerable();
}
