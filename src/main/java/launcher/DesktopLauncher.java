/*
 * Starts the game on desktop through the LWJGL3 backend. The window has a title and a windowed
 * size taken from the desktop resolution DSM reports, and Game gets a desktop action resolver.
 */
package launcher;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import debug.DSM;

import nubs.Game;

public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Nubs' Adventure");
		config.setWindowedMode(DSM.getDesktopResX(), DSM.getDesktopResY());
		new Lwjgl3Application(new Game(new MyActionResolverDesktop()), config);
	}
}
