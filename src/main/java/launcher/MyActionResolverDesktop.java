/*
 * Concrete, instantiable form of the desktop resolver that adds nothing to it.
 */
package launcher;

public class MyActionResolverDesktop extends ActionResolverDesktop {
}
