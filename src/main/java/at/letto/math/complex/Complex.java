package at.letto.math.complex;

import java.util.*;
import java.math.BigInteger;
import java.math.BigDecimal;
import java.io.*;
import java.util.regex.*;
import at.letto.*;
import at.letto.globalinterfaces.*;
import at.letto.math.*;
import at.letto.math.algebra.*;
import at.letto.math.analysis.*;
import at.letto.math.awt.*;
import at.letto.math.calculate.*;
import at.letto.math.calculate.functions.*;
import at.letto.math.calculate.functions.gleichungen.*;
import at.letto.math.calculate.params.*;
import at.letto.math.calculate.score.*;
import at.letto.math.calculate.score.parseResult.*;
import at.letto.math.calculate.symbolic.*;
import at.letto.math.calculate.toolbox.*;
import at.letto.math.csv.*;
import at.letto.math.dto.*;
import at.letto.math.einheiten.*;
import at.letto.math.enums.*;
import at.letto.math.html.*;
import at.letto.math.interfaces.*;
import at.letto.math.parser.*;
import at.letto.math.parser.parse.*;
import at.letto.math.plugins.*;
import at.letto.math.score.*;
import at.letto.math.texparser.*;
import at.letto.math.texparser.eatoms.*;
import at.letto.math.vektor.*;
import at.letto.math.vierpoltheorie.*;
import at.letto.plugins.dto.*;
import at.letto.plugins.restclient.*;
import at.letto.tools.*;
import at.letto.tools.dto.*;
import at.letto.tools.enums.*;
import at.letto.tools.html.*;
import at.letto.tools.logging.*;
import at.letto.tools.tex.*;
import at.letto.tools.threads.*;
import uk.ac.ed.ph.jacomax.*;

public class Complex {
	public static Complex ZERO;
	public ZielEinheit.COMPLEXMODE printmode;
	public Complex() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex(double p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex(double p0, double p1) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex(CalcNumerical p0, CalcNumerical p1) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex(double p0, ZielEinheit.COMPLEXMODE p1) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex(double p0, double p1, ZielEinheit.COMPLEXMODE p2) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex(double p0, double p1, boolean p2) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex(double p0, double p1, boolean p2, ZielEinheit.COMPLEXMODE p3) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex acos() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex acosh() { throw new UnsupportedOperationException("SKELETON"); }
	public static double acosh(double p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex acot() { throw new UnsupportedOperationException("SKELETON"); }
	public static double acot(double p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex acoth() { throw new UnsupportedOperationException("SKELETON"); }
	public static double acoth(double p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex add(Complex p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex add(double p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex asin() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex asinh() { throw new UnsupportedOperationException("SKELETON"); }
	public static double asinh(double p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex atan() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex atanh() { throw new UnsupportedOperationException("SKELETON"); }
	public static double atanh(double p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex clone() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex conj() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex cos() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex cosh() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex cot() { throw new UnsupportedOperationException("SKELETON"); }
	public static double cot(double p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex coth() { throw new UnsupportedOperationException("SKELETON"); }
	public static double coth(double p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex div(Complex p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex exp() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex get() { throw new UnsupportedOperationException("SKELETON"); }
	public double getAbs() { throw new UnsupportedOperationException("SKELETON"); }
	public double getArg() { throw new UnsupportedOperationException("SKELETON"); }
	public CalcNumerical getIm() { throw new UnsupportedOperationException("SKELETON"); }
	public double getImag() { throw new UnsupportedOperationException("SKELETON"); }
	public int getPriority() { throw new UnsupportedOperationException("SKELETON"); }
	public CalcNumerical getRe() { throw new UnsupportedOperationException("SKELETON"); }
	public double getReal() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex inv() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isequal(Complex p0) { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isnull() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isposreal() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isreal() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex ln() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex log() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex mul(double p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex mul(Complex p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex neg() { throw new UnsupportedOperationException("SKELETON"); }
	public static Complex parse(String p0) { throw new UnsupportedOperationException("SKELETON"); }
	public static CMatrix qGlng(double p0, double p1, double p2) { throw new UnsupportedOperationException("SKELETON"); }
	public void setPrintmode(ZielEinheit.COMPLEXMODE p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex.SIGNUM sig() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex sin() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex sinh() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex sub(Complex p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex sub(double p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex tan() { throw new UnsupportedOperationException("SKELETON"); }
	public Complex tanh() { throw new UnsupportedOperationException("SKELETON"); }
	public String toString(PrintPrecision p0) { throw new UnsupportedOperationException("SKELETON"); }
	public String toString(PrintPrecision p0, boolean p1) { throw new UnsupportedOperationException("SKELETON"); }
	public enum SIGNUM {
		POS, NEG, NULL, INF, UNDEF, ERROR;
	}
}
