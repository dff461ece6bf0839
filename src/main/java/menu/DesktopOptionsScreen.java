/*
 * Desktop options menu for volume, fullscreen and gamepad settings. reload builds the form from
 * the stored DesktopSettings; Save applies the display mode, gamepad setup and volumes, writes the
 * settings and returns to the main menu. Configure runs a six-step capture driven by gpConfig: a
 * controller listener records one gamepad input per step, input() lets ESC abort, and update()
 * removes the listener once gpConfig is back at -1. Captured codes live in the gp* fields and
 * reach the settings only when Save is pressed.
 */
package menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerAdapter;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import debug.DSM;

import gampad.GamepadCode;

import music.MusicManager;

import settings.DesktopSettings;
import settings.SettingsSerializer;

import utils.ActionResolver;
import utils.InputUtils;
import utils.Screen;

public class DesktopOptionsScreen extends UIScreen {

	/**
	 * Seeds the working gamepad codes from the stored settings so Save writes them back unchanged
	 * if no configuration is run.
	 */
	public DesktopOptionsScreen(final ActionResolver ar) {
		super(ar);
		final DesktopSettings ds = (DesktopSettings)ar.getSettings();
		
		this.gpLeft = ds.getGamepadCodeLeft();
		this.gpRight = ds.getGamepadCodeRight();
		
		this.gpJump = ds.getGamepadCodeJump();
		this.gpShoot = ds.getGamepadCodeShoot();
		this.gpPause = ds.getGamepadCodePause();
		
		this.gpMinimap = ds.getGamepadCodeMinimap();
	}

