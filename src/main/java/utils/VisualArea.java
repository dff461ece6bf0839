/*
 * Describes a rectangle by its centre and size. The centre either follows a callback, read anew on
 * every getX or getY call, or is fixed when the area is built; setSize can change the size later.
 */
package utils;

public class VisualArea {
	public interface IPositionCallback {
		float getX();

		float getY();
	}

	private final IPositionCallback position;
	private final float x, y;
	private float w, h;

	public VisualArea(IPositionCallback position, float w, float h) {
		this.position = position;
		// Fixed coordinates are read only when position is null, so here they are never used.
		this.x = 0;
		this.y = 0;
		this.w = w;
		this.h = h;
	}

	/**
	 * Bounds become centre and size, e.g. minX 0 and maxX 10 give x 5 and w 10.
	 */
	public VisualArea(float minX, float maxX, float minY, float maxY) {
		this.position = null;
		this.x = (minX + maxX) / 2;
		this.y = (minY + maxY) / 2;
		this.w = maxX - minX;
		this.h = maxY - minY;
	}

	public float getX() {
		return position == null ? x : position.getX();
	}

	public float getY() {
		return position == null ? y : position.getY();
	}

	public float getW() {
		return w;
	}

	public float getH() {
		return h;
	}

	public void setSize(float w, float h) {
		this.w = w;
		this.h = h;
	}
}
