/*
 * Describes one script as read from XML by the Simple framework: an ordered list of script objects
 * plus two optional flags. Each child element of the script root is mapped by name to a
 * ScriptObject subclass and kept in document order, which is the order ScriptExecutor runs them in
 * by index. The flags are read only by ScriptExecutor when a top-level script ends; the branches
 * of a conditional are also held as objects of this type.
 */
package script;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Root;

import script.objects.ActivateCheckpointSO;
import script.objects.AddHUDLayoutSO;
import script.objects.BreakpointSO;
import script.objects.CameraFreezeSO;
import script.objects.CameraPositionSO;
import script.objects.CameraShakeSO;
import script.objects.CameraZoomSO;
import script.objects.ChangeSectorSO;
import script.objects.ConditionalSO;
import script.objects.ControlSO;
import script.objects.ControlTipSO;
import script.objects.DialogSO;
import script.objects.DisableControlsSO;
import script.objects.EnableControlsSO;
import script.objects.EndDialogSO;
import script.objects.FFToBreakpointSO;
import script.objects.FadeSO;
import script.objects.HideSO;
import script.objects.HighlightSO;
import script.objects.LabelSO;
import script.objects.MoveSO;
import script.objects.MovementTypeSO;
import script.objects.PlayAnimationSO;
import script.objects.PlayMusicSO;
import script.objects.PositionSO;
import script.objects.RemoveSO;
import script.objects.SetLetterboxSO;
import script.objects.SetZSO;
import script.objects.ShowMarkSO;
import script.objects.SleepSO;
import script.objects.SleepUntilPositionSO;
import script.objects.SpawnBoomerangItemSO;
import script.objects.SpawnBoomerangSO;
import script.objects.SpawnDumberSO;
import script.objects.SpawnDumberShieldSO;
import script.objects.SpawnDummySO;
import script.objects.SpawnDummyShieldSO;
import script.objects.SpawnItemSO;
import script.objects.SpawnParticleSO;
import script.objects.SpawnPeaSO;
import script.objects.SpawnWispSO;
import script.objects.SpawnWormSO;
import script.objects.SpeechBubbleSO;

/**
 * The root element must be named script; its children and attributes are bound through the
 * annotations below.
 */
