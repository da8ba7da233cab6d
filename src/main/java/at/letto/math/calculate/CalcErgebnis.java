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

public abstract class CalcErgebnis implements Comparable<CalcErgebnis>, Cloneable, CalcCalcable {
	public String cs;
	public CalcErgebnis.ALGEBRA_TYPE algebraType() { throw new UnsupportedOperationException("SKELETON"); }
	public RechenEinheit approximateUnits(UnitHash units, RechenEinheit targetUnit) { throw new UnsupportedOperationException("SKELETON"); }
	public CALCERGEBNISTYPE calcErgebnisType() { throw new UnsupportedOperationException("SKELETON"); }
	public RechenEinheitNumeric calcPolynomEinheit(String varName) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis clone() throws CloneNotSupportedException { throw new UnsupportedOperationException("SKELETON"); }
	public int compareTo(CalcErgebnis p0) { throw new UnsupportedOperationException("SKELETON"); }
	public boolean containsVar(String name) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis div(CalcParams p0, CalcErgebnis p1) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis entferneEinheit(CalcParams cp) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis entferneEinheit(VarHash vars, CalcParams cp) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s, CalcToleranz toleranz) { throw new UnsupportedOperationException("SKELETON"); }
	public static boolean equals(Complex p0, Complex p1, CalcToleranz p2) { throw new UnsupportedOperationException("SKELETON"); }
	public static boolean equals(BruchRat p0, BruchRat p1, CalcToleranz p2) { throw new UnsupportedOperationException("SKELETON"); }
	public boolean equalsEinheitDimension(Einheit p0) { throw new UnsupportedOperationException("SKELETON"); }
	public boolean equalsEinheitDimension(CalcErgebnis p0) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnisParseResult getCalcErgebnisParseResult() { throw new UnsupportedOperationException("SKELETON"); }
	public String getCompareString() { throw new UnsupportedOperationException("SKELETON"); }
	public Vector<Vector<CalcErgebnis>> getTermList(CalcParams p0) { throw new UnsupportedOperationException("SKELETON"); }
	public ValidationInfoDto getValidationInfo() { throw new UnsupportedOperationException("SKELETON"); }
	public ZielEinheit getZe() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean hasAlgebra() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean hasEinheit() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean hasQuestionAnswers(VarHash p0) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis insertOptimize(VarHash p0, CalcParams p1) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis insertVars(VarHash vars, CalcParams cp) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis inv(CalcParams cp) { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isBruchRat() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isDouble() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isEinheitenlos() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isEins() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isFloatingPoint(VarHash vars) { throw new UnsupportedOperationException("SKELETON"); }
	public Boolean isGerade() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isMinusEins() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isNegativ() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isNull() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isNumeric() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean isPositiv() { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis mul(CalcParams p0, CalcErgebnis... p1) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis neg(CalcParams cp) { throw new UnsupportedOperationException("SKELETON"); }
	public static String newMaximaVarName(VarHash p0) { throw new UnsupportedOperationException("SKELETON"); }
	public static CalcErgebnis newSymbolBruch(CalcParams p0, CalcErgebnis p1, CalcErgebnis p2) { throw new UnsupportedOperationException("SKELETON"); }
	public static CalcErgebnis newSymbolPotenz(CalcParams p0, CalcErgebnis p1, CalcErgebnis p2) { throw new UnsupportedOperationException("SKELETON"); }
	public static CalcErgebnis newSymbolProdukt(CalcParams p0, CalcErgebnis... p1) { throw new UnsupportedOperationException("SKELETON"); }
	public static CalcErgebnis newSymbolSumme(CalcParams p0, Vector<CalcErgebnis> p1) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis optimize(CalcParams p0) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis optimize(VarHash vars, CalcParams cp) { throw new UnsupportedOperationException("SKELETON"); }
	public Einheit originalEinheit() { throw new UnsupportedOperationException("SKELETON"); }
	public static CalcErgebnis parse(String p0) { throw new UnsupportedOperationException("SKELETON"); }
	public static CalcErgebnis.ParseResult parse(String s, CalcErgebnis.ParseMode mode) { throw new UnsupportedOperationException("SKELETON"); }
	public static CalcErgebnis parse(String p0, CalcParams p1) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis plus(CalcParams p0, CalcErgebnis p1) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis pow(CalcParams p0, CalcErgebnis p1) { throw new UnsupportedOperationException("SKELETON"); }
	public int priority() { throw new UnsupportedOperationException("SKELETON"); }
	public RechenEinheitNumeric rechenEinheit() { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis removeVZPrefix() { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis removeVarnameUnderscore() { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis replaceEinheitMitVar(VarHash v, CalcParams cp) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis replaceMaximaVars(VarHash vars) { throw new UnsupportedOperationException("SKELETON"); }
	public void setCalcErgebnisParseResult(CalcErgebnisParseResult p0) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis setEinheit(Einheit p0, boolean p1) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis setEinheit(RechenEinheitNumeric p0, Einheit p1, boolean p2) { throw new UnsupportedOperationException("SKELETON"); }
	public void setZe(ZielEinheit p0) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis setZielEinheit(ZielEinheit p0) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex.SIGNUM sig() { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis sqrt(CalcParams cp, int n) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnis sub(CalcParams p0, CalcErgebnis p1) { throw new UnsupportedOperationException("SKELETON"); }
	public BigInteger toBigInteger() { throw new UnsupportedOperationException("SKELETON"); }
	public boolean toBoolean() { throw new UnsupportedOperationException("SKELETON"); }
	public BruchRat toBruchrat(String var) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcErgebnisDto toCalcErgebnisDto(boolean p0) { throw new UnsupportedOperationException("SKELETON"); }
	public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) { throw new UnsupportedOperationException("SKELETON"); }
	public Complex toComplex() { throw new UnsupportedOperationException("SKELETON"); }
	public double toDouble() { throw new UnsupportedOperationException("SKELETON"); }
	public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) { throw new UnsupportedOperationException("SKELETON"); }
	public long toLong() { throw new UnsupportedOperationException("SKELETON"); }
	public String toMaximaString() { throw new UnsupportedOperationException("SKELETON"); }
	public Polynom toPolynom(String var) { throw new UnsupportedOperationException("SKELETON"); }
	public String toString(PrintPrecision p) { throw new UnsupportedOperationException("SKELETON"); }
	public String toString(ZielEinheit ze) { throw new UnsupportedOperationException("SKELETON"); }
	public String toStringUnquoted() { throw new UnsupportedOperationException("SKELETON"); }
	public String toStringUnquoted(ZielEinheit p0) { throw new UnsupportedOperationException("SKELETON"); }
	public String toTex() { throw new UnsupportedOperationException("SKELETON"); }
	public String toTex(ZielEinheit ze) { throw new UnsupportedOperationException("SKELETON"); }
	public String toTex(PrintPrecision printPrec) { throw new UnsupportedOperationException("SKELETON"); }
	public String toTex(TexDialekt p0) { throw new UnsupportedOperationException("SKELETON"); }
	public void usedVars(HashSet<String> vars) { throw new UnsupportedOperationException("SKELETON"); }
	public Vector<String> varList() { throw new UnsupportedOperationException("SKELETON"); }
	public Vector<String> varsVector() { throw new UnsupportedOperationException("SKELETON"); }
	public enum ALGEBRA_TYPE {
		ERROR, VECTOR;
	}
	public enum ParseMode {
		LOESUNG;
	}
	public static class ParseResult {
		public CalcErgebnis ergebnis;
		public String rest;
		public boolean keinRest() { throw new UnsupportedOperationException("SKELETON"); }
	}
}
