/*
 * Models a two-port network given by one of six 2x2 parameter matrices (A, B, Z, Y, H, G) and
 * derives the others on demand. The constructor stores the given matrix and flags it. Each getter
 * returns its own matrix if flagged; otherwise it converts from the first available source in a
 * fixed order and stores the result through set, so later calls reuse it. Static factories build
 * basic elements and combine networks by adding Z, Y, H or G matrices or by multiplying A
 * matrices. The remaining methods read input, output and transfer quantities from the A matrix.
 */
package at.letto.math.vierpoltheorie;

import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Polynom;

public class Vierpol {
  /**
   * Cached parameter matrices: a field holds a value only while its matching is-flag is true.
   */
  private MatrixVP A;
  private MatrixVP B;
  private MatrixVP Z;
  private MatrixVP Y;
  private MatrixVP H;
  private MatrixVP G;

  public static enum MATRIX {A,B,H,G,Z,Y}
  private boolean isA = false;
  private boolean isB = false;
  private boolean isZ = false;
  private boolean isY = false;
  private boolean isH = false;
  private boolean isG = false;

  public final String name;
  public Vierpol(String name, MATRIX typ, MatrixVP M) {
    set(typ,M);
    this.name = name;
  }

  public Vierpol(String name, MATRIX typ, BruchRat m11, BruchRat m12, BruchRat m21, BruchRat m22) {
    this(name,typ,new MatrixVP(m11,m12,m21,m22));
  }

  /**
   * Stores M under typ and marks it available, then returns M so that a getter can cache and
   * return a converted matrix in one expression.
   */
  private MatrixVP set(MATRIX typ, MatrixVP M){
    switch (typ){
      case A : A=M; isA=true; break;
      case B : B=M; isB=true; break;
      case H : H=M; isH=true; break;
      case G : G=M; isG=true; break;
      case Z : Z=M; isZ=true; break;
      case Y : Y=M; isY=true; break;
    }
    return M;
  }

  public static Vierpol newMatrix(String name, MATRIX typ, BruchRat m11, BruchRat m12, BruchRat m21, BruchRat m22) {
    return new Vierpol(name,typ,m11,m12,m21,m22);
  }

