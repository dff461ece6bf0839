/*
 * Lets an entity hand over its camera attractors as a list.
 */
package camera;

import java.util.List;

public interface IAttractingEntity {
    List<IAttractor> getAttractors();
}
