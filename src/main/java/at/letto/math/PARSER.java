package at.letto.math;

//Enum um die bevorzugte Parser-Methode angeben zu können!
public enum PARSER  {
	/**
	 * Declaration order fixes ordinal(): INTERN is 0 and MAXIMA is 1.
	 */
	INTERN,
	MAXIMA,
}