  /**
   * Source order is A, B, Z, Y, H, G. From Z the result is [[Z11/Z21, det Z/Z21],[1/Z21,
   * Z22/Z21]], so each formula branch divides by one entry of its source, and that entry must be
   * nonzero.
   */
  public MatrixVP getA() {
    if (isA) return A;
    if (isB) return set(MATRIX.A,B.inv());
    if (isZ) return set(MATRIX.A, new MatrixVP(Z.m11.div(Z.m21), Z.determinante().div(Z.m21), Z.m21.inv(), Z.m22.div(Z.m21)) );
    if (isY) return set(MATRIX.A, new MatrixVP( Y.m22.div(Y.m21).neg(), Y.m21.inv().neg(), Y.determinante().div(Y.m21).neg(), Y.m11.div(Y.m21).neg()) );
    if (isH) return set(MATRIX.A, new MatrixVP(H.determinante().div(H.m21).neg(), H.m11.div(H.m21).neg(), H.m22.div(H.m21).neg(), H.m21.inv().neg()) );
    if (isG) return set(MATRIX.A, new MatrixVP(G.m21.inv(), G.m22.div(G.m21), G.m11.div(G.m21), G.determinante().div(G.m21)) );
    throw new RuntimeException("Kettenmatrix kann nicht berechnet werden!!");
  }
  /**
   * B is the inverse of A and is found by inversion when A is stored. The Z, Y, H and G branches
   * are closed formulas that each divide by the source's entry m12.
   */
  public MatrixVP getB() {
    if (isB) return B;
    if (isA) return set(MATRIX.B,A.inv());
    if (isZ) return set(MATRIX.B, new MatrixVP(Z.m22.div(Z.m12), Z.determinante().div(Z.m12).neg(), Z.m12.inv().neg(), Z.m11.div(Z.m12)) );
    if (isY) return set(MATRIX.B, new MatrixVP(Y.m11.div(Y.m12).neg(), Y.m12.inv(), Y.determinante().div(Y.m12), Y.m22.div(Y.m12).neg()) );
    if (isH) return set(MATRIX.B, new MatrixVP(H.m12.inv(), H.m11.div(H.m12).neg(), H.m22.div(H.m12).neg(), H.determinante().div(H.m12)) );
    if (isG) return set(MATRIX.B, new MatrixVP(G.determinante().div(G.m12).neg(), G.m22.div(G.m12), G.m11.div(G.m12), G.m12.inv().neg()) );
    throw new RuntimeException("inverse Kettenmatrix kann nicht berechnet werden!!");
  }
  /**
   * Z and Y are mutual inverses, so a stored Y is inverted first. The formulas from A divide by
   * A21, so they need A21 to be nonzero, which the series element from Oben does not have.
   */
  public MatrixVP getZ() {
    if (isZ) return Z;
    if (isY) return set(MATRIX.Z,Y.inv());
    if (isA) return set(MATRIX.Z, new MatrixVP(A.m11.div(A.m21), A.determinante().div(A.m21), A.m21.inv(), A.m22.div(A.m21)) );
    if (isB) return set(MATRIX.Z, new MatrixVP( B.m22.div(B.m21).neg(), B.m21.inv().neg(), B.determinante().div(B.m21).neg(), B.m11.div(B.m21).neg()) );
    if (isH) return set(MATRIX.Z, new MatrixVP(H.determinante().div(H.m22), H.m12.div(H.m22), H.m21.div(H.m22).neg(), H.m22.inv()) );
    if (isG) return set(MATRIX.Z, new MatrixVP(G.m11.inv(), G.m12.div(G.m11).neg(), G.m21.div(G.m11), G.determinante().div(G.m11)) );
    throw new RuntimeException("Impedanzmatrix kann nicht berechnet werden!!");
  }
  /**
   * A stored Z is inverted first. Y from A divides by A12, which is zero for the shunt element
   * from I.
   */
  public MatrixVP getY() {
    if (isY) return Y;
    if (isZ) return set(MATRIX.Y,Z.inv());
    if (isA) return set(MATRIX.Y, new MatrixVP( A.m22.div(A.m12), A.determinante().div(A.m12).neg(), A.m12.inv().neg(), A.m11.div(A.m12)) );
    if (isB) return set(MATRIX.Y, new MatrixVP( B.m11.div(B.m12).neg(), B.m12.inv(), B.determinante().div(B.m12), B.m22.div(B.m12).neg()) );
    if (isH) return set(MATRIX.Y, new MatrixVP( H.m11.inv(), H.m12.div(H.m11).neg(), H.m21.div(H.m11), H.determinante().div(H.m11)) );
    if (isG) return set(MATRIX.Y, new MatrixVP( G.determinante().div(G.m22), G.m12.div(G.m22), G.m21.div(G.m22).neg(), G.m22.inv()) );
    throw new RuntimeException("Leitwertmatrix kann nicht berechnet werden!!");
  }
  /**
   * H and G are mutual inverses, so a stored G is inverted before the Z, Y, A and B formulas are
   * tried.
   */
  public MatrixVP getH() {
    if (isH) return H;
    if (isG) return set(MATRIX.H,G.inv());
    if (isZ) return set(MATRIX.H, new MatrixVP( Z.determinante().div(Z.m22), Z.m12.div(Z.m22), Z.m21.div(Z.m22).neg(), Z.m22.inv()) );
    if (isY) return set(MATRIX.H, new MatrixVP( Y.m11.inv(), Y.m12.div(Y.m11).neg(), Y.m21.div(Y.m11), Y.determinante().div(Y.m11)) );
    if (isA) return set(MATRIX.H, new MatrixVP( A.m12.div(A.m22), A.determinante().div(A.m22), A.m22.inv().neg(), A.m21.div(A.m22)) );
    if (isB) return set(MATRIX.H, new MatrixVP( B.m12.div(B.m11).neg(), B.m11.inv(), B.determinante().div(B.m11).neg(), B.m21.div(B.m11).neg()) );
    throw new RuntimeException("Hybridmatrix kann nicht berechnet werden!!");
  }
  public MatrixVP getG() {
    if (isG) return G;
    if (isH) return set(MATRIX.G,H.inv());
    if (isZ) return set(MATRIX.G, new MatrixVP( Z.m11.inv(), Z.m12.div(Z.m11).neg(), Z.m21.div(Z.m11), Z.determinante().div(Z.m11)) );
    if (isY) return set(MATRIX.G, new MatrixVP( Y.determinante().div(Y.m22), Y.m12.div(Y.m22), Y.m21.div(Y.m22).neg(), Y.m22.inv()) );
    if (isA) return set(MATRIX.G, new MatrixVP( A.m21.div(A.m11), A.determinante().div(A.m11).neg(), A.m11.inv(), A.m12.div(A.m11)) );
    if (isB) return set(MATRIX.G, new MatrixVP( B.m21.div(B.m22).neg(), B.m22.inv().neg(), B.determinante().div(B.m22), B.m12.div(B.m22).neg()) );
    throw new RuntimeException("inverse Hybridmatrix kann nicht berechnet werden!!");
  }

