/*
 * Runs one Script across several updates: each update walks the list until it meets a sleep, a
 * returned pause hook, or a conditional branch, and resumes from that position on the next call. A
 * conditional branch runs in a nested child executor that takes over every update until it ends.
 * update returns true once the last object has been handled, and only a top-level run then applies
 * the script's onlyOnce and saveAtEnd flags.
 */
package script;

import java.util.List;

import persistence.player.SaveManager;

import script.ScriptManager.IPauseScriptHook;
import script.objects.ConditionalSO;
import script.objects.SleepSO;

import utils.Timer;

public class ScriptExecutor {
	
	private final Script active;
	private final String activeName;
	private int curSO = 0;
	private Timer sleepTimer = null;
	private ScriptExecutor child = null;
	private final boolean isChild;
	
	public ScriptExecutor(Script active, String activeName, boolean isChild) {
		this.active = active;
		this.activeName = activeName;
		this.isChild = isChild;
	}
	
	/**
	 * Moves scriptables registered during the step into the live list so they receive the
	 * following script objects.
	 */
	private void flush(List<IScriptable> scriptables, List<IScriptable> toAdd) {
		scriptables.addAll(toAdd);
		toAdd.clear();
	}
	
	private boolean finish() {
		if(!isChild) {
			if(active.onlyOnce != null && active.onlyOnce.booleanValue()) {
				SaveManager.addFinishedScript(activeName);
			}
			
			if(active.saveAtEnd != null && active.saveAtEnd.booleanValue()) {
				SaveManager.save();
			}
		}
		
		// we're done here
		return true;
	}
	
	public boolean update(float dTime, List<IPauseScriptHook> pauseHooks, List<IScriptable> scriptables, List<IScriptable> toAdd) {
		// While a branch runs, this executor does nothing else; the update in which the child
		// finishes still returns false, so the parent resumes one update later.
		if(child != null) {
			final boolean childFinished = child.update(dTime, pauseHooks, scriptables, toAdd);
			if(childFinished) {
				child = null;
			}
			return false;
		}

		flush(scriptables, toAdd);
		
		// if we're sleeping, sleep it off
		if(sleepTimer != null) {
			sleepTimer.update(dTime);
			if(sleepTimer.isFinished()) {
				sleepTimer = null;
			}
		}
		
		// while we're not sleeping, running hooks which need to be paused for, or just awaiting the end
		while(active != null && sleepTimer == null && !active.list.isEmpty() && pauseHooks.isEmpty() && child == null) {
			if(curSO >= active.list.size()) {
				return finish();
			}
			final ScriptObject scriptObject = active.list.get(curSO);
			if(scriptObject instanceof ConditionalSO) {
				final ConditionalSO conditional = (ConditionalSO)scriptObject;
				if(conditional.condition.check()) {
					if(conditional.ifBlock != null) {
						child = new ScriptExecutor(conditional.ifBlock, "child", true);
					}
				} else {
					if(conditional.elseBlock != null) {
						child = new ScriptExecutor(conditional.elseBlock, "child", true);
					}
				}
			} else if(scriptObject instanceof SleepSO) {
				final SleepSO sleep = (SleepSO)scriptObject;
				sleepTimer = new Timer(sleep.time);
			} else {
				for(IScriptable scriptable : scriptables) {
					// Every scriptable is offered the object; any non-null hook makes the loop
					// condition fail until ScriptManager drops it.
					IPauseScriptHook hook = scriptable.actOn(scriptObject);
					if(hook != null) {
						pauseHooks.add(hook);
					}
				}
				flush(scriptables, toAdd);
			}
			
			curSO++;
			if(curSO >= active.list.size() && child == null && sleepTimer == null) {
				return finish();
			}
		}
		
		return false;
	}

}
