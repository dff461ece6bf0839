package hud.layouts;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * This is a HUD-Layout class. We need this because we HUD-elements need to draw in different spaces of the observable
 * universe (screen and world-space), but they should still be draws together on layouts.
 *
 * E.g. big-uis and an ingame status-bar should be drawn simultaneously on screen-space, while the props should be drawn
 * one at a time on world-space.
 */
public interface IHUDLayout {

	/**
	 * Both draw methods take the batch and the camera, so a layout can draw into either space
	 * without holding a camera of its own.
	 */
	public String getName();

	/**
	 * Draws all uis associated with this layout in screen-space.
	 */
	public void drawScreenSpace(SpriteBatch spriteBatch, Camera camera);
	/**
	 * Draws all uis in world-space.
	 */
	public void drawWorldSpace(SpriteBatch spriteBatch, Camera camera);
}
