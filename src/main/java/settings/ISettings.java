/*
 * The settings contract shared by the parser and the serializer: music and sound volume getters
 * only.
 */
package settings;

public interface ISettings {
	float getMusicVolume();

	float getSoundVolume();
}
