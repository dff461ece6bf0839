/*
 * Gives objects one callback, hurt, which receives the Worm involved.
 */
package entities.worm;

public interface IWormTarget {

    public void hurt(Worm w);

}
