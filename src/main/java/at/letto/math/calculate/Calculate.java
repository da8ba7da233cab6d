/*
 * Parses and evaluates formula text with units, complex numbers, vectors and symbols. The
 * constructor registers every bracket, separator, block, operator with its priority and every
 * named function on the Parser base, then prepares the parser; all static entry points share one
 * instance built lazily on first use. A string flows through getCalcable, which parses it into at
 * most one CalcCalcable, and then through calcableToCalcErgebnis, which runs insertVars and
 * optimize on it with one VarHash that assignments may change. Before the base reduction, the
 * reduce override turns a number or vector followed by a unit name, or a quoted unit, into a value
 * that carries the unit. getConstants builds fresh constant tables, copying the physical ones from
 * a cached table, and the nested abstract classes give families of functions their rule for the
 * result unit.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.functions.CalculateAlgebraFunctions;
import at.letto.math.calculate.functions.CalculateArithmeticFunctions;
import at.letto.math.calculate.functions.CalculateArithmeticOperators;
import at.letto.math.calculate.functions.CalculateBitOperators;
import at.letto.math.calculate.functions.CalculateCompareOperators;
import at.letto.math.calculate.functions.CalculateDateFunctions;
import at.letto.math.calculate.functions.CalculateDbFunctions;
import at.letto.math.calculate.functions.CalculateFunctions;
import at.letto.math.calculate.functions.CalculateLogicalOperators;
import at.letto.math.calculate.functions.CalculateMaximaFunctions;
import at.letto.math.calculate.functions.CalculatePolynomFunctions;
import at.letto.math.calculate.functions.CalculateRaumzeigerFunctions;
import at.letto.math.calculate.functions.CalculateStatistik;
import at.letto.math.calculate.functions.CalculateStringFunctions;
import at.letto.math.calculate.functions.CalculateTable;
import at.letto.math.calculate.functions.CalculateTrigonometricFunctions;
import at.letto.math.calculate.functions.CalculateViewFunctions;
import at.letto.math.calculate.functions.Zuweisung;
import at.letto.math.calculate.functions.ZuweisungNoopt;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolicUserFunction;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.Block;
import at.letto.math.parser.Element;
import at.letto.math.parser.Function;
import at.letto.math.parser.Klammer;
import at.letto.math.parser.Operator;
import at.letto.math.parser.OperatorInfix;
import at.letto.math.parser.OperatorPrefix;
import at.letto.math.parser.OperatorSuffix;
import at.letto.math.parser.Parser;
import at.letto.math.parser.Separator;
import at.letto.math.parser.Variable;
import at.letto.math.parser.Whitespace;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/**
 * Formelparser für CalcErgebnis-Ausdrücke mit Einheiten, komplexen Zahlen, Vektoren, Matrizen und Symbolen.
 * Jeder Knoten des geparsten Baumes ist ein CalcCalcable, das mit insertVars und optimize berechnet wird.
 */
public class Calculate extends Parser {

	/** Konstantentabellen für getConstants */
	public enum CONST {
		/** keine Konstanten */
		NONE,
		/** imaginäre Einheit i und j */
		COMPLEX,
		/** i, j, e und pi */
		MATH,
		/** alle Konstanten inklusive der physikalischen */
		PHYSIC;
	}

	/**
	 * Shared by every static call and by every CalcParams. The holder class builds it on first use,
	 * once and thread-safe.
	 */
	private static class ParserHolder {
		/**
		 * The constructor registers the full element list, so the first access through getParser
		 * carries the whole build cost; JVM class initialisation runs this line exactly once.
		 */
		private static final Calculate parser = new Calculate();
	}

	/** physikalische Konstanten, beim ersten Aufruf von getConstants(PHYSIC) erzeugt */
	private static VarHash physic = null;

	/**
	 * liefert den gemeinsamen Parser
	 * @return Parser
	 */
	public static Calculate getParser() {
		// The first call initialises ParserHolder and so runs the constructor; every later call
		// returns that same instance.
		return ParserHolder.parser;
	}

	/**
	 * liefert die Konstanten als neuen VarHash, der vom Aufrufer verändert werden darf
	 * @param c Auswahl der Konstanten
	 * @return VarHash mit den Konstanten (Namen ohne %)
	 */
	public static VarHash getConstants(CONST c) {
		// A new table on every call, so a caller may add or remove names without affecting any
		// other caller.
		VarHash ret = new VarHash();
		// A null argument makes this switch throw a NullPointerException; NONE reaches the default
		// branch and returns the table empty.
		switch (c) {
			// i and j are bound to equal complex values 0+1i, so either spelling works as the
			// imaginary unit.
			case COMPLEX:
				ret.put("i", new CalcComplex(0,1));
				ret.put("j", new CalcComplex(0,1));
				break;
			// MATH repeats the COMPLEX entries instead of falling through, then adds e and pi as
			// plain doubles without a unit.
			case MATH:
				ret.put("i", new CalcComplex(0,1));
				ret.put("j", new CalcComplex(0,1));
				ret.put("e", new CalcDouble(Math.E));
				ret.put("pi", new CalcDouble(Math.PI));
				break;
			case PHYSIC:
				// The cached table is only read here and is never handed to the caller; only its
				// entries go into ret.
				VarHash p = physikalischeKonstanten();
				// Copying key by key means a later put or remove on the returned table leaves the
				// cached key set unchanged.
				for (String name : p.keySet()) ret.put(name, p.getErgebnis(name));
				break;
			default:
				break;
		}
		// For PHYSIC the result holds the MATH entries as well, because the cached table was built
		// from a MATH table.
		return ret;
	}