  // Grundschaltungen
  public static Vierpol Oben (String name, BruchRat B) { return new Vierpol(name, MATRIX.A, new MatrixVP( 1, B, 0, 1)); }
  /**
   * Shunt element: the admittance 1/B sits in A21, leaving A12 as 0.
   */
  public static Vierpol I (String name, BruchRat B) { return new Vierpol(name, MATRIX.A, new MatrixVP( 1, 0, B.inv(), 1)); }
  /**
   * Polarity reversal: A is minus the identity, whose determinant is 1.
   */
  public static Vierpol X (String name) {return new Vierpol(name, MATRIX.A, new MatrixVP( -1, 0, 0, -1)); }
  /**
   * T network with series B1, shunt B2 and series B3, given in Z form. For example, B1 = B2 = B3 =
   * R gives Z = [[2R,R],[R,2R]], which is symmetric.
   */
  public static Vierpol T (String name, BruchRat B1, BruchRat B2, BruchRat B3) { return new Vierpol(name, MATRIX.Z, new MatrixVP( B1.add(B2), B2, B2, B2.add(B3))); }
  /**
   * Pi network built directly in A form. B1 and B3 appear in denominators, so they must be
   * nonzero.
   */
  public static Vierpol Pi (String name, BruchRat B1, BruchRat B2, BruchRat B3) { return new Vierpol(name, MATRIX.A, new MatrixVP( B2.add(B3).div(B3), B2, B1.add(B2).add(B3).div(B1.mul(B3)), B1.add(B2).div(B1))); }
  /**
   * Half-section in Z form: B2 is the shared entry, so with B1 = B2 = R the result is Z =
   * [[2R,R],[R,R]].
   */
  public static Vierpol ObenI (String name, BruchRat B1, BruchRat B2) { return new Vierpol(name, MATRIX.Z, new MatrixVP( B1.add(B2), B2, B2, B2)); }
  /**
   * Mirror image of ObenI, with B1 as the shared entry and B2 added only to Z22.
   */
  public static Vierpol IOben (String name, BruchRat B1, BruchRat B2) { return new Vierpol(name, MATRIX.Z, new MatrixVP( B1, B1, B1, B1.add(B2))); }
  /**
   * Small-signal model taken as H parameters in the order rbe, D, beta, gce, all constants in s.
   */
  public static Vierpol Transistor (String name, double rbe, double D, double beta, double gce) { return new Vierpol(name, MATRIX.H, new MatrixVP( rbe, D, beta, gce)); }
  /**
   * Puts a series element of impedance Z_C(Cm) in parallel with the plain transistor. Parallel
   * converts both to Y, which divides by H11 = rbe for the transistor and by A12 for the element,
   * so both must be nonzero.
   */
  public static Vierpol Transistor (String name, double rbe, double D, double beta, double gce, double Cm) {
    Vierpol T = Transistor(name+"_T", rbe, D, beta, gce);
    Vierpol C = Oben(name+"_Cm", Z_C(Cm));
    return Parallel(name, T, C );
  }
  /**
   * Ideal transformer: A = diag(n1/n2, n2/n1), so n1 = 2, n2 = 1 gives diag(2, 0.5) with
   * determinant 1.
   */
  public static Vierpol Transformator (String name, double n1, double n2) { return new Vierpol(name, MATRIX.A, new MatrixVP( n1/n2,0,0,n2/n1)); }
  /**
   * Line of length l: A = [[cosh gl, Zw sinh gl],[sinh gl/Zw, cosh gl]], evaluated to constants.
   * Mathematically its determinant, cosh² minus sinh², is 1.
   */
  public static Vierpol Leitung (String name, double gamma, double l, double Zw) { return new Vierpol(name, MATRIX.A, new MatrixVP( Math.cosh(gamma*l), Zw*Math.sinh(gamma*l), Math.sinh(gamma*l)/Zw, Math.cosh(gamma*l))); }
  /**
   * Y parameters: the input admittance is a polynomial built from the coefficients 0 and Cgs, Y12
   * is 0, Y21 is S and Y22 is Gds.
   */
  public static Vierpol FET (String name, double Cgs, double S, double Gds) {
    return new Vierpol(name, MATRIX.Y,
            new MatrixVP( new BruchRat (new Polynom(MatrixVP.var, new double[]{0.0, Cgs})), new BruchRat(MatrixVP.var, 0D), new BruchRat(MatrixVP.var, S), new BruchRat(MatrixVP.var, Gds)));
  }

