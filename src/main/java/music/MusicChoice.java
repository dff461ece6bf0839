/*
 * Describes requested background music: a track name (empty means none), whether to force it, and
 * a volume factor, defaulting to 1.
 */
package music;

public class MusicChoice {
	public MusicChoice() {
		music = "";
		forceMusic = false;
		volume = 1.0f;
	}
	
	public MusicChoice(String string) {
		this.music = string;
		forceMusic = false;
		volume = 1.0f;
	}
	
	public void copy(MusicChoice other) {
		music = other.music;
		forceMusic = other.forceMusic;
		volume = other.volume;
	}

	public Float volume;
	public String music;
	public Boolean forceMusic;
}
