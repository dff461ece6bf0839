/*
 * Tiles one texture region across a rectangle at its native pixel size, cropping the last column
 * and row to fit. The constructor caches the region size, and every draw method steps from the
 * origin by that size.
 */
package utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class RepeatedPattern {
	private final int w, h;
	private final TextureRegion t;
	
	public RepeatedPattern(TextureRegion t) {
		this.t = t;
		h = t.getRegionHeight();
		w = t.getRegionWidth();
	}

	public void drawHRepeat(Batch sb, float x, float y, int width) {
		draw(sb, x, y, width, h);
	}
	
	public void drawVRepeat(Batch sb, float x, float y, int height) {
		draw(sb, x, y, w, height);
	}
	
	public void draw(Batch sb, float x, float y, int width, int height) {
		// Integer division counts full tiles; for example, width 50 with w 16 gives 3 full columns
		// and a remainder of 2.
		int numX = width / w;
		int numY = height / h;

		// draw all full "tiles"
		for (int i = 0; i < numX; i++) {
			for (int j = 0; j < numY; j++) {
				DrawUtils.draw(sb, t, x + i*w, y + j*h);
			}
		}

		// draw remainder parts
		int remX = width % w;
		int remY = height % h;
		if (remX > 0) {
			for (int j = 0; j < numY; j++) {
				sb.draw(t.getTexture(), x + numX*w, y + j*h, remX, h, t.getRegionX(), t.getRegionY(), remX, h, false, false);
			}
		}
		if (remY > 0) {
			for (int i = 0; i < numX; i++) {
				// The source rectangle is offset by h-remY, so it takes the last remY rows of the
				// region.
				sb.draw(t.getTexture(), x + i*w, y + numY*h, w, remY, t.getRegionX(), t.getRegionY() + h-remY, w, remY, false, false);
			}
		}
		if (remY > 0 && remX > 0) {
			sb.draw(t.getTexture(), x + numX*w, y + numY*h, remX, remY, t.getRegionX(), t.getRegionY() + h-remY, remX, remY, false, false);
		}
	}

	/**
	 * Only full tiles are drawn here, and rot is in radians.
	 */
	public void draw(Batch sb, float x, float y, int width, int height, float rot) {
		int numX = width / w;
		int numY = height / h;

		// draw all full "tiles"
		for (int i = 0; i < numX; i++) {
			for (int j = 0; j < numY; j++) {
				// Rotates the grid offset (i*w, j*h) by rot around the origin.
				float ox = (float)Math.cos(rot)*i*w - (float)Math.sin(rot)*j*h;
				float oy = (float)Math.sin(rot)*i*w + (float)Math.cos(rot)*j*h;

				DrawUtils.draw(sb, t, x + ox, y + oy, rot);
			}
		}
	}

	public int getTRWidth() {
		return w;
	}
}
