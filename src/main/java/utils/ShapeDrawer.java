/*
 * Shares one lazily created ShapeRenderer through static methods so shapes can be drawn in the
 * middle of SpriteBatch rendering. Callers bracket drawing with begin, which ends the batch and
 * starts the renderer, and end, which reverses this; every drawing call between them goes to the
 * shared renderer.
 */
package utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

public class ShapeDrawer {
	/**
	 * Created by begin or end; the drawing methods use it without that check, so begin must have
	 * run at least once.
	 */
	private static ShapeRenderer sr;
	
	private static void setup() {
		if(sr == null) sr = new ShapeRenderer();
	}
	
	public static void begin(Matrix4 proj, SpriteBatch sb, ShapeType type, Color color) {
		setup();
		// ShapeRenderer and SpriteBatch cannot both be drawing, so the batch is ended here and end
		// restarts it.
		sb.end();
		sr.setProjectionMatrix(proj);
		sr.begin(type);
		sr.setColor(color);
	}
	
	public static void end(SpriteBatch sb) {
		setup();
		sr.end();
		sb.begin();
	}
	
	public static void setColor(Color color) {
		sr.setColor(color);
	}
	
	public static void setColor(float r, float g, float b, float a) {
		sr.setColor(r, g, b, a);
	}
	
	public static void circle(float x, float y, float r) {
		sr.circle(x, y, r);
	}
	
	public static void line(float x1, float y1, float x2, float y2) {
		sr.line(x1, y1, x2, y2);
	}
	
	public static void curve(float x1, float y1, float cx1, float cy1, float cx2, float cy2, float x2, float y2, int segments, boolean drawPoints) {
		sr.curve(x1, y1, cx1, cy1, cx2, cy2, x2, y2, segments);
		if(drawPoints) {
			// Marks the four curve points with 1x1 white squares in a separate Filled pass, then
			// restarts the caller's shape type; the color stays white afterward.
			ShapeType old = sr.getCurrentType();
			sr.end();
			sr.setColor(Color.WHITE);
			sr.begin(ShapeType.Filled);
			sr.rect(x1, y1, 1, 1);
			sr.rect(cx1, cy1, 1, 1);
			sr.rect(cx2, cy2, 1, 1);
			sr.rect(x2, y2, 1, 1);
			sr.end();
			sr.begin(old);
		}
	}
	
	public static void drawSpline(CatmullRomSpline<Vector2> spline, int numSegments, float multiplicator) {
		Vector2 cur = new Vector2();
		Vector2 next = new Vector2();
		spline.valueAt(cur, 0);
		for(int i = 0; i < numSegments; i++) {
			// With numSegments 4, t takes the values 0.25, 0.5, 0.75 and 1, so four lines join the
			// points from the start; 0 draws nothing, and all coordinates are scaled by
			// multiplicator.
			float t = (float)(i+1)/numSegments;
			spline.valueAt(next, t);
			sr.line(cur.x*multiplicator, cur.y*multiplicator, next.x*multiplicator, next.y*multiplicator);
			cur.set(next);
		}
	}
	
	public static void drawSpline(CatmullRomSpline<Vector2> spline, int numSegments, float multiplicator, float thickness) {
		Vector2 cur = new Vector2();
		Vector2 next = new Vector2();
		spline.valueAt(cur, 0);
		for(int i = 0; i < numSegments; i++) {
			float t = (float)(i+1)/numSegments;
			spline.valueAt(next, t);
			sr.rectLine(cur.x*multiplicator, cur.y*multiplicator, next.x*multiplicator, next.y*multiplicator, thickness);
			cur.set(next);
		}
	}
	
	/**
	 * Flushes the shapes drawn so far and switches shape type without leaving the begin/end
	 * bracket.
	 */
	public static void endBegin(ShapeType type) {
		sr.end();
		sr.begin(type);
	}
	
	public static void rect(float x, float y, float w, float h) {
		sr.rect(x, y, w, h);
	}
	
	public static void box(float x, float y, float z, float width, float height, float depth) {
		sr.box(x, y, z, width, height, depth);
	}
	
	public static void rectLine(float x1, float y1, float x2, float y2, float thickness) {
		sr.rectLine(x1, y1, x2, y2, thickness);
	}
	
}
