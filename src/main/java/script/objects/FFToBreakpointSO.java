package script.objects;

import script.ScriptObject;

/**
 * Has no fields, so its XML element needs no attributes.
 */
public class FFToBreakpointSO extends ScriptObject {
	// no specific attributes
}
