package script;

import utils.FileUtils;

public class ScriptParser {
	/**
	 * @param name the script's file name in scripts/, without ".xml"
	 * @return null if the script can't be read
	 */
	public Script read(String name) {
		try {
			return FileUtils.getSerializer(false).read(Script.class, FileUtils.internal("scripts/" + name + ".xml").readString());
		} catch (Exception e) {
			System.err.println("Could not read script '" + name + "'");
			e.printStackTrace();
			return null;
		}
	}
}
