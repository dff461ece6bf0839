/*
 * Declares a ShapeRenderer subtype that adds no members of its own.
 */
package utils;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public class MyPolygonRenderer extends ShapeRenderer {
}
