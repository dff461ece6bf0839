/*
 * Builds Box2D bodies and fixtures in the simulator obtained from the service locator, and steers
 * bodies toward target points. Collision filtering gives each FC constant one bit by its ordinal:
 * a fixture's category is that single bit and its mask is the OR of the listed constants. Every
 * fixture helper fills a FixtureDef, creates the fixture, disposes the temporary shape (Box2D
 * copies the shape into the fixture) and attaches the user data.
 */
package utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import physics.Simulator;

import servicelocator.SL;

public class Box2DUtils {
	public static Body createBody(Vector2 position, BodyDef.BodyType type) {
		// Defaults to normal gravity and locked rotation.
		return createBody(position, type, 1, true);
	}

	public static Body createBody(Vector2 position, BodyDef.BodyType type, float gravityScale, boolean fixRotation) {
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = type;
		bodyDef.position.set(position);
		bodyDef.gravityScale = gravityScale;
		// Sleep is turned off so bodies keep being simulated while at rest.
		bodyDef.allowSleep = false;
		Body body = SL.get(Simulator.class).createBody(bodyDef);
		body.setFixedRotation(fixRotation);
		return body;
	}

	public static short getCategory(FC category) {
		// The bit index equals the ordinal: Worm, ordinal 3, gives 8. A short holds 16 bits and FC
		// has 16 constants, so Boomerang, ordinal 15, lands on the sign bit, which still works as
		// a filter bit.
		return (short) (1 << category.ordinal());
	}

	public static Fixture createWalkerFixture(Body body, float width, float height, float density, float friction, FC category, FC[] mask, boolean sensor, Object userData) {
		// Builds a pentagon whose bottom comes to a point at the centre, with the lower edges
		// rising slightly steeper than 45 degrees. With width 1 and height 2 the bottom point is
		// (0, -1) and the side corners are at y -0.45. The side corners stay below the top only
		// while width / 2 + 0.05 is less than height.
		float wHalf = width / 2;
		float hHalf = height / 2;
		float steeper = 0.05f;
		return createPolygonFixture(body, new Vector2[] {
				new Vector2(-wHalf, -hHalf + wHalf + steeper),
				new Vector2(0, -hHalf),
				new Vector2(wHalf, -hHalf + wHalf + steeper),
				new Vector2(wHalf, hHalf),
				new Vector2(-wHalf, hHalf)
		}, density, friction, category, mask, sensor, userData);
	}

	public static short getMask(FC... mask) {
		// With no arguments the mask is 0, so the fixture collides with nothing; repeated
		// constants change nothing under OR.
		int bits = 0;
		for (FC flag : mask) {
			bits |= getCategory(flag);
		}
		return (short) bits;
	}

	public static Fixture createPolygonFixture(Body body, Vector2[] vertices, float density, float friction, FC category, FC[] mask, boolean isSensor, Object userData) {
		// Arrays of two or fewer vertices are printed as a diagnostic before set is tried.
		if (vertices.length <= 2) {
			System.out.println(vertices);
		}
		PolygonShape shape = new PolygonShape();
		shape.set(vertices);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = density;
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = getCategory(category);
		fixtureDef.filter.maskBits = getMask(mask);
		fixtureDef.isSensor = isSensor;

		Fixture fixture = body.createFixture(fixtureDef);
		shape.dispose();
		fixture.setUserData(userData);
		return fixture;
	}

	public static Fixture createPolygonFixture(Body body, Vector2 size, Vector2 center, float density, float friction, FC category, FC[] mask, boolean isSensor, Object userData) {
		PolygonShape shape = new PolygonShape();
		// setAsBox takes half extents, so the full size is halved; center is an offset from the
		// body origin.
		shape.setAsBox(size.x / 2, size.y / 2, center, 0);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = density;
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = getCategory(category);
		fixtureDef.filter.maskBits = getMask(mask);
		fixtureDef.isSensor = isSensor;

		Fixture fixture = body.createFixture(fixtureDef);
		shape.dispose();
		fixture.setUserData(userData);
		return fixture;
	}

