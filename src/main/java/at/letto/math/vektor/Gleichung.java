package at.letto.math.vektor;

/**
 * One row of a linear system: coefficients a and right side b, which may have several columns. nr
 * is the row index at creation and travels with the row when gaussvor swaps rows.
 */
public class Gleichung {
	
	// Die Lösungsmenge bleibt bei Vielfachen und Dazuaddieren einer anderen Gleichung gleich
	// Damit lässt sich das Gauss-Verfahren  Optimieren

	// ursprüngliches Ziel == a * x 
	// wird umformatiert durch Division durch a(i) und Entfernen der 0-Zeilen
	// ursprüngliches Ziel == b
	
	public Vektor a;
	public Vektor b;
	
	public int nr;
	
	public Gleichung(Vektor link, Vektor rechts, int z) {
		this.a = link.clone();
		this.b = rechts.clone();
		this.nr = z;
	}
	
	public void mult(double k) {
		a = a.mult(k);
		b = b.mult(k);
	}
	
	public void add(Gleichung g) {
		a = a.add(g.a);
		b = b.add(g.b);
	}
	
	public void sub(Gleichung g) {
		a = a.sub(g.a);
		b = b.sub(g.b);
	}
	
	/**
	 * Adds k times g. Each operation changes both sides, so the solution set stays the same.
	 */
	public void add(Gleichung g, double k) {
		a = a.add(g.a.mult(k));
		b = b.add(g.b.mult(k));
	}
	
	public String toString(){
		return a+""+b+nr;
	}
}
