/*
 * Cuts one packed texture region into a grid of frames and picks a frame from accumulated time.
 * Each animation is one row of frameH pixels, and each of its frames is one column of frameW
 * pixels. update only adds elapsed time, and draw turns that total into a frame index of animation
 * 0.
 */
package utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class SpriteSheet {
	private final TextureRegion[][] frames;
	private final float[] frameTimes;
	private final boolean[] loop;
	private float time = 0;

	public SpriteSheet(String atlas, String region, int numAnimations, int[] framesPerAnim, float[] frameTimes, boolean[] loop, int frameW, int frameH) {
		TextureRegion tr = TextureLoader.loadPacked(atlas, region);
		frames = new TextureRegion[numAnimations][];
		for (int a = 0; a < numAnimations; a++) {
			frames[a] = new TextureRegion[framesPerAnim[a]];
			for (int i = 0; i < framesPerAnim[a]; i++) {
				// Frame i of animation a starts at (i * frameW, a * frameH) within the packed
				// region.
				frames[a][i] = new TextureRegion(tr, i * frameW, a * frameH, frameW, frameH);
			}
		}
		this.frameTimes = frameTimes;
		this.loop = loop;
	}

	public void update(float dTime) {
		time += dTime;
	}

	// draws the first animation centred on pp
	public void draw(MySpriteBatch sb, Vector2 pp, boolean flipX) {
		TextureRegion[] anim = frames[0];
		int frame = (int) (time / frameTimes[0]);
		// With frameTimes[0] 0.1, 4 frames and time 0.55, frame is 5: a looping animation shows 5
		// % 4 = 1, a non-looping one stays on the last frame, 3.
		frame = loop[0] ? frame % anim.length : Math.min(frame, anim.length - 1);
		TextureRegion tr = anim[frame];
		DrawUtils.draw(sb, tr, pp.x - tr.getRegionWidth() / 2f, pp.y - tr.getRegionHeight() / 2f, flipX);
	}
}
