/*
 * Cubic B-spline over control points: valueAt maps t in [0, 1] across spanCount spans, each
 * blended from four neighbouring points, and locate maps a point back to an approximate t. The
 * constructor samples each span start into knots, plus the end point on open splines, and locate
 * searches only those samples, so knots do not follow later changes to controlPoints.
 */
package utils;

import com.badlogic.gdx.math.Vector;
import com.badlogic.gdx.utils.Array;

// port of the libGDX cubic BSpline; on open splines locate also reaches the end point (t = 1)
public class BSpline<T extends Vector<T>> {
	private static final float d6 = 1f / 6f;

	public final Array<T> knots;
	private final T[] controlPoints;
	private final int degree;
	private final boolean continuous;
	private final int spanCount;
	private final T tmp;
	private final T end;

	public BSpline(final T[] controlPoints, final int degree, final boolean continuous) {
		this.controlPoints = controlPoints;
		this.degree = degree;
		this.continuous = continuous;
		tmp = controlPoints[0].cpy();
		// Open splines lose degree spans, e.g. 6 points with degree 3 give 3 spans; a closed one
		// has one span per point.
		spanCount = continuous ? controlPoints.length : controlPoints.length - degree;
		knots = new Array<T>(spanCount);
		for (int i = 0; i < spanCount; i++) {
			knots.add(valueAt(controlPoints[0].cpy(), i, 0f));
		}
		// The point at t = 1, the end of the last span.
		end = continuous ? null : valueAt(controlPoints[0].cpy(), spanCount - 1, 1f);
	}

	public T valueAt(final T out, final float t) {
		float u = t * spanCount;
		// t >= 1 is pinned to the last span at local u = 1 instead of indexing past it; e.g. 3
		// spans and t = 0.5 give u = 1.5, span 1, local 0.5.
		int i = (t >= 1f) ? (spanCount - 1) : (int) u;
		return valueAt(out, i, u - i);
	}

	private T valueAt(final T out, final int span, final float u) {
		final int n = controlPoints.length;
		// Open splines shift by degree/2 so index i - 1 stays valid; e.g. degree 3 shifts by 1, so
		// span 0 uses points 0 to 3.
		final int i = continuous ? span : span + degree / 2;
		final float dt = 1f - u;
		final float t2 = u * u;
		final float t3 = t2 * u;
		// Uniform cubic B-spline weights; at u = 0 they are 1/6, 4/6, 1/6 and 0 for points i - 1,
		// i, i + 1 and i + 2.
		out.set(controlPoints[i]).scl((3f * t3 - 6f * t2 + 4f) * d6);
		out.add(tmp.set(controlPoints[(n + i - 1) % n]).scl(dt * dt * dt * d6));
		out.add(tmp.set(controlPoints[(i + 1) % n]).scl((-3f * t3 + 3f * t2 + 3f * u + 1f) * d6));
		out.add(tmp.set(controlPoints[(i + 2) % n]).scl(t3 * d6));
		return out;
	}

	// the knots, followed on an open spline by its end point
	private T point(int i) {
		return i == spanCount ? end : knots.get(i);
	}

	public float locate(final T v) {
		// On an open spline, index spanCount is the end point, so the search covers one extra
		// sample.
		final int last = continuous ? spanCount - 1 : spanCount;
		int n = 0;
		float dst = v.dst2(point(0));
		for (int i = 1; i <= last; i++) {
			float d = v.dst2(point(i));
			if (d < dst) {
				dst = d;
				n = i;
			}
		}
		// Neighbours wrap on a closed spline and are null at the ends of an open one.
		final T previous = n > 0 ? point(n - 1) : continuous ? point(last) : null;
		final T next = n < last ? point(n + 1) : continuous ? point(0) : null;
		T p1, p2;
		// Takes the segment towards the nearer neighbour; n becomes that segment's start, wrapping
		// 0 back to spanCount - 1 on closed splines.
		if (previous == null || (next != null && v.dst2(next) < v.dst2(previous))) {
			p1 = point(n);
			p2 = next;
		} else {
			p1 = previous;
			p2 = point(n);
			n = n > 0 ? n - 1 : spanCount - 1;
		}
		float l1Sqr = p1.dst2(p2);
		float l2Sqr = v.dst2(p2);
		float l3Sqr = v.dst2(p1);
		float l1 = (float) Math.sqrt(l1Sqr);
		// Law of cosines: s is the distance from p2 to v's foot on the segment, so (l1 - s) / l1
		// is the fraction from p1; e.g. p1 (0,0), p2 (2,0), v (0.5,1) give s = 1.5 and u = 0.25.
		float s = (l2Sqr + l1Sqr - l3Sqr) / (2 * l1);
		float u = Math.max(0f, Math.min(1f, (l1 - s) / l1));
		// E.g. segment 1 of 3 with u = 0.25 gives t = 1.25 / 3, about 0.417.
		return (n + u) / spanCount;
	}
}
