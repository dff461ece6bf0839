/*
 * Replays one scripted input. The left, right, A and B flags come unchanged from the ControlSO,
 * while a timer set to its time runs. Each update advances the timer by dTime and returns true
 * once it has finished.
 */
package control;

import script.objects.ControlSO;

import utils.Timer;

public class ScriptedControl {
	private final ControlSO cso;
	private final Timer		timer;

	public ScriptedControl(ControlSO cso) {
		this.cso = cso;
		timer = new Timer(cso.time);
	}

	public boolean update(float dTime) {
		timer.update(dTime);
		return timer.isFinished();
	}

	public boolean isLeft() {
		return cso.left;
	}

	public boolean isRight() {
		return cso.right;
	}

	public boolean isActionA() {
		return cso.actionA;
	}

	public boolean isActionB() {
		return cso.actionB;
	}
}
