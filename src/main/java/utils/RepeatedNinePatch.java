/*
 * NinePatch that tiles its centre instead of only stretching it. The constructor cuts out the
 * region inside the four insets. draw paints the ordinary patch and then repeats that centre over
 * the interior, with sizes truncated to whole pixels.
 */
package utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class RepeatedNinePatch extends NinePatch {
	private RepeatedPattern center;
	
	public RepeatedNinePatch(TextureRegion tr, int left, int right, int top, int bottom) {
		super(tr, left, right, top, bottom);
		
		int middleWidth = tr.getRegionWidth() - left - right;
		int middleHeight = tr.getRegionHeight() - top - bottom;
		center = new RepeatedPattern(new TextureRegion(tr,left,top,middleWidth,middleHeight));
	}
	
	@Override
	public void draw (Batch sb, float x, float y, float width, float height) {
		super.draw(sb, x, y, width, height);
		
		center.draw(sb, x + getLeftWidth(), y + getBottomHeight(), (int)(width - getLeftWidth() - getRightWidth()), (int)(height - getBottomHeight() - getTopHeight()));
	}
}
