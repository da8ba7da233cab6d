// Stand-in for the maker's enum at.letto.tools.enums.Schwierigkeit: how strictly choice and
// matching answers are scored.
package at.letto.tools.enums;

public enum Schwierigkeit {
	/** always full points */
	HundertProz,
	/** every fault gives no points */
	Streng,
	/** a wrong pair costs one pair's share */
	Normal,
	/** a wrong pair costs nothing */
	Mild;
}
