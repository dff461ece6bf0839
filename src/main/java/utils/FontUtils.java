/*
 * Scales a font size in proportion to screen width, with 900 pixels as the base: size 30 at 1800
 * pixels wide becomes 60.
 */
package utils;

import com.badlogic.gdx.Gdx;

public class FontUtils {
	public static int scaleFontSize(int intialSize) {
		float initialF = intialSize;
		float scale = ((float) Gdx.graphics.getWidth()) / 900f;
		scale = 1 + (scale - 1);
		int newSize = Math.round(initialF * scale);
		return newSize;
	}
}
