/*
 * Eight directions in clockwise order, starting at Up.
 */
package utils;

public enum Direction8 {
	Up, UpRight, Right, DownRight, Down, DownLeft, Left, UpLeft
}
