package utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import debug.DSM;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.CycleStrategy;

public class FileUtils {
	private static Serializer simpleSerializer = null;
	private static Serializer cycleSerializer = null;

	public static FileHandle internal(String file) {
		if (Gdx.app.getType() == Application.ApplicationType.Desktop && DSM.isLoadExternalFile()) {
			return Gdx.files.absolute(DSM.getAbsoluteAssetsPath() + file);
		} else {
			return Gdx.files.internal(file);
		}
	}

	public static Serializer getSerializer(boolean useStrategy) {
		if (useStrategy) {
			if (cycleSerializer == null) {
				cycleSerializer = new Persister(new CycleStrategy("id", "ref"));
			}
			return cycleSerializer;
		} else {
			if (simpleSerializer == null) {
				simpleSerializer = new Persister();
			}
			return simpleSerializer;
		}
	}
}