	/**
	 * The units are parsed only once; getConstants copies the entries into a new VarHash on every
	 * call.
	 */
	private static synchronized VarHash physikalischeKonstanten() {
		// Lazy build under the method's lock: concurrent first callers wait, and the next one
		// finds physic already set. Every read of physic goes through this synchronized method.
		if (physic==null) {
			// Starting from a MATH table puts i, j, e and pi into the physical set; note that e is
			// Euler's number while the electric field constant is named e0.
			VarHash p = getConstants(CONST.MATH);
			// Infinity and infty both hold positive infinity and NaN holds a double NaN; none of
			// these carries a unit, unlike the constants below.
			p.put("Infinity",         new CalcDouble(Double.POSITIVE_INFINITY));
			p.put("NegativeInfinity", new CalcDouble(Double.NEGATIVE_INFINITY));
			p.put("NaN",              new CalcDouble(Double.NaN));
			p.put("infty",            new CalcDouble(Double.POSITIVE_INFINITY));
			// Each constant pairs its number with a unit string that the CalcDoubleEinheit
			// constructor parses; the number is only correct in that unit, so value and unit must
			// be changed together.
			p.put("c",     new CalcDoubleEinheit(299792458.0,      "m/s"));            // Lichtgeschwindigkeit
			p.put("g",     new CalcDoubleEinheit(9.80665,          "m/s^2"));          // Normfallbeschleunigung
			p.put("G",     new CalcDoubleEinheit(6.67430e-11,      "m^3/(kg*s^2)"));   // Gravitationskonstante
			p.put("h",     new CalcDoubleEinheit(6.62607015e-34,   "J*s"));            // Planck-Konstante
			p.put("k",     new CalcDoubleEinheit(1.380649e-23,     "J/K"));            // Boltzmann-Konstante
			p.put("NA",    new CalcDoubleEinheit(6.02214076e23,    "1/mol"));          // Avogadro-Konstante
			p.put("R",     new CalcDoubleEinheit(8.314462618,      "J/(mol*K)"));      // Gaskonstante
			p.put("qe",    new CalcDoubleEinheit(1.602176634e-19,  "C"));              // Elementarladung
			p.put("me",    new CalcDoubleEinheit(9.1093837015e-31, "kg"));             // Elektronenmasse
			p.put("mp",    new CalcDoubleEinheit(1.67262192369e-27,"kg"));             // Protonenmasse
			p.put("e0",    new CalcDoubleEinheit(8.8541878128e-12, "F/m"));            // elektrische Feldkonstante
			p.put("mu0",   new CalcDoubleEinheit(1.25663706212e-6, "H/m"));            // magnetische Feldkonstante
			p.put("F",     new CalcDoubleEinheit(96485.33212,      "C/mol"));          // Faraday-Konstante
			// The field is assigned only after every entry is in place, so no caller sees a partly
			// filled table.
			physic = p;
		}
		// Returns the cached table itself; getConstants is the only caller here and only reads
		// from it.
		return physic;
	}

	/**
	 * berechnet einen Ausdruck
	 * @param ausdruck Ausdruck
	 * @param vars Variablen, Zuweisungen und kill(...) verändern diesen VarHash; null ist erlaubt
	 * @param cp Rechenparameter
	 * @return Ergebnis der letzten Anweisung
	 */
	public static CalcErgebnis calculate(String ausdruck, VarHash vars, CalcParams cp) {
		// Parsing and evaluation are split so that an already parsed Vector can be evaluated again
		// through calcableToCalcErgebnis; an empty or blank expression parses to no component, and
		// the result is then null.
		return calcableToCalcErgebnis(getCalcable(ausdruck), vars, cp);
	}

	/**
	 * Ausdruck ohne Variablen und ohne Optimierung berechnen, liefert die Struktur des Ausdrucks
	 * @param ausdruck Ausdruck
	 * @return Ergebnis
	 */
	public static CalcErgebnis calculate(String ausdruck) {
		// With vars null, calcableToCalcErgebnis creates a throwaway empty VarHash, so assignments
		// inside the expression have no effect after the call; OPTMODE.NONE asks for no
		// simplification, so the result keeps the structure of the input.
		return calculate(ausdruck, null, new CalcParams(ZielEinheit.OPTMODE.NONE));
	}

	/**
	 * parst einen Ausdruck
	 * @param ausdruck Ausdruck
	 * @return jede Syntax-Komponente als eigener Eintrag, leer bei einem leeren Ausdruck
	 */
	public static Vector<CalcCalcable> getCalcable(String ausdruck) {
		// The root element of a single parse becomes the only entry, so the Vector holds at most
		// one component.
		Vector<CalcCalcable> ret = new Vector<CalcCalcable>();
		// getParseableObject of the root must return a CalcCalcable, otherwise the cast below
		// throws a ClassCastException.
		Element e = getParser().parse(ausdruck);
		// An empty input gives null and a blank one a Whitespace; neither has a class to calculate.
		if (e != null && !(e instanceof Whitespace)) ret.add((CalcCalcable)e.getParseableObject());
		// An empty Vector here makes calculate return null and calculateUsedVars return an empty
		// set.
		return ret;
	}

	/**
	 * berechnet alle Komponenten der Reihe nach mit demselben VarHash
	 * @param calcables geparste Komponenten
	 * @param vars Variablen, null ist erlaubt
	 * @param cp Rechenparameter
	 * @return Ergebnis der letzten Komponente, null wenn keine vorhanden ist
	 */
	public static CalcErgebnis calcableToCalcErgebnis(Vector<CalcCalcable> calcables, VarHash vars, CalcParams cp) {
		// The symbolic classes dereference vars, so a missing VarHash is replaced by an empty one.
		if (vars == null) vars = new VarHash();
		// Stays null when the Vector is empty, which is the case for an empty or blank expression.
		CalcErgebnis ret = null;
		// Components run in order, so each one sees the variables assigned by those before it.
		for (CalcCalcable c : calcables) {
			// insertVars runs first and optimize works on the tree it returns; both get the same
			// vars and cp, and each earlier result is overwritten, so only the last component's
			// result is returned.
			ret = c.insertVars(vars, cp).optimize(vars, cp);
		}
		// Assignments and kill(...) calls have changed vars by now; a vars created above for a
		// null argument is discarded here.
		return ret;
	}

