/*
 * Empty marker interface; GroundUserData extends it.
 */
package physics.userdata;

public interface UserData {
}
