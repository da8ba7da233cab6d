/*
 * Static helpers for element-wise arithmetic on Vector<Double>; each builds and returns a new
 * vector and leaves its inputs unchanged. add and inProd throw a checked Exception when the
 * lengths differ, and sub reuses add on the negated second vector.
 */
package at.letto.math.complex;

import java.util.Vector;

public class VectorD {
	
	public static Vector<Double> add(Vector<Double> a, Vector<Double> b) throws Exception {
		if (a.size()==b.size()) {
			Vector<Double> ret = new Vector<Double>();
			for (int i=0;i<a.size();i++) 
				ret.add(a.get(i) + b.get(i));
			return ret;
		}
		else throw new Exception("Vektoren haben nicht die gleiche Länge!!");
	}

	public static Vector<Double> sub(Vector<Double> a, Vector<Double> b) throws Exception {
		return add(a,neg(b));
	}

	public static Vector<Double> neg(Vector<Double> a) throws Exception {
			Vector<Double> ret = new Vector<Double>();
			for (int i=0;i<a.size();i++) 
				ret.add(-a.get(i));
			return ret;
	}

	public static double inProd(Vector<Double> a, Vector<Double> b) throws Exception {
		if (a.size()==b.size()) {
			double ret=0;
			for (int i=0;i<a.size();i++)
					ret += a.get(i)*b.get(i);
			return ret;
		}
		else throw new Exception("Vektoren haben nicht die gleiche Länge!!");
	}

	/**
	 * Cross product, defined only for three components: e.g. (1,0,0)×(0,1,0) gives (0,0,1).
	 */
	public static Vector<Double> exProd(Vector<Double> a, Vector<Double> b) throws Exception
	{
		if (a.size() == 3 && b.size()==3) {
			Vector<Double> ret = new Vector<Double>();
			ret.add((a.get(1)*b.get(2) - a.get(2)*b.get(1)));
			ret.add((a.get(2)*b.get(0) - a.get(0)*b.get(2)));
			ret.add((a.get(0)*b.get(1) - a.get(1)*b.get(0)));
			return ret;
		}
		else throw new Exception("Exprodukt ist nur für Vektoren im R3 definiert!!");
	}

	public static Vector<Double> mul(Vector<Double> a, double b) throws Exception
	{
		Vector<Double> ret = new Vector<Double>();
		for (int i = 0; i < a.size(); i++)
			ret.add(a.get(i)*b);
		return ret;
	}

	/**
	 * Euclidean length, the square root of the summed squares; an empty vector gives 0.
	 */
	public static double norm(Vector<Double> a) throws Exception {
		double ret=0;
		for (int i = 0; i < a.size(); i++) {
			ret += a.get(i)*a.get(i);
		}
		return Math.sqrt(ret);
	}
}
