/*
 * Plays all game audio through static state: one looping background track, short sounds cached by
 * file name, and positional sounds streamed as music. Callers give names without an extension;
 * each method appends .ogg and looks under sounds/ or music/. update must run with the listener
 * position, because every distance-based volume reads that stored position and finished streamed
 * sounds are freed only there. Track changes and the music volume are applied through
 * takeMusicChoice.
 */
package music;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import debug.DSM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import utils.FileUtils;

public class MusicManager {
	private static Music currentMusic = null;
	private static String currentMusicFilename = "";
	private static boolean musicMute, soundsMute;
	
	public interface IPositionCallback {
		Vector2 getPosition ();
	}
	
	/**
	 * Streamed sound tied to a moving source; it starts on construction, and the completion
	 * listener marks it finished so update can remove it.
	 */
	static class DynamicSound {
		boolean finished = false;
		private final IPositionCallback pcb;
		private final Music music;
		private final float baseVolume;
		
		public DynamicSound(String filename, IPositionCallback pcb, float vol) {
			String ext = ".ogg";
			filename = filename + ext;
			
			FileHandle fh = FileUtils.internal("sounds/" + filename);
			music = Gdx.audio.newMusic(fh);
			music.setOnCompletionListener(new Music.OnCompletionListener() {
				@Override
				public void onCompletion(Music completedMusic) {
					finished = true;
				}
			});
			music.play();
			this.pcb = pcb;
			this.baseVolume = vol;
		}
		
		/**
		 * Recomputes the volume from the source's current position and returns true once playback
		 * has completed. The base volume already includes the global sound volume taken at
		 * creation.
		 */
		public boolean update() {
			Vector2 pos = pcb.getPosition();
			float modifier = getDistanceVolumeModifier(pos.x, pos.y);
			float vol = MathUtils.clamp(baseVolume * modifier, 0, 1);
			music.setVolume(vol);
			return finished;
		}

		public boolean isFinished() {
			return finished;
		}

		public void dispose() {
			music.dispose();
		}
	}
	private static float musicVolume = 1f, soundVolume = 1f;
	private static final List<DynamicSound> dynamicSounds = new ArrayList<DynamicSound>();
	private static final Map<String, Sound> soundCache = new HashMap<String, Sound>();
	private static final Vector2 listenerPos = new Vector2();
	private static float getDistanceVolumeModifier(float x, float y) {
		// Volume falls off as 5 / distance, capped at 1. Within 5 units it is 1, at 10 units 0.5
		// and at 20 units 0.25; a distance of 0 gives infinity, which clamps to 1.
		return MathUtils.clamp(1 / (listenerPos.dst(x, y) / 5), 0, 1);
	}

	/**
	 * Frees the current track and every cached sound; cached sounds are loaded again when next
	 * played.
	 */
	public static void unload() {
		if (currentMusic != null) {
			currentMusic.dispose();
		}
		currentMusic = null;
		currentMusicFilename = "";
		clearSoundCache();
	}
	
	public static void clearSoundCache() {
		for (Sound s : soundCache.values()) {
			s.dispose();
		}
		soundCache.clear();
	}

	public static void muteMusic(boolean mute) {
		// Muting stops a playing track, and while muted playMusic will not start one.
		if (mute) {
			stopMusic();
		}
		
		musicMute = mute;
	}
	
	/**
	 * Acts only on sounds already in the cache; id is an instance id returned by a play call.
	 */
	public static void setLooping(String sound, long id, boolean loop) {
		sound = sound + ".ogg";
		Sound s = soundCache.get(sound);
		if (s != null) {
			s.setLooping(id, loop);
		}
	}
	
	/**
	 * Blocks new sounds only; sounds already playing carry on.
	 */
	public static void muteSounds(boolean mute) {
		soundsMute = mute;
	}
	
	public static void playDynamicSound(String filename, float volume, IPositionCallback pcb) {
		if (soundsMute || DSM.areSoundsDisabled()) {
			return;
		}
		DynamicSound ds = new DynamicSound(filename, pcb, volume * soundVolume);
		dynamicSounds.add(ds);
	}
	
	public static long playSound (String filename, float volume, Vector2 pos, boolean loop) {
		return playSound(filename, volume, pos.x, pos.y, loop);
	}
	public static long playSound (String filename, float volume, Vector2 pos) {
		return playSound(filename, volume, pos.x, pos.y);
	}
	public static long playSound (String filename, float volume, float x, float y) {
		return playSound(filename, volume, x, y, false);
	}	
	/**
	 * Returns -1 without playing when the scaled volume is not positive, such as a requested
	 * volume of 0. Otherwise it returns the instance id, or -1 when sounds are muted.
	 */
	public static long playSound (String filename, float volume, float x, float y, boolean loop) {
		float modifier = getDistanceVolumeModifier(x,  y);
		volume *= modifier;
		if (volume <= 0) {
			return -1;
		}
		
		return playOmnipresentSound (filename,  volume, loop);
	}

