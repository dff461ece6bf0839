/*
 * Owns at most one running script, the objects scripts act on, and the pause hooks they return.
 * setScript loads a script by name unless it was saved as finished, and update first discards
 * hooks whose canContinue is true, then steps the executor, dropping it and all remaining hooks
 * once it reports completion.
 */
package script;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import persistence.player.SaveManager;

public class ScriptManager {
	private ScriptExecutor executor = null;
	private final List<IScriptable> scriptables = new LinkedList<IScriptable>();
	private final List<IScriptable> toAdd = new LinkedList<IScriptable>();
	private final List<IPauseScriptHook> pauseHooks = new LinkedList<IPauseScriptHook>();

	
	public void setScript(String name) {
		if(!SaveManager.isScriptFinished(name)) {
			ScriptParser parser = new ScriptParser();
			Script active = parser.read(name);
			executor = new ScriptExecutor(active, name, false);
		}		
	}
	
	/**
	 * Queued rather than added directly; the executor flushes the queue into the live list.
	 */
	public void addScriptable(IScriptable scriptable) {
		toAdd.add(scriptable);
	}
	
	public boolean isScriptActive() {
		if(executor != null) {
			return true;
		} else {
			return false;
		}
	}
	
	public void update(float dTime) {
		Iterator<IPauseScriptHook> it = pauseHooks.iterator();
		
		// clear out a pause hook if it's been satisfied
		while(it.hasNext()) {
			IPauseScriptHook hook = it.next();
			if(hook.canContinue()) {
				it.remove();
			}
		}
		
		// run the active script if we have one
		if(executor != null) {
			boolean finished = executor.update(dTime, pauseHooks, scriptables, toAdd);
			
			if(finished) {
				pauseHooks.clear();
				executor = null;
			}
		}
		
	}

	public void removeScriptable(IScriptable scriptable) {
		scriptables.remove(scriptable);
	}

	public interface IPauseScriptHook {	
		public boolean canContinue();
	}
	
}
