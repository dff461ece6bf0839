/*
 * Reports where a speaker faces and its speech bubble tip.
 */
package entities;

import com.badlogic.gdx.math.Vector2;

public interface ISpeaker {
	public boolean isFacingRight();

	public Vector2 getSpeechbubbleTip();
}
