/*
 * A circle with center M and radius r, tested against other circles and against lines; the line
 * test asks SP for the crossing points and reports whether it returned any.
 */
package at.letto.math.vektor;

public class Kreis2D {
	
	Vekt2D M;
	double r;
	
	public Kreis2D() {
		super();
		this.M = new Vekt2D();
		this.r = 0;
	}	
	
	public Kreis2D(Vekt2D M, double r) {
		super();
		this.M = new Vekt2D(M);
		this.r = r;
	}
	
	public boolean schnitt(Kreis2D k1, Kreis2D k2) {
		double d2 = (k2.M.X()-k1.M.X())*(k2.M.X()-k1.M.X()) 
				+(k2.M.Y()-k1.M.Y())*(k2.M.Y()-k1.M.Y());
		// True when |r1−r2| ≤ center distance ≤ r1+r2, tangency included; e.g. r1=3, r2=1,
		// distance 2 gives d2=4 ≤ 16 and 4 ≥ 4.
		if(d2 <= (k1.r+k2.r)*(k1.r+k2.r) && d2 >= (k1.r-k2.r)*(k1.r-k2.r))
			return true;
		return false;
	}
	
	public boolean schnitt(Kreis2D K, Gerade2D g) {
		Vekt2D[] ret = SP(K,g);
		if(ret!=null) return true;
		return false;
	}
	
	public Vekt2D[] SP(Kreis2D K, Gerade2D g) {
		Vekt2D[] ret = null;
		double k,d,a,b,c,x,w;
		
		// Vertical lines have no slope form, so they are solved for y directly.
		if(g.x.X()==0) {
			// g: x=konstant = k
			k = g.P.X();
			// Kreis lösen:   (x-Kx)² + (y-Ky)² = r²
			// Ergebnis:      y1,2 = Ky ± sqrt(r²-(k-Kx)²)
			w = 1-Math.pow(((k-K.M.X())/K.r),2);
			if(w>=0) {
				ret = new Vekt2D[2];
				ret[0] = new Vekt2D(k,  K.M.Y()+Math.sqrt(w)*K.r);
				ret[1] = new Vekt2D(k,  K.M.Y()-Math.sqrt(w)*K.r);
			}
		}else {
			// d= y0-x0*x_y/x_x
			k = g.x.Y()/g.x.X();  //r = k*x+d
			d = g.P.Y()-g.P.X()/g.x.X()*g.x.Y();
			// quadratische Gleichung:
			a = K.r*K.r*(1+k*k);
			b = 2*K.r*K.r*(k*d-K.M.X()-k*K.M.Y());
			c = K.r*K.r*(K.M.X()*K.M.X()+d*d-2*K.M.Y()*d+K.M.Y()*K.M.Y()-K.r*K.r);
			// The r² factor in a, b and c cancels here; the unit circle at the origin with y=0
			// gives a=1, b=0, c=−1, w=1 and points (±1,0).
			w = (b*b/4/a/a-c/a);			
			if(w>=0) {
				ret = new Vekt2D[2];
				x = -b/2/a+Math.sqrt(w);  //x1,2 = -b/2a ± sqrt(b²/4a²-c/a)
				ret[0] = new Vekt2D(x,  k*x+d);
				x = -b/2/a-Math.sqrt(w);
				ret[1] = new Vekt2D(x,  k*x+d);
			}
		}
		return ret;
	}
	
	public boolean schnitt(Kreis2D k, Strecke2D g) {
		return false;
	}
	
	public boolean schnitt(Kreis2D k, Polygon2D p) {
		return false;
	}

}
