/*
 * Changes every emitter of a particle effect. rotate shifts each emitter's high angle range by a
 * radian amount, setRotation replaces that range, and color overwrites the tint. Radians become
 * degrees, so rot = π adds 180.
 */
package utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;

public class ParticleUtils {
	
	public static void rotate(ParticleEffect pe, float rot) {		
		for (ParticleEmitter pem : pe.getEmitters()) {
			pem.getAngle().setHigh(pem.getAngle().getHighMin() + rot/(float)Math.PI * 180f,
					pem.getAngle().getHighMax() + rot/(float)Math.PI * 180f);
		}
	}
	
	public static void setRotation(ParticleEffect pe, float min, float max) {
		 for (ParticleEmitter pem : pe.getEmitters()) {
			 pem.getAngle().setHigh(min/(float)Math.PI * 180f, max/(float)Math.PI * 180f);
		 }
	}
	
	public static void color(ParticleEffect pe, Color color) {
		for (ParticleEmitter pem : pe.getEmitters()) {
			float[] colors = pem.getTint().getColors();
			// Each RGB triple of the tint gradient is replaced.
			for (int i = 0; i < colors.length / 3; i++) {
				colors[i*3] = color.r;
				colors[i*3 + 1] = color.g;
				colors[i*3 + 2] = color.b;
			}
			pem.getTint().setColors(colors);
		}
	}
}