	/**
	 * liefert alle im Ausdruck verwendeten Variablen
	 * @param ausdruck Ausdruck
	 * @return Variablennamen
	 */
	public static HashSet<String> calculateUsedVars(String ausdruck) {
		// An empty or blank expression yields an empty set.
		HashSet<String> ret = new HashSet<String>();
		// usedVars adds names into the shared set, so a name that occurs several times appears
		// once.
		for (CalcCalcable c : getCalcable(ausdruck)) c.usedVars(ret);
		return ret;
	}

	/**
	 * Initialisiert alle Elemente des Parsers.
	 */
	public Calculate() {
		// The variable and value classes are set before register; reduce wraps every value with a
		// unit it creates in werteClass.
		setVariableClass(new CalculateVariable());
		setWertClass(new CalculateWert());
		symbolicFunction = new SymbolicUserFunction();
		// Higher numbers bind tighter: : and :: (1), = (3), || (4), && (5), comparisons (6), | (7),
		// & (8), + - (40), prefix + - (45), * / (50), ^ (60, right-associative), suffix % ! (70),
		// ++ -- ~ and prefix ! (80), prefix % (100). A value with a unit prints with priority 50 and
		// a negative number with 45, so / and ^ must not be lower.
		register(
				// Klammern, Trennzeichen, Blöcke
				new Klammer("(",")",new CalculateKlammer(),""),
				new Klammer("[","]",new CalculateAlgebraFunctions.VectorKlammer(),"",true),
				new Separator(",",new CalculateFunctions.List(),""),
				new Block("\"",new CalculateBlock(),""),
				// Einheit in Hochkomma, z.B. 5'm/s'; reduce macht daraus einen Wert, daher ohne eigene Klasse
				new Block("'",null,""),
				// Zuweisungen
				new OperatorInfix(":",  Operator.ASSOZIATIV.RECHTS, 1, new Zuweisung(),""),
				new OperatorInfix("::", Operator.ASSOZIATIV.RECHTS, 1, new ZuweisungNoopt(),""),
				// Vergleiche und Logik
				new OperatorInfix("=",  3, new CalculateCompareOperators.Gleichung(),""),
				new OperatorInfix("||", 4, new CalculateLogicalOperators.LOR(),""),
				new OperatorInfix("&&", 5, new CalculateLogicalOperators.LAND(),""),
				new OperatorInfix("<",  6, new CalculateCompareOperators.LT(),""),
				new OperatorInfix(">",  6, new CalculateCompareOperators.GT(),""),
				new OperatorInfix("<=", 6, new CalculateCompareOperators.LE(),""),
				new OperatorInfix(">=", 6, new CalculateCompareOperators.GE(),""),
				new OperatorInfix("!=", 6, new CalculateCompareOperators.NE(),""),
				new OperatorInfix("|",  7, new CalculateBitOperators.OR(),""),
				new OperatorInfix("&",  8, new CalculateBitOperators.AND(),""),
				// Arithmetik
				new OperatorInfix ("+",  40, new CalculateArithmeticOperators.Add(),""),
				new OperatorInfix ("-",  40, new CalculateArithmeticOperators.Sub(),""),
				new OperatorPrefix("+",  45, new CalculateArithmeticOperators.Pos(),""),
				new OperatorPrefix("-",  45, new CalculateArithmeticOperators.Neg(),""),
				new OperatorInfix ("*",  50, new CalculateArithmeticOperators.Mult(),""),
				new OperatorInfix ("/",  50, new CalculateArithmeticOperators.Div(),""),
				new OperatorInfix ("^",  Operator.ASSOZIATIV.RECHTS, 60, new CalculateArithmeticOperators.Pow(),""),
				new OperatorSuffix("%",  70, new CalculateArithmeticOperators.Prozent(),""),
				new OperatorSuffix("!",  70, new CalculateStatistik.Factorial(),""),
				new OperatorPrefix("++", 80, new CalculateArithmeticOperators.PreInc(),""),
				new OperatorPrefix("--", 80, new CalculateArithmeticOperators.PreDec(),""),
				new OperatorSuffix("++", 80, new CalculateArithmeticOperators.SufInc(),""),
				new OperatorSuffix("--", 80, new CalculateArithmeticOperators.SufDec(),""),
				new OperatorPrefix("~",  80, new CalculateLogicalOperators.NOT(),""),
				new OperatorPrefix("!",  80, new CalculateLogicalOperators.LNOT(),""),
				new OperatorPrefix("%", 100, new CalculateArithmeticOperators.Const(),""),
				// Funktionen ohne eigene Klasse
				new Function("noopt",    new CalculateFunctions.NoOpt(),""),
				new Function("nopt",     new CalculateFunctions.NoOpt(),""),
				new Function("opt",      new CalculateFunctions.Opt(),""),
				new Function("optorder", new CalculateFunctions.OptOrder(),""),
				new Function("number",   new CalculateFunctions.Number(),""),
				new Function("mathe",    new CalculateFunctions.Mathe(),""),
				new Function("parser",   new CalculateFunctions.Parser(),""),
				new Function("kill",     new CalculateFunctions.Kill(),""),
				new Function("wenn",     new CalculateFunctions.Wenn(),""),
				// Algebra
				new Function("range",      new CalculateAlgebraFunctions.Range(),""),
				new Function("linspace",   new CalculateAlgebraFunctions.LinSpace(),""),
				new Function("logspace",   new CalculateAlgebraFunctions.LogSpace(),""),
				new Function("matrix",     new CalculateAlgebraFunctions.Matrix(),""),
				new Function("vmatrix",    new CalculateAlgebraFunctions.VMatrix(),""),
				new Function("vectorex",   new CalculateAlgebraFunctions.VectorEx(),""),
				new Function("vectorin",   new CalculateAlgebraFunctions.VectorIn(),""),
				new Function("vectormul",  new CalculateAlgebraFunctions.VectorMul(),""),
				new Function("vectordiv",  new CalculateAlgebraFunctions.VectorDiv(),""),
				new Function("vectoradd",  new CalculateAlgebraFunctions.VectorAdd(),""),
				new Function("vectorsub",  new CalculateAlgebraFunctions.VectorSub(),""),
				new Function("vectorpow",  new CalculateAlgebraFunctions.VectorPow(),""),
				new Function("vectorabs",  new CalculateAlgebraFunctions.VectorAbs(),""),
				new Function("vget",       new CalculateAlgebraFunctions.VGet(),""),
				new Function("vgetmaxima", new CalculateAlgebraFunctions.VGetMaxima(),""),
				new Function("first",      new CalculateAlgebraFunctions.First(),""),
				new Function("last",       new CalculateAlgebraFunctions.Last(),""),
				new Function("second",     new CalculateAlgebraFunctions.Second(),""),
				new Function("third",      new CalculateAlgebraFunctions.Third(),""),
				new Function("fourth",     new CalculateAlgebraFunctions.Fourth(),""),
				new Function("fifth",      new CalculateAlgebraFunctions.Fifth(),""),
				new Function("sixth",      new CalculateAlgebraFunctions.Sixth(),""),
				new Function("onlypos",    new CalculateAlgebraFunctions.OnlyPos(),""),
				new Function("onlyreal",   new CalculateAlgebraFunctions.OnlyReal(),""),
				new Function("vset",       new CalculateAlgebraFunctions.VSet(),""),
				new Function("vsetmaxima", new CalculateAlgebraFunctions.VSetMaxima(),""),
				new Function("vinsert",    new CalculateAlgebraFunctions.VInsert(),""),
				new Function("vremove",    new CalculateAlgebraFunctions.VRemove(),""),
				new Function("inv",        new CalculateAlgebraFunctions.Inv(),""),
				new Function("matrixprodukt",      new CalculateAlgebraFunctions.MatrixProdukt(),""),
				new Function("matrixtranspose",    new CalculateAlgebraFunctions.MatrixTranspose(),""),
				new Function("mcunion",    new CalculateAlgebraFunctions.MCUnion(),""),
				new Function("mrunion",    new CalculateAlgebraFunctions.MRUnion(),""),
				new Function("msub",       new CalculateAlgebraFunctions.MSub(),""),
				new Function("pvunion",    new CalculateAlgebraFunctions.PVunion(),""),
				new Function("mcinsert",   new CalculateAlgebraFunctions.MCInsert(),""),
				new Function("mrinsert",   new CalculateAlgebraFunctions.MRInsert(),""),
				new Function("mcdelete",   new CalculateAlgebraFunctions.MCDelete(),""),
				new Function("mrdelete",   new CalculateAlgebraFunctions.MRDelete(),""),
				new Function("matrixdeterminante", new CalculateAlgebraFunctions.MatrixDeterminante(),""),
				new Function("matrixinvert",       new CalculateAlgebraFunctions.MatrixInvert(),""),
				new Function("vindex",     new CalculateAlgebraFunctions.Vindex(),""),
				new Function("vindexup",   new CalculateAlgebraFunctions.VindexUp(),""),
				new Function("vindexdown", new CalculateAlgebraFunctions.VindexDown(),""),
				new Function("verweis",    new CalculateAlgebraFunctions.Verweis(),""),
				new Function("verweisup",  new CalculateAlgebraFunctions.VerweisUp(),""),
				new Function("verweisdown",new CalculateAlgebraFunctions.VerweisDown(),""),
				// Arithmetik
				new Function("pow",        new CalculateArithmeticOperators.Pow(),""),
				new Function("longdiv",    new CalculateArithmeticOperators.LongDIV(),""),
				new Function("longmod",    new CalculateArithmeticOperators.LongMOD(),""),
				new Function("mod",        new CalculateArithmeticOperators.MOD(),""),
				new Function("mod2",       new CalculateArithmeticOperators.MOD2(),""),
				new Function("parallel",   new CalculateArithmeticOperators.Parallel(),""),
				new Function("random",     new CalculateArithmeticFunctions.Random(),""),
				new Function("randomc",    new CalculateArithmeticFunctions.RandomC(),""),
				new Function("sqrt",       new CalculateArithmeticFunctions.Sqrt(),""),
				new Function("root",       new CalculateArithmeticFunctions.Sqrt(),""),
				new Function("abs",        new CalculateArithmeticFunctions.Abs(),""),
				new Function("cabs",       new CalculateArithmeticFunctions.CAbs(),""),
				new Function("carg",       new CalculateArithmeticFunctions.CArg(),""),
				new Function("re",         new CalculateArithmeticFunctions.Re(),""),
				new Function("im",         new CalculateArithmeticFunctions.Im(),""),
				new Function("conjugate",  new CalculateArithmeticFunctions.Conjugate(),""),
				new Function("rectform",   new CalculateArithmeticFunctions.Rectform(),""),
				new Function("pol",        new CalculateArithmeticFunctions.Pol(),""),
				new Function("polgrad",    new CalculateArithmeticFunctions.PolGrad(),""),
				new Function("min",        new CalculateArithmeticFunctions.Min(),""),
				new Function("max",        new CalculateArithmeticFunctions.Max(),""),
				new Function("byte",       new CalculateArithmeticFunctions.BYTE(),""),
				new Function("word",       new CalculateArithmeticFunctions.WORD(),""),
				new Function("int",        new CalculateArithmeticFunctions.INT(),""),
				new Function("round",      new CalculateArithmeticFunctions.Round(),""),
				new Function("cround",     new CalculateArithmeticFunctions.CRound(),""),
				new Function("ccround",    new CalculateArithmeticFunctions.CCRound(),""),
				new Function("ground",     new CalculateArithmeticFunctions.GRound(),""),
				new Function("trunc",      new CalculateArithmeticFunctions.Trunc(),""),
				new Function("floor",      new CalculateArithmeticFunctions.Floor(),""),
				new Function("ceiling",    new CalculateArithmeticFunctions.Ceiling(),""),
				new Function("sigma",      new CalculateArithmeticFunctions.Sigma(),""),
				new Function("ramp",       new CalculateArithmeticFunctions.Ramp(),""),
				new Function("pulse",      new CalculateArithmeticFunctions.Pulse(),""),
				new Function("signum",     new CalculateArithmeticFunctions.Signum(),""),
				new Function("long",       new CalculateArithmeticFunctions.LONG(),""),
				new Function("double",     new CalculateArithmeticFunctions.DOUBLE(),""),
				new Function("numeric",    new CalculateArithmeticFunctions.Numeric(),""),
				new Function("unit",       new CalculateArithmeticFunctions.Unit(),""),
				new Function("originnumeric", new CalculateArithmeticFunctions.OriginNumeric(),""),
				new Function("originunit", new CalculateArithmeticFunctions.OriginUnit(),""),
				new Function("splitunit",  new CalculateArithmeticFunctions.SplitUnit(),""),
				new Function("splitoptunit", new CalculateArithmeticFunctions.SplitOptUnit(),""),
				new Function("unitopt",    new CalculateArithmeticFunctions.UnitOpt(),""),
				new Function("removeunit", new CalculateArithmeticFunctions.RemoveUnit(),""),
				new Function("hex",        new CalculateArithmeticFunctions.Hex(),""),
				new Function("bin",        new CalculateArithmeticFunctions.Bin(),""),
				new Function("oct",        new CalculateArithmeticFunctions.Oct(),""),
				new Function("norm",       new CalculateArithmeticFunctions.NORM(),""),
				new Function("normup",     new CalculateArithmeticFunctions.NORMup(),""),
				new Function("normdown",   new CalculateArithmeticFunctions.NORMdown(),""),
				new Function("isnorm",     new CalculateArithmeticFunctions.IsNORM(),""),
				new Function("e12",        new CalculateArithmeticFunctions.E12(),""),
				new Function("ise12",      new CalculateArithmeticFunctions.IsE12(),""),
				new Function("e12up",      new CalculateArithmeticFunctions.E12up(),""),
				new Function("e12down",    new CalculateArithmeticFunctions.E12down(),""),
				new Function("exp",        new CalculateArithmeticFunctions.Exp(),""),
				new Function("ln",         new CalculateArithmeticFunctions.Ln(),""),
				new Function("log",        new CalculateArithmeticFunctions.Ln(),""),
				new Function("log10",      new CalculateArithmeticFunctions.Log10(),""),
				new Function("kgv",        new CalculateArithmeticFunctions.KGV(),""),
				new Function("ggt",        new CalculateArithmeticFunctions.GGT(),""),
				new Function("isprim",     new CalculateArithmeticFunctions.IsPrim(),""),
				new Function("prims",      new CalculateArithmeticFunctions.Prims(),""),
				new Function("defracmix",  new CalculateArithmeticFunctions.DeFracMix(),""),
				new Function("defrac",     new CalculateArithmeticFunctions.DeFrac(),""),
				new Function("frac",       new CalculateArithmeticFunctions.Frac(),""),
				new Function("degmix",     new CalculateArithmeticFunctions.DegMix(),""),
				new Function("degstring",  new CalculateArithmeticFunctions.DegString(),""),
				new Function("deg",        new CalculateArithmeticFunctions.Deg(),""),
				// Bitoperationen
				new Function("and",        new CalculateBitOperators.AND(),""),
				new Function("or",         new CalculateBitOperators.OR(),""),
				new Function("xor",        new CalculateBitOperators.XOR(),""),
				new Function("imp",        new CalculateBitOperators.IMP(),""),
				new Function("inv8",       new CalculateBitOperators.INV8(),""),
				new Function("komplement", new CalculateBitOperators.Komplement(),""),
				new Function("bitstream",  new CalculateBitOperators.BitStream(),""),
				new Function("inv16",      new CalculateBitOperators.INV16(),""),
				new Function("inv32",      new CalculateBitOperators.INV32(),""),
				new Function("inv64",      new CalculateBitOperators.INV64(),""),
				new Function("shl",        new CalculateBitOperators.SHL(),""),
				new Function("shr",        new CalculateBitOperators.SHR(),""),
				new Function("parity",     new CalculateBitOperators.Parity(),""),
				new Function("code",       new CalculateBitOperators.Code(),""),
				new Function("blockparity",new CalculateBitOperators.BlockParity(),""),
				new Function("bcd",        new CalculateBitOperators.BCD(),""),
				new Function("hamming",    new CalculateBitOperators.Hamming(),""),
				// Vergleiche
				new Function("eq",         new CalculateCompareOperators.EQ(),""),
				new Function("eqruntime",  new CalculateCompareOperators.EqRuntime(),""),
				new Function("between",    new CalculateCompareOperators.BETWEEN(),""),
				new Function("isNearInteger", new CalculateCompareOperators.IsNearInteger(),""),
				new Function("rhs",        new CalculateCompareOperators.Rhs(),""),
				new Function("lhs",        new CalculateCompareOperators.Lhs(),""),
				// Datum und Zeit
				new Function("parsedate",  new CalculateDateFunctions.ParseDate(),""),
				new Function("date",       new CalculateDateFunctions.FuncDate(),""),
				new Function("time",       new CalculateDateFunctions.FuncTime(),""),
				new Function("datemix",    new CalculateDateFunctions.DateMix(),""),
				new Function("datestring", new CalculateDateFunctions.DateString(),""),
				new Function("timestring", new CalculateDateFunctions.TimeString(),""),
				new Function("datetimestring", new CalculateDateFunctions.DateTimeString(),""),
				new Function("dateyear",   new CalculateDateFunctions.DateYear(),""),
				new Function("datemonth",  new CalculateDateFunctions.DateMonth(),""),
				new Function("dateday",    new CalculateDateFunctions.DateDay(),""),
				new Function("datehour",   new CalculateDateFunctions.DateHour(),""),
				new Function("dateminute", new CalculateDateFunctions.DateMinute(),""),
				new Function("datesecond", new CalculateDateFunctions.DateSecond(),""),
				new Function("weekday",    new CalculateDateFunctions.Weekday(),""),
				new Function("week",       new CalculateDateFunctions.Week(),""),
				new Function("dayofyear",  new CalculateDateFunctions.DayOfYear(),""),
				new Function("datediff",   new CalculateDateFunctions.DateDiff(),""),
				new Function("dateyears",  new CalculateDateFunctions.DateYears(),""),
				new Function("datemonths", new CalculateDateFunctions.DateMonths(),""),
				new Function("dateweeks",  new CalculateDateFunctions.DateWeeks(),""),
				new Function("datedays",   new CalculateDateFunctions.DateDays(),""),
				new Function("datehours",  new CalculateDateFunctions.DateHours(),""),
				new Function("dateminutes",new CalculateDateFunctions.DateMinutes(),""),
				new Function("dateseconds",new CalculateDateFunctions.DateSeconds(),""),
				// Dezibel
				new Function("db",         new CalculateDbFunctions.DB(),""),
				new Function("fromdb",     new CalculateDbFunctions.FromDB(),""),
				new Function("todb",       new CalculateDbFunctions.ToDB(),""),
				new Function("db10",       new CalculateDbFunctions.DB10(),""),
				new Function("fromdb10",   new CalculateDbFunctions.FromDB10(),""),
				new Function("dbw",        new CalculateDbFunctions.DBW(),""),
				new Function("fromdbw",    new CalculateDbFunctions.FromDBW(),""),
				new Function("dbm",        new CalculateDbFunctions.DBm(),""),
				new Function("fromdbm",    new CalculateDbFunctions.FromDBm(),""),
				new Function("dbu",        new CalculateDbFunctions.DBu(),""),
				new Function("fromdbu",    new CalculateDbFunctions.FromDBu(),""),
				new Function("dbv",        new CalculateDbFunctions.DBV(),""),
				new Function("fromdbv",    new CalculateDbFunctions.FromDBV(),""),
				new Function("dbmv",       new CalculateDbFunctions.DBmV(),""),
				new Function("fromdbmv",   new CalculateDbFunctions.FromDBmV(),""),
				new Function("dbuv",       new CalculateDbFunctions.DBuV(),""),
				new Function("fromdbuv",   new CalculateDbFunctions.FromDBuV(),""),
				// Maxima
				new Function("tomaxima",   new CalculateMaximaFunctions.ToMaxima(),""),
				new Function("integrate",  new CalculateMaximaFunctions.Integrate(),""),
				new Function("diff",       new CalculateMaximaFunctions.Diff(),""),
				new Function("sum",        new CalculateMaximaFunctions.Sum(),""),
				new Function("product",    new CalculateMaximaFunctions.Product(),""),
				new Function("laplace",    new CalculateMaximaFunctions.Laplace(),""),
				new Function("ilt",        new CalculateMaximaFunctions.InverseLaplace(),""),
				// Polynome
				new Function("polynom",         new CalculatePolynomFunctions.Polynom(),""),
				new Function("polynomfromfact", new CalculatePolynomFunctions.PolynomFromFact(),""),
				new Function("polynomfromnull", new CalculatePolynomFunctions.PolynomFromNull(),""),
				new Function("factfrompolynom", new CalculatePolynomFunctions.FactFromPolynom(),""),
				new Function("nullfrompolynom", new CalculatePolynomFunctions.NullFromPolynom(),""),
				new Function("ispolynom",       new CalculatePolynomFunctions.IsPolynom(),""),
				new Function("getvars",         new CalculatePolynomFunctions.GetVars(),""),
				new Function("polynomk",        new CalculatePolynomFunctions.PolynomK(),""),
				// Raumzeiger
				new Function("svphtosv",   new CalculateRaumzeigerFunctions.SvPhtoSv(),""),
				new Function("svsvtoph",   new CalculateRaumzeigerFunctions.SvSvtoPh(),""),
				// Statistik
				new Function("factorial",  new CalculateStatistik.Factorial(),""),
				new Function("binomial",   new CalculateStatistik.Binomial(),""),
				// Zeichenketten
				new Function("chr",        new CalculateStringFunctions.Chr(),""),
				new Function("strcat",     new CalculateStringFunctions.StrCat(),""),
				new Function("val",        new CalculateStringFunctions.Val(),""),
				new Function("color",      new CalculateStringFunctions.Color(),""),
				new Function("parsecolor", new CalculateStringFunctions.ParseColor(),""),
				new Function("parseip",    new CalculateStringFunctions.ParseIP(),""),
				new Function("ip",         new CalculateStringFunctions.IP(),""),
				// Tabellen
				new Function("curvehtml",  new CalculateTable.CurveHTML(),""),
				new Function("curveunits", new CalculateTable.CurveUnits(),""),
				// Trigonometrie
				new Function("csin",       new CalculateTrigonometricFunctions.CSin(),""),
				new Function("cssin",      new CalculateTrigonometricFunctions.CSSin(),""),
				new Function("sin",        new CalculateTrigonometricFunctions.Sin(),""),
				new Function("csc",        new CalculateTrigonometricFunctions.Csc(),""),
				new Function("cos",        new CalculateTrigonometricFunctions.Cos(),""),
				new Function("sec",        new CalculateTrigonometricFunctions.Sec(),""),
				new Function("tan",        new CalculateTrigonometricFunctions.Tan(),""),
				new Function("cot",        new CalculateTrigonometricFunctions.Cot(),""),
				new Function("asin",       new CalculateTrigonometricFunctions.Asin(),""),
				new Function("acsc",       new CalculateTrigonometricFunctions.Acsc(),""),
				new Function("acos",       new CalculateTrigonometricFunctions.Acos(),""),
				new Function("asec",       new CalculateTrigonometricFunctions.Asec(),""),
				new Function("atan",       new CalculateTrigonometricFunctions.Atan(),""),
				new Function("acot",       new CalculateTrigonometricFunctions.Acot(),""),
				new Function("atan2",      new CalculateTrigonometricFunctions.Atan2(),""),
				new Function("pi",         new CalculateTrigonometricFunctions.Pi(),""),
				new Function("sinh",       new CalculateTrigonometricFunctions.Sinh(),""),
				new Function("csch",       new CalculateTrigonometricFunctions.Csch(),""),
				new Function("cosh",       new CalculateTrigonometricFunctions.Cosh(),""),
				new Function("sech",       new CalculateTrigonometricFunctions.Sech(),""),
				new Function("tanh",       new CalculateTrigonometricFunctions.Tanh(),""),
				new Function("coth",       new CalculateTrigonometricFunctions.Coth(),""),
				new Function("asinh",      new CalculateTrigonometricFunctions.Asinh(),""),
				new Function("acsch",      new CalculateTrigonometricFunctions.Acsch(),""),
				new Function("acosh",      new CalculateTrigonometricFunctions.Acosh(),""),
				new Function("asech",      new CalculateTrigonometricFunctions.Asech(),""),
				new Function("atanh",      new CalculateTrigonometricFunctions.Atanh(),""),
				new Function("acoth",      new CalculateTrigonometricFunctions.Acoth(),""),
				new Function("quadrant",   new CalculateTrigonometricFunctions.Quadrant(),""),
				new Function("argnorm",    new CalculateTrigonometricFunctions.ArgNorm(),""),
				// Darstellung
				new Function("viewpow",    new CalculateViewFunctions.ViewPow(),""),
				new Function("viewsqrt",   new CalculateViewFunctions.ViewSqrt(),""),
				new Function("lnoopt",     new CalculateViewFunctions.LNoOpt(),""),
				new Function("lopt",       new CalculateViewFunctions.LOpt(),""),
				new Function("qopt",       new CalculateViewFunctions.QOpt(),""),
				new Function("loptnumeric",new CalculateViewFunctions.LOptNumeric(),""),
				new Function("aopt",       new CalculateViewFunctions.AOpt(),"")
			);
		// Called only after register has received the complete element list.
		prepareParser();
	}

