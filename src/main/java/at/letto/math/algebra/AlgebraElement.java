package at.letto.math.algebra;

/**
 * Steht für das Grundelement einer algebraischen Gruppe.
 * Alle berechnenbaren Elemente müssen dieses Interface erfüllen um berechnenbar zu sein!!
 * 
 */

public interface AlgebraElement extends Cloneable{
		
	/**
	 * Mögliche Typen eines Algebra Elements bei dieser Implementierung
	 */
	public static enum ALGEBRA_TYPE { SKALAR, VECTOR, MATRIX, ERROR }
	
	/**
	 * Multipliziert this mit other und liefert this*other 
	 * @param other: das andere Element
	 * @return
	 */
	public AlgebraElement mul(AlgebraElement other);

	/**
	 * Addiert this + other und liefert dies als Ergebnis
	 * @param other: das andere Element
	 * @return
	 */
	public AlgebraElement plus(AlgebraElement other);

	/**
	 * Liefert das negative von this zurück
	 * @return
	 */
	public AlgebraElement neg();
		
	/**
	 * Liefert das multiplikative Inverse zu this zurück
	 * @return
	 */
	public AlgebraElement inv();

	/**
	 * Liefert einen Klon von diesem AlgebraElement jedoch eine Stufe höher klassifiziert, damit eine neue Instanz erzeugt werden kann
	 * @return
	 */
	public AlgebraElement clone() throws CloneNotSupportedException;

	/**
	 * Erzeugt einen neuen Element des selben Types mit der angegebenen size.<br>
	 * Die Einheitsmatrix ist eine Diagonalmatrix, bei der die Diagonalelemente immer 1 sind.<br>
	 * (Die Matrix ist quadratisch size*size<br>
	 * @param size
	 */
	public AlgebraElement[][] newEinheitsMatrix(int size);

	/**
	 * Liefert das Neutralelement der Multiplikation für diese Klasse
	 * @return
	 */
	public AlgebraElement EINS();
	
	/**
	 * Liefert das Nullelement der Addition für diese Klasse
	 * @return
	 */
	public AlgebraElement NULL();

	/**
	 * Prüft ob dieses Element das Null-Element ist, bzw. ob es eine Null Matrix ist.
	 * @return
	 */
	public boolean isNull();

	/**
	 * Prüft ob dieses Element das Eins-Element ist, bzw. ob es eine Einheitsmatrix ist.
	 * @return
	 */
	public boolean isEins();
	
	/**
	 * Liefert den Typ dieses Elementes
	 * @return
	 */
	public ALGEBRA_TYPE getType();
	
	
}
