/*
 * Marker interface extending UserData, with no members of its own.
 */
package physics.userdata;

public interface GroundUserData extends UserData {
}
