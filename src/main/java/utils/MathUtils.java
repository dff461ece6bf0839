/*
 * Static helpers for game math: bounded and weighted random picks, power-of-two rounding, stepping
 * a point toward a target, segment, polygon and angle geometry, and projectile aim. The polygon
 * routines chain together. convexifyPolygon orients its input counter-clockwise with isPolygonCCW
 * and makePolygonCCW, cuts it at reflex vertices using hitRay, and cleans each convex piece with
 * simplify. splitPolygon8 cuts polygons down to pieces of at most eight vertices. The weighted
 * picks all go through randomIndex, and no state is kept between calls.
 */
package utils;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Vector;

public class MathUtils {
	
	public static final float PI = (float) Math.PI;

	public static int randomInteger(int a, int b) {
		// Returns an integer in [a, b] inclusive, clamped by the outer max and min. For a=2 and
		// b=5, floor(random*4) is 0..3, giving 2..5.
		return Math.max(a, Math.min(b, a + (int)Math.floor(Math.random() * (b - a + 1))));
	}
	
	public static int randomInteger(int b) {
		// Range 0..b inclusive. For b = -1 the min yields -1, which is what randomElement passes
		// for an empty list, so its get then throws.
		return Math.min(b, (int)Math.floor(Math.random() * (b + 1)));
	}
	
	public static float randomFloat() {
		return (float) Math.random();
	}
	
	public static float randomFloat(float max) {
		return (float) Math.random() * max;
	}
	
	public static float randomFloat(float min, float max) {
		assert max > min;
		return min + (float) Math.random() * (max - min);
	}
	
	public static int nextPow2(int n) {
		// Rounds up to a power of two by smearing the highest set bit of n-1 into every lower bit,
		// then adding one. For n=5, 4 is 100, smeared to 111 = 7, plus one gives 8; n=8 stays 8
		// and n=0 returns 0.
		n--;
		n |= n >> 1;
		n |= n >> 2;
		n |= n >> 4;
		n |= n >> 8;
		n |= n >> 16;
		n++;
		return n;
	}

	public static Vector2 offsetVector2(Vector2 p, float dx, float dy) {
		return new Vector2(p.x + dx, p.y + dy);
	}

    public static boolean move(Vector2 p, Vector2 target, float speed) {
        return move(p, target.x, target.y, speed);
    }

	/**
	 * Moves p in place by at most speed toward (tx, ty) and returns true once it has arrived.
	 * Squared distances avoid a square root, and a step that would reach or pass the target snaps
	 * p onto it, so it never overshoots.
	 */
	public static boolean move(Vector2 p, float tx, float ty, float speed) {
		float speed2 = speed * speed;
		float dist2 = p.dst2(tx, ty);
		if (speed2 >= dist2) {
			p.set(tx, ty);
			return true;
		} else {
			float dir = (float) Math.atan2(ty - p.y, tx - p.x);
			p.add((float) Math.cos(dir)*speed, (float) Math.sin(dir)*speed);
			return false;
		}
	}
    
    public static <E> E randomElement(List<E> ls) {
        int i = randomInteger(ls.size()-1);
        return ls.get(i);
    }
 
    public static <E> E randomElement(Vector<E> ls) {
        int i = randomInteger(ls.size()-1);
        return ls.get(i);
    }
    
    public static int nextPow2(float n) {
    	// Rounds a fractional size up first, so 4.2 becomes 5 and then 8.
    	return nextPow2((int)Math.ceil(n));
    }

	public static long randomLong() {
		return new Random().nextLong();
	}

	public static boolean randomBool() {
		if (Math.random() > 0.5)
			return true;
		else
			return false;
	}

	/**
	 * Picks an index with chance proportional to its weight, and the weights need not sum to one.
	 * For {1, 3} the sum is 4, so a draw of 2.5 passes the running total 1 and stops at 4,
	 * returning 1.
	 */
	public static int randomIndex(Float[] probabilities) {
		float sum = 0;
		int num = probabilities.length;
		for (int i = 0; i < num; i++)
			sum += probabilities[i];

		float p = randomFloat(sum);
		float running = 0;
		for (int i = 0; i < num; i++) {
			running += probabilities[i];
			if (p < running)
				return i;
		}

		// Reached only if float rounding leaves p at or above the final running total, so the last
		// index takes it.
		return num-1;
	}

