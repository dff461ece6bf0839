/*
 * Empty common base for the script object types, e.g. SleepSO.
 */
package script;

public abstract class ScriptObject {
}