@Root(name = "script")
public class Script {
	/**
	 * Table from element name to class: with inline set, entries sit directly under script with no
	 * wrapping list element, and the union lets differently named siblings share one list while
	 * keeping their relative order. An element whose name is not in this table cannot be mapped to
	 * a class, so a new script object type needs an entry here and the identical entry on the
	 * constructor parameter. For example, a sleep element followed by a fade element gives a list
	 * holding a SleepSO and then a FadeSO.
	 */
	@ElementListUnion({@ElementList(entry = "disableControls", type = DisableControlsSO.class, inline = true),
					   @ElementList(entry = "enableControls", type = EnableControlsSO.class, inline = true),
					   @ElementList(entry = "sleep", type = SleepSO.class, inline = true),
					   @ElementList(entry = "fade", type = FadeSO.class, inline = true),
					   @ElementList(entry = "playAnimation", type = PlayAnimationSO.class, inline = true),					   
					   @ElementList(entry = "setLetterbox", type = SetLetterboxSO.class, inline = true),
					   @ElementList(entry = "move", type = MoveSO.class, inline = true),
					   @ElementList(entry = "movementType", type = MovementTypeSO.class, inline = true),
					   @ElementList(entry = "control", type = ControlSO.class, inline = true),
					   @ElementList(entry = "cameraPosition", type = CameraPositionSO.class, inline = true),
					   @ElementList(entry = "cameraZoom", type = CameraZoomSO.class, inline = true),
					   @ElementList(entry = "cameraFreeze", type = CameraFreezeSO.class, inline = true),
					   @ElementList(entry = "highlight", type = HighlightSO.class, inline = true),
					   @ElementList(entry = "sleepUntilPosition", type = SleepUntilPositionSO.class, inline = true),
					   @ElementList(entry = "spawnWorm", type = SpawnWormSO.class, inline = true),
					   @ElementList(entry = "spawnWisp", type = SpawnWispSO.class, inline = true),
					   @ElementList(entry = "position", type = PositionSO.class, inline = true),
					   @ElementList(entry = "hide", type = HideSO.class, inline = true),
					   @ElementList(entry = "changeSector", type = ChangeSectorSO.class, inline = true),
					   @ElementList(entry = "spawnParticle", type = SpawnParticleSO.class, inline = true),
					   @ElementList(entry = "cameraShake", type = CameraShakeSO.class, inline = true),
					   @ElementList(entry = "showMark", type = ShowMarkSO.class, inline = true),
					   @ElementList(entry = "controlTip", type = ControlTipSO.class, inline=true),
					   @ElementList(entry = "label", type = LabelSO.class, inline=true),
					   @ElementList(entry = "speechBubble", type = SpeechBubbleSO.class, inline=true),
					   @ElementList(entry = "spawnDummy", type = SpawnDummySO.class, inline=true),
					   @ElementList(entry = "setZ", type = SetZSO.class, inline=true),
					   @ElementList(entry = "spawnPea", type = SpawnPeaSO.class, inline=true),
					   @ElementList(entry = "spawnBoomerang", type = SpawnBoomerangSO.class, inline=true),
					   @ElementList(entry = "spawnBoomerangItem", type = SpawnBoomerangItemSO.class, inline=true),
					   @ElementList(entry = "playMusic", type = PlayMusicSO.class, inline=true),
					   @ElementList(entry = "FFToBreakpoint", type = FFToBreakpointSO.class, inline=true),
					   @ElementList(entry = "breakpoint", type = BreakpointSO.class, inline=true),
					   @ElementList(entry = "addHUDLayout", type = AddHUDLayoutSO.class, inline=true),
					   @ElementList(entry = "dialog", type = DialogSO.class, inline=true),
					   @ElementList(entry = "endDialog", type = EndDialogSO.class, inline=true),
					   @ElementList(entry = "conditional", type = ConditionalSO.class, inline=true),
					   @ElementList(entry = "spawnDummyShield", type = SpawnDummyShieldSO.class, inline=true),
					   @ElementList(entry = "remove", type = RemoveSO.class, inline=true),
					   @ElementList(entry = "spawnDumberShield", type = SpawnDumberShieldSO.class, inline=true),
					   @ElementList(entry = "spawnDumber", type = SpawnDumberSO.class, inline=true),
					   @ElementList(entry = "activateCheckpoint", type = ActivateCheckpointSO.class, inline=true),
					   @ElementList(entry = "spawnItem", type = SpawnItemSO.class, inline=true)})
	List<ScriptObject> list = new ArrayList<ScriptObject>();

	
	/**
	 * Boxed so that an absent attribute can stay null; ScriptExecutor treats null the same as
	 * false and, for a top-level script only, calls SaveManager.save() at the end when it is true.
	 */
	@Attribute(name = "saveAtEnd", required = false)
	final Boolean saveAtEnd;
	/**
	 * Also nullable; when true on a top-level script, its name is recorded through
	 * SaveManager.addFinishedScript at the end, and ScriptManager.setScript skips any name that
	 * SaveManager reports as finished.
	 */
	@Attribute(name = "onlyOnce", required = false)
	final Boolean onlyOnce;
	/**
	 * Constructor used by Simple when deserializing: it matches each parameter to the field
	 * carrying the same annotation, so this union must stay identical to the field's, entry for
	 * entry, or construction can fail. Because saveAtEnd and onlyOnce are final, they can only be
	 * set through this constructor. For example, a script element with onlyOnce="true" and one
	 * sleep child arrives here as a one-element list, saveAtEnd null and onlyOnce TRUE.
	 */
	public Script(@ElementListUnion({@ElementList(entry = "disableControls", type = DisableControlsSO.class, inline = true),
									 @ElementList(entry = "enableControls", type = EnableControlsSO.class, inline = true),
									 @ElementList(entry = "sleep", type = SleepSO.class, inline = true),
									 @ElementList(entry = "fade", type = FadeSO.class, inline = true),
									 @ElementList(entry = "playAnimation", type = PlayAnimationSO.class, inline = true),
									 @ElementList(entry = "setLetterbox", type = SetLetterboxSO.class, inline = true),
									 @ElementList(entry = "move", type = MoveSO.class, inline = true),
									 @ElementList(entry = "movementType", type = MovementTypeSO.class, inline = true),
									 @ElementList(entry = "control", type = ControlSO.class, inline = true),
									 @ElementList(entry = "cameraPosition", type = CameraPositionSO.class, inline = true),
									 @ElementList(entry = "cameraZoom", type = CameraZoomSO.class, inline = true),
									 @ElementList(entry = "cameraFreeze", type = CameraFreezeSO.class, inline = true),
									 @ElementList(entry = "highlight", type = HighlightSO.class, inline = true),
									 @ElementList(entry = "sleepUntilPosition", type = SleepUntilPositionSO.class, inline = true),
									 @ElementList(entry = "spawnWorm", type = SpawnWormSO.class, inline = true),
									 @ElementList(entry = "spawnWisp", type = SpawnWispSO.class, inline = true),
									 @ElementList(entry = "position", type = PositionSO.class, inline = true),
									 @ElementList(entry = "hide", type = HideSO.class, inline = true),
									 @ElementList(entry = "changeSector", type = ChangeSectorSO.class, inline = true),
									 @ElementList(entry = "spawnParticle", type = SpawnParticleSO.class, inline = true),
									 @ElementList(entry = "cameraShake", type = CameraShakeSO.class, inline = true),
									 @ElementList(entry = "showMark", type = ShowMarkSO.class, inline = true),
									 @ElementList(entry = "controlTip", type = ControlTipSO.class, inline=true),
									 @ElementList(entry = "label", type = LabelSO.class, inline=true),
									 @ElementList(entry = "speechBubble", type = SpeechBubbleSO.class, inline=true),
									 @ElementList(entry = "spawnDummy", type = SpawnDummySO.class, inline=true),
									 @ElementList(entry = "setZ", type = SetZSO.class, inline=true),
									 @ElementList(entry = "spawnPea", type = SpawnPeaSO.class, inline=true),
									 @ElementList(entry = "spawnBoomerang", type = SpawnBoomerangSO.class, inline=true),
									 @ElementList(entry = "spawnBoomerangItem", type = SpawnBoomerangItemSO.class, inline=true),
									 @ElementList(entry = "playMusic", type = PlayMusicSO.class, inline=true),
									 @ElementList(entry = "FFToBreakpoint", type = FFToBreakpointSO.class, inline=true),
									 @ElementList(entry = "breakpoint", type = BreakpointSO.class, inline=true),
									 @ElementList(entry = "addHUDLayout", type = AddHUDLayoutSO.class, inline=true),
									 @ElementList(entry = "dialog", type = DialogSO.class, inline=true),
									 @ElementList(entry = "endDialog", type = EndDialogSO.class, inline=true),
									 @ElementList(entry = "conditional", type = ConditionalSO.class, inline=true),
									 @ElementList(entry = "spawnDummyShield", type = SpawnDummyShieldSO.class, inline=true),
									 @ElementList(entry = "remove", type = RemoveSO.class, inline=true),
									 @ElementList(entry = "spawnDumberShield", type = SpawnDumberShieldSO.class, inline=true),
									 @ElementList(entry = "spawnDumber", type = SpawnDumberSO.class, inline=true),
									 @ElementList(entry = "activateCheckpoint", type = ActivateCheckpointSO.class, inline=true),
									 @ElementList(entry = "spawnItem", type = SpawnItemSO.class, inline=true)}) List<ScriptObject> scriptObjects,
					 @Attribute(name = "saveAtEnd", required = false) Boolean saveAtEnd,
					 @Attribute(name = "onlyOnce", required = false) Boolean onlyOnce) {
		// Copies the parsed entries into the field's own ArrayList, so later changes to the list
		// passed in do not alter the script; order is kept, and an element with no children gives
		// a script with no objects.
		list.addAll(scriptObjects);
		// Stored as given, including null when the attribute was left out.
		this.saveAtEnd = saveAtEnd;
		// Same as saveAtEnd: null means the attribute was absent, which ScriptExecutor reads as
		// false.
		this.onlyOnce = onlyOnce;
	}
}
