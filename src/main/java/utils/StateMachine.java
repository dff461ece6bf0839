/*
 * Runs named states of which at most one is active, switching when the active state's update
 * returns another state's name or when setState is called. On each switch the old state gets
 * onLeave before the new one gets onEnter. TimedState adds a countdown that hands over to a fixed
 * next state when it runs out.
 */
package utils;

import java.util.HashMap;
import java.util.Map;

public class StateMachine {
	
	public static abstract class State {
		/**
		 * The private constructor means classes outside StateMachine must extend BaseState or
		 * TimedState.
		 */
		private State() {}
		
		public String update(float dTime) {return null;}
		public void onLeave() {}
		public void onEnter() {}
		
		protected float percentageFinished() {return 0;}
		protected void reset() {}
	}
	
	public static class BaseState extends State {
		
	}
	
	public static class TimedState extends State {
		
		private final Timer timer;
		private final String next;
		
		public TimedState(float ttl, String next) {
			assert(ttl >= 0);
			timer = new Timer(ttl);
			this.next = next;
		}
		
		@Override
		public void onEnter() {
			timer.reset();
		}
		
		@Override
		protected float percentageFinished() {
			return timer.percentageFinished();
		}
		
		/**
		 * The timeout is checked before onUpdate, so onUpdate is skipped on the frame the timer
		 * runs out; both ways out reset the timer.
		 */
		@Override
		public final String update(float dTime) {
			timer.update(dTime);
			if(timer.isFinished()) {
				timer.reset();
				return next;
			}
			String result = onUpdate(dTime);
			if(result != null) {
				timer.reset();
				return result;
			}
			return null;
		}
		
		public String onUpdate(float dTime) {
			return null;
		}
		
		@Override
		protected void reset() {
			timer.reset();
		}
	}
	
	
	private final Map<String, State> map = new HashMap<String, State>();
	
	private Pair<String, State> active = null;
	
	
	public StateMachine() {
		
	}
	
	public void addState(String name, State s, boolean activate) {
		addState(name, s);
		if(activate) setState(name);
	}
	
	public void addState(String name, State s) {
		map.put(name, s);
	}
	
	public String getActive() {
		if(active == null) return null;
		else return active.first;
	}
	
	public float percentageFinished() {
		if(active == null || active.second == null) return 0;
		return active.second.percentageFinished();
	}
	
	public void update(float dTime) {
		if(active != null) {
			String n = active.second.update(dTime);
			if(n != null) {
				// The returned name must be one that was registered with addState.
				State ns = map.get(n);
				assert(ns != null);
				active.second.onLeave();
				ns.onEnter();
				active = new Pair<String, State>(n, ns);
			}
		}
	}
	
	public void setState(String s, boolean forceRestart) {
		State n = map.get(s);
		assert(n != null);
		// Selecting the state that is already active does nothing unless forceRestart is set,
		// which runs onLeave, reset and onEnter on it again.
		if(active == null || forceRestart || active.second != n) {
			if(active != null) {
				active.second.onLeave();
			}
			if(forceRestart) n.reset();
			n.onEnter();
			active = new Pair<String, State>(s, n);
		}
	}
	
	public void setState(String s) {
		setState(s, false);
	}

	public boolean isActive(String string) {
		if(active != null && active.first.equals(string)) {
			return true;
		}
		return false;
	}
}
