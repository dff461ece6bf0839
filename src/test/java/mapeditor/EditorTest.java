/*
 * Drives the map editor through a GameHarness in development mode, with assets redirected to a
 * temporary folder. Before each test it links every top-level assets entry except sectors and
 * blocks, creates empty sectors, blocks and unpacked folders, points the nubs.assets and
 * nubs.unpacked properties there and swaps the DSM settings for development ones; afterwards it
 * deletes the links and restores both. Mouse input is faked by a proxy over Gdx.input, and clicks
 * are placed on tile coordinates via the Camera. Tests type tool names, click shapes and entities,
 * press keys, and read results back from the map, the saved files and the EntityManager.
 */
package mapeditor;

import static org.junit.jupiter.api.Assertions.*;

import camera.Camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import debug.DSM;
import debug.DevelopmentSettings;

import entities.AnimatedEntity;
import entities.Entity;
import entities.EntityManager;
import entities.Lever;
import entities.LockedDoor;
import entities.MovingPlatform;
import entities.trigger.Connection;

import ingame.AbstractIngameScreen;
import ingame.IngameScreen;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import launcher.MyActionResolverDesktop;

import map.Map;

import nubs.GameHarness;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import servicelocator.SL;


/** the development mode as the README starts it, on an assets folder of its own (links to assets/ plus its own sectors/ and blocks/) */
class EditorTest {
	@TempDir
	Path dir;
	/**
	 * The settings object DSM held before the test, put back afterwards.
	 */
	private Object production;
	private GameHarness h;
	/**
	 * Mouse state the Input proxy reports: position in screen coordinates, and whether the left
	 * button is down.
	 */
	private int mx, my;
	private boolean mouse;

	@BeforeEach
	void devMode() throws Exception {
		Path assets = Files.createDirectories(dir.resolve("assets"));
		// sectors and blocks are left out so that saved sectors and blocks land in the temporary
		// folder.
		for (File f : new File("assets").listFiles())
			if (!f.getName().equals("sectors") && !f.getName().equals("blocks"))
				Files.createSymbolicLink(assets.resolve(f.getName()), f.getAbsoluteFile().toPath());
		Files.createDirectories(assets.resolve("sectors"));
		Files.createDirectories(assets.resolve("blocks"));
		for (String a : new String[] { "entities", "bg", "minimap", "hud", "menu" })
			Files.createDirectories(dir.resolve("unpacked/" + a));
		// The trailing slash matters, since paths are built by appending names to these
		// properties, as the tests do themselves.
		System.setProperty("nubs.assets", assets + "/");
		System.setProperty("nubs.unpacked", dir.resolve("unpacked") + "/");
		// Reads the static field through reflection (null target) so production() can put it back.
		production = dsm().get(null);
		dsm().set(null, new DevelopmentSettings());
	}

	@AfterEach
	void production() throws Exception {
		for (File f : dir.resolve("assets").toFile().listFiles())
			if (Files.isSymbolicLink(f.toPath()))
				f.delete();
		dsm().set(null, production);
		System.clearProperty("nubs.assets");
		System.clearProperty("nubs.unpacked");
	}

	private static Field dsm() throws Exception {
		// DSM keeps its settings in a private static field named s.
		Field f = DSM.class.getDeclaredField("s");
		f.setAccessible(true);
		return f;
	}

