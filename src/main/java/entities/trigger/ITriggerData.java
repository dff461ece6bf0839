/*
 * Data that yields the trigger object described by it.
 */
package entities.trigger;

public interface ITriggerData {
    ITrigger getTrigger();
}
