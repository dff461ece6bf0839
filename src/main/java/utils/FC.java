/*
 * Collision filter categories; Box2DUtils derives each constant's bit from its ordinal, so
 * reordering changes the bits.
 */
package utils;

/**
 * Flag categories
 */
public enum FC {
	Solid(),
	Hero(),
	Wisp(),
	Worm(),
	Enemy(),
	Rail(),
	WispGrab(),
	Chunk(),
	Fluid(),
	Stone(),
	WormCollider(),
	Neutral(),
	Pea(),
	SolidAndBackdrop(),
	Wind(),
	Boomerang();
}
