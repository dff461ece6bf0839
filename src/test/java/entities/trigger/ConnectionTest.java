/*
 * Builds a lever and a locked door directly in a Box2D world and links them with a Connection. It
 * then switches the lever and checks that the door's upper body starts moving up. The @BeforeAll
 * setup starts a headless libGDX app, sets a GL proxy, loads the texture atlases and registers a
 * fresh Simulator in SL, which the entities use for their bodies.
 */
package entities.trigger;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.utils.Array;

import entities.Lever;
import entities.LockedDoor;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import physics.Simulator;

import servicelocator.SL;

import utils.TextureLoader;

class ConnectionTest {

    @BeforeAll
    static void gdx() {
        new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
        // headless has no GL; the atlas textures only need an id
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (p, m, a) -> m.getReturnType() == int.class ? 1 : m.getReturnType() == boolean.class ? false : null);
        Box2D.init();
        TextureLoader.loadAtlases(null);
        // SL is cleared first, so the Simulator registered next is the only one the entities can
        // look up.
        SL.clear();
        SL.register(Simulator.class, new Simulator());
    }

    @Test
    void switchingTheLeverUnlocksTheConnectedDoor() {
        Lever lever = new Lever(new Lever.LeverData(new Vector2(0, 0), 0, false, false));
        LockedDoor door = new LockedDoor(new LockedDoor.LockedDoorData(new Vector2(5, 2), 0));
        Connection connection = new Connection(new Connection.ConnectionData(new Vector2(), door.getData(), lever.getData(), 0));

        // The connection updates before the lever switches, and the door updates after it, so the
        // door's single update sees the switched lever.
        connection.update(0.01f);
        lever.switchIt();
        door.update(0.01f);

        // the unlocked door's upper half moves up towards its open position
        Array<Body> bodies = new Array<>();
        SL.get(Simulator.class).getWorld().getBodies(bodies);
        Body upper = null;
        // Picks the door's bodies by fixture user data, then keeps only the one above y 2, the
        // door's base height, so its lower half is skipped.
        for (Body b : bodies)
            if (b.getFixtureList().size > 0 && b.getFixtureList().first().getUserData() == door && b.getPosition().y > 2)
                upper = b;
        assertTrue(upper.getLinearVelocity().y > 0);
    }
}
