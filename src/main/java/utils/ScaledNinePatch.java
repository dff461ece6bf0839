/*
 * A NinePatch that keeps its original border sizes so setScale can multiply them by an integer
 * factor. For example, scale 2 turns a left border of 3 into a width of 6.
 */
package utils;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class ScaledNinePatch extends NinePatch {
	private final int left, right, top, bottom;
	private int scale = 1;

	public ScaledNinePatch(TextureRegion tr, int left, int right, int top, int bottom) {
		super(tr, left, right, top, bottom);
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	/**
	 * Always scales from the stored originals, so repeated calls don't compound; scale starts at
	 * 1.
	 */
	public void setScale(int scale) {
		this.scale = scale;
		setLeftWidth(left * scale);
		setRightWidth(right * scale);
		setTopHeight(top * scale);
		setBottomHeight(bottom * scale);
	}

	public int getScale() {
		return scale;
	}
}
