package at.letto.math.algebra;

/**
 * Steht für das Grundelement für die Analysis.<br>
 * Alle Elemente die mit Analysistools durchführbar sein sollen müssen dieses Interface erfüllen.
 */
public interface AnalysisElement {

}