	/**
	 * Einheiten im Ausdruck: ein Einheitenname direkt nach einer Zahl (5V, 3.5 mA, 30°) oder einem Vektor ([1,2] m) oder eine Einheit in
	 * Hochkomma (5'm/s', x*'V') wird zu einem Wert mit Einheit. Steht vor der Zahl oder nach der Einheit ein ^,
	 * so wird nur die Einheit zum Wert 1 Einheit und wie sonst mit der Zahl multipliziert (5m^2 ist 5*(1m)^2).
	 */
	@Override
	protected Element reduce(Vector<Element> tokens, String origin) throws NumberFormatException {
		// Left-to-right scan; whenever a unit token is merged with the token before it or removed,
		// i is moved back so the loop resumes on the token that now follows the merged value.
		for (int i=0; i<tokens.size(); i++) {
			Element t = tokens.get(i);
			// Only a literal long, double or complex value counts as a number, so a name after a
			// variable or after a closing round bracket, as in (2+3) V, stays a Variable.
			CalcNumerical zahl = i>0 ? zahl(tokens.get(i-1)) : null;
			// A vector is a closing square bracket with a non-null argument, so an empty []
			// followed by a name is left alone.
			boolean vektor = i>0 && tokens.get(i-1) instanceof Klammer && ((Klammer)tokens.get(i-1)).getCloseText().equals("]") && ((Klammer)tokens.get(i-1)).getArgument() != null;
			Einheit eh = null;
			// A quoted block always yields a unit, also without a number before it; this parse is
			// not inside a try here, so its exception leaves reduce, while a bare name that fails
			// is turned into null by einheit.
			if (t instanceof Block && t.getText().equals("'")) eh = Einheit.parseEinheit(((Block)t).getArgument());
			else if ((zahl != null || vektor) && t instanceof Variable) eh = einheit(t.getText());
			// Neither a quoted unit nor a unit name after a number or vector: the token stays
			// unchanged for the base reduction.
			if (eh == null) continue;
			// Set in exactly one of the number and fallback branches below; the vector branch
			// continues without it.
			CalcWert w;
			// A ^ directly before the vector or after the unit stops the distribution; since a
			// bracket is never a number, such a case ends in the fallback branch, e.g. [1,2] m^2
			// turns m into 1 m and leaves the vector untouched.
			if (vektor && !potenz(tokens, i-2) && !potenz(tokens, i+1)) {
				// die Einheit gilt für jedes Element des Vektors: [1,2] m ist [1 m,2 m]
				Klammer k = (Klammer)tokens.get(i-1);
				// A comma list gives its elements; a single element such as [5] has no Separator
				// and gives null.
				Vector<Element> el = k.getArgument() instanceof Separator ? ((Separator)k.getArgument()).getArguments() : null;
				// Each element is reduced as if the unit token followed it, so the numeric element
				// 1 in [1,2] m goes through the number branch of the recursive call and becomes 1
				// m.
				if (el == null) k.setArgument(reduce(new Vector<>(List.of(k.getArgument(), t)), origin));
				else for (int j=0; j<el.size(); j++) el.set(j, reduce(new Vector<>(List.of(el.get(j), t)), origin));
				// The unit token is consumed; the decrement makes the loop's increment land on the
				// token that followed it.
				tokens.remove(i--);
				continue;
			} else if (zahl != null && !potenz(tokens, i-2) && !potenz(tokens, i+1)) {
				if (zahl instanceof CalcComplex) w = new CalcWert(new CalcComplexEinheit(zahl.toComplex(), eh), werteClass);
				else w = new CalcWert(new CalcDoubleEinheit(zahl.toDouble(), eh), werteClass);
				// The merged value takes the leading whitespace of the number here and the
				// trailing whitespace of the unit below, so the spacing around the original text
				// is kept.
				w.setWhitespacesPrefix(tokens.get(i-1).getWhitespacesPrefix());
				// Removes the number at i-1 and moves i onto the unit token, which set below
				// replaces; the tokens 3 and mA thus become one value 3 mA at the number's old
				// index.
				tokens.remove(--i);
			} else {
				// Taken when a ^ is adjacent or no number precedes, as in x*'V' or 5m^2: only the
				// unit becomes the value 1 unit and any number stays its own token for the base
				// reduction, so in 2^3m the 3 remains the exponent instead of becoming 3 m.
				w = new CalcWert(new CalcDoubleEinheit(1.0, eh), werteClass);
				w.setWhitespacesPrefix(t.getWhitespacesPrefix());
			}
			// Applied after both branches, so the value always ends with the spacing that followed
			// the unit.
			w.setWhitespacesSuffix(t.getWhitespacesSuffix());
			// Replaces the unit token in place; in the number branch this is the slot the removal
			// above shifted the unit into.
			tokens.set(i, w);
		}
		// The base class reduces the list only after every unit token has been rewritten, so
		// operators meet ready values with units.
		return super.reduce(tokens, origin);
	}

