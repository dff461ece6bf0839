/*
 * Writes a Map as m.xml: a level element with initialScript, music and dark attributes, then one
 * text element per layer in LAYERS order, each a grid with one value per tile. Rows run from the
 * highest y down, so the last row is y = 0. Write errors are printed and swallowed.
 */
package persistence.sectors;

import com.badlogic.gdx.Gdx;

import map.Map;
import map.Tile;

import xml.IXMLWriter;

/**
 * writes m.xml in the format MapParser reads
 */
public class MapSerializer
{
	private final String folderName;
	private final Map map;
	private final IXMLWriter writer;
	
	public MapSerializer(String folderName, Map map, IXMLWriter writer)
	{
		this.folderName = folderName;
		this.map = map;
		this.writer = writer;
	}
	
	public void write(String absSectorPath, boolean createFolder)
	{
		if(createFolder)
			Gdx.files.absolute(absSectorPath + folderName).mkdirs();
		try
		{
			writer.open(absSectorPath + folderName + "/m.xml");
			writer.element("level");
			writer.attribute("initialScript", map.initialScript);
			writer.attribute("music", map.music);
			writer.attribute("dark", Boolean.toString(map.dark));
			writer.text("\n");
			for(int k = 0; k < LAYERS.length; k++)
				writeLayer(k);
			// Closes level after all layers.
			writer.pop();
			writer.close();
		}
		catch(final Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A name's index k picks the Tile field in writeLayer's switch, so this order and that switch
	 * must change together.
	 */
	private static final String[] LAYERS = {"tiles", "stone", "set", "backdrop1", "backdrop2", "backdrop3", "backdrop4"};
	
	private void writeLayer(int k) throws Exception
	{
		final StringBuilder sb = new StringBuilder("\n");
		// For a 2x2 map the text is "\n", row y = 1 (x = 0 then x = 1), "\n", row y = 0, "\n".
		for(int y = map.getHeight() - 1; y >= 0; y--)
		{
			for(int x = 0; x < map.getWidth(); x++)
			{
				final Tile t = map.tiles[x][y];
				switch(k)
				{
					case 0: sb.append(t.solid); break;
					case 1: sb.append(t.stone); break;
					// Two values per tile, e.g. tileset 3 and variation 1 give "31".
					case 2: sb.append(t.tileset).append(t.variation); break;
					case 3: sb.append(t.backdrop1); break;
					case 4: sb.append(t.backdrop2); break;
					case 5: sb.append(t.backdrop3); break;
					// Index 6, backdrop4, and any other index land here.
					default: sb.append(t.backdrop4); break;
				}
			}
			sb.append('\n');
		}
		writer.element(LAYERS[k]);
		writer.text(sb.toString());
		writer.pop();
		writer.text("\n");
	}
}
