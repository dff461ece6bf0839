/*
 * Builds a ShaderProgram from a SpriteBatch-compatible vertex shader and an alpha-test fragment
 * shader, throwing when compilation fails. VERTEX and FRAGMENT_HEADER are package-visible so other
 * shaders here can reuse them.
 */
package shaders;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

// SpriteBatch shader that discards nearly transparent pixels, so that only the visible shape reaches the stencil
public class AlphaTestShader extends ShaderProgram {
	/**
	 * Attribute names come from ShaderProgram constants so they match what SpriteBatch binds;
	 * scaling alpha by 255/254 undoes the cap SpriteBatch's packed colour puts on alpha, so full
	 * alpha reaches 1.0.
	 */
	static final String VERTEX = "attribute vec4 " + POSITION_ATTRIBUTE + ";\n"
			+ "attribute vec4 " + COLOR_ATTRIBUTE + ";\n"
			+ "attribute vec2 " + TEXCOORD_ATTRIBUTE + "0;\n"
			+ "uniform mat4 u_projTrans;\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "void main() {\n"
			+ "  v_color = " + COLOR_ATTRIBUTE + ";\n"
			+ "  v_color.a = v_color.a * (255.0/254.0);\n"
			+ "  v_texCoords = " + TEXCOORD_ATTRIBUTE + "0;\n"
			+ "  gl_Position = u_projTrans * " + POSITION_ATTRIBUTE + ";\n"
			+ "}\n";
	static final String FRAGMENT_HEADER = "#ifdef GL_ES\n"
			+ "precision mediump float;\n"
			+ "#endif\n"
			+ "varying vec4 v_color;\n"
			+ "varying vec2 v_texCoords;\n"
			+ "uniform sampler2D u_texture;\n";

	public AlphaTestShader() {
		// Pixels whose final alpha is under 0.5 are dropped, e.g. tint alpha 0.8 times texel alpha
		// 0.5 gives 0.4 and is discarded.
		super(VERTEX, FRAGMENT_HEADER
				+ "void main() {\n"
				+ "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
				+ "  if (c.a < 0.5) discard;\n"
				+ "  gl_FragColor = c;\n"
				+ "}\n");
		// A failed compile throws with the GLSL log instead of leaving an unusable program.
		if (!isCompiled()) {
			throw new GdxRuntimeException("AlphaTestShader: " + getLog());
		}
	}
}
