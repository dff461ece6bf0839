/*
 * SpriteBatch with room for 500 sprites that draws through a shader set up with brightness and
 * saturation, 0 and 1 by default. Because of the inside flag, repeated begin or end calls do
 * nothing. The beginWith variants leave that flag alone and pair with endWith.
 */
package utils;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import shaders.BrightnessContrastShader;

public class MySpriteBatch extends SpriteBatch {
	private boolean inside = false;
	private BrightnessContrastShader shader;

	public MySpriteBatch() {
		super(500);
	}

	public void begin() {
		if (!inside) {
			// Created lazily here because the shader is given this batch.
			if (shader == null) {
				shader = new BrightnessContrastShader(this);
			}

			setShader(shader);
			super.begin();
			shader.setup(this, 0f, 1f);
			inside = true;
		}
	}

	public void end() {
		if (inside)
			super.end();

		inside = false;
	}

	public void beginWith(float brightness, float saturation) {
		if (shader == null) {
			shader = new BrightnessContrastShader(this);
		}

		setShader(shader);
		super.begin();
		shader.setup(this, brightness, saturation);
	}

	public ShaderProgram getShader() {
		return shader;
	}

	public void endWith() {
		super.end();
	}

	public void beginWith(ShaderProgram shader) {
		setShader(shader);
		super.begin();
	}
}
