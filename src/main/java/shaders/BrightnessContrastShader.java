/*
 * SpriteBatch shader that reuses AlphaTestShader's vertex source and fragment header and adds
 * brightness and saturation uniforms set through setup.
 */
package shaders;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

// SpriteBatch shader: rgb + brightness, then desaturated towards grey (saturation 1 = unchanged, 0 = grey)
public class BrightnessContrastShader extends ShaderProgram {
	public BrightnessContrastShader(SpriteBatch sb) {
		// E.g. rgb (1, 0, 0) with brightness 0 gives grey 0.299; saturation 0.5 mixes halfway to
		// about (0.65, 0.15, 0.15), and alpha is kept.
		super(AlphaTestShader.VERTEX, AlphaTestShader.FRAGMENT_HEADER
				+ "uniform float u_brightness;\n"
				+ "uniform float u_saturation;\n"
				+ "void main() {\n"
				+ "  vec4 c = v_color * texture2D(u_texture, v_texCoords);\n"
				+ "  vec3 rgb = c.rgb + u_brightness;\n"
				+ "  float grey = dot(rgb, vec3(0.299, 0.587, 0.114));\n"
				+ "  gl_FragColor = vec4(mix(vec3(grey), rgb, u_saturation), c.a);\n"
				+ "}\n");
		if (!isCompiled()) {
			throw new GdxRuntimeException("BrightnessContrastShader: " + getLog());
		}
	}

	// after sb.begin(), while this shader is bound
	public void setup(SpriteBatch sb, float brightness, float saturation) {
		// setUniformf acts on this program, which is why it has to be bound.
		setUniformf("u_brightness", brightness);
		setUniformf("u_saturation", saturation);
	}
}
