/*
 * Loads and caches textures by path and holds four texture atlases looked up by short name. Single
 * textures are created once per path and all disposed together by unload. Atlases are created
 * together by loadAtlases, optionally repacked first, and disposed together by unloadAtlases; a
 * flag means a repeated call to either does nothing.
 */
package utils;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import debug.DSM;

import java.util.HashMap;
import java.util.Map;

public class TextureLoader {
	private static Map<String, Texture> repoT = new HashMap<String,Texture>();
	
	private static TextureAtlas atlasEntities;
	private static TextureAtlas atlasMinimap;
	private static TextureAtlas atlasBG;
	private static TextureAtlas atlasHUD;
	
	public static void unload() {
		for(Texture t : repoT.values()) {
			t.dispose();
		}
		repoT.clear();
	}
	
	public static Texture load(String path) {
		// A repeated path gets the same Texture instance, so callers must not dispose it
		// themselves; unload does that.
		if(repoT.containsKey(path)) {
			return repoT.get(path);
		}else{
			FileHandle fh = FileUtils.internal(path);
			Texture tex = new Texture(fh, Pixmap.Format.RGBA8888, false);
			repoT.put(path, tex);
			return tex;
		}
	}
	
	public static TextureRegion loadPacked(String atlasName, String regionName) {
		TextureAtlas atlas = null;
		// Only "entities", "minimap", "bg" and "hud" are known; an unknown name, or a call before
		// loadAtlases, throws, and a region that is not there gives null from findRegion.
		if(atlasName.equals("entities")) atlas = atlasEntities;
		else if(atlasName.equals("minimap")) atlas = atlasMinimap;
		else if(atlasName.equals("bg")) atlas = atlasBG;
		else if(atlasName.equals("hud")) atlas = atlasHUD;
		if(atlas == null) {throw new RuntimeException();}
		TextureAtlas.AtlasRegion tex = atlas.findRegion(regionName);
		return tex;
	}
	
	private static boolean atlasesLoaded = false;
	
	public static void reloadAtlases(ActionResolver ar) {
		unloadAtlases();
		loadAtlases(ar);
	}
	
	public static void loadAtlases(ActionResolver ar) {
		if(atlasesLoaded == false) {
			// When packing is on, five folders are repacked before the atlas files are read,
			// including "menu", which this class does not load.
			if(DSM.isPackTextures()) {
				ar.packTextures("entities");
				ar.packTextures("bg");
				ar.packTextures("minimap");
				ar.packTextures("hud");
				ar.packTextures("menu");
			}
			
			atlasEntities = new TextureAtlas(FileUtils.internal("entities/entities.atlas"));
			atlasBG = new TextureAtlas(FileUtils.internal("bg/bg.atlas"));
			atlasMinimap = new TextureAtlas(FileUtils.internal("minimap/minimap.atlas"));
			atlasHUD = new TextureAtlas(FileUtils.internal("hud/hud.atlas"));
			atlasesLoaded = true;
		}
	}
	
	public static void unloadAtlases() {
		if(atlasesLoaded) {
			atlasEntities.dispose();
			atlasEntities = null;
			atlasHUD.dispose();
			atlasHUD = null;
			atlasBG.dispose();
			atlasBG = null;
			atlasMinimap.dispose();
			atlasMinimap = null;
			atlasesLoaded = false;
		}
	}

	public static TextureAtlas getEntityAtlas() {
		return atlasEntities;
	}
}
