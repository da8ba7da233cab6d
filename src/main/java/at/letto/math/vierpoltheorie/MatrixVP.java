/*
 * Represents a 2x2 matrix whose four entries are BruchRat rational functions in the variable s,
 * with arithmetic that never changes the operands. Every operation builds a new MatrixVP from
 * entry-wise BruchRat results, so the checking main constructor also validates each result.
 */
package at.letto.math.vierpoltheorie;

import at.letto.math.complex.BruchRat;

/**
 * Matrix von gebrochen rationalen Funktionen
 */
public class MatrixVP {
  /**
   * Every entry must report this name through calcVarName, and the constructors that take doubles
   * build their constant entries in it.
   */
  public static final String var="s";
  public static MatrixVP NULL  = new MatrixVP(0D,0D,0D,0D);
  /**
   * Identity matrix: for any matrix M, M.mul(EINS) multiplies out to M's entries again.
   */
  public static MatrixVP EINS  = new MatrixVP(1D,0D,0D,1D);

  /**
   * The entry references are final, so a matrix's entries are fixed once constructed.
   */
  public final BruchRat m11;
  public final BruchRat m12;
  public final BruchRat m21;
  public final BruchRat m22;

  public MatrixVP(BruchRat m11, BruchRat m12, BruchRat m21, BruchRat m22) {
    // Null entries are rejected first, so the calcVarName checks below cannot be called on null.
    if (m11==null || m12==null || m21==null || m22==null ) throw new RuntimeException("Vierpolmatrix darf nicht mit einem Null-Wert gesetzt werden!!");
    if (!(m11.calcVarName().equals(var) && m12.calcVarName().equals(var) && m21.calcVarName().equals(var) && m22.calcVarName().equals(var))) throw new RuntimeException("Polynome müssen in "+var+" sein für die Vierpoltheorie!!");
    this.m11 = m11;
    this.m12 = m12;
    this.m21 = m21;
    this.m22 = m22;
  }

  public MatrixVP(double m11, double m12, double m21, double m22) {
    this ( new BruchRat(var,m11), new BruchRat(var,m12),
           new BruchRat(var,m21), new BruchRat(var,m22));
  }

  public MatrixVP(BruchRat m11, double m12, double m21, double m22) {
    this ( m11, new BruchRat(var,m12), new BruchRat(var,m21), new BruchRat(var,m22));
  }

  public MatrixVP(double m11, BruchRat m12, double m21, double m22) {
    this ( new BruchRat(var,m11), m12, new BruchRat(var,m21), new BruchRat(var,m22));
  }

  public MatrixVP(double m11, double m12, BruchRat m21, double m22) {
    this ( new BruchRat(var,m11), new BruchRat(var,m12), m21, new BruchRat(var,m22));
  }

  public MatrixVP(double m11, double m12, double m21, BruchRat m22) {
    this ( new BruchRat(var,m11), new BruchRat(var,m12),
           new BruchRat(var,m21), m22);
  }

  /**
   * Reads only the top-left 2x2 block of M. Larger arrays are accepted with the rest ignored, and
   * smaller ones throw on indexing.
   */
  public MatrixVP(BruchRat[][] M) {
    this ( M[0][0], M[0][1], M[1][0], M[1][1]);
  }

  public MatrixVP add(MatrixVP M) {
    return new MatrixVP(m11.add(M.m11), m12.add(M.m12), m21.add(M.m21), m22.add(M.m22));
  }

  public MatrixVP neg() {
    return new MatrixVP( m11.neg(), m12.neg(), m21.neg(), m22.neg() );
  }

  public MatrixVP sub(MatrixVP M) {
    return add ( M.neg() );
  }

  /**
   * Row-by-column product: for example, [[1,a],[0,1]] times [[1,b],[0,1]] gives [[1,a+b],[0,1]].
   */
  public MatrixVP mul(MatrixVP M) {
    return new MatrixVP(m11.mul(M.m11).add(m12.mul(M.m21)), m11.mul(M.m12).add(m12.mul(M.m22)), m21.mul(M.m11).add(m22.mul(M.m21)), m21.mul(M.m12).add(m22.mul(M.m22)));
  }

  /**
   * Right division: this times the inverse of M, not M's inverse times this.
   */
  public MatrixVP div(MatrixVP M) {
    return mul ( M.inv() );
  }

  public BruchRat determinante() {
    return m11.mul(m22).sub(m12.mul(m21)).kuerzen();
  }

  /**
   * Inverse as the adjugate times the reciprocal determinant: for example, [[2,0],[0,4]] has
   * determinant 8 and becomes [[4/8,0],[0,2/8]], which is [[0.5,0],[0,0.25]].
   */
  public MatrixVP inv() {
    BruchRat det = determinante().inv();
    return new MatrixVP(m22.mul(det), m12.neg().mul(det), m21.neg().mul(det), m11.mul(det));
  }

  public MatrixVP Kuerzen() {
    return new MatrixVP( m11.kuerzen(), m12.kuerzen(), m21.kuerzen(), m22.kuerzen() );
  }

  @Override
  public String toString() {
    return "["+"["+m11+","+m12+"]"+"["+m21+","+m22+"]"+"]";
  }
}