	/** starts the game; in development mode it goes straight into sector (1,10); F2 opens the editor */
	private Mapeditor editor() {
		h = new GameHarness();
		// The real Input is captured before the proxy replaces it, so every other call is
		// forwarded to it.
		final Input in = Gdx.input;
		// getX and getY return mx and my; isButtonPressed is true only for button 0 while mouse is
		// set.
		Gdx.input = (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] { Input.class }, (p, m, a) -> m.getName().equals("getX") ? mx
				: m.getName().equals("getY") ? my : m.getName().equals("isButtonPressed") ? (Object) (mouse && (Integer) a[0] == 0) : m.invoke(in, a));
		h.waitFor(IngameScreen.class);
		h.hold(Keys.F2, 1);
		return h.waitFor(Mapeditor.class);
	}

	private void type(String letters) {
		for (char c : letters.toCharArray())
			Gdx.input.getInputProcessor().keyTyped(c);
		h.step(20); // the editor forgets typed letters after 0.3 s
	}

	/** a left click at tile (x,y) */
	private void click(float x, float y) {
		Camera c = SL.get(Camera.class);
		// Converts world tile coordinates into the screen coordinates the proxy reports.
		mx = Math.round(c.getLocationInScreenCoordsX(x));
		my = Math.round(c.getLocationInScreenCoordsY(y));
		// Move, press and release each get a frame of their own, so the editor sees them one after
		// another.
		h.step(1);
		mouse = true;
		h.step(1);
		mouse = false;
		h.step(1);
	}

	private void with(int modifier, int key) {
		// The modifier stays in the harness key set while the key is held for one frame.
		h.keys.add(modifier);
		h.hold(key, 1);
		h.keys.remove(modifier);
	}

	private static Map map(Object screen) throws Exception {
		// Works for the editor screen too, because the field is read through AbstractIngameScreen
		// and Mapeditor is one.
		Field f = AbstractIngameScreen.class.getDeclaredField("map");
		f.setAccessible(true);
		return (Map) f.get(screen);
	}

	private static <T> T one(Class<T> c) {
		List<Entity.EntityData> l = SL.get(EntityManager.class).extractData();
		// Takes the first extracted entity data of that class, failing the test if there is none.
		return c.cast(l.stream().filter(c::isInstance).findFirst().orElseThrow(() -> new AssertionError("no " + c.getSimpleName())));
	}

	@Test
	void startsInGameAtSector1_10WhereF2OpensTheEditor() {
		Mapeditor me = editor();
		assertTrue(new File(System.getProperty("nubs.assets") + "sectors/s001_010_1_1/m.xml").exists(), "the start sector was created");
		// Typed letters select a tool; the screen must still be the editor afterwards.
		type("Stone");
		assertTrue(h.screen() == me);
		float x = SL.get(Camera.class).getPosition().x;
		h.hold(Keys.LEFT, 5);
		assertTrue(SL.get(Camera.class).getPosition().x < x, "arrows pan");
	}

	@Test
	void groundFollowsTheClickedPolygon() throws Exception {
		Map m = map(editor());
		// Clicks trace a polygon corner by corner and SPACE fills it. The closing side from
		// (14,14) back to (10,10) runs at 45 degrees, so tile (13,13) gets slope shape 5, while
		// (9,10) and (20,12) lie outside.
		click(10, 10);
		click(20, 10);
		click(20, 14);
		click(14, 14);
		h.hold(Keys.SPACE, 1);
		assertEquals(1, m.tiles[15][12].solid);
		assertEquals(5, m.tiles[13][13].solid, "the 45 degree edge makes a slope");
		assertEquals(0, m.tiles[9][10].solid);
		assertEquals(0, m.tiles[20][12].solid);
		// a strip one tile high leaves no room for the inside decos, the blocks are still made
		click(5, 30);
		click(45, 30);
		click(45, 31);
		click(5, 31);
		h.hold(Keys.SPACE, 1);
		assertEquals(1, m.tiles[30][30].solid);
	}

	@Test
	void aCloudSectorWithASecondBackdropIsStillBuilt() throws Exception {
		Map m = map(editor());
		// The Tileset and Backdrop tools take their values from number keys; tile (15,15) must end
		// with tileset 2 and backdrop2 set to 1.
		type("Tileset");
		h.hold(Keys.NUM_2, 1);
		h.hold(Keys.NUM_2, 1);
		h.hold(Keys.SPACE, 1);
		type("Backdrop");
		h.hold(Keys.NUM_2, 1);
		click(10, 10);
		click(20, 10);
		click(20, 20);
		click(10, 20);
		h.hold(Keys.SPACE, 1);
		// Two more frames let the rebuilt representation load; a texture on the first back block
		// shows the blocks were finished.
		h.step(2);
		assertEquals(2, m.tiles[15][15].tileset);
		assertEquals(1, m.tiles[15][15].backdrop2);
		// GameHarness.field reads private fields: here the representation's backLayer grid of
		// blocks.
		Object[][] back = (Object[][]) GameHarness.field(GameHarness.field(m, "representation"), "backLayer");
		assertNotNull(GameHarness.field(back[0][0], "texture"), "the blocks were finished");
	}

	@Test
	void editedSectorIsSavedAndReadBackByAPlayTest() throws Exception {
		editor();
		type("Stone");
		click(10, 10);
		click(20, 10);
		click(20, 12);
		click(10, 12);
		h.hold(Keys.SPACE, 1);
		type("MovingPlatform");
		// NUM_7 on the new platform must leave active="false" in the saved e.xml, which also shows
		// that a held key toggles only once.
		h.hold(Keys.NUM_7, 1);
		click(30, 20);
		click(40, 20);
		h.hold(Keys.SPACE, 1);
		type("AnimatedEntity");
		click(25, 20);
		type("Attractor");
		click(30, 30);
		click(33, 30);
		click(40, 30);
		with(Keys.CONTROL_LEFT, Keys.S);
		String sector = System.getProperty("nubs.assets") + "sectors/s001_010_1_1/";
		assertTrue(Files.readString(Path.of(sector + "e.xml")).contains("active=\"false\""), "a number key toggles once");
		// Saving also writes block images for sector (1,10).
		assertTrue(new File(System.getProperty("nubs.assets") + "blocks/b001_010_front.cim").exists());
		// Typing Q and clicking at (15,16) starts a play test, with the hero expected near x=15.
		type("Q");
		click(15, 16);
		IngameScreen s = h.waitFor(IngameScreen.class);
		// The stone drawn between y=10 and y=12 must come back from the saved sector as stone at
		// (15,11).
		assertEquals(1, map(s).tiles[15][11].stone);
		assertEquals(1, SL.get(Camera.class).getPermanentAttractors().size());
		one(MovingPlatform.MovingPlatformData.class);
		one(AnimatedEntity.AnimatedEntityData.class);
		assertEquals(15, SL.get(EntityManager.class).get(1L).getPosition().x, 0.5f, "the hero starts at the cursor");
	}

	@Test
	void connectionIsSavedAndRestoredAcrossSectors() {
		editor();
		// A lever at (25,11) and a locked door at (30,11), then a Connection clicked from the
		// lever to the door.
		type("Lever");
		click(25, 11);
		type("LockedDoor");
		click(30, 11);
		type("Connection");
		click(25, 11);
		click(30, 11);
		// Alt-Right + arrow saves, creates the next sector and opens it; and back
		with(Keys.ALT_RIGHT, Keys.RIGHT);
		h.waitFor(Mapeditor.class);
		// The neighbour sector s002_010_1_1 must exist after the move.
		assertTrue(new File(System.getProperty("nubs.assets") + "sectors/s002_010_1_1").isDirectory());
		with(Keys.ALT_RIGHT, Keys.LEFT);
		h.waitFor(Mapeditor.class);
		// After coming back, the connection must refer to the very data objects of the lever and
		// the door.
		Connection.ConnectionData c = one(Connection.ConnectionData.class);
		assertSame(one(Lever.LeverData.class), c.getTriggerData());
		assertSame(one(LockedDoor.LockedDoorData.class), c.getTriggerableData());
	}

	@Test
	void texturesArePackedFromTheUnpackedFolderWhenItsImagesAreNewer() throws Exception {
		// Packing reads files through Gdx.files, so headless file handling is installed first.
		Gdx.files = new com.badlogic.gdx.backends.headless.HeadlessFiles();
		Files.delete(dir.resolve("assets/hud")); // the link to assets/hud
		Path hud = Files.createDirectories(dir.resolve("assets/hud"));
		Files.copy(new File("assets/hud/hud.png").toPath(), hud.resolve("hud.png"));
		// A timestamp near the epoch on the packed image makes the unpacked image count as newer.
		hud.resolve("hud.png").toFile().setLastModified(1000);
		Files.copy(new File("assets/hud/hud.png").toPath(), dir.resolve("unpacked/hud/newRegion.png"));
		new MyActionResolverDesktop().packTextures("hud");
		TextureAtlas.TextureAtlasData atlas = new TextureAtlas.TextureAtlasData(new com.badlogic.gdx.files.FileHandle(hud.resolve("hud.atlas").toFile()),
				new com.badlogic.gdx.files.FileHandle(hud.toFile()), false);
		// The rebuilt atlas holds a region named after the new file.
		assertEquals("newRegion", atlas.getRegions().first().name);
	}
}
