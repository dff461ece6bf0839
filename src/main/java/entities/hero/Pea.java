/*
 * Physics projectile: a small, bullet-mode circle launched at INITIAL_SPEED along the angle stored
 * in PeaData. A three-state machine drives its life. It stays flying until either contact handler
 * reports touching an entity or the ground, then spends two seconds in hit, playing a sound and
 * fading out, and then becomes dead. Once dead, both handlers ask to be removed and isDead reports
 * true. While in a fluid, the body takes that fluid's linear and angular damping.
 */
package entities.hero;

import camera.Camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.Fixture;

import entities.Entity;
import entities.fluids.Fluid;
import entities.fluids.ISwimmer;

import music.MusicManager;

import physics.FixtureFixtureContactHandler;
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

public class Pea extends Entity<Pea.PeaData> implements ISwimmer {
    static final float INITIAL_SPEED = 25f;
    static final float GRAVITY_SCALE = 1.0f;

    public static class PeaData extends EntityData {
        /**
         * Launch angle in radians, read once by the constructor to set the initial velocity.
         */
        private final float direction;

        public PeaData(Vector2 position, float direction) {
            super(position, 0L);

            this.direction = direction;
        }
    }

    private class PeaRepresentation extends Representation {
        private final TextureRegion base = TextureLoader.loadPacked("entities", "pea");

        public PeaRepresentation() {
            this.visualArea =
                new VisualArea(new VisualArea.IPositionCallback() {
                    public float getY() {
                        return d.position.y;
                    }

                    public float getX() {
                        return d.position.x;
                    }
                }, 1,1
            );
        }

        @Override
        public void draw(MySpriteBatch sb, Camera c) {
            super.draw(sb, c);

            float alpha;

            // During hit the sprite fades linearly with the timer; if percentageFinished reports
            // 0.25, alpha is 0.75.
            if (sm.isActive("hit")) {
                alpha = 1.0f - sm.percentageFinished();
            } else if (sm.isActive("dead")) {
                alpha = 0.0f;
            } else {
                alpha = 1.0f;
            }

            Vector2 pp = getPixelPositionTMP(d.position, -1.0f, -1.0f, false);

            // The batch tint is changed only while fading and is reset to white afterwards so
            // later draws are not tinted.
            if (alpha < 1.0f) {
                sb.setColor(1.0f, 1.0f, 1.0f, alpha);
            }

            DrawUtils.draw(sb, base, pp.x, pp.y);

            if (alpha < 1.0f) {
                sb.setColor(Color.WHITE);
            }
        }

        @Override
        public void update(float dTime) {
            super.update(dTime);
        }
    }

    private final StateMachine sm = new StateMachine();

    public Pea(PeaData d) {
        super(d, null);
        setRepresentation(new PeaRepresentation());

        this.sm.addState("flying", new StateMachine.BaseState());

        // Moves to dead after 2 seconds; the hit sound plays once on entry, at the pea's position.
        this.sm.addState("hit", new StateMachine.TimedState(2.0f, "dead") {
            @Override
            public void onEnter() {
                MusicManager.playSound("peaHit", 1.0f, d.position);
            }
        });

        this.sm.addState("dead", new StateMachine.BaseState());

        this.sm.setState("flying");

        // HANDLE COLLISIONS //
        Fixture main = Box2DUtils.createCircleFixture(body, 0.1f, new Vector2(), 10.0f, 0.5f, FC.Pea, new FC[]{FC.Solid, FC.Fluid, FC.Neutral, FC.Enemy, FC.Worm}, false, this);
        // Low restitution, so the pea barely bounces while it fades out after a hit.
        main.setRestitution(0.2f);

        SL.get(Simulator.class).getContactListener().addHandler(new FixtureFixtureContactHandler<Entity>(main, Entity.class) {
            @Override
            public void onBegin(Contact c, Fixture a, Fixture b, Entity hitEntity) {
                super.onBegin(c, a, b, hitEntity);

                // Only the first touch counts; later contacts while already hit do not restart the
                // fade timer.
                if (sm.isActive("flying"))
                    sm.setState("hit");
            }

            @Override
            public boolean removeMe() {
                // Handlers stay registered through the fade and are dropped once the state machine
                // reaches dead.
                return sm.isActive("dead");
            }
        });

        // Ground contacts are tracked apart from entity contacts; either one ends the flight.
        SL.get(Simulator.class).getContactListener().addHandler(new FixtureGroundContactHandler(main) {
			@Override
			public void onBegin(Contact c, Fixture a, Fixture b) {
				super.onBegin(c, a, b);

				if (sm.isActive("flying"))
					sm.setState("hit");
			}

			@Override
			public boolean removeMe() {
				return sm.isActive("dead");
			}
        });

        // Direction 0 gives a velocity of (25, 0); π/2 gives (0, 25).
        this.body.setLinearVelocity((float)Math.cos(d.direction) * INITIAL_SPEED, (float)Math.sin(d.direction) * INITIAL_SPEED);
    }

    public void update(float dTime) {
        super.update(dTime);

        sm.update(dTime);
    }

    protected Body createBody(Vector2 position) {
        Body b = Box2DUtils.createBody(position, BodyDef.BodyType.DynamicBody, GRAVITY_SCALE, true);
        // Bullet mode makes Box2D use continuous collision, so the fast pea does not pass through
        // thin fixtures.
        b.setBullet(true);

        return b;
    }

    @Override
    public boolean isDead() {
        return sm.isActive("dead");
    }
    // END IEntity //

    // START ISwimmer
    @Override
    public void setFluid(Fluid<?> fluid) {
        if (body != null) {
            // Damping is copied from the fluid on entry and set back to zero when fluid is null.
            if (fluid != null) {
                body.setLinearDamping(fluid.getLinearDampening());
                body.setAngularDamping(fluid.getAngularDampening());
            } else {
                body.setLinearDamping(0.0f);
                body.setAngularDamping(0.0f);
            }
        }
    }
    // END ISwimmer

    public boolean isFlying() {
        return sm.isActive("flying");
    }

    // In radians
    public float getFlyingDirection() {
        // Vector2.angle() returns degrees in [0, 360); after conversion π is subtracted, so a
        // velocity to the right (0°) gives −π and one straight up (90°) gives −π/2.
        return (body.getLinearVelocity().angle() * (float) Math.PI / 180) - (float) Math.PI; // Converting to radians.
    }
}
