/*
 * Builds the tile grid of a sector map from its XML: the level element's attributes set the start
 * script, music and darkness flag, the tiles element's text creates a Tile per digit, and the
 * stone, set and backdrop1-4 elements then fill fields on those tiles. Each layer is parsed when
 * its end tag arrives, from the text gathered in the shared buffer. createMap packs the grid and
 * level settings into a Map, so it is meant to run after a full read.
 */
package persistence.sectors;

import map.Map;
import map.Tile;

import world.World;

import xml.IAttributesWrapper;
import xml.IXMLReader;

public class MapParser extends AbstractMapParser
{
	private Tile[][] tiles;
	private int width, height;
	
	public MapParser(IXMLReader reader)
	{
		super(reader);
	}
	
	@Override
	public void endElement(final String uri, final String localName, final String name)
	{
		super.endElement(uri, localName, name);
		
		if(name.equalsIgnoreCase("tiles"))
		{
			// After trimming, rows are split on newlines; height is the row count and width is the
			// length of the first row, and every row is expected to be that long. The first text
			// row becomes the top row: with text "12\n34", tiles[0][1]=1, tiles[1][1]=2,
			// tiles[0][0]=3 and tiles[1][0]=4.
			String s = builder.toString();
			s = s.trim();
			final String[] tmp = s.split("\n");
			final String[] rows = new String[tmp.length];
			this.height = rows.length;
			this.width = (rows.length > 0 ? tmp[0].length() : 0);
			
			tiles = new Tile[width][height];
			
			for(int j=0; j<height; j++)
				rows[j] = tmp[j].trim();
			
			for(int i=0; i<width; i++)
				for(int j=0; j<height; j++)
				{
					// Each character must be a single digit, since parseInt throws
					// NumberFormatException on anything else.
					final char c = rows[j].charAt(i);
					final String tileString = Character.toString(c);
					tiles[i][height - 1 - j] = new Tile(i, height - 1 - j, Integer.parseInt(tileString), 0, 0, 0, 0, 0, 0, 0, 0);
				}
			
			// Clearing the buffer keeps this layer's text out of the next one; text between other
			// tags still lands in the same buffer, and trim removes it only at the ends.
			builder.setLength(0);
		}
		else if(name.equalsIgnoreCase("stone"))
		{
			String s = builder.toString();
			s = s.trim();
			final String[] tmp = s.split("\n");
			final String[] rows = new String[tmp.length];
			this.height = rows.length;
			this.width = (rows.length > 0 ? tmp[0].length() : 0);
			
			for(int j=0; j<height; j++)
				rows[j] = tmp[j].trim();
			
			for(int i=0; i<width; i++)
				for(int j=0; j<height; j++)
				{
					final String ts = rows[j].substring(i, i+1);
					// Layer elements only set fields on tiles created by the tiles element, using
					// the same row flip so both layers line up.
					if(tiles[i][height - 1 - j] != null)
						tiles[i][height - 1 - j].stone = Integer.valueOf(ts);
				}
			
			builder.setLength(0);
		}
		else if(name.equalsIgnoreCase("set"))
		{
			String s = builder.toString();
			s = s.trim();
			final String[] tmp = s.split("\n");
			final String[] rows = new String[tmp.length];
			this.height = rows.length;
			// Here each tile takes two characters, a tileset digit and then a variation digit, so
			// width is half the row length; the row "3105" gives tileset 3 with variation 1, then
			// tileset 0 with variation 5.
			this.width = (rows.length > 0 ? tmp[0].length()/2 : 0);
			
			for(int j=0; j<height; j++)
				rows[j] = tmp[j].trim();
			
			for(int i=0; i<width; i++)
				for(int j=0; j<height; j++)
				{
					final String ts = rows[j].substring(i*2, i*2+1);
					final String variation = rows[j].substring(i*2+1, i*2+2);
					if(tiles[i][height - 1 - j] != null)
					{
						tiles[i][height - 1 - j].tileset = Integer.valueOf(ts);
						tiles[i][height - 1 - j].variation = Integer.valueOf(variation);
					}
				}
			
			builder.setLength(0);
		}
		else if(name.equalsIgnoreCase("backdrop1"))
		{
			String s = builder.toString();
			s = s.trim();
			final String[] tmp = s.split("\n");
			final String[] rows = new String[tmp.length];
			this.height = rows.length;
			this.width = (rows.length > 0 ? tmp[0].length() : 0);
			
			for(int j=0; j<height; j++)
				rows[j] = tmp[j].trim();
			
			for(int i=0; i<width; i++)
				for(int j=0; j<height; j++)
				{
					final String ts = rows[j].substring(i, i+1);
					if(tiles[i][height - 1 - j] != null)
						tiles[i][height - 1 - j].backdrop1 = Integer.valueOf(ts);
				}
			
			builder.setLength(0);
		}
		else if(name.equalsIgnoreCase("backdrop2"))
		{
			String s = builder.toString();
			s = s.trim();
			final String[] tmp = s.split("\n");
			final String[] rows = new String[tmp.length];
			this.height = rows.length;
			this.width = (rows.length > 0 ? tmp[0].length() : 0);
			
			for(int j=0; j<height; j++)
				rows[j] = tmp[j].trim();
			
			for(int i=0; i<width; i++)
				for(int j=0; j<height; j++)
				{
					final String ts = rows[j].substring(i, i+1);
					if(tiles[i][height - 1 - j] != null)
						tiles[i][height - 1 - j].backdrop2 = Integer.valueOf(ts);
				}
			
			builder.setLength(0);
		}
		else if(name.equalsIgnoreCase("backdrop3"))
		{
			String s = builder.toString();
			s = s.trim();
			final String[] tmp = s.split("\n");
			final String[] rows = new String[tmp.length];
			this.height = rows.length;
			this.width = (rows.length > 0 ? tmp[0].length() : 0);
			
			for(int j=0; j<height; j++)
				rows[j] = tmp[j].trim();
			
			for(int i=0; i<width; i++)
				for(int j=0; j<height; j++)
				{
					final String ts = rows[j].substring(i, i+1);
					if(tiles[i][height - 1 - j] != null)
						tiles[i][height - 1 - j].backdrop3 = Integer.valueOf(ts);
				}
			
			builder.setLength(0);
		}
		else if(name.equalsIgnoreCase("backdrop4"))
		{
			String s = builder.toString();
			s = s.trim();
			final String[] tmp = s.split("\n");
			final String[] rows = new String[tmp.length];
			this.height = rows.length;
			this.width = (rows.length > 0 ? tmp[0].length() : 0);
			
			for(int j=0; j<height; j++)
				rows[j] = tmp[j].trim();
			
			for(int i=0; i<width; i++)
				for(int j=0; j<height; j++)
				{
					final String ts = rows[j].substring(i, i+1);
					if(tiles[i][height - 1 - j] != null)
						tiles[i][height - 1 - j].backdrop4 = Integer.valueOf(ts);
				}
			
			builder.setLength(0);
		}
	}
	
	public Map createMap(World.SectorData sectorData)
	{
		return new Map(sectorData, tiles, initialScript, music, dark);
	}
	
	@Override
	public void startElement(final String namespaceURI, final String localName, final String name, final IAttributesWrapper atts)
	{
		// A missing attribute leaves the current value in place, so every level setting is
		// optional.
		if(name.equalsIgnoreCase("level"))
		{
			final String initialScriptValue = atts.getValue("initialScript");
			if(initialScriptValue != null)
				initialScript = initialScriptValue;
			
			final String musicValue = atts.getValue("music");
			if(musicValue != null)
				music = musicValue;
			
			final String darkValue = atts.getValue("dark");
			if(darkValue != null)
				dark = Boolean.valueOf(darkValue);
		}
	}
	
	@Override
	public void startDocument()
	{
		super.startDocument();
		// Resets the grid to a single empty column before each read; dark is reset too, but
		// initialScript and music keep whatever an earlier read on this parser set.
		height = 1;
		width = 1;
		tiles = new Tile[][]{new Tile[0]};
		dark = false;
	}
	
	private String initialScript = "";
	private String music = "";
	private boolean dark = false;
}
