/*
 * Plays frame animations described by XML files under animations/, keeping the parsed data and one
 * texture region per frame in a static cache shared by every instance. set switches to a named
 * animation, loading and caching it on first use, and resets playback; update advances the time,
 * scaled by the speed multiplier, and derives the frame index from it; the draw overloads render
 * that frame centred on the given point. While no animation is set, update and draw do nothing and
 * the getters return zero or an empty name.
 */
package utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;

public class Animator {
	/**
	 * Parsed data paired with one region per frame; null when no animation is set or the last load
	 * failed.
	 */
	private Pair<AnimatorData, TextureRegion[]> current;
	private float curTime = 0;
	private int frame = 0;
	private float speedMultiplier = 1;

	/**
	 * Keyed by animation name and kept until clear is called, so data loaded by one animator is
	 * reused by all others.
	 */
	private static Map<String, Pair<AnimatorData, TextureRegion[]>> cache = new HashMap<String, Pair<AnimatorData, TextureRegion[]>>();

	public void update(float dTime) {
		if (current != null) {
			curTime += dTime * speedMultiplier;
			// Past the end, a looping animation wraps back by one full length and any other holds
			// at the end. Example: frameTime 0.1 and 4 frames give length 0.4; curTime 0.45 wraps
			// to 0.05 (frame 0), or without repeat is set to 0.4, which the clamp below turns into
			// frame 3.
			if (curTime > current.first.frameTime * current.first.numFrames) {
				if (current.first.repeat) {
					curTime -= current.first.frameTime * current.first.numFrames;
				} else {
					curTime = current.first.frameTime * current.first.numFrames;
				}
			}
			frame = (int) (curTime / current.first.frameTime);
			// Clamping keeps the index inside the region array when curTime equals the full length
			// or when a negative multiplier drives it below zero.
			frame = Math.min(frame, current.first.numFrames - 1);
			frame = Math.max(frame, 0);
		}
	}

	public void draw(SpriteBatch batch, float x, float y, boolean flipH, boolean flipV) {
		if (current != null) {
			// Half the frame size is subtracted so that (x, y) is the centre of the drawn frame.
			DrawUtils.draw(batch, current.second[frame], x - current.first.width / 2, y - current.first.height / 2, flipH, flipV);
		}
	}

	public void draw(SpriteBatch batch, float x, float y, float direction) {
		if (current != null) {
			DrawUtils.draw(batch, current.second[frame], x - current.first.width / 2, y - current.first.height / 2, direction);
		}
	}

	public void draw(SpriteBatch batch, Vector2 position, boolean flipH, boolean flipV, float direction) {
		draw(batch, position.x, position.y, flipH, flipV, direction);
	}

	public void draw(SpriteBatch batch, float x, float y, boolean flipH, boolean flipV, float direction) {
		if (current != null) {
			DrawUtils.draw(batch, current.second[frame], x - current.first.width / 2, y - current.first.height / 2, direction, flipH, flipV);
		}
	}

	public void drawStretched(SpriteBatch batch, float x, float y, float scaleX, float scaleY) {
		if (current != null) {
			DrawUtils.drawStretched(
					batch,
					current.second[frame],
					x - current.first.width / 2,
					y - current.first.height / 2,
					current.first.width * scaleX,
					current.first.height * scaleY);
		}
	}

	public void draw(SpriteBatch batch, float x, float y) {
		draw(batch, x, y, false, false);
	}

	public void draw(SpriteBatch batch, Vector2 position) {
		draw(batch, position.x, position.y, false, false);
	}

	public void draw(SpriteBatch batch, float x, float y, boolean flipH) {
		draw(batch, x, y, flipH, false);
	}

	public void draw(SpriteBatch batch, Vector2 position, boolean flipH) {
		draw(batch, position.x, position.y, flipH, false);
	}

	public void draw(SpriteBatch batch, Vector2 position, boolean flipH, boolean flipV) {
		draw(batch, position.x, position.y, flipH, flipV);
	}

	public void set(String name) {
		if (name == null) {
			current = null;
		} else if (current == null || !current.first.name.equals(name)) {
			current = cache.get(name);
			if (current == null) {
				Serializer serializer = FileUtils.getSerializer(false);
				FileHandle fileHandle = FileUtils.internal("animations/" + name + ".a.xml");
				try {
					String source = fileHandle.readString();
					AnimatorData data = serializer.read(AnimatorData.class, source);

					// Frames sit in one row of the packed image, frame i starting at offsetX + i *
					// width; with width 32 and offsetX 0, frame 2 starts at x 64.
					TextureRegion[] regions = new TextureRegion[data.numFrames];
					for (int i = 0; i < data.numFrames; ++i) {
						regions[i] = new TextureRegion(
								TextureLoader.loadPacked("entities", data.imageFilename),
								data.offsetX + i * data.width,
								data.offsetY,
								data.width, data.height);
					}

					current = new Pair<AnimatorData, TextureRegion[]>(data, regions);
					cache.put(name, current);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Playback restarts whether the animation came from the cache, was just loaded, or
			// failed to load.
			curTime = 0;
			frame = 0;
			speedMultiplier = 1;
		}
	}

	public static void clear() {
		cache.clear();
	}

	public String getAnimation() {
		if (current == null) {
			return "";
		} else {
			return current.first.name;
		}
	}

	public int getFrame() {
		if (current == null) {
			return 0;
		} else {
			return frame;
		}
	}

	public void _setFrame(int frame) {
		if (current != null) {
			// The frame is stored without bounds checks; callers must keep it within 0 to
			// numFrames - 1, because draw indexes the region array with it.
			this.frame = frame;
			this.curTime = this.frame * current.first.frameTime;
		}
	}

	public void _setTime(float time) {
		if (current != null) {
			this.curTime = time;
			// Derives the frame as update does but without wrapping, so a time past the end shows
			// the last frame.
			this.frame = (int) (this.curTime / current.first.frameTime);
			this.frame = Math.min(this.frame, current.first.numFrames - 1);
			this.frame = Math.max(this.frame, 0);
		}
	}

	public float getWidth() {
		if (current == null) {
			return 0;
		} else {
			return current.first.width;
		}
	}

	public float getHeight() {
		if (current == null) {
			return 0;
		} else {
			return current.first.height;
		}
	}

	/**
	 * Restarts playback of the same animation and returns the speed multiplier to 1.
	 */
	public void resetAnimation() {
		frame = 0;
		curTime = 0;
		speedMultiplier = 1;
	}

	public float getLength() {
		if (current == null) {
			return 0;
		} else {
			return current.first.frameTime * current.first.numFrames;
		}
	}

	public void setSpeedMultiplier(float multiplier) {
		speedMultiplier = multiplier;
	}

	public float getElapsedTime() {
		return curTime;
	}
}