	private Button gamepadCB;
	
	
	@Override
	protected void reload() {
		super.reload();
		
		final DesktopSettings ds = (DesktopSettings)ar.getSettings();

		final TextButton save = new TextButton("Save", skin);
		save.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				
				// The display mode is only changed when the checkbox differs from the stored
				// state; if the switch fails the handler returns early, so nothing further is
				// saved or applied.
				if (fs.isChecked() != ds.isFullscreen()) {
					if (fs.isChecked()) {
						boolean success = Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
						if (!success)
							return;
					}
					else {
						boolean success = Gdx.graphics.setWindowedMode(DSM.getDesktopResX(), DSM.getDesktopResY());
						if (!success)
							return;
					}
				}

				ds.setFullscreen(fs.isChecked());
				
				// The gamepad is brought down before its codes and enabled flag change and set up
				// again afterwards, so the new mapping takes effect.
				ar.bringDownGamepad();
				ds.setGamepadEnabled(gamepadCB.isChecked());
				ds.setGamepadCodeJump(gpJump);
				ds.setGamepadCodeLeft(gpLeft);
				ds.setGamepadCodeRight(gpRight);
				ds.setGamepadCodeMinimap(gpMinimap);
				ds.setGamepadCodeShoot(gpShoot);
				ds.setGamepadCodePause(gpPause);
				ar.setupGamepad();
				
				ds.setSoundVolume(soundVolumeSlider.getValue());
				ds.setMusicVolume(musicVolumeSlider.getValue());
				
				// Settings are written through the serializer before the live volumes are applied
				// and the screen switches back to the main menu.
				SettingsSerializer ss = new SettingsSerializer(ds);
				ss.write(ar);
				
				MusicManager.setMusicVolume(ds.getMusicVolume());
				MusicManager.setSoundVolume(ds.getSoundVolume());
				
				screen = new MainmenuScreen(ar);
			}
		});
		final TextButton back = new TextButton("Back", skin);
		back.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				screen = new MainmenuScreen(ar);
			}
		});
		
		final Label sl = new Label("Audio:",skin);
		final Label lblSound = new Label("Sound",skin);
		final Label lblMusic = new Label("Music",skin);
		
		// Volumes are stored as 0..1 and shown as rounded percentages, e.g. 0.35 becomes 35%.
		final int valSound = Math.round(ds.getSoundVolume()*100f);
		final Label lblSoundPerc = new Label(valSound+"%",skin);
		
		
		final int valMusic = Math.round(ds.getMusicVolume()*100f);
		final Label lblMusicPerc = new Label(valMusic+"%",skin);
		
		// Range 0 to 1 in steps of 0.05 gives 21 positions, matching whole 5% steps on the
		// percentage label.
		musicVolumeSlider = new Slider(0,1,0.05f,false,skin);
		musicVolumeSlider.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				int val = Math.round(musicVolumeSlider.getValue()*100f);
				String valT = val+"%";
				lblMusicPerc.setText(valT);
			}
		});
		
		soundVolumeSlider = new Slider(0,1,0.05f,false,skin);
		soundVolumeSlider.addListener(new ChangeListener() {
			
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				int val = Math.round(soundVolumeSlider.getValue()*100f);
				String valT = val+"%";
				lblSoundPerc.setText(valT);
			}
		});
		
		final Label screenL = new Label("Screen:", skin);
		fs = new CheckBox("Fullscreen",skin);
		
		final Label gamepadL = new Label("Gamepad:", skin);
		gamepadCB = new CheckBox("Enabled",skin);
		final TextButton gamepadB = new TextButton("Configure", skin);
		gamepadB.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				startGamepadConfiguration();
			}
		});
		
		// current state:
		final float mv = ds.getMusicVolume();
		// The controls are reset to the stored settings on every reload, so slider or checkbox
		// edits not yet saved are lost when reload runs, e.g. after gamepad configuration ends.
		final float sv = ds.getSoundVolume();
		final boolean _fs = ds.isFullscreen();
		final boolean gp = ds.isGamepadEnabled();
		
		musicVolumeSlider.setValue(mv);
		soundVolumeSlider.setValue(sv);
		fs.setChecked(_fs);
		gamepadCB.setChecked(gp);
		
		// alignment flags: 1 = center, 2 = top, 8 = left, 16 = right
		window.clear();
		// 3 combines center (1) and top (2) from the flags above; the clear before it drops
		// whatever super.reload placed in the window.
		window.align(3);
		
		final Table container = new Table();
		
		container.setWidth(getPercentageWidth(1.0f));
		container.setHeight(getPercentageHeight(1.0f));
	
		final Label header = new Label("Options", skin, "header1");
		header.setAlignment(1);
		
		container.add(header).colspan(2).center().width(getPercentageWidth(0.96f)).pad(getPercentageWidth(0.02f));
		container.row();
		
		// Padding values are derived from the screen size, e.g. 2% width and 4% height.
		final int hPad = getPercentageWidth(0.02f);
		final int vPad = getPercentageHeight(0.04f);
		
		final Table innerAudio = new Table();
		innerAudio.add(sl).pad(vPad, hPad, vPad, hPad).align(8);;
		
		final Table innerSound = new Table();
		innerSound.add(lblSound);
		innerSound.row();
		innerSound.add(soundVolumeSlider).pad(0, hPad, 0, hPad).expandX().width(getPercentageWidth(0.25f));
		innerSound.row();
		innerSound.add(lblSoundPerc);
		innerAudio.add(innerSound).expandX().align(8);
		
		final Table innerMusic = new Table();
		innerMusic.add(lblMusic);
		innerMusic.row();
		innerMusic.add(musicVolumeSlider).pad(0, hPad, 0, hPad).expandX().width(getPercentageWidth(0.25f));
		innerMusic.row();
		innerMusic.add(lblMusicPerc);
		innerAudio.add(innerMusic).expandX().align(8);
		
		innerSound.align(8);
		
		final Table innerScreen = new Table();
		innerScreen.add(screenL).pad(vPad, hPad, vPad, hPad).align(8);
		innerScreen.add(fs).pad(vPad, hPad, vPad, hPad).expandX().align(8);
		innerScreen.align(8);
		
		final Table innerGamepad = new Table();
		innerGamepad.add(gamepadL).pad(vPad, hPad, vPad, hPad).align(8);
		innerGamepad.add(gamepadCB).pad(vPad, 0, vPad, hPad).expandX();
		innerGamepad.add(gamepadB).pad(vPad, 0, vPad, 0).expandX();
		innerGamepad.align(8);
		
		container.add(innerAudio).colspan(2).expandY().width(getPercentageWidth(0.9f));
		container.row();
		container.add(innerScreen).colspan(2).expandY().width(getPercentageWidth(0.9f)); 
		container.row();
		container.add(innerGamepad).colspan(2).expandY().width(getPercentageWidth(0.9f));
		container.row();
		// Back and Save share the last row: Back aligned left with a uniform width, Save aligned
		// right and expanding to fill the rest.
		container.add(back).width(getPercentageWidth(0.3f)).pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.15f)).align(8).uniformX();
		container.add(save).width(getPercentageWidth(0.3f)).pad(vPad, hPad, vPad, hPad).height(getPercentageHeight(0.15f)).align(16).fillX().expandX();
		
		
		
		
		window.row();
		window.add(container).expand().fill().align(1);
	}
	
	@Override
	public Screen input() {
		// gpConfig of -1 means no configuration is running and normal input handling applies;
		// otherwise only ESC is checked and the screen stays.
		if (gpConfig == -1)
			return super.input();
		else {
			// escape key, cancels the gamepad configuration
			if (InputUtils.isKeyReleased(Input.Keys.ESCAPE)) {
				// Aborting resets the step and rebuilds the form; the listener is removed on the
				// next update, and the gp* fields keep their previous codes because captures are
				// only written back at the last step.
				gpConfig = -1;
				reload();
			}
			return this;
		}
	}
	
	private Label l = null;
	
	private MyConfigureControllerAdapter myListener;

	
	private GamepadCode gpLeft;
	private GamepadCode gpRight;
	
	private GamepadCode gpJump;
	
	private GamepadCode gpShoot;
	private GamepadCode gpPause;
	private GamepadCode gpMinimap;
	
	/**
	 * Enters step 0, replaces the form with prompt labels and registers a listener that feeds
	 * captured inputs into the step sequence.
	 */
	private void startGamepadConfiguration() {
		gpConfig = 0;
		window.clear();
		l = new Label("Press button for LEFT on your gamepad...", skin); 
		final Label esc = new Label("Press ESC to cancel!", skin);
		
		final Table t = new Table();
		t.add(l);
		t.row();
		t.add(esc);
		
		window.add(t).expand();
		
		myListener = new MyConfigureControllerAdapter(l);
		Controllers.addListener(myListener);
	}
	
	
	@Override
	public Screen update(float dTime) {
		// The listener is removed once configuration has ended, whether by finishing or by ESC;
		// while configuring, super.update is skipped and the screen stays.
		if (gpConfig == -1) {
			if (myListener != null) {
				Controllers.removeListener(myListener);
				myListener = null;
			}
			return super.update(dTime);
		}
		else {
			return this;
		}
	}
	
	/**
	 * Inner class, so it reads and advances the enclosing gpConfig and writes the gp* fields of
	 * the screen.
	 */
	public class MyConfigureControllerAdapter extends ControllerAdapter {
		
		private final Label l;
		
		public MyConfigureControllerAdapter(final Label l) {
			super();
			this.l = l;
		}

		@Override
		public boolean buttonDown(final Controller controller, final int buttonCode) {
			// A button press is only remembered here and committed on release, so one
			// press-and-release assigns exactly one step.
			this.justPressed = new GamepadCode(GamepadCode.Type.Button, buttonCode, PovDirection.center);
			return true;
		}
		
		@Override
		public boolean povMoved(Controller controller, int povCode,	PovDirection value) {
			// POV moves are committed immediately, but the center position is ignored so returning
			// the hat to rest does not fill the next step.
			if (value != PovDirection.center) {
				set(new GamepadCode(GamepadCode.Type.POV, povCode, value));
			}
			return true;
		}
		
		@Override
		public boolean buttonUp(final Controller controller, final int buttonCode) {
			// Only a release following a recorded press counts; the buffered code is cleared so a
			// stray release cannot assign a second step.
			if (this.justPressed != null) {
				set(this.justPressed);
				this.justPressed = null;
			}
			return true;
		}
		
		/**
		 * Stores the code for the current step in the order left, right, jump, shoot, minimap,
		 * pause; the screen's codes are only overwritten at step 5, so an aborted run leaves them
		 * untouched.
		 */
		private void set(final GamepadCode gc) {
			if (gpConfig == 0) {
				tmpgpLeft = gc;
				gotoNextGPConfig(l);
			}
			else if (gpConfig == 1) {
				tmpgpRight = gc;
				gotoNextGPConfig(l);
			}
			else if (gpConfig == 2) {
				tmpgpJump = gc;
				gotoNextGPConfig(l);
			}
			else if (gpConfig == 3) {
				tmpgpShoot = gc;
				gotoNextGPConfig(l);
			}
			else if (gpConfig == 4) {
				tmpgpMinimap = gc;
				gotoNextGPConfig(l);
			}
			else if (gpConfig == 5) {
				tmpgpPause = gc;
				
				// writeback
				gpLeft = tmpgpLeft;
				gpRight = tmpgpRight;
				gpJump = tmpgpJump;
				gpShoot = tmpgpShoot;
				gpPause = tmpgpPause;
				gpMinimap = tmpgpMinimap;
				
				gotoNextGPConfig(l);
			}
		}
		
		
		private GamepadCode justPressed = null;

		
		private GamepadCode tmpgpLeft = null;
		private GamepadCode tmpgpRight = null;
		
		private GamepadCode tmpgpJump = null;
		private GamepadCode tmpgpShoot = null;
		private GamepadCode tmpgpPause = null;
		private GamepadCode tmpgpMinimap = null;
	}
	
	/**
	 * Advances gpConfig from 0 to 5 while updating the prompt; step 3 is prompted as ACTION and
	 * stored as shoot. After step 5 it sets -1 and rebuilds the form.
	 */
	private void gotoNextGPConfig(final Label l) {
		if (gpConfig == 0) {
			++gpConfig;
			l.setText("Press button for RIGHT on your gamepad...");
		}
		else if (gpConfig == 1) {
			++gpConfig;
			l.setText("Press button for JUMP on your gamepad...");
		}
		else if (gpConfig == 2) {
			++gpConfig;
			l.setText("Press button for ACTION on your gamepad...");
		}
		else if (gpConfig == 3) {
			++gpConfig;
			l.setText("Press button for MINIMAP on your gamepad...");
		}
		else if (gpConfig == 4) {
			++gpConfig;
			l.setText("Press button for PAUSE on your gamepad...");
		}
		else if (gpConfig == 5) {
			gpConfig = -1;
			reload();
		}
	}
	

	@Override
	protected Screen onBackPressed() {
		return new MainmenuScreen(ar);
	}
	
	/**
	 * -1 when idle, 0 to 5 for the current capture step.
	 */
	private int gpConfig = -1;

	private Button fs;
	
	
	private Slider musicVolumeSlider;
	
	private Slider soundVolumeSlider;
	
}
