/*
 * Writes the entity data of one sector, reads it back, and checks that the parsed list is
 * reordered so a console comes after the beamer it refers to. It also checks that a connection's
 * trigger and triggerable are the same parsed objects as the lever and door in the list, not
 * copies. The second test reads a hand-written entity file and checks that files or folders that
 * are missing give empty results.
 */
package persistence.sectors;

import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;

import debug.DSM;

import entities.Beamer;
import entities.BeamerConsole;
import entities.Entity;
import entities.Lever;
import entities.LockedDoor;
import entities.spawn.DefaultSpawnpoint;
import entities.trigger.Connection;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class EntityFilesTest extends SectorTestEnv {
	@Test
	void linkedDataComeBackAsTheSameInstancesAndConsolesAfterTheirBeamers() {
		final Beamer.BeamerData beamer = new Beamer.BeamerData(new Vector2(1, 2), 11, "b");
		final BeamerConsole.BeamerConsoleData console = new BeamerConsole.BeamerConsoleData(new Vector2(3, 4), 12, beamer);
		final Lever.LeverData lever = new Lever.LeverData(new Vector2(5, 6), 13, true, null);
		final LockedDoor.LockedDoorData door = new LockedDoor.LockedDoorData(new Vector2(7, 8), 14);
		final Connection.ConnectionData con = new Connection.ConnectionData(new Vector2(), door, lever, 15);

		// Input order is console, lever, door, connection, beamer. The expected output order is
		// 13, 14, 15, 11, 12, so the console (12) moves behind its beamer (11) and the other
		// entries keep their relative order.
		new EntitySerializer("s190_200_1_1", Arrays.asList(console, lever, door, con, beamer)).write(DSM.getAbsoluteSectorPath());
		final List<Entity.EntityData> r = new EntityParser().read("s190_200_1_1");

		assertEquals(Arrays.asList(13L, 14L, 15L, 11L, 12L), r.stream().map(d -> d.sid).toList());
		final Connection.ConnectionData rc = (Connection.ConnectionData) r.get(2);
		// assertSame needs reference identity: the connection must point at the lever in the list
		// (index 0) and the door (index 1), not at separate copies with equal values.
		assertSame(r.get(0), rc.getTriggerData());
		assertSame(r.get(1), rc.getTriggerableData());
		// Index 4 is the console after reordering, and its position (3, 4) shows that the moved
		// entry kept its own data.
		assertEquals(new Vector2(3, 4), r.get(4).position);
	}

	@Test
	void handWrittenSpawnpointReadsAndMissingFilesGiveEmptyContent() {
		// The class attribute names the nested data class in binary form with '$'. The sid is an
		// attribute, and the position is given as x and y child elements, which is the format the
		// parser has to accept.
		Gdx.files.absolute(DSM.getAbsoluteSectorPath() + "s001_001_1_1/e.xml").writeString(
				"<entities>\n"
				+ "   <entity class=\"entities.spawn.DefaultSpawnpoint$DefaultSpawnpointData\" sid=\"1\">\n"
				+ "      <position><x>10.0</x><y>5.5</y></position>\n"
				+ "   </entity>\n"
				+ "</entities>\n", false);

		final List<Entity.EntityData> r = new EntityParser().read("s001_001_1_1");
		assertEquals(1, r.size());
		assertEquals(new Vector2(10, 5.5f), ((DefaultSpawnpoint.DefaultSpawnpointData) r.get(0)).position);
		// Folder s001_001_1_1 holds only e.xml, so the camera parser returns no attractors and the
		// background parser returns a null bg. Folder s009_009_1_1 does not exist at all, and its
		// entity list is empty.
		assertTrue(new CameraParser().read("s001_001_1_1").getAttractors().isEmpty());
		assertNull(new BGParser().read("s001_001_1_1").bg);
		assertTrue(new EntityParser().read("s009_009_1_1").isEmpty());
	}
}
