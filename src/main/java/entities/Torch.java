/*
 * Places a static torch prop that never dies. On construction it registers a small light, keyed by
 * the data's sid, with the Darkness service at the torch's position. Its representation starts a
 * "torch1" particle effect at the same spot and draws the torch texture there.
 */
package entities;

import camera.Camera;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import darkness.Darkness;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import particles.ParticleManager;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.MySpriteBatch;
import utils.TextureLoader;
import utils.VisualArea;

/**
 * The torch is just a prop where some fire comes out of.
 * In addition, it contains a light source
 *
 */
public class Torch extends Entity<Torch.TorchData> {
	public static class TorchData extends EntityData {
		public TorchData(@Element(name="position") Vector2 position, @Attribute(name="sid") long sid) {
			super(position, sid);
		}
	}

	public Torch(TorchData d) {
		super(d, null);
		setRepresentation(new TorchRepresentation());
        // The light and the particle effect are placed once from the initial position and are not
        // moved afterwards, which matches the static body.
        SL.get(Darkness.class).addLight(d.position.x, d.position.y, Darkness.LightSize.Small, "lightTorch", d.sid);
	}

	@Override
	public void update(float dTime) {
		super.update(dTime);
	}

	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.StaticBody);
	}

    @Override
    public boolean isDead() {
        return false;
    }

	
	
	private class TorchRepresentation extends Representation {
		private final TextureRegion tr = TextureLoader.loadPacked("entities", "torch");

		public TorchRepresentation() {
			super();
			visualArea = new VisualArea(new VisualArea.IPositionCallback() {
				@Override public float getY() {return d.position.y;}
				@Override public float getX() {return d.position.x;}
			}, 1f, 1f);
			SL.get(ParticleManager.class).add("torch1", d.position.x, d.position.y);
		}

		@Override
		public void draw(MySpriteBatch sb, Camera c) {
			super.draw(sb, c);
			// The world position is multiplied by 8 and then nudged by -0.5 on x and -4 on y to
			// place the sprite.
			DrawUtils.draw(sb, tr, d.position.x*8f-.5f, d.position.y*8f-4f);
		}
		
		@Override
		public void update(float dTime) {
			super.update(dTime);
		}
		
	}
}
