/*
 * Something with a sid that supplies the SpawnInfo for spawning there.
 */
package entities.spawn;

public interface ISpawnpoint {
	SpawnInfo getSpawnInfo();

	long getSID();
}
