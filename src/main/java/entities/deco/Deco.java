package entities.deco;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;

import entities.Entity;

import utils.Box2DUtils;

/**
 * Decoration; the map editor's auto deco replaces all of them at once.
 */
public abstract class Deco<D extends Entity.EntityData> extends Entity<D> {

	public Deco(D d) {
		super(d, null);
	}

	/**
	 * Kinematic body: it is moved only by code, not by forces or collisions.
	 */
	@Override
	protected Body createBody(Vector2 position) {
		return Box2DUtils.createBody(position, BodyDef.BodyType.KinematicBody);
	}

	/**
	 * Always false, so a deco never ends through this check.
	 */
	@Override
	public boolean isDead() {
		return false;
	}
}
