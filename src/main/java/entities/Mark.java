/*
 * Shows a question or exclamation mark one unit above a moving base position for two seconds,
 * popping in, wobbling and shrinking out.
 */
package entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import script.objects.ShowMarkSO;

import utils.DrawUtils;
import utils.TextureLoader;
import utils.Timer;

public class Mark {
	
	/* lifetime */
	private final Timer ttl = new Timer(2f);
	
	/* data */
	private final boolean question;
	private final TextureRegion tr;
	
	/* data */
	private final Vector2 position = new Vector2();
	
	public Mark(ShowMarkSO so) {
		question = so.question;
		
		if (question) {
			tr = TextureLoader.loadPacked("entities", "questionMark");
		} else {
			tr = TextureLoader.loadPacked("entities", "exclamationMark");
		}
	}

	/**
	 * Call every frame with the owner's position; false means the two seconds are over.
	 */
	public boolean update(float dTime, Vector2 basePosition) {
		ttl.update(dTime);
		position.set(basePosition.x, basePosition.y + 1);
		
		if (ttl.isFinished()) return false;
		return true;
	}
	
	public void draw(SpriteBatch sb) {
		// First 10% grows from zero (p = 0.05 gives half size), 10–50% wobbles with a fading sine,
		// full size until 90%, then shrinks to zero.
		float p = ttl.percentageFinished();
		float width = tr.getRegionWidth();
		float height = tr.getRegionHeight();
		if (p <= 0.1f) {
			float pp = p * 10f;
			width = pp * tr.getRegionWidth();
			height = pp * tr.getRegionHeight();
		} else if (p <= 0.5f) {
			float pp = (p - 0.1f) / 0.4f;
			float s = 1f + (float) Math.sin(pp * 20f) * 0.1f * (1f-pp);
			width *= s;
			height *= s;
		} else if (p > 0.9f) {
			float pp = (p - 0.9f) * 10f;
			width *= 1f - pp;
			height *= 1f - pp;
		}
		// Centred horizontally on the position, scaled to pixels by 8.
		DrawUtils.drawStretched(sb, tr, (position.x) * 8 - width / 2f - 0.5f, (position.y) * 8 + height / 2f, width, height);
	}
}
