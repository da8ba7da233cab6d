package at.letto.math.interfaces;

/**
 * Eine Frage innerhalb eines Tests
 */
public interface TestDetailInterface {
	/**
	 * A double, so the points need not be whole numbers.
	 */
	public double getPoints();	// Punkte der Frage im Test, auf die die Punkte der Teilfragen umgerechnet werden
}
