/*
 * Marker interface that declares no members and only extends UserData.
 */
package physics.userdata;

public interface GroundAndBackdropUserData extends UserData {
}
