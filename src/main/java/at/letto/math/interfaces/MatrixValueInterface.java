package at.letto.math.interfaces;

/**
 * Ein Feld einer Matrix-Eingabe eines Schülers (SubQuestionScoreInterface.scoreMatrixInp)
 */
public interface MatrixValueInterface {
	public String getVal();		// Eingabe im Feld als Text
}