	/** Zahl eines Wert-Tokens, null wenn das Token keine Zahl ist */
	private static CalcNumerical zahl(Element e) {
		// Tokens that are not values, such as variables or brackets, never count as a number.
		if (!(e instanceof CalcWert)) return null;
		CalcErgebnis w = ((CalcWert)e).getWert();
		// Any other value type gives null, so no unit is attached after it.
		if (w instanceof CalcLong || w instanceof CalcDouble || w instanceof CalcComplex) return (CalcNumerical)w;
		return null;
	}

	/** Einheit zu einem Namen, null wenn der Name keine Einheit ist */
	private static Einheit einheit(String name) {
		// A name that does not parse as a unit throws, which is turned into null so the name stays
		// an ordinary variable.
		try {
			Einheit eh = Einheit.parseEinheit(name);
			// A name that parses to the dimensionless EINS is not treated as a unit either, so
			// such a name after a number remains a variable.
			if (!eh.equals(Einheit.EINS)) return eh;
		} catch (RuntimeException e) {
		}
		return null;
	}

	/**
	 * True only if i lies inside the list and that token is the ^ operator; indices out of range,
	 * such as i-2 at the start of the list or i+1 at its end, give false, so callers need no
	 * bounds check.
	 */
	private static boolean potenz(Vector<Element> tokens, int i) {
		return i>=0 && i<tokens.size() && tokens.get(i) instanceof Operator && tokens.get(i).getText().equals("^");
	}

