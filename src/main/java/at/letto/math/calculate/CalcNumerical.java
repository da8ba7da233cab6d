package at.letto.math.calculate;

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
import at.letto.math.calculate.functions.*;
import at.letto.math.calculate.functions.gleichungen.*;
import at.letto.math.calculate.params.*;
import at.letto.math.calculate.score.*;
import at.letto.math.calculate.score.parseResult.*;
import at.letto.math.calculate.symbolic.*;
import at.letto.math.calculate.toolbox.*;
import at.letto.math.complex.*;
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

public abstract class CalcNumerical extends CalcErgebnis {
	public static CalcErgebnis EQ(CalcNumerical p0, CalcNumerical p1, CalcToleranz p2) { throw new UnsupportedOperationException("SKELETON"); }
	public static CalcErgebnis GE(CalcNumerical p0, CalcNumerical p1, CalcToleranz p2) { throw new UnsupportedOperationException("SKELETON"); }
	public static CalcErgebnis GT(CalcNumerical p0, CalcNumerical p1) { throw new UnsupportedOperationException("SKELETON"); }
	public static CalcErgebnis LE(CalcNumerical p0, CalcNumerical p1, CalcToleranz p2) { throw new UnsupportedOperationException("SKELETON"); }
	public static CalcErgebnis LT(CalcNumerical p0, CalcNumerical p1) { throw new UnsupportedOperationException("SKELETON"); }
	public static CalcErgebnis NE(CalcNumerical p0, CalcNumerical p1, CalcToleranz p2) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcNumerical abs() { throw new UnsupportedOperationException("SKELETON"); }
	public CalcNumerical div(CalcParams cp, CalcNumerical b) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcNumerical doubleNorm() { throw new UnsupportedOperationException("SKELETON"); }
	public void error(String p0) { throw new UnsupportedOperationException("SKELETON"); }
	public boolean hatEinheit() { throw new UnsupportedOperationException("SKELETON"); }
	public CalcNumerical inv() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isComplex() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isMatrix() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isSkalar() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isVector() { throw new UnsupportedOperationException("SKELETON"); }
	public static CalcNumerical log10(CalcNumerical p0) { throw new UnsupportedOperationException("SKELETON"); }
	public static CalcNumerical max(CalcNumerical p0, CalcNumerical p1) { throw new UnsupportedOperationException("SKELETON"); }
	public static CalcNumerical min(CalcNumerical p0, CalcNumerical p1) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcNumerical mul(CalcParams cp, CalcNumerical b) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcNumerical neg() { throw new UnsupportedOperationException("SKELETON"); }
	public CalcNumerical norm() { throw new UnsupportedOperationException("SKELETON"); }
	public CalcNumerical plus(CalcParams cp, CalcNumerical b) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcNumerical roundAbs(int stelle) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcNumerical roundRel(int ziffern) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcNumerical sub(CalcParams cp, CalcNumerical b) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis[] toArray() { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis[][] toArrayMatrix() { throw new UnsupportedOperationException("SKELETON"); }
	public CalcNumerical toWert() { throw new UnsupportedOperationException("SKELETON"); }
}