	public static Fixture createChainFixture(Body body, Vector2[] vertices, float density, float friction, FC category, FC[] mask, boolean isSensor, Object userData) {
		ChainShape chainShape = new ChainShape();
		// A chain is an open polyline through the vertices and has no area, so density adds no
		// mass to the body.
		chainShape.createChain(vertices);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = chainShape;
		fixtureDef.density = density;
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = getCategory(category);
		fixtureDef.filter.maskBits = getMask(mask);
		fixtureDef.isSensor = isSensor;

		Fixture fixture = body.createFixture(fixtureDef);
		fixture.setUserData(userData);
		chainShape.dispose();
		return fixture;
	}

	public static Fixture createCircleFixture(Body body, float radius, float density, float friction, FC category, FC[] mask, boolean isSensor, Object userData) {
		CircleShape shape = new CircleShape();
		shape.setRadius(radius);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = density;
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = getCategory(category);
		fixtureDef.filter.maskBits = getMask(mask);
		fixtureDef.isSensor = isSensor;

		Fixture fixture = body.createFixture(fixtureDef);
		shape.dispose();
		fixture.setUserData(userData);
		return fixture;
	}

	public static Fixture createCircleFixture(Body body, float radius, Vector2 center, float density, float friction, FC category, FC[] mask, boolean isSensor, Object userData) {
		CircleShape shape = new CircleShape();
		shape.setRadius(radius);
		// Places the circle's centre at an offset from the body origin.
		shape.setPosition(center);

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = density;
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = getCategory(category);
		fixtureDef.filter.maskBits = getMask(mask);
		fixtureDef.isSensor = isSensor;

		Fixture fixture = body.createFixture(fixtureDef);
		shape.dispose();
		fixture.setUserData(userData);
		return fixture;
	}

	public static Fixture createPolygonFixture(Body body, float sx, float sy, Vector2 center, float density, float friction, FC category, FC[] mask, boolean isSensor, Object userData) {
		PolygonShape shape = new PolygonShape();
		// Same as the Vector2-size variant, with the full width and height passed as separate
		// floats.
		shape.setAsBox(sx / 2, sy / 2, center, 0);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		fixtureDef.density = density;
		fixtureDef.friction = friction;
		fixtureDef.filter.categoryBits = getCategory(category);
		fixtureDef.filter.maskBits = getMask(mask);
		fixtureDef.isSensor = isSensor;

		Fixture fixture = body.createFixture(fixtureDef);
		shape.dispose();
		fixture.setUserData(userData);
		return fixture;
	}

	public static boolean moveByVelocity(Body body, Vector2 target, float speed) {
		return moveByVelocity(body, target.x, target.y, speed);
	}

	/**
	 * Sets the velocity straight toward the target at the given speed and returns false until the
	 * body is within speed * 0.01 of it. There the speed drops to the remaining distance and true
	 * is returned. Example: speed 5 gives an arrival radius of 0.05 (squared 0.0025); at distance
	 * 0.03 the velocity becomes 0.03 toward the target.
	 */
	public static boolean moveByVelocity(Body body, float tx, float ty, float speed) {
		Vector2 position = body.getPosition();
		float dst2 = position.dst2(tx, ty);
		float dir = (float) Math.atan2(ty - position.y, tx - position.x);
		if (dst2 <= speed * speed * 0.01f * 0.01f) {
			float s = (float) Math.sqrt(dst2);
			body.setLinearVelocity((float) Math.cos(dir) * s, (float) Math.sin(dir) * s);
			return true;
		} else {
			body.setLinearVelocity((float) Math.cos(dir) * speed, (float) Math.sin(dir) * speed);
			return false;
		}
	}

	public static boolean moveByForce(Body body, Vector2 target, float force, float dTime, float epsilon) {
		return moveByForce(body, target.x, target.y, force, dTime, epsilon);
	}

	/**
	 * epsilon is compared with the squared distance, so epsilon 0.01 means within 0.1 units; until
	 * then a force toward the target, scaled by dTime, is applied and the body is woken, and
	 * inside that radius no force is applied at all.
	 */
	public static boolean moveByForce(Body body, float tx, float ty, float force, float dTime, float epsilon) {
		Vector2 position = body.getPosition();
		float dst2 = position.dst2(tx, ty);
		float dir = (float) Math.atan2(ty - position.y, tx - position.x);
		if (dst2 <= epsilon) {
			return true;
		} else {
			body.applyForceToCenter((float) Math.cos(dir) * force * dTime, (float) Math.sin(dir) * force * dTime, true);
			return false;
		}
	}
}
