/*
 * Counts down from startTime to zero as update subtracts deltas; once time reaches zero, each
 * further update fires the optional delegate.
 */
package utils;

public class Timer{
	public float time;
	private final Delegate delegate;
	private float startTime;
	
	public Timer(float startTime) {
		this(startTime, (Delegate)null);
	}
	
	public Timer(float startTime, boolean startAtZero) {
		this(startTime, (Delegate)null);
		if(startAtZero) time = 0;
	}
	
	public Timer(float startTime, Timer.Delegate com) {
		this.startTime = startTime;
		this.time = startTime;
		this.delegate = com;
	}
	
	public boolean isFinished() {
		if(time <= 0) {
			return true;
		}else{
			return false;
		}
	}
	
	public float percentageFinished() {
		// Fraction elapsed: startTime 4 and time 1 give 0.75; a startTime of zero or less counts
		// as done.
		if(startTime <= 0) return 1;
		else{
			return 1 - time/startTime;
		}
	}
	
	public void reset() {
		time = startTime;
	}
	
	public void reset(float st) {
		this.startTime = st;
		this.time = startTime;
	}
	
	public void setToZero() {
		time = 0;
	}
	
	public void update(float dTime) {
		if(time > 0) {
			time -= dTime;
			// The clamp keeps a negative delta from pushing time above startTime.
			if(time > startTime) time = startTime;
		}else{
			if(delegate != null) {
				delegate.fire(this);
			}
		}
	}
	
	public interface Delegate{
		public void fire(Timer t);
	}

	
	public boolean hasStarted() {
		// Started means time has dropped below startTime, so a new or reset timer counts as not
		// started.
		if(time < startTime) {
			return true;
		}else{
			return false;
		}
	}
	

	public boolean hasStartedButNotFinished() {
		if(time < startTime && time > 0) {
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isNotStartedOrFinished() {
		if(time <= 0 || time >= startTime) return true;
		else return false;
	}

}
