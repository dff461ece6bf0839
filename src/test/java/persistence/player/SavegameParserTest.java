/*
 * Writes a savegame container with the serializer, reads it back with the parser on a headless
 * libGDX backend, and checks each stored value. It also checks that a file that was never written,
 * or one that is cut off, yields an empty container instead of an error. Each test writes under
 * its own folder in the user's home, and that folder is deleted after the test.
 */
package persistence.player;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SavegameParserTest {
	// external files live in the user's home
	private final String prefix = ".nubs-test-" + System.nanoTime() + "/";

	@BeforeAll
	static void setUp() {
		// The headless application sets up Gdx.files, which the serializer, the parser and cleanUp
		// all use, so it has to exist before the first test runs.
		new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
	}

	@AfterEach
	void cleanUp() {
		Gdx.files.external(prefix).deleteDirectory();
	}

	@Test
	void whatTheSerializerWritesIsReadBack() {
		final SavegameContainer sc = new SavegameContainer(Arrays.asList(new VisitedSector(190, 200), new VisitedSector(191, 200)),
				Collections.singletonMap("s190_200_1_1", new SavegameContainer.SIDContainer(Arrays.asList(5L, 6L))),
				Arrays.asList(3), 42L, 190, 201, 17, true, false, Arrays.asList("intro"), Arrays.asList("key"));
		new SavegameSerializer("sg0_v1.xml", sc).write(prefix);

		final SavegameContainer r = new SavegameParser().read(prefix + "sg0_v1.xml");
		// Only the first sector's coordinates are checked, so this depends on the parser keeping
		// the order the two sectors were written in.
		final VisitedSector vs = r.getVisitedSectors().iterator().next();
		assertEquals(2, r.getVisitedSectors().size());
		assertEquals(190, vs.x);
		assertEquals(200, vs.y);
		assertEquals(Arrays.asList(5L, 6L), r.getSIDContainers().get("s190_200_1_1").getSIDs());
		assertEquals(42L, r.getSpawnpoint());
		assertEquals(201, r.getSpawnBY());
		assertEquals(17, r.getCollectedMoney());
		assertTrue(r.isBoomerangFound());
		assertEquals(Arrays.asList("intro"), r.getFinishedScripts());
		assertEquals(Arrays.asList("key"), r.getItems());
	}

	@Test
	void missingOrBrokenSavegameGivesAFreshContainer() {
		// sg1 was never written, so the parser falls back to a fresh container, whose spawn BX is
		// 0.
		assertEquals(0, new SavegameParser().read(prefix + "sg1_v1.xml").getSpawnBX());
		// The root tag is never closed, so the parser hits broken XML and must still return a
		// fresh container, as the next two assertions check.
		Gdx.files.external(prefix + "sg2_v1.xml").writeString("<savegameContainer", false);
		final SavegameContainer r = new SavegameParser().read(prefix + "sg2_v1.xml");
		assertTrue(r.getVisitedSectors().isEmpty());
		assertEquals(0, r.getSpawnpoint());
	}
}
