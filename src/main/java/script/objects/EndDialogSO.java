package script.objects;

import script.ScriptObject;

/**
 * Has no fields, so its XML element needs no attributes.
 */
public class EndDialogSO extends ScriptObject {
	// no specific attributes
}