	public static <E> E randomElement(List<E> list, Float[] probabilities) {
		assert list.size() == probabilities.length;

		int index = randomIndex(probabilities);
		return list.get(index);
	}

    public interface IProbabilityChecker<E> {
		float getAbsoluteProbability(E elem);
	}

	public static <E> E randomElement(List<E> list, IProbabilityChecker<E> pc) {
		Float[] absProb = new Float[list.size()];
		for (int i = 0; i < absProb.length; i++) {
			absProb[i] = pc.getAbsoluteProbability(list.get(i));
		}

		int index = randomIndex(absProb);
		return list.get(index);
	}

	/**
	 * ua and ub are the crossing's positions along each segment, and both must lie in [0, 1] with
	 * endpoints included. Parallel or collinear segments give a zero denominator and report false.
	 */
	public static boolean lineIntersect(float x1, float y1, float x2, float y2,
							   float x3, float y3, float x4, float y4) {
		float denom = (y4-y3)*(x2-x1) - (x4-x3)*(y2-y1);
		if (denom == 0) {
			return false;
		}
		float ua = ((x4-x3)*(y1-y3) - (y4-y3)*(x1-x3)) / denom;
		float ub = ((x2-x1)*(y1-y3) - (y2-y1)*(x1-x3)) / denom;
		if (ua >= 0 && ua <= 1 && ub >= 0 && ub <= 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Even-odd test: a segment from the point to a fixed far point is checked against every edge,
	 * previous vertex to current, wrapping last to first. An odd crossing count means inside,
	 * which holds only while that far point lies outside the polygon.
	 */
	public static boolean pointInPolygon(float xp, float yp, List<Vector2> poly) {
		assert poly.size() > 2;
		float tx = 1000000;
		float ty = 2000000;
		int count = 0;
		for (int i = 0; i < poly.size(); i++) {
			Vector2 last = i == 0 ? poly.get(poly.size() - 1) : poly.get(i-1);
			Vector2 cur = poly.get(i);
			if (lineIntersect(xp, yp, tx, ty, last.x, last.y, cur.x, cur.y)) {
				count++;
			}
		}

		if (count % 2 == 1) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean pointInPolygon(float xp, float yp, Vector2[] poly) {
		return pointInPolygon(xp, yp, Arrays.asList(poly));
	}

	private static void revert(Vector2[] v) {
		for (int i = 0; i < v.length / 2; i++) {
			Vector2 temp = v[i];
			v[i] = v[v.length - i - 1];
			v[v.length - i - 1] = temp;
		}
	}

	/**
	 * Reorders the caller's array in place.
	 */
	public static void makePolygonCCW(Vector2[] vertices) {
		if (!isPolygonCCW(vertices)) {
			revert(vertices);
		}
		assert isPolygonCCW(vertices);
	}

	/**
	 * Shoelace sum of cross products over every edge, wrapping last to first. A positive signed
	 * area means counter-clockwise with y pointing up, and a polygon of zero area reports false.
	 */
	public static boolean isPolygonCCW(Vector2[] vertices) {
		float sum = 0;
		int max = vertices.length - 1;
		for (int i = 0; i < vertices.length; i++) {
			Vector2 point1 =  vertices[i];
			Vector2 point2 =  vertices[(i == max)?0:i+1];
			sum += (point1.x * point2.y) - (point2.x * point1.y);
		}
		if (sum > 0) {
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Intersects the half-line from ray.first through ray.second with a segment and returns the
	 * hit point or null. segement_pos must lie in [0, 1] to land on the segment, and ray_pos must
	 * be positive, so hits at or behind the ray start are ignored; parallel lines give null.
	 */
	private static Vector2 hitRay(Pair<Vector2,Vector2> ray, Pair<Vector2,Vector2> segment) {
		Vector2 segmentDelta = new Vector2(segment.second.x - segment.first.x, segment.second.y - segment.first.y);
		Vector2 rayDelta = new Vector2(ray.second.x - ray.first.x, ray.second.y - ray.first.y);
		Vector2 b = new Vector2(ray.first.x - segment.first.x, ray.first.y - segment.first.y);
		float ray_numerator = segmentDelta.crs(b);
		float segement_numerator = rayDelta.crs(b);
		float denominator = rayDelta.crs(segmentDelta);
		if(denominator == 0) {
			return null;
		}
		float ray_pos = ray_numerator / denominator;
		float segement_pos = segement_numerator / denominator;
		if((segement_pos < 0 || segement_pos > 1)) {
			return null;
		}
		if(ray_pos <= 0) {
			return null;
		}
		return new Vector2(ray.first.x + rayDelta.x * ray_pos, ray.first.y + rayDelta.y * ray_pos);
	}
	
	/**
	 * Drops each vertex whose incoming and outgoing edges have equal dx/dy ratios, and each vertex
	 * within 0.0001 of its predecessor. Vertical edges both divide to the same infinity and so
	 * count as collinear. Returns copies, or null when two or fewer vertices survive.
	 */
	public static Vector2[] simplify(Vector2[] vertices) {
		List<Vector2> simple = new LinkedList<Vector2>();
		int max = vertices.length - 1;
		int pcount = 0;
		for (int i = 0; i < vertices.length; i++) {
			Vector2 last = (i==0)?vertices[max]:vertices[i-1];
			Vector2 point = vertices[i];
			Vector2 next =  vertices[(i==max)?0:i+1];
			float gradient1 = (last.x - point.x) / (last.y - point.y);
			float gradient2 = (point.x - next.x) / (point.y - next.y);
			if(gradient1 != gradient2 && !point.epsilonEquals(last, 0.0001f)) {
				pcount += 1;
				simple.add(new Vector2(point.x,point.y));
			}
		}
		return (pcount>2) ? simple.toArray(new Vector2[0]) : null;
	}
	
	public static List<Vector2[]> splitPolygons8(List<Vector2[]> vertices) {
		List<Vector2[]> ret = new ArrayList<Vector2[]>();
		for (Vector2[] v : vertices) {
			ret.addAll(splitPolygon8(v));
		}
		return ret;
	}
	
	/**
	 * Any polygon with more than eight vertices is cut along the chord from vertex 0 to vertex
	 * n/2, and both halves are queued until every piece has eight or fewer. For n=10 the halves
	 * are 0..5 and 5..9 plus 0; for n=9 they are 0..4 and 4..8 plus 0.
	 */
	public static List<Vector2[]> splitPolygon8(Vector2[] vertices) {
		List<Vector2[]> ret = new ArrayList<Vector2[]>();
		Queue<Vector2[]> queue = new LinkedList<Vector2[]>();
		queue.add(vertices);
		while(!queue.isEmpty()) {
			Vector2[] v = queue.poll();
			if(v.length > 8) {
				int split1ID = 0;
				int split2ID = v.length / 2;
				Vector2[] v1 = new Vector2[(int)Math.floor(v.length/2f) + 1];
				Vector2[] v2 = new Vector2[(int)Math.ceil(v.length/2f) + 1];
				for (int i = split1ID; i <= split2ID; i++) {
					v1[i] = new Vector2(v[i]);
				}
				for (int i = split2ID; i < v.length; i++) {
					v2[i-split2ID] = new Vector2(v[i]);
				}
				v2[v2.length-1] = new Vector2(v[0]);
				queue.add(v1);
				queue.add(v2);
			}else {
				ret.add(v);
			}
		}
		return ret;
	}
	
	public static boolean areAllUnique(Vector2[] p) {
		for (int i = 0; i < p.length; i++) {
			for (int j = 0; j < i; j++) {
				if (p[i].epsilonEquals(p[j], 0.02f)) {
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * After forcing counter-clockwise order, a vertex with a negative turn cross product is
	 * reflex. The edge into it is extended as a ray, and the nearest edge that ray hits becomes
	 * the cut line. Both pieces are queued and retested, so the loop ends only when every piece is
	 * convex.
	 */
	public static List<Vector2[]> convexifyPolygon(Vector2[] vertices) {
		List<Vector2[]> result = new ArrayList<Vector2[]>();
	    ArrayDeque<Vector2[]> queue = new ArrayDeque<Vector2[]>();
	    queue.clear();
	    makePolygonCCW(vertices);
	    queue.add(vertices);
	    while (queue.size() > 0) {
	        Vector2[] vectors = queue.remove();
	        int last_vertex = vectors.length - 1;
	        boolean is_convex = true;
	        for (int current_idx = 0; current_idx < vectors.length; current_idx++) {
	            int last_idx = (current_idx==0) ? last_vertex : current_idx - 1;
	            int next_idx = (current_idx == last_vertex) ? 0 : current_idx + 1;
	            Vector2 last = vectors[last_idx];
	            Vector2 current = vectors[current_idx];
	            Vector2 next = vectors[next_idx];
	            Vector2 a = new Vector2(current.x-last.x, current.y-last.y);
	            Vector2 b = new Vector2(next.x-current.x, next.y-current.y);
	            if (a.crs(b) < 0) {
	                is_convex = false;
	                Pair<Vector2,Vector2> ray = new Pair<Vector2, Vector2>(last,current);
	                int split_idx = current_idx;
	                float min_distance = Float.MAX_VALUE;
	                int hit_start = -1;
	                int hit_end = -1;
	                Vector2 hit_point = null;
	                for (int start_idx = 0; start_idx < vectors.length; start_idx++) {
	                    int end_idx = start_idx==last_vertex ? 0 : start_idx + 1;
	                    // Skips the two edges that touch the reflex vertex, since the ray starts
	                    // on them.
	                    if (start_idx == split_idx || start_idx == last_idx) {
	                        continue;
	                    }
	                    Pair<Vector2, Vector2> segment = new Pair<Vector2, Vector2>(vectors[start_idx], vectors[end_idx]);
	                    Vector2 res = hitRay(ray, segment);
	                    if (res != null) {
	                        float distance = res.dst2(ray.second);
	                        if (distance < min_distance) {
	                            hit_point = res;
	                            min_distance = distance;
	                            hit_start = start_idx;
	                            hit_end = end_idx;
	                        }
	                    }
	                }
	                if (hit_start != -1) {
	                    Vector<Vector2> part_a = new Vector<Vector2>();
	                    Vector<Vector2> part_b = new Vector<Vector2>();
	                    // The hit point is added only when it doesn't coincide with the vertex it
	                    // would sit next to, so no duplicate vertex appears.
	                    if (!vectors[hit_end].epsilonEquals(hit_point, 0.001f)) {
	                        part_a.add(hit_point);
	                    }
	                    if (!vectors[hit_start].epsilonEquals(hit_point, 0.001f)) {
	                        part_b.add(hit_point);
	                    }
	                    // part_a runs from the hit edge's end to just before the reflex vertex,
	                    // and part_b from the reflex vertex to the hit edge's start. Both wrap
	                    // around the array and together cover every vertex.
	                    for (int j = hit_end; j != split_idx; j = j==last_vertex?0:j+1) {
	                        part_a.add(vectors[j]);
	                    }
	                    for (int j = split_idx; j != hit_end; j = j==last_vertex?0:j+1) {
	                        part_b.add(vectors[j]);
	                    }
	                    queue.add(part_a.toArray(new Vector2[0]));
	                    queue.add(part_b.toArray(new Vector2[0]));
	                } else {
	                    // With no edge hit there is nowhere to cut, so processing aborts.
	                    throw new java.lang.Error("Invalid polygon - polygons must not overlap!");
	                }
	                // Only the first reflex vertex is handled per pass; the pieces are examined
	                // again when dequeued.
	                break;
	            }
	        }
	        if (is_convex) {
	            Vector2[] tmp = simplify(vectors);
	            if (tmp != null) {
	                makePolygonCCW(tmp);
	                result.add(tmp);
	            }
	        }
	    }
	    return result;
	}

	public static float getDistanceToSegment(Vector2 start, Vector2 end, Vector2 point) {
		Vector2 closestPoint = getClosestPointOnSegment(start, end, point);
		return point.dst(closestPoint);
	}

	public static float getDistanceToSegment(Vector2 start, Vector2 end, float px, float py) {
		Vector2 closestPoint = getClosestPointOnSegment(start, end, px, py);
		return closestPoint.dst(px,py);
	}

	public static Vector2 getClosestPointOnSegment(Vector2 start, Vector2 end, Vector2 point) {
		return getClosestPointOnSegment(start, end, point.x, point.y);
	}

	/**
	 * u is the dot product of the point's offset with the segment direction over its squared
	 * length, clamped to the ends. For start (0,0), end (10,0) and point (4,3), u = 40/100 = 0.4,
	 * giving (4,0) at distance 3. A zero-length segment throws.
	 */
	private static Vector2 getClosestPointOnSegment(Vector2 start, Vector2 end, float px, float py) {
		float xDelta = end.x - start.x;
		float yDelta = end.y - start.y;

		if ((xDelta == 0) && (yDelta == 0)) {
			throw new IllegalArgumentException("Segment start equals segment end");
		}

		float u = ((px - start.x) * xDelta + (py - start.y) * yDelta) / (xDelta * xDelta + yDelta * yDelta);

		Vector2 closestPoint;
		if (u < 0) {
			closestPoint = new Vector2(start);
		} else if (u > 1) {
			closestPoint = new Vector2(end);
		} else {
			closestPoint = new Vector2(start.x + u * xDelta, start.y + u * yDelta);
		}

		return closestPoint;
	}

	/**
	 * Launch angle for speed v to hit (x, y) under gravity g, from tan(angle) = (v² + sqrt(s)) /
	 * (g·x). The plus root picks the steeper arc, and a negative s, meaning out of reach, yields
	 * NaN.
	 */
	public static float findThrowAngle(float v, float x, float y, float g) {
		float s = v*v*v*v - g*(g*(x*x) + 2*y*(v*v));
		float ax = g * x;
		float ay = (v*v + (float) Math.sqrt(s));

		return (float) Math.atan2(ay, ax);
	}

	public static long createID() {
		return Math.round(Math.random() * Long.MAX_VALUE);
	}

	public static float clamp(float f) {
		return Math.max(0, Math.min(1, f));
	}

	public static float clamp(float f, float min, float max) {
		return Math.max(min, Math.min(max, f));
	}

	/**
	 * Returns angle1 minus angle2 wrapped into [-π, π]. For 0.1 and 6.2, the second wraps to about
	 * -0.083, giving about 0.183 instead of -6.1.
	 */
	public static float getSignedAngleDist(float angle1, float angle2) {
		/*
			make sure the angles are in the radian range [-Pi, Pi]
		 */

		while (angle1 > Math.PI)
			angle1 -= 2*Math.PI;

		while (angle2 > Math.PI)
			angle2 -= 2*Math.PI;

		while (angle1 < -Math.PI)
			angle1 += 2*Math.PI;

		while (angle2 < -Math.PI)
			angle2 += 2*Math.PI;

		/*
			calculate "distance" between the two angles (which really is the difference)
		 */

		float a = angle1 - angle2;

		// A difference of two wrapped angles spans (-2π, 2π), so one correction is enough.
		if (a > Math.PI)
			a -= 2 * (float) Math.PI;

		if (a < -Math.PI)
			a += 2 * (float) Math.PI;

		return a;
	}
	/**
	 * value 0 gives start and 1 gives end, while values outside [0, 1] extrapolate.
	 */
	public static float linearInterpolate(float value, float start, float end) {
		return start + (end-start)*value;
	}
}
