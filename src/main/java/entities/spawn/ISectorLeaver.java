/*
 * Describes how the hero leaves a sector: its direction, the sector offset, the exit position,
 * whether leaving is instant or a run-out, and whether the hero needs ground.
 */
package entities.spawn;

import com.badlogic.gdx.math.Vector2;

import utils.Direction4;

public interface ISectorLeaver {
	enum LeaveType {
		Instantly, RunOut
	}

	Direction4 getLeaveDirection();

	int getSectorDX();

	int getSectorDY();

	Vector2 getLeavePosition();

	LeaveType getLeaveType();

	boolean requiresHeroOnGround();
}
