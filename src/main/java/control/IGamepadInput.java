/*
 * Gamepad button states read by DesktopControl, one boolean per game input.
 */
package control;

/**
 * Handler for input from gamepad.
 */
public interface IGamepadInput {

    public boolean getLeft();

    public boolean getRight();

    public boolean getJump();

    public boolean getShoot();

    public boolean getPause();

    public boolean getMinimap();

}
