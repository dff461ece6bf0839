/*
 * Copies a w-by-h rectangle at (x, y) of a pixmap into a new pixmap of the same format.
 */
package utils;

import com.badlogic.gdx.graphics.Pixmap;

public class PixmapUtils {
	public static Pixmap createSub(Pixmap parent, int x, int y, int w, int h, boolean exact) {
		Pixmap sub = new Pixmap(w, h, parent.getFormat());
		if (exact) {
			// With blending off, source pixels, alpha included, replace the destination instead of
			// being mixed over it.
			sub.setBlending(Pixmap.Blending.None);
		}
		sub.drawPixmap(parent, 0, 0, x, y, w, h);
		return sub;
	}
}
