/*
 * Script object describing a position condition for the given sid. It names which coordinate to
 * check, X or Y, and a comparator, GTE or LTE. Value is the number that coordinate is compared
 * against.
 */
package script.objects;

import org.simpleframework.xml.Attribute;

import script.ScriptObject;

public class SleepUntilPositionSO extends ScriptObject {
	public enum Coordinate {
		X, Y
	}

	public enum Comparator {
		GTE, LTE
	}

	@Attribute
	public long sid;

	@Attribute
	public Coordinate coordinate;

	@Attribute
	public Comparator comparator;

	@Attribute
	public float value;
}
