// Stand-in for the maker's enum at.letto.tools.enums.LueckentextMode: how the gaps of a cloze
// question are filled in.
package at.letto.tools.enums;

public enum LueckentextMode {
	/** the answers are dragged into the gaps */
	DragAndDrop;
}
