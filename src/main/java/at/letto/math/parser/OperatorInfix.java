package at.letto.math.parser;

import at.letto.math.parser.parse.Parseable;

/**
 * Ein Infix-Operator speichert linke, rechte Seite und Priorität
 */

public class OperatorInfix extends Operator {
    /**
     * Erzeugt einen Infix-Operator mit Assoziativität;
     * wenn Operator und Funktionsname unterschiedlich sind wird die Operation durch die Funktion durchgeführt,
     * der Operator wird in Strings wiedergegeben wie er im Input, bzw. Output der Formel angeschreiben ist
     * @param text             Operatortext
     * @param priority Priorität des Operators
     * @param operation Operator Klasse, die die Funktion berechnet
     * @param assoziativ Assoziativ des Operators
     */
    public OperatorInfix(String text, ASSOZIATIV assoziativ, int priority, Parseable operation, String help) {
        // The three numbers after the associativity are prefix, infix and suffix priority in that
        // order; only the infix slot and the infix operation are set here.
        super(text, null, assoziativ, 0, priority, 0, null, operation, null, help);
    }

    /**
     * Infix-Operator mit Priorität und linker Assoziativität
     */
	public OperatorInfix(String text, int priority, Parseable operation, String help) {
		// Left associativity by default, so a chain of equal-priority operators groups from the
		// left.
		super(text, null, ASSOZIATIV.LINKS, 0, priority, 0, null, operation, null, help);
	}

	/**
	 * Infix-Operator mit Priorität, linker Assoziativität, Funktionsname und Operator
	 */
	public OperatorInfix(String text, String alternativfunc, int priority, Parseable operation, String help) {
		// With an alternative function name, input and output show the operator text, while the
		// named function does the calculation.
		super(text, alternativfunc, ASSOZIATIV.LINKS, 0, priority, 0, null, operation, null, help);
	}

	/**
	 * vollst.Konstruktor mit Priorität, Assoziativität und Funktionsname
	 */
	public OperatorInfix(String text, String alternativfunc, ASSOZIATIV assoziativ, int priority, Parseable operation, String help) {
		// Full form: the caller picks associativity and an alternative function name.
		super(text, alternativfunc, assoziativ, 0, priority, 0, null, operation, null, help);
	}
}
