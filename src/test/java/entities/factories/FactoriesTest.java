/*
 * Sets up the same services and factory injection the code comment names, on an all-zero 63 by 63
 * tile map. Each test then assembles entities through EntityAssembler. The tests check that sector
 * entities become reachable by sid after a tick and that a Dummy comes to rest on a
 * MovingCloudLine's rails. A wisp made directly by the WispFactory is also checked to move under a
 * script.
 */
package entities.factories;

import static org.junit.jupiter.api.Assertions.*;

import camera.Camera;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2D;

import darkness.Darkness;

import entities.Entity;
import entities.EntityManager;
import entities.MovingCloudLine;
import entities.Wisp;
import entities.WormHole;
import entities.dummies.Dummy;
import entities.spawn.SectorChanger;
import entities.spawn.SpawnpointManager;

import map.Map;
import map.Tile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import particles.ParticleManager;

import physics.Simulator;

import rail.RailManager;

import script.ScriptManager;

import servicelocator.SL;

import utils.Direction4;
import utils.Direction8;
import utils.TextureLoader;

import world.World;

class FactoriesTest {
	private EntityAssembler ea;
	private WispFactory wispFactory;

	@BeforeAll
	static void gdx() {
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
		Box2D.init();
		TextureLoader.loadAtlases(null);
	}

	// services and factory injection as in AbstractIngameScreen
	@BeforeEach
	void screen() {
		SL.clear();
		SL.register(Simulator.class, new Simulator());
		SL.register(EntityManager.class, new EntityManager());
		SL.register(RailManager.class, new RailManager());
		SL.register(Camera.class, new Camera());
		SL.register(ParticleManager.class, new ParticleManager(true));
		SL.register(ScriptManager.class, new ScriptManager());
		SL.register(EntityAssembler.class, ea = new EntityAssembler());
		SL.register(SpawnpointManager.class, new SpawnpointManager());
		SL.register(Darkness.class, new Darkness());
		SL.harden();
		// Every tile is built with all values 0; the support the dummy test needs comes from the
		// MovingCloudLine.
		Tile[][] tiles = new Tile[63][63];
		for (int x = 0; x < 63; x++)
			for (int y = 0; y < 63; y++)
				tiles[x][y] = new Tile(x, y, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		Map map = new Map(new World.SectorData(190, 200, 1, 1), tiles, "", "", false);
		// One WormFactory serves both the assembler and the WormHoleFactory, and one WispFactory
		// both the assembler and the WispNestFactory.
		WormFactory wormFactory = new WormFactory(map);
		wispFactory = new WispFactory();
		ea.injectFactory(wormFactory);
		ea.injectFactory(wispFactory);
		ea.injectFactory(new WormHoleFactory(wormFactory));
		ea.injectFactory(new WispNestFactory(wispFactory));
		ea.injectFactory(new SectorChangerFactory(map));
		ea.injectFactory(new WaterFactory(map));
		ea.injectFactory(new LavaFactory(map));
		ea.injectFactory(new MovingCloudLineFactory(map));
		ea.injectFactory(new SkyElevatorBasketFactory(map));
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			// tick runs first in each frame, then rails, entities, scripts and physics, each
			// advanced by 0.01 seconds.
			SL.get(EntityManager.class).tick();
			SL.get(RailManager.class).update(0.01f);
			SL.get(EntityManager.class).update(0.01f);
			SL.get(ScriptManager.class).update(0.01f);
			SL.get(Simulator.class).update(0.01f);
		}
	}

	@Test
	void sectorDataIsAssembledAndRegisteredThroughTheFactories() {
		Entity<?> sc = ea.assemble(new SectorChanger.SectorChangerData(new Vector2(1, 5), 7L, Direction4.Left));
		Entity<?> wh = ea.assemble(new WormHole.WormHoleData(new Vector2(20, 5), Direction8.Up, 8L, null));
		// One tick is run before the lookups, since the factories add entities through
		// addDeferred.
		SL.get(EntityManager.class).tick();
		assertSame(sc, SL.get(EntityManager.class).get(7L));
		assertSame(wh, SL.get(EntityManager.class).get(8L));
		// The SectorChanger with sid 7 is also found as spawnpoint 7.
		assertEquals(7L, SL.get(SpawnpointManager.class).spawnAt(7L).spawnpointSID);
	}

	@Test
	void spawnedDummyLandsOnTheRailsOfAMovingCloudLine() {
		ea.assemble(new MovingCloudLine.MovingCloudLineData(new Vector2(10, 10), 3L, Direction4.Right, 0, 4));
		// The rail manager is hardened after the cloud line exists and before the dummy is
		// assembled.
		SL.get(RailManager.class).harden();
		Entity<?> dummy = ea.assemble(new Dummy.DummyData(new Vector2(10, 12), true, 9L));
		assertInstanceOf(Dummy.class, dummy);
		frames(200);
		// 200 frames are 2 seconds. A dummy that starts at y=12 and stays above 10 has come to
		// rest on the line's rails rather than falling past them.
		assertTrue(dummy.getPosition().y > 10, "fell through: " + dummy.getPosition());
	}

	@Test
	void spawnedWispFollowsAScript() {
		// The wisp is built directly by the WispFactory with null as the first argument, not
		// through the assembler.
		Wisp w = wispFactory.create(null, new Wisp.WispData(new Vector2(10, 10)));
		SL.get(ScriptManager.class).setScript("factoriesTestWisp");
		frames(2);
		// Within two frames the wisp should be near x=3, down from its start at x=10.
		assertEquals(3, w.getPosition().x, 0.2f);
	}
}
