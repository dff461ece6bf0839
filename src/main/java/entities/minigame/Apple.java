/*
 * Defines a thrown apple: a dynamic circle body that gets a velocity from its data's direction and
 * speed, plus a small random spin, when it is built. A state machine moves it from "flying" to
 * "hit" on its first ground contact, and the "hit" state is set up to lead to "dead". The ground
 * contact handler, isDead and the drawing all read that shared state machine. The handler asks to
 * be removed once the apple is dead. The sprite fades out while the "hit" state runs. Water or
 * other fluids set the body's damping while the apple is inside them.
 */
package entities.minigame;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.fluids.Fluid;
import entities.fluids.ISwimmer;

import physics.FixtureGroundContactHandler;
import physics.Simulator;

import servicelocator.SL;

import utils.Box2DUtils;
import utils.DrawUtils;
import utils.FC;
import utils.MySpriteBatch;
import utils.StateMachine;
import utils.TextureLoader;
import utils.VisualArea;

public class Apple extends Entity<Apple.AppleData> implements ISwimmer {

    public static class AppleData extends EntityData {

        /**
         * Magnitude of the launch velocity; the constructor multiplies it by the cosine and sine
         * of direction.
         */
        private final float initialSpeed;

        /**
         * Launch angle in radians, measured as in Math.cos and Math.sin: 0 points along +x, π/2
         * straight up.
         */
        private final float direction;

        public AppleData(Vector2 position, float direction, float initialSpeed) {
            // Apples are spawned at runtime rather than loaded from a level, so they get sid 0.
            super(position, 0);
            this.direction = direction;
            this.initialSpeed = initialSpeed;
        }
    }

    private final StateMachine sm = new StateMachine();

    static final float GRAVITY_SCALE = 0.3f;

    public Apple(AppleData d) {
        super(d, null);

        setRepresentation(new AppleRepresentation());

        sm.addState("flying", new StateMachine.BaseState());
        // The "hit" state is timed, with a length of 2 and "dead" as its next state. The draw code
        // uses percentageFinished of this state to fade the sprite.
        sm.addState("hit", new StateMachine.TimedState(2, "dead") {
            @Override
            public void onEnter() {
            }
        });
        sm.addState("dead", new StateMachine.BaseState());

        // The apple must start as "flying", because the contact handler only reacts while that
        // state is active.
        sm.setState("flying");

        // The collision circle has radius 0.35 and the Neutral category. It is set up against the
        // Solid and Boomerang categories, and the Apple itself is passed as the fixture's owner.
        Fixture main = Box2DUtils.createCircleFixture(body, 0.35f, new Vector2(), 1, 0.5f, FC.Neutral, new FC[]{FC.Solid, FC.Boomerang}, false, this);
        main.setRestitution(0.2f);


        SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(main) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b) {
                super.onBegin(c, a, b);
                // Only the first contact while flying switches to "hit". Later bounces find "hit"
                // active and are ignored, so the fade timer is not restarted.
                if (sm.isActive("flying")) sm.setState("hit");
            }

            @Override
            public boolean removeMe() {
                // The contact listener drops this handler once the apple is dead, so the handler
                // stops holding on to the apple's fixture.
                return sm.isActive("dead");
            }
        });

        // Polar to Cartesian conversion: with direction π/2 and speed 10, the velocity is about
        // (0, 10), a straight upward launch.
        body.setLinearVelocity((float) Math.cos(d.direction) * d.initialSpeed, (float) Math.sin(d.direction) * d.initialSpeed);
        // A small random spin in [-0.04, 0.04], so apples do not all tumble the same way.
        body.applyAngularImpulse(MathUtils.random(-0.04f, 0.04f), true);
    }

    @Override
    public void update(float dTime) {

        super.update(dTime);

        // The state machine is advanced once per frame; this is what moves a timed "hit" state
        // towards "dead".
        sm.update(dTime);

    }


    @Override
    protected Body createBody(Vector2 position) {
        Body b = Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, 0.3f, false);

        // Box2D bullet mode turns on continuous collision against other dynamic bodies, so a fast
        // apple is less likely to pass through them in a single step.
        b.setBullet(true);

        return b;
    }

    @Override
    public boolean isDead() {
        return sm.isActive("dead");
    }

    @Override
    public void setFluid(Fluid<?> fluid) {

        // Without a body there is nothing to damp. A null fluid means the apple has left the
        // fluid, so damping goes back to 0 and it flies freely.
        if (body != null) {
            if (fluid != null) {
                body.setLinearDamping(fluid.getLinearDampening());
                body.setAngularDamping(fluid.getAngularDampening());
            } else {
                body.setLinearDamping(0);
                body.setAngularDamping(0);
            }
        }
    }

    private class AppleRepresentation extends Representation {

        private final TextureRegion base = TextureLoader.loadPacked("entities", "apple");

        public AppleRepresentation() {
            visualArea = new VisualArea(new VisualArea.IPositionCallback() {
                @Override
                public float getY() {
                    return d.position.y;
                }

                @Override
                public float getX() {
                    return d.position.x;
                }
            }, 1, 1);
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            // Opacity per state: "flying" gives 1; "hit" gives 1 minus its progress, so halfway
            // through the hit timer the alpha is 0.5; "dead" gives 0.
            float alpha = sm.isActive("hit") ? 1 - sm.percentageFinished() : sm.isActive("dead") ? 0 : 1;

            Vector2 pp = this.getPixelPositionTMP(d.position, 0, 0, false);

            // The batch colour is only changed for a see-through apple, and is set back to white
            // afterwards so later draws are not tinted.
            if (alpha < 1) sb.setColor(1, 1, 1, alpha);

            // The sprite is rotated to match the body's physics rotation.
            float dir = body.getAngle();
            DrawUtils.draw(sb, base, pp.x, pp.y, dir);

            if (alpha < 1) sb.setColor(Color.WHITE);
        }


        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }

    public boolean isFlying() {
        return sm.isActive("flying");
    }

    public float getFlyingDirection() {
        // Vector2.angle() returns degrees from 0 to 360. The result is converted to radians and
        // then has π subtracted, giving the direction opposite to the motion. For example, a
        // velocity of (0, -5) has angle 270°, which gives 3π/2 − π = π/2.
        return body.getLinearVelocity().angle() * (float) Math.PI / 180 - (float) Math.PI;
    }

}
