/*
 * Places a checkpoint at the cursor through DefaultPlacingMode. Key 1 toggles the facing
 * direction, which is shown on screen. Style and the active flag stay at their initial values,
 * since no command changes them.
 */
package mapeditor.modes;

import camera.Camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import entities.factories.EntityAssembler;
import entities.spawn.Checkpoint;

import servicelocator.SL;

/**
 * This mode places a checkpoint entity, at the cursor position.
 * 
 */
public class CheckpointMode extends DefaultPlacingMode {

	/**
	 * Read at each placement, so toggling affects only checkpoints placed afterwards.
	 */
	private boolean facingRight = true;
	private Checkpoint.CheckpointData.Style style = Checkpoint.CheckpointData.Style.Default;
	private boolean active = true;

	public CheckpointMode() {
		super(Camera.ConstraintSettings.ToHalfGrid, Camera.ConstraintSettings.ToGrid);

		this.addCommand(Keys.NUM_1, new Command() {
			@Override
			public void action() {
				facingRight = !facingRight;
			}
		});
	}

	@Override
	protected void create() {
		// Every click snapshots the current facing, style and active settings into fresh
		// checkpoint data.
		SL.get(EntityAssembler.class).assemble(
				new Checkpoint.CheckpointData(curPos, facingRight, 0L, style, active, ""));
	}

	@Override
	public void drawScreenSpace(final SpriteBatch sb, final Camera camera) {
		super.drawScreenSpace(sb, camera);
		this.text(sb, "Facing right", this.facingRight);
	}
}