  // Zusammenschaltungen
  public static Vierpol Reihe (String name, Vierpol V1, Vierpol V2) { return new Vierpol(name, MATRIX.Z, V1.getZ().add(V2.getZ())); }
  /**
   * The interconnections add the matching matrices of both parts (Z for Reihe, Y here, H and G for
   * the next two). Each call also caches the converted matrices inside V1 and V2.
   */
  public static Vierpol Parallel (String name, Vierpol V1, Vierpol V2) { return new Vierpol(name, MATRIX.Y, V1.getY().add(V2.getY())); }
  public static Vierpol ReiheParallel (String name, Vierpol V1, Vierpol V2) { return new Vierpol(name, MATRIX.H, V1.getH().add(V2.getH())); }
  public static Vierpol ParallelReihe (String name, Vierpol V1, Vierpol V2) { return new Vierpol(name, MATRIX.G, V1.getG().add(V2.getG())); }
  /**
   * Multiplies A1 by A2 in that order; swapping V1 and V2 generally gives a different network.
   */
  public static Vierpol Kette (String name, Vierpol V1, Vierpol V2) { return new Vierpol(name, MATRIX.A, V1.getA().mul(V2.getA())); }

  // Eigenschaften
  public boolean isReziprok() {
    // Any exception, for example from a failed conversion to A, makes the result false.
    try {
      BruchRat det = getA().determinante(); // test passiv..linear und reziprok
      return det.isEins();
    } catch (Exception ex) { return false; }
  }

  /**
   * Symmetry is tested as Z11/Z22 and Z12/Z21 both equal to one. If anything in the Z test throws,
   * the same test runs on Y, and if that also throws the result is false.
   */
  public boolean isSymmetrisch() {
    try {
      MatrixVP Z = getZ();
      if (!Z.m11.div(Z.m22).isEins()) return false;
      if (!Z.m12.div(Z.m21).isEins()) return false;
    } catch (Exception ex) {
      try {
        MatrixVP Y = getY();
        if (!Y.m11.div(Y.m22).isEins()) return false;
        if (!Y.m12.div(Y.m21).isEins()) return false;
      } catch (Exception ex2) { return false; }
    }
    return true;
  }

