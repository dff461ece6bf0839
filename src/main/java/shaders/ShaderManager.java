/*
 * Keeps one shader program per runtime class, so a later add of the same class replaces the
 * earlier one, and get casts the stored program to the requested type.
 */
package shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.util.HashMap;
import java.util.Map;

public class ShaderManager {
	private static final Map<Class, ShaderProgram> shaders = new HashMap<Class, ShaderProgram>();

	public static void add(ShaderProgram shader) {
		shaders.put(shader.getClass(), shader);
	}

	public static <S> S get(Class<S> clazz) {
		return (S) shaders.get(clazz);
	}
}
