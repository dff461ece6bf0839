/*
 * Four directions in clockwise order, starting at Up.
 */
package utils;

public enum Direction4 {
	Up, Right, Down, Left
}
