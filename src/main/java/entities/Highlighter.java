/*
 * Keeps a highlight level between 0 and 1 that callers advance with update each frame. The level
 * rises at FADE_SPEED per second while globalEnabled holds and at least one actor is registered as
 * near. Otherwise it falls at the same rate.
 */
package entities;

import java.util.HashSet;
import java.util.Set;

/**
 * Fades in while an actor that may act is near, fades out otherwise.
 */
public class Highlighter {
	public static boolean globalEnabled = true;
	
	private static final float FADE_SPEED = 4f;
	
	/**
	 * A set, so adding the same actor twice still needs only one removal.
	 */
	private final Set<IActor> actorsNear = new HashSet<IActor>();
	private float percentage = 0;
	
	public void update(float dTime) {
		// At 4 per second a full fade takes 0.25; e.g. from 0.9 with dTime 0.1 it gives min(1,
		// 1.3) = 1.
		if (globalEnabled && !actorsNear.isEmpty()) percentage = Math.min(1, percentage + dTime * FADE_SPEED);
		else percentage = Math.max(0, percentage - dTime * FADE_SPEED);
	}
	
	public void addActorNear(IActor actor) {
		actorsNear.add(actor);
	}
	
	public void removeActorNear(IActor actor) {
		actorsNear.remove(actor);
	}
	
	public boolean isHighlighted() {
		return percentage > 0;
	}
	
	public float getHighlightPercentage() {
		return percentage;
	}
}
