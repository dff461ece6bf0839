/*
 * Implements the desktop side of the ActionResolver platform hooks. Mobile-style features such as
 * store links, dialogs, toasts, tracking and method tracing do nothing here. Screen mode, XML
 * reading and writing, texture packing, gamepad wiring and settings use libGDX desktop APIs.
 * Settings are parsed once by getSettings and cached; setupScreen, setupGamepad, bringDownGamepad
 * and getGamepadInput all cast that result to DesktopSettings, so getSettings must keep returning
 * that type. The gamepad adapter is also created once and shared, so the listener that
 * setupGamepad registers is the same object that bringDownGamepad removes.
 */
package launcher;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.tools.texturepacker.TexturePacker;

import control.IGamepadInput;

import debug.DSM;

import gampad.MyControllerAdapter;

import menu.DesktopOptionsScreen;

import settings.DesktopSettings;
import settings.DesktopSettingsParser;
import settings.ISettings;

import utils.ActionResolver;
import utils.Screen;

import xml.IXMLReader;
import xml.IXMLWriter;
import xml.java.JavaXMLReader;
import xml.java.JavaXMLWriter;

public abstract class ActionResolverDesktop implements ActionResolver {
	
	@Override
	public void openFullVersion() {
	}

	@Override
	public void openThisVersion() {
	}

	@Override
	public void showAlertBox(String alertBoxTitle, String alertBoxMessage,
			String alertBoxButtonText) {
	}

	@Override
	public String getPackageName() {
		return "nubsadventure";
	}

	@Override
	public void track(String site) {
	}

	@Override
	public void showToast(CharSequence toastMessage, int toastDuration) {
	}

	@Override
	public void showYesNoQuestion(String question, DialogCallback yes,
			DialogCallback no) {
	}

	@Override
	public void showFullVersionQuestion(String notAvailableFunction,
			boolean plural) {
	}

	@Override
	public void startMethodTracing(String name) {
	}

	@Override
	public void stopMethodTracing() {
	}

	@Override
	public boolean isLandscape() {
		return false;
	}

	/**
	 * Fixed scale of 10 pixels per millimetre, whatever the monitor; for example 2.5 mm gives 25
	 * px.
	 */
	@Override
	public float convertMMtoPixels(float mm) {
		return mm * 10f;
	}

	@Override
	public void lightsOut() {
	}

	@Override
	public void setupScreen() {
		// Fullscreen takes the display's current mode, so its resolution is whatever the desktop
		// already uses; windowed mode takes the size DSM supplies.
		if (((DesktopSettings) getSettings()).isFullscreen()) {
			Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
		} else {
			Gdx.graphics.setWindowedMode(DSM.getDesktopResX(), DSM.getDesktopResY());			
		}
	}	

	@Override
	public IXMLReader createXMLReader() {
		return new JavaXMLReader(this);
	}

	@Override
	public IXMLWriter createXMLWriter() {
		return new JavaXMLWriter();
	}
	
	@Override
	public String getAudioExtension() {
		return "ogg";
	}
	
	@Override
	public String getExternalPrefix() {
		return ".Nubs/";
	}
	
	@Override
	public void packTextures(String atlas) {
		// Repacks only when the atlas is stale: the newest modification time among the unpacked
		// folder's entries is compared with the packed PNG's time. For example, a source saved at
		// 200 against a PNG written at 150 triggers TexturePacker, while equal times do not.
		String inputDir = DSM.getAbsoluteUnpackedPath() + atlas + "/";
		long lastModifiedInput = 0;
		FileHandle inputHandle = Gdx.files.absolute(inputDir);
		assert(inputHandle.exists());
		// Only the folder's immediate entries are scanned. Because the maximum starts at 0, an
		// empty folder never triggers a repack.
		for (FileHandle inner : inputHandle.list()) {
			if (inner.lastModified() > lastModifiedInput) {
				lastModifiedInput = inner.lastModified();
			}
		}
		
		String outputDir = DSM.getAbsoluteAssetsPath() + atlas;
		FileHandle outputHandle = Gdx.files.absolute(outputDir + "/" + atlas + ".png");
		assert(outputHandle.exists());
		long lastModifiedOutput = outputHandle.lastModified();
		
		if (lastModifiedInput > lastModifiedOutput) {
			// The third argument names the pack file that is written into outputDir.
			TexturePacker.process(inputDir, outputDir, atlas);
		}		
	}
	
	/**
	 * Created lazily by getGamepadInput and then reused, so registering and unregistering act on
	 * one object.
	 */
	private MyControllerAdapter gamepadAdapter = null;
	
	@Override
	public IGamepadInput getGamepadInput() {
		if (gamepadAdapter == null) {
			gamepadAdapter = new MyControllerAdapter((DesktopSettings) getSettings());
		}
		return gamepadAdapter;
	}	
	
	@Override
	public void setupGamepad() {
		if (((DesktopSettings) getSettings()).isGamepadEnabled()) {
			// Called only to make sure gamepadAdapter is non-null before it is registered; the
			// return value is not needed.
			getGamepadInput();
			Controllers.addListener(gamepadAdapter);			
		}
	}

	@Override
	public void bringDownGamepad() {
		if (((DesktopSettings) getSettings()).isGamepadEnabled()) {
			// Creates the adapter if setupGamepad never did, so removeListener receives an object
			// rather than null.
			getGamepadInput();
			Controllers.removeListener(gamepadAdapter);			
		}
	}	
	
	@Override
	public Screen getOptionsScreen() {
		return new DesktopOptionsScreen(this);
	}
	
	@Override
	public ISettings getSettings() {
		// Parsed on first use only; later calls return the same cached object and do not reread
		// the file.
		if (desktopSettings == null) {
			DesktopSettingsParser parser = new DesktopSettingsParser();
			desktopSettings = parser.read(this, DesktopSettings.class);			
		}
		return desktopSettings;
	}
	
	/**
	 * Cache filled by getSettings; the casts in this class assume it holds a DesktopSettings.
	 */
	private DesktopSettings desktopSettings = null;
}
