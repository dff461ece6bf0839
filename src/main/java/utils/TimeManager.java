/*
 * Scales each frame's real delta time by a time scale that can be eased linearly toward a target,
 * and returns zero delta while paused.
 */
package utils;

public class TimeManager {
	private float realdTime = 0;
	private float oldTimeScale = 1;
	private float curTimeScale = 1;
	private float targetTimeScale = 1;
	
	private Timer timeScaleChangeTimer = null;
	
	private boolean paused = false;
	
	public void update(float realdTime) {
		this.realdTime = realdTime;
		if(timeScaleChangeTimer != null) {
			timeScaleChangeTimer.update(realdTime);
			// Blends linearly by timer progress: from 1 toward 0.5 over 2 seconds, after 1 second
			// the scale is 0.5*0.5 + 1*0.5 = 0.75.
			curTimeScale = targetTimeScale * timeScaleChangeTimer.percentageFinished() + oldTimeScale*(1-timeScaleChangeTimer.percentageFinished());
			if(timeScaleChangeTimer.isFinished()) {
				timeScaleChangeTimer = null;
				curTimeScale = targetTimeScale;
				oldTimeScale = curTimeScale;
			}
		}
	}
	
	public float getDeltaTime() {
		if(paused) return 0;
		return realdTime * curTimeScale;
	}
	
	public void setTimeScale(float timeScale, float speed) {
		oldTimeScale = curTimeScale;
		targetTimeScale = timeScale;
		timeScaleChangeTimer = new Timer(speed);
	}
	
	private Float timeScaleOverride = null;
	public void enableTimeScaleOverride(float scale) {
		timeScaleOverride  = scale;
	}
	
	public void disableTimeScaleOverride() {
		timeScaleOverride  = null;
	}

	public float getTimeScale() {
		// The override changes only what this reports; getDeltaTime keeps using curTimeScale.
		return timeScaleOverride != null ? timeScaleOverride : curTimeScale;
	}

	public void pause() {
		paused = true;
	}
	
	public void unpause() {
		paused = false;
	}
}
