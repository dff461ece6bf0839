/*
 * Round-trips the camera file and the background file of sector folder s190_200_1_1 through their
 * serializers and parsers. SectorTestEnv places the sector path in a temp assets folder, so the
 * parsers, which take only the folder name, find what the serializers wrote. For the background,
 * the test reads the file, writes it again and compares the text, which shows that the parser
 * keeps every value.
 */
package persistence.sectors;

import static org.junit.jupiter.api.Assertions.*;

import bg.BGCave;
import bg.BGGreen;
import bg.CloudStrip;

import camera.Attractor;
import camera.Pusher;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;

import debug.DSM;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import utils.TextureLoader;

class CameraAndBGFilesTest extends SectorTestEnv {
	@Test
	void cameraRoundTrip() {
		new CameraSerializer("s190_200_1_1", Collections.singleton(new Attractor(1, 2, new Vector2(3, 4))),
				Collections.singleton(new Pusher(5, 6, new Vector2(0, 1), new Vector2(7, 1), 0.5f, 3))).write(DSM.getAbsoluteSectorPath());
		// The parser takes only the folder name and builds the path itself, while the serializer
		// was given the absolute sector path.
		final CameraContainer cc = new CameraParser().read("s190_200_1_1");

		final Attractor a = cc.getAttractors().iterator().next();
		assertEquals(2, a.getFar());
		assertEquals(new Vector2(3, 4), a.getPosition());
		final Pusher p = cc.getPushers().iterator().next();
		assertEquals(new Vector2(7, 1), p.end);
		assertEquals(3, p.strength);
	}

	@Test
	void backgroundKeepsItsClassAndData() throws Exception {
		// the bg atlas only has to exist, its regions are not drawn here
		final Field atlas = TextureLoader.class.getDeclaredField("atlasBG");
		atlas.setAccessible(true);
		// The loaded atlas is kept so the finally block can restore it, and an empty TextureAtlas
		// takes its place so the backgrounds can be built without real assets.
		final Object loaded = atlas.get(null);
		atlas.set(null, new TextureAtlas());
		try {
			final String file = DSM.getAbsoluteSectorPath() + "s190_200_1_1/b.xml";
			new BGSerializer("s190_200_1_1", new BGGreen(Arrays.asList(new CloudStrip.CloudStripData(10, 4, 60, 0.5f)))).write(DSM.getAbsoluteSectorPath());
			final String written = Gdx.files.absolute(file).readString();
			final BGContainer bgc = new BGParser().read("s190_200_1_1");
			assertInstanceOf(BGGreen.class, bgc.bg);
			// Writing back what was read must give exactly the same text, so any value the parser
			// drops or changes shows up as a string mismatch.
			new BGSerializer("s190_200_1_1", bgc.bg).write(DSM.getAbsoluteSectorPath());
			assertEquals(written, Gdx.files.absolute(file).readString());

			// BGCave is built with no data, so here only the class name has to survive the round
			// trip.
			new BGSerializer("s190_200_1_1", new BGCave()).write(DSM.getAbsoluteSectorPath());
			assertInstanceOf(BGCave.class, new BGParser().read("s190_200_1_1").bg);
		} finally {
			// The original static atlas is restored even when an assertion fails, so later tests
			// in the same JVM see it unchanged.
			atlas.set(null, loaded);
		}
	}
}