	public static long playOmnipresentSound (String filename, float volume) {
		return playOmnipresentSound(filename, volume, false);
	}
	public static long playOmnipresentSound (String filename, float volume, boolean loop) {
		
		if (soundsMute || DSM.areSoundsDisabled()) {
			return -1;
		}
		
		// The cache key includes the extension, matching the lookups in stopSound, setVolume and
		// setLooping.
		filename = filename + ".ogg";
		Sound s = soundCache.get(filename);
		if (s == null) {
			FileHandle fh = FileUtils.internal("sounds/" + filename);
			s = Gdx.audio.newSound(fh);
			soundCache.put(filename, s);
		}
		
		if (loop) {
			// Effective volume is the caller's volume times the global sound volume, for example
			// 0.5 × 0.8 = 0.4.
			return s.loop(volume * soundVolume);
		} else {
			return s.play(volume * soundVolume);
		}
	}
	
	/**
	 * Stops every playing instance of the named sound.
	 */
	public static void stopSound (String filename) {
		filename = filename + ".ogg";
		Sound s = soundCache.get(filename);
		if (s != null) {
			s.stop();
		}
	}	

	public static void stopSound (String filename, long id) {
		filename = filename + ".ogg";
		Sound s = soundCache.get(filename);
		if (s != null) {
			s.stop(id);
		}
	}
	public static void setVolume(String filename, long id, float volume ) {
		filename = filename + ".ogg";
		Sound s = soundCache.get(filename);
		if (s != null) {
			s.setVolume(id, volume * soundVolume);
		}
	}
	public static void takeMusicChoice (MusicChoice mc) {
		if (currentMusic != null) {
			// Music plays at 20% of the global setting scaled by the choice's factor, so a setting
			// of 1 and a factor of 0.5 give 0.1. A null choice uses factor 1 and changes nothing
			// else.
			float vol = musicVolume * 0.2f;
			if (mc != null) {
				vol *= mc.volume;
			}
			currentMusic.setVolume(vol);
		}
		
		if (mc == null) {
			return;
		} else {
			// An empty name stops the music only when forced; otherwise whatever is playing keeps
			// playing.
			if (mc.music.length() == 0) {
				if (mc.forceMusic) {
					stopMusic();
				}
			} else {
				// A forced choice switches tracks or resumes the same one. An unforced one starts
				// only when no track is loaded or the loaded one is not playing.
				if (mc.forceMusic) {
					playMusic(mc.music);
				} else {
					if (currentMusic == null) {
						playMusic(mc.music);
					} else {
						if (!currentMusic.isPlaying()) {
							playMusic(mc.music);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Only a playing track is released; a paused one stays loaded, so playMusic with the same name
	 * resumes it where it stopped.
	 */
	public static void stopMusic () {
		if (currentMusic != null) {
			if (currentMusic.isPlaying()) {
				currentMusic.stop();
				currentMusic.dispose();
				currentMusic = null;
				currentMusicFilename = "";
			}
		}
	}
	private static void playMusic(String filename) {
		if (musicMute) {
			return;
		}
		
		String ext = ".ogg";
		filename = filename + ext;
		// The same file name only resumes playback and keeps the position; a different name
		// disposes the old track before loading the new one.
		if (!currentMusicFilename.equals (filename)) {
			if (currentMusic != null) {
				currentMusic.stop();
				currentMusic.dispose();
			}
			
			FileHandle fh = FileUtils.internal("music/" + filename);
			currentMusic = Gdx.audio.newMusic(fh);
			currentMusic.play();
			currentMusicFilename = filename;
			currentMusic.setLooping(true);
		} else {
			if (currentMusic != null) {
				if (!currentMusic.isPlaying()) {
					currentMusic.play();
				}
			}
		}
	}
	
	public static void pauseMusic() {
		if (currentMusic != null) {
			if (currentMusic.isPlaying()) {
				currentMusic.pause();
			}			
		}
	}

	public static void update(Vector2 position) {
		// Stores the listener position used by all distance calculations, then updates each
		// streamed sound and disposes and removes finished ones through the iterator.
		listenerPos.set(position);
		for (Iterator<DynamicSound> it = dynamicSounds.iterator(); it.hasNext();) {
			DynamicSound ds = it.next();
			if (ds.update()) {
				ds.dispose();
				it.remove();
			}
		}
	}

	/**
	 * Preloads every .ogg file in sounds/ into the cache.
	 */
	public static void load(String extension) {
		preloadSounds("ogg");
	}
	private static void preloadSounds(String prefix) {
		FileHandle fh = FileUtils.internal("sounds/");
		FileHandle[] files = fh.list(prefix);
		int l = files.length;
		for (int i = 0; i < l; i++) {
			String s = files[i].name();
			// The extension is stripped because playOmnipresentSound appends .ogg again; if sounds
			// are muted at this point, nothing is cached.
			s = s.substring(0, s.lastIndexOf('.'));
			// Playing at zero volume loads the sound into the cache
			playOmnipresentSound(s, 0);
		}		
	}

	public static void setMusicVolume(float mv) {
		// Reaches the current track only on the next takeMusicChoice call.
		musicVolume = mv;	
	}

	public static void setSoundVolume(float sv) {
		// Affects sounds started afterwards and later setVolume calls; streamed sounds keep the
		// value from when they started.
		soundVolume = sv;
	}
}