  /**
   * Input impedance for load Za: (A11·Za + A12)/(A21·Za + A22). For Oben with B this gives B + Za.
   */
  public BruchRat Ze (BruchRat Za) {
    MatrixVP A = getA();
    return A.m12.add(A.m11.mul(Za)).div(A.m22.add(A.m21.mul(Za)));
  }
  /**
   * Limit of Ze as Za grows without bound: A11/A21.
   */
  public BruchRat ZeLL () {
    MatrixVP A = getA();
    return A.m11.div(A.m21);
  }
  /**
   * Ze at Za = 0: A12/A22.
   */
  public BruchRat ZeKS () {
    MatrixVP A = getA();
    return A.m12.div(A.m22);
  }
  /**
   * Output impedance for source impedance Ze: (A22·Ze + A12)/(A21·Ze + A11).
   */
  public BruchRat Za (BruchRat Ze) {
    MatrixVP A = getA();
    return A.m12.add(A.m22.mul(Ze)).div(A.m11.add(A.m21.mul(Ze)));
  }
  /**
   * Limit of Za as Ze grows without bound: A22/A21.
   */
  public BruchRat ZaIQ () {
    MatrixVP A = getA();
    return A.m22.div(A.m21);
  }
  /**
   * Za at Ze = 0: A12/A11.
   */
  public BruchRat ZaUQ () {
    MatrixVP A = getA();
    return A.m12.div(A.m11);
  }
  /**
   * Equals ZeLL times ZeKS: A11·A12/(A21·A22).
   */
  public BruchRat ZwQE () {
    MatrixVP A = getA();
    return A.m11.mul(A.m12).div(A.m21.mul(A.m22));
  }
  /**
   * Equals ZaIQ times ZaUQ: A22·A12/(A21·A11).
   */
  public BruchRat ZwQA () {
    MatrixVP A = getA();
    return A.m22.mul(A.m12).div(A.m21.mul(A.m11));
  }
  /**
   * Computes Za/(A11·Za + A12). vu0 below is its limit, 1/A11, as Za grows without bound.
   */
  public BruchRat vu (BruchRat Za) {
    MatrixVP A = getA();
    return Za.div(A.m11.mul(Za).add(A.m12));
  }
  public BruchRat vu0 () {
    MatrixVP A = getA();
    return new BruchRat(MatrixVP.var, 1D).div(A.m11);
  }

  /**
   * Computes -1/(A21·Za + A22). viKS below is its value at Za = 0, which is -1/A22.
   */
  public BruchRat vi (BruchRat Za) {
    MatrixVP A = getA();
    return new BruchRat(MatrixVP.var, 1D).div(A.m21.mul(Za).add(A.m22)).neg();
  }
  public BruchRat viKS () {
    MatrixVP A = getA();
    return new BruchRat(MatrixVP.var, 1D).div(A.m22).neg();
  }
  /**
   * Product of vi and vu for the same load, so it needs both of their denominators to be nonzero.
   */
  public BruchRat vp (BruchRat Za) {
    return vi(Za).mul(vu(Za));
  }
  /**
   * Constant impedance R, built in the variable s.
   */
  public static BruchRat Z_R (double R) {
    return new BruchRat(MatrixVP.var, R);
  }
  /**
   * Builds the impedance from a polynomial with the coefficients 0 and L.
   */
  public static BruchRat Z_L (double L) {
    return new BruchRat(new Polynom(MatrixVP.var, new double[]{0D, L}));
  }
  /**
   * Reciprocal of the polynomial with the coefficients 0 and C; the capacitive Transistor factory
   * uses it for Cm.
   */
  public static BruchRat Z_C (double C) {
    return new BruchRat(new Polynom(MatrixVP.var, 1D),new Polynom(MatrixVP.var, new double[]{0D, C}));
  }

  @Override
  public String toString() {
    // Lists only matrices already stored, including those cached by earlier getter calls, so the
    // text grows after conversions. Each getter called here returns its stored field without
    // converting.
    String ret="VP("+name+")[";
    if (isA) ret+="A"+getA().toString();
    if (isB) ret+="B"+getB().toString();
    if (isG) ret+="G"+getG().toString();
    if (isH) ret+="H"+getH().toString();
    if (isZ) ret+="Z"+getZ().toString();
    if (isY) ret+="Y"+getY().toString();
    ret+="]";
    return ret;
  }
}
