/*
 * Declares the platform services the shared game code calls through one object: dialogs and
 * toasts, store links, method tracing, usage tracking, screen and orientation setup, XML reader
 * and writer factories, audio and path prefixes, texture packing, settings, an options screen and
 * gamepad setup and input.
 */
package utils;

import control.IGamepadInput;

import settings.ISettings;

import xml.IXMLReader;
import xml.IXMLWriter;

public interface ActionResolver {
	public String getPackageName();

	public boolean isLandscape();

	public void openFullVersion();

	public void openThisVersion();

	public void showAlertBox(String alertBoxTitle, String alertBoxMessage, String alertBoxButtonText);

	public void showFullVersionQuestion(String message, boolean freeToFull);

	public void showToast(CharSequence text, int duration);

	public void showYesNoQuestion(String question, DialogCallback onYes, DialogCallback onNo);

	public void startMethodTracing(String filePrefix);

	public void stopMethodTracing();

	public void track(String category);

	public float convertMMtoPixels(float mm);

	public void lightsOut();

	public void setupScreen();

	public IXMLReader createXMLReader();

	public IXMLWriter createXMLWriter();

	public String getAudioExtension();

	public String getExternalPrefix();

	public void packTextures(String dir);

	public ISettings getSettings();

	public Screen getOptionsScreen();

	public void bringDownGamepad();
	public void setupGamepad();
	public IGamepadInput getGamepadInput();

	/**
	 * Callback handed to showYesNoQuestion; onClick runs for whichever answer it was passed for.
	 */
	public static interface DialogCallback {
		void onClick();
	}
}