	/**
	 * Funktion, deren Ergebnis die Einheit der Argumente hat; alle Argumente müssen dieselbe Einheit haben
	 */
	public static abstract class CalculateFunctionGE extends CalculateFunction {
		@Override
		public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
			// The first argument fixes the expected unit and the result unit.
			RechenEinheit e = ((CalcCalcable)arguments.get(0)).toEinheit(vars, cp);
			// Starts at 1 because the first argument has already given e.
			for (int i=1; i<arguments.size(); i++) {
				// Each further argument must have an equal unit, e.g. arguments in m and m return
				// m, while m and s throw "Einheitenfehler".
				if (!e.equals(((CalcCalcable)arguments.get(i)).toEinheit(vars, cp))) throw new RuntimeException("Einheitenfehler");
			}
			return e;
		}
	}

	/**
	 * Funktion, deren Ergebnis die Einheit des ersten Arguments hat; die weiteren Argumente (Stellen, Winkel, Zeitbasis) werden nicht geprüft
	 */
	public static abstract class CalculateFunctionE1 extends CalculateFunction {
		@Override
		public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
			// Only the first argument's unit is computed; further arguments are never passed to
			// toEinheit here, so a unit on them is never reported.
			return ((CalcCalcable)arguments.get(0)).toEinheit(vars, cp);
		}
	}

	/**
	 * Funktion mit einheitenlosem Ergebnis, die Einheiten der Argumente werden nicht geprüft
	 */
	public static abstract class CalculateFunctionEins extends CalculateFunction {
		@Override
		public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
			// Returns EINS without calling toEinheit on any argument, so argument units are
			// neither checked nor computed.
			return RechenEinheit.EINS;
		}
	}

	/**
	 * Funktion mit genau einem einheitenlosen Argument und einheitenlosem Ergebnis
	 */
	public static abstract class CalculateFunctionTrig extends CalculateFunction {
		@Override
		public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
			// The count is checked before the unit, so a call with zero or two arguments reports
			// the parameter error rather than a unit error.
			if (arguments.size() != 1) throw new RuntimeException("Trigonometrische Funktionen müssen genau einen Parameter haben!");
			// An argument with any unit, e.g. 2 m, throws; only a dimensionless argument passes.
			if (!((CalcCalcable)arguments.get(0)).toEinheit(vars, cp).isEins()) throw new RuntimeException("Einheitenfehler");
			return RechenEinheit.EINS;
		}
	}

	/**
	 * Umkehrfunktion mit genau einem einheitenlosen Argument, das Ergebnis ist ein Winkel
	 */
	public static abstract class CalculateFunctionTrigInv extends CalculateFunction {
		@Override
		public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
			// Same two checks in the same order as CalculateFunctionTrig.
			if (arguments.size() != 1) throw new RuntimeException("Trigonometrische Funktionen müssen genau einen Parameter haben!");
			if (!((CalcCalcable)arguments.get(0)).toEinheit(vars, cp).isEins()) throw new RuntimeException("Einheitenfehler");
			// Only the result unit differs from CalculateFunctionTrig: WINKEL instead of EINS.
			return RechenEinheit.WINKEL;
		}
	}

	/**
	 * Funktion mit boolschem Ergebnis
	 */
	public static abstract class CalculateFunctionB extends CalculateFunction {
		@Override
		public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
			// BOOLSCH regardless of the arguments; none of them is examined.
			return RechenEinheit.BOOLSCH;
		}
	}

	/**
	 * Darstellungsfunktion, die ihr erstes Argument liefert
	 */
	public static abstract class CalculateViewFunction extends CalculateFunctionE1 {
		/**
		 * Darstellungsmodus: 0 immer (außer in Maxima), 1 nur in der Lösung, 2 nur in der Ansicht
		 * @return zweites Argument als Ganzzahl, 0 wenn es fehlt
		 */
		protected int getMode(VarHash vars, CalcParams cp) {
			// Without a second argument the mode is 0.
			if (arguments.size() < 2) return 0;
			// The second argument is optimized with the caller's vars and cp on every call, and
			// the long from toLong is narrowed to int by the cast; an argument that evaluates to 1
			// selects mode 1.
			return (int)((CalcCalcable)arguments.get(1)).optimize(vars, cp).toLong();
		}
	}
}
