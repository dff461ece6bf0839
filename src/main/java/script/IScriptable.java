/*
 * Lets an object react to a script object, optionally returning a pause hook.
 */
package script;

import script.ScriptManager.IPauseScriptHook;

public interface IScriptable {
	public IPauseScriptHook actOn(ScriptObject scriptObject);
}
