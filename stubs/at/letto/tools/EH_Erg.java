// Stand-in for the maker's helper class at.letto.tools.EH_Erg: one line of the unit completions
// of at.letto.math.Variable ("Bez;Einheit;Replace;DatasetInit"): variables whose name starts with
// bez get the unit einheit and the dataset definition datasetInit.
package at.letto.tools;

import lombok.Getter;

@Getter
public class EH_Erg {
	/** start of the variable names */
	private final String bez;
	/** dataset definition for these variables */
	private final String datasetInit;
	/** Replace flag of the line (1 in the text) */
	private final boolean replace;
	/** unit of these variables */
	private final String einheit;

	/** the texts are stored without surrounding blanks */
	public EH_Erg(String bez, String datasetInit, boolean replace, String einheit) {
		this.bez = bez.trim();
		this.datasetInit = datasetInit.trim();
		this.replace = replace;
		this.einheit = einheit.trim();
	}
}
