/*
 * Desktop settings stored as XML attributes: fullscreen, a gamepad toggle, six optional gamepad
 * bindings and two volume levels. Instance initializers set the defaults before deserialization
 * fills the fields, so a freshly constructed object is the fallback that DesktopSettingsParser
 * hands back when settings.xml is absent or cannot be read. Only the two volume getters belong to
 * ISettings; reading the other settings needs the concrete type.
 */
package settings;

import gampad.GamepadCode;

import org.simpleframework.xml.Attribute;

public class DesktopSettings implements ISettings {
	/**
	 * This attribute is required, so a file that lacks it fails to parse and SettingsParser falls
	 * back to a new default object.
	 */
	@Attribute
	private boolean fullscreen;

	{
		// Defaults to windowed; any value present in the XML overwrites it.
		fullscreen = false;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
	}

	@Attribute
	private boolean gamepadEnabled;

	{
		gamepadEnabled = false;
	}

	public boolean isGamepadEnabled() {
		return gamepadEnabled;
	}

	public void setGamepadEnabled(boolean gamepadEnabled) {
		this.gamepadEnabled = gamepadEnabled;
	}

	/**
	 * This binding and the five after it are optional; any binding missing from the file stays
	 * null, so each getter can return null.
	 */
	@Attribute(required = false)
	private GamepadCode gamepadCodeLeft;

	{
		gamepadCodeLeft = null;
	}

	public GamepadCode getGamepadCodeLeft() {
		return gamepadCodeLeft;
	}

	public void setGamepadCodeLeft(GamepadCode gamepadCodeLeft) {
		this.gamepadCodeLeft = gamepadCodeLeft;
	}

	@Attribute(required = false)
	private GamepadCode gamepadCodeRight;

	{
		gamepadCodeRight = null;
	}

	public GamepadCode getGamepadCodeRight() {
		return gamepadCodeRight;
	}

	public void setGamepadCodeRight(GamepadCode gamepadCodeRight) {
		this.gamepadCodeRight = gamepadCodeRight;
	}

	@Attribute(required = false)
	private GamepadCode gamepadCodeJump;

	{
		gamepadCodeJump = null;
	}

	public GamepadCode getGamepadCodeJump() {
		return gamepadCodeJump;
	}

	public void setGamepadCodeJump(GamepadCode gamepadCodeJump) {
		this.gamepadCodeJump = gamepadCodeJump;
	}

	@Attribute(required = false)
	private GamepadCode gamepadCodeShoot;

	{
		gamepadCodeShoot = null;
	}

	public GamepadCode getGamepadCodeShoot() {
		return gamepadCodeShoot;
	}

	public void setGamepadCodeShoot(GamepadCode gamepadCodeShoot) {
		this.gamepadCodeShoot = gamepadCodeShoot;
	}

	@Attribute(required = false)
	private GamepadCode gamepadCodePause;

	{
		gamepadCodePause = null;
	}

	public GamepadCode getGamepadCodePause() {
		return gamepadCodePause;
	}

	public void setGamepadCodePause(GamepadCode gamepadCodePause) {
		this.gamepadCodePause = gamepadCodePause;
	}

	@Attribute(required = false)
	private GamepadCode gamepadCodeMinimap;

	{
		gamepadCodeMinimap = null;
	}

	public GamepadCode getGamepadCodeMinimap() {
		return gamepadCodeMinimap;
	}

	public void setGamepadCodeMinimap(GamepadCode gamepadCodeMinimap) {
		this.gamepadCodeMinimap = gamepadCodeMinimap;
	}

	/**
	 * This attribute is required like the other primitive ones, so a file missing a volume makes
	 * the whole read fall back to defaults.
	 */
	@Attribute
	private float soundVolume;

	{
		// Both volumes default to 1; the setters store whatever float they are given, without
		// clamping.
		soundVolume = 1;
	}

	@Override
	public float getSoundVolume() {
		return soundVolume;
	}

	public void setSoundVolume(float soundVolume) {
		this.soundVolume = soundVolume;
	}

	@Attribute
	private float musicVolume;

	{
		musicVolume = 1;
	}

	@Override
	public float getMusicVolume() {
		return musicVolume;
	}

	public void setMusicVolume(float musicVolume) {
		this.musicVolume = musicVolume;
	}
}
