package at.letto.math.calculate.symbolic;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcSymbol;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.CalcWert;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.functions.gleichungen.UnitHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.math.parser.Element;
import at.letto.math.parser.Function;
import at.letto.math.parser.Operator;
import at.letto.math.parser.Separator;
import at.letto.math.parser.parse.Parseable;
import at.letto.tools.tex.Tex;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/********************************
 * Eine SymbolFunction enthält:
 * - den namen der funktion
 * - Einen Vektor mit Parametern für die Funktion
 * 
 ********************************/
@Getter
@Setter
@NoArgsConstructor
public class SymbolFunction extends CalcSymbol {

	private String name;
	private Vector<CalcErgebnis> paramList;

	@Override
	public SymbolFunction clone() throws CloneNotSupportedException {
		SymbolFunction ret = (SymbolFunction) super.clone();
		// The parameter vector is replaced so the clone does not share it; null parameters are
		// dropped from the copy.
		ret.paramList = new Vector<CalcErgebnis>();
		for (CalcErgebnis p : paramList) {
			if (p != null) ret.paramList.add(p.clone());
		}
		return ret;
	}

	@Override
	public SymbolFunction removeVarnameUnderscore() {
		try {
			SymbolFunction ret = (SymbolFunction) super.clone();
			ret.paramList = new Vector<CalcErgebnis>();
			for (CalcErgebnis p : paramList) {
				if (p != null) ret.paramList.add(p.clone().removeVarnameUnderscore());
			}
			return ret;
		} catch (CloneNotSupportedException e) {}
		return this;
	}
	
	/**************************************
	 * Erzeugt eine neue FunktionsSymbol @param name: Funktionsname @param params:
	 * Feld mit Parametern
	 */
	public SymbolFunction(String name, CalcErgebnis... params) {
		super();
		this.name = name;
		this.paramList = new Vector<CalcErgebnis>();
		// Passing no params gives an empty list; null entries are stored as given.
		for (CalcErgebnis s : params) {
			paramList.add(s);
		}
	}

	
	/***************************
	 * Erzeugt eine Zeichenkette für die mit Argumenten gefüllte Funktion:
	 */
	@Override
	public String toString(PrintPrecision printPrec) {
		// ret stays null until the first parameter, which tells the loop when to emit the opening
		// bracket instead of a comma; an empty list gives "name()".
		String ret = null;
		for (CalcErgebnis s : paramList) {
			if (ret == null) {
				ret = name + "(";
			} else {
				ret += ",";
			}
			ret += s.toString(printPrec);
		}
		if (ret == null) return name + "()";
		ret += ")";
		return ret;
	}

	/***************************
	 * Erzeugt eine Text String für die mit Argumenten gefüllte Funktion:
	 */
	@Override
	public String toString(ZielEinheit ze) {
		String ret = null;
		// Forces units to be printed inside function arguments; this change to ze persists for the
		// caller.
		ze.onlyNumber = false;
		for (CalcErgebnis s : paramList) {
			if (ret == null) {
				ret = name + "(";
			} else {
				ret += ",";
			}
			ret += s.toString(ze);
		}
		if (ret == null) return name + "()";
		ret += ")";
		return ret;
	}


	/*******************************
	 * liefert die Priorität der Funktion
	 */
	@Override
	public int priority() {
		switch (name) {
		case "opt":
		case "nopt":
		case "noopt":
		case "number":
		case "mathe":
		case "parser":
		case "optorder":
			// Wrapper functions take the priority of their only argument so the surrounding
			// expression brackets them like that argument. An empty parameter list throws here.
			return paramList.get(0).priority();
		case "pow":
			if (paramList.size() == 1) return paramList.get(0).priority();
			break;
		}
		// Every other function binds tightest, so it is never bracketed by its context.
		return 1000;
	}

	/****************************************
	 * liefert true wenn die Zahl eine Einheit enthält
	 */
	@Override
	public boolean hasEinheit() {
		for (CalcErgebnis f : paramList) {
			if (f.hasEinheit()) return true;
		}
		return false;
	}

	/*****************************
	 * liefert die Zahl als Tex-String mit der Zieleinheit ze
	 */
	@Override
	public String toTex(ZielEinheit ze) {
		String ret = null;
		ze.onlyNumber = false;
		Vector<String> par = new Vector<String>();
		for (CalcErgebnis s : paramList) {
			par.add(s.toTex(ze));
		}

		/*************************************************
		 * Irgendwann werden hier alle abgefangen und die Funktionen durch
		 * Calculate-Klassen erzeugt
		 *************************************************/
		TexFormel texFormel = getTexFormel();
		// A class-specific TeX form wins over every hard-coded case below; a null result from it
		// falls back to them.
		if (texFormel != null) {
			String t = texFormel.toTex(ze);
			if (t!=null) return t;
		}
		
		
		switch (name) {
		case "noopt":
		case "nopt":
		case "opt":
		case "mathe":
		case "number":
		case "parser":
			return "{" + par.get(0) + "}";
		case "sqrt":
		case "root":
			// A root with exponent "2" is written as a plain square root; the check compares the
			// rendered TeX string, so only the literal text 2 matches.
			if (par.size() == 1 || (par.size() == 2 && par.get(1).equals("2"))) {
				return "\\sqrt{" + par.get(0) + "}";
			} else if (par.size() == 2) {
				return "\\sqrt[" + par.get(1) + "]{" + par.get(0) + "}";
			}
			// More than two parameters leave the switch and end in the braced first parameter
			// below.
			break;
		case "exp":
			return "e^{" + par.get(0) + "}";
		
		case "pow":
			// Single-argument pow renders as its argument; with other counts it falls through into
			// the default case on purpose.
			if (par.size() == 1) return par.get(0);
		default:
			
			/*********************************
			 * // irgendwann muss hier ein check erfolgen - // ob es sich um eine Funktion in
			 * der LETTTo-Rechner Tabelle handelt oder nicht // ob es sich um eine eindeutige
			 * Funktion des Systems handelt il_div(x,y)=>Ganzzahlige Division
			 *********************************/
			for (String s : par) {
				if (ret == null) {
					ret = Tex.getFunction(name) + "\\left( ";
				} else {
					ret += ",";
				}
				ret += s;
			}
			if (ret == null) return Tex.getFunction(name) + "\\left( \\right) ";
			ret += "\\right) ";
			return ret;
		}
		return "{" + par.get(0) + "}";
	}

	/*****************************
	 * liefert die Zahl als Tex-String
	 */
	@Override
	public String toTex(PrintPrecision printPrec) {
		String ret = null;
		Vector<String> par = new Vector<String>();
		for (CalcErgebnis s : paramList) {
			par.add(s.toTex(printPrec));
		}
		
		TexFormel texFormel = getTexFormel();
		if (texFormel != null) {
			String t = texFormel.toTex(printPrec);
			if (t!=null) return t;
		}
		
		switch (name) {
		case "viewpow":
		case "viewsqrt":
		case "opt":
		case "noopt":
		case "nopt":
		case "mathe":
		case "lopt":
		case "loptnumeric":
		case "lnoopt":
		case "aopt":
		case "number":
		case "parser":
			return "{" + par.get(0) + "}";
		case "sqrt":
			if (par.size() == 1) {
				return "\\sqrt{" + par.get(0) + "}";
			} else if (par.size() == 2) {
				return "\\sqrt[" + par.get(1) + "]{" + par.get(0) + "}";
			}
			break;
		case "exp":
			return "e^{" + par.get(0) + "}";
		case "pow":
			if (par.size() == 1) return par.get(0);
		default:
			
			/*********************************
			 * // irgendwann muss hier ein check erfolgen - // ob es sich um eine Funktion in
			 * der LETTTo-Rechner Tabelle handelt oder nicht // ob es sich um eine eindeutige
			 * Funktion des Systems handelt il_div(x,y)=>Ganzzahlige Division
			 *********************************/
			for (String s : par) {
				if (ret == null) {
					ret = Tex.getFunction(name) + "\\left( ";
				} else {
					ret += ",";
				}
				ret += s;
			}
			if (ret == null) return Tex.getFunction(name) + "\\left( \\right) ";
			ret += "\\right) ";
			return ret;
		}
		return "{" + par.get(0) + "}";
	}
	
	/**
	 * liefert die Calculate-Klasse der Funktion, wenn diese eine eigene Tex-Darstellung hat, sonst null
	 */
	@JsonIgnore
	private TexFormel getTexFormel() {
		// Builds the same temporary argument structure as optimize, but only to ask whether the
		// implementing class provides its own TeX output; nothing is evaluated here.
		Element e=Calculate.getParser().getElement(name);
		if (e!=null) {
			e=e.copy();
			if (e instanceof Function) {
				Function f=(Function)e;
				Separator sep=f.getSeparator();
				sep=(Separator) sep.copy();
				Vector<CalcWert> params=new Vector<CalcWert>();
				for (CalcErgebnis p : paramList) {
					CalcWert param=new CalcWert(p,Calculate.getParser().getWertClass());
					params.add(param);
					sep.getArguments().add(param);
				}
				((Function)e).setArgument(sep);
				Parseable p=f.getOperatorClass().getNewElement();
				p.setParserElement(e);
				if (p instanceof CalculateFunction) {
					CalculateFunction cf=(CalculateFunction)p;
					if (cf instanceof TexFormel) return (TexFormel) cf;
				}
			}
		}
		return null;
	}
	
	
	
	
	/**************************************************
	 * liefert den vereinfachten Ausdruck in Vollständiger Klammerung
	 * 
	 * vorgehensweise:
	 *     Jede Funktion setzt:
	 *            - die Parameter in eine temporäre ArgumentList (jeder verschiedene Name ist damit eine Javaklasse für einen Funktionsaufruf
	 *            - Schaltet eine ParserFunction in der ArgumentList dazwischen:  <Name>#<Funktionsindex> in ()
	 *            - die PraserFunktion teste dann ab was sie tun soll
	 */
	@Override
	public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
		// Im Lösungsmodus werden Variablen der Form "^Q\d+$" direkt aus vars übernommen
		if (cp.calcmode==CALCMODE.LOESUNG && name.matches("^Q\\d+$") && vars.containsKey(name)) {
			// In solution mode a function named like Q followed by digits is treated as a stored
			// result and taken directly from vars, without looking at its parameters.
			return vars.getErgebnis(name);
		}
		/*
		 *********** calculate the parameters and simplify opt() and noopt() ************
		 */
		Element e=cp.parser.getElement(name);
		// wenn es die Funktion nicht gibt dann handelt es sich um ein unbekanntes Element mit Parametern --> wird unverändert zurückgegeben
		if (e==null) return this;
		else {
			// The parser element is copied before arguments are attached, so the shared template
			// returned by the parser is never modified by this call.
			e=e.copy();
		}
		if (e instanceof Function) {
			Function f=(Function)e;
			Separator sep=f.getSeparator();
			// The separator is copied as well; adding arguments to the original would accumulate
			// parameters across calls in the parser's template.
			sep=(Separator) sep.copy();
			Vector<CalcWert> params=new Vector<CalcWert>();
			for (CalcErgebnis p : paramList) {
				CalcWert param=new CalcWert(p,cp.parser.getWertClass());
				params.add(param);
				sep.getArguments().add(param);
			}
			((Function)e).setArgument(sep);
			Parseable p=f.getOperatorClass().getNewElement();
			p.setParserElement(e);
			if (p instanceof CalculateFunction) {
				CalculateFunction cf=(CalculateFunction)p;
				// When the function has a CalculateFunction implementation, its result replaces
				// this symbol entirely and the generic parameter-wise optimization below is
				// skipped.
				CalcErgebnis erg=cf.optimize(vars, cp);
				return erg;
			}
		}
		else if (e instanceof Operator) {
			Operator op=(Operator)e;
			
			// An operator is only dispatched when the parameter count matches a mode it supports:
			// two parameters need an infix priority, one parameter needs a prefix or suffix
			// priority. Any other count falls through to the generic path.
			if ((paramList.size()==2 && op.getInfixPriority()>0) || 
				(paramList.size()==1 && (op.getPrefixPriority()>0 || op.getSuffixPriority()>0))) {
				Vector<CalcWert> params=new Vector<CalcWert>();
				for (CalcErgebnis p : paramList) {
					CalcWert param=new CalcWert(p,cp.parser.getWertClass());
					params.add(param);
				}
				// Infix takes precedence when two parameters are given; with one parameter, prefix
				// is tried before suffix, so an operator that is both is treated as prefix.
				if (paramList.size()==2 && op.getInfixPriority()>0) {
					op.setLeft(new CalcWert(paramList.get(0),cp.parser.getWertClass()));
					op.setRight(new CalcWert(paramList.get(1),cp.parser.getWertClass()));
					op.setOperatorType(Operator.OperatorMode.INFIX);
				} else if (paramList.size()==1) {
					if (op.getPrefixPriority()>0) {
						op.setRight(new CalcWert(paramList.get(0),cp.parser.getWertClass()));
						op.setOperatorType(Operator.OperatorMode.PREFIX);
					} else if (op.getSuffixPriority()>0) {
						op.setLeft(new CalcWert(paramList.get(0),cp.parser.getWertClass()));
						op.setOperatorType(Operator.OperatorMode.SUFFIX);
					}
				}
				Parseable p=op.getOperatorClass().getNewElement();
				p.setParserElement(e);
				if (p instanceof CalculateFunction) {
					CalculateFunction cf=(CalculateFunction)p;
					CalcErgebnis erg=cf.optimize(vars, cp);
					return erg;
				}
			}
		}
		// Fallback for names without a CalculateFunction: the name is kept and every parameter is
		// optimized separately. A null entry in paramList would throw here.
		SymbolFunction ret=new SymbolFunction(name);
		for (int i=0;i<paramList.size();i++) {
			ret.paramList.add(paramList.get(i).optimize(vars, cp));
		}
		return ret;
	}

	/**************************************************
	 * setzt die Variablen in den Ausdruck ein
	 * 
	 * vorgehensweise:
	 *     Jede Funktion setzt:
	 *            - die Parameter in eine temporäre ArgumentList (jeder verschiedene Name ist damit eine Javaklasse für einen Funktionsaufruf
	 *            - Schaltet eine ParserFunction in der ArgumentList dazwischen:  <Name>#<Funktionsindex> in ()
	 *            - die PraserFunktion teste dann ab was sie tun soll
	 */
	@Override
	public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
		// Im Lösungsmodus werden Variablen der Form "^Q\d+$" direkt aus vars übernommen
		if (cp.calcmode==CALCMODE.LOESUNG && name.matches("^Q\\d+$") && vars.containsKey(name)) {
			// Same shortcut as in optimize: stored Q-results are returned before any parser
			// lookup.
			return vars.getErgebnis(name);
		}
		/*
		 *********** calculate the parameters and simplify opt() and noopt() ************
		 */
		Element e=cp.parser.getElement(name);
		// wenn es die Funktion nicht gibt dann handelt es sich um ein unbekanntes Element mit Parametern --> wird unverändert zurückgegeben
		if (e==null) return this;
		else {
			e=e.copy();
		}
		if (e instanceof Function) {
			Function f=(Function)e;
			Separator sep=f.getSeparator();
			sep=(Separator) sep.copy();
			Vector<CalcWert> params=new Vector<CalcWert>();
			for (CalcErgebnis p : paramList) {
				CalcWert param=new CalcWert(p,cp.parser.getWertClass());
				params.add(param);
				sep.getArguments().add(param);
			}
			((Function)e).setArgument(sep);
			Parseable p=f.getOperatorClass().getNewElement();
			p.setParserElement(e);
			if (p instanceof CalculateFunction) {
				CalculateFunction cf=(CalculateFunction)p;
				// Unlike optimize, operators are not dispatched here; only Function elements get
				// their CalculateFunction, operators fall to the generic path below.
				CalcErgebnis erg=cf.insertVars(vars, cp);
				return erg;
			}
		}
		SymbolFunction ret=new SymbolFunction(name);
		for (int i=0;i<paramList.size();i++) {
			ret.paramList.add(paramList.get(i).insertVars(vars, cp));
		}
		return ret;
	}

	
	/***********************************************************************
	 * Liefert den Parameter nr
	 */
	@JsonIgnore
	public CalcErgebnis getParam(int nr) {
		return paramList.get(nr);
	}
	
	/***********************************************************************
	 * Liefert Die Parameter als Vector
	 */
	@JsonIgnore
	public Vector<CalcErgebnis> getParams() {
		// Returns a new vector, so callers may modify it without affecting paramList; the
		// parameters themselves are shared.
		Vector<CalcErgebnis> ret=new Vector<CalcErgebnis>();
		for (CalcErgebnis e : paramList) {
			ret.add(e);
		}
		return ret;
	}

	
	/*********************************************
	 * Liefert die Einheit für das Objekt
	 */
	@Override
	public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
		/*
		 *********** calculate the parameters and simplify opt() and noopt() ************
		 */
		Element e=cp.parser.getElement(name);
		// wenn es die Funktion nicht gibt dann handelt es sich um ein unbekanntes Element mit Parametern --> Einheit EINS
		if (e==null) {
			return RechenEinheit.EINS;
		}
		else {
			e=e.copy();
		}
		if (e instanceof Function) {
			Function f=(Function)e;
			Separator sep=f.getSeparator();
			sep=(Separator) sep.copy();
			Vector<CalcWert> params=new Vector<CalcWert>();
			for (CalcErgebnis p : paramList) {
				CalcWert param=new CalcWert(p,cp.parser.getWertClass());
				params.add(param);
				sep.getArguments().add(param);
			}
			((Function)e).setArgument(sep);
			Parseable p=f.getOperatorClass().getNewElement();
			p.setParserElement(e);
			if (p instanceof CalculateFunction) {
				CalculateFunction cf=(CalculateFunction)p;
				RechenEinheit erg=cf.toEinheit(vars, cp);
				return erg;
			}
		}
		
		// Alle Funktionen sind grundsätzlich Einheitenlos --> wenn diese einen Parameter mit
		// Einheit haben, dann liefert der Aufruf einen Fehler
		// alle anderen Funktionen muss der Programmierer explizit für seinen Verwendungszweck
		// definieren
		for (CalcErgebnis p:paramList) {
			if (!p.toEinheit(vars, cp).equals(RechenEinheit.EINS)) {
				throw new RuntimeException("Einheit nicht bestimmbar, da die Einheitverarbeitung der Funktion "+this.name+" für Elemente mit Einheit (noch) nicht definiert ist!");
			}
		}
		return RechenEinheit.EINS;
	}
	

	/*********************************************
	 * Liefert das Objekt ohne Einheiten zurück
	 */
	@Override
	public CalcSymbol entferneEinheit(CalcParams cp) {
		CalcErgebnis[] p=new CalcErgebnis[paramList.size()];
		for (int i=0;i<paramList.size();i++) {
			p[i]=paramList.get(i).entferneEinheit(cp);
		}
		return new SymbolFunction(name, p);
	}
	
	/**********************************************
	 * ersetzt in allen Parametern die Einheiten durch Variable
	 */
	@Override
	public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) {
		CalcErgebnis[] p=new CalcErgebnis[paramList.size()];
		for (int i=0;i<paramList.size();i++) {
			p[i]=paramList.get(i).replaceEinheitMitVar(vars, cp);
		}
		return new SymbolFunction(name, p);
	}

	/*************************************************
	 * diese Funktion wird von calcMax aufgerufen um maximaVariable in Vars zu speichern
	 * und das Ergebnis ohne maximaVariable zu erzeugen
	 */
	@Override
	public CalcErgebnis replaceMaximaVars(VarHash vars) {
		CalcErgebnis[] p=new CalcErgebnis[paramList.size()];
		for (int i=0;i<paramList.size();i++) {
			p[i]=paramList.get(i).replaceMaximaVars(vars);
		}
		return new SymbolFunction(name, p);
	}
	
	
	/**********************************************************
	 * Vergleicht zwei Objekte auf Überinstimmung
	 */
	@Override
	public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s, CalcToleranz toleranz) {
		if (s==null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		if (!(s instanceof SymbolFunction)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		
		SymbolFunction x=(SymbolFunction)s;
		// Functions compare equal only with the same name and the same number of parameters; the
		// results of comparing the parameters pairwise are combined with and.
		if (!this.name.equals(x.name)) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		if (this.paramList.size()!=x.paramList.size()) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
		
		CalcBewertung.EQUAL_WITH_EH ret=CalcBewertung.EQUAL_WITH_EH.Equal;
		for (int i=0;i<paramList.size();i++) {
			ret=ret.and(this.paramList.get(i).equals(x.paramList.get(i), toleranz));
		}
		return ret;
	}

	
	/********************************
	 * sagt aus, ob es sich um einen Bruch auf Ganzzahlige werte handelt
	 */
	@Override
	public boolean isBruchRat() {
		return false;
	}

	
	/************************************************************
	 * Fügt die Variablennamen, die im Objekt verwendet werden, in vars ein
	 * @param vars
	 */
	@Override
	public void usedVars(HashSet<String> vars) {
		for (CalcErgebnis e : paramList) {
			e.usedVars(vars);
		}
	}
	
	
	/**********************
	 * liefert "true" wenn einer der Parameter ein Float ist
	 */
	@Override
	public boolean isFloatingPoint(VarHash vars) {
		for (CalcErgebnis p:paramList) {
			if (p != null && p.isFloatingPoint(vars)) return true;
		}
		return false;
	}

	/*********************************************
	 * Liefert "true" wenn die Variable name in diesem CalcErgebnis enthalten ist
	 */
	@Override
	public boolean containsVar(String name) {
		for (CalcErgebnis p:paramList) {
			if (p != null && p.containsVar(name)) return true;
		}
		return false;
	}


	/**************************
	 * sagt aus, ob das Zahlensymbol gerade ist, oder null wenn es sich
	 * nicht um eine Ganzahlige Zahl handelt
	 */
	@Override
	public Boolean isGerade() {
		return null;
	}

	
	/*********************************************
	 * Versucht das CaluclateSymbol in ein Polynom umzuwandeln
	 * mit der Variablen varName
	 */
	@Override
	public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
		CalcErgebnis e = this;
		// A SymbolFunction never converts to a polynomial; both branches that are reachable for
		// this class throw.
		if (e.varsVector().size()==1 &&	e.containsVar(varName)) {
			if (e instanceof SymbolFunction) {
				throw new RuntimeException("Polynom kann nicht erzeugt werden!");
			} else {
				return e.toCalcPolynom(varName,varEinheit);
			}
		}
		throw new RuntimeException("Polynom kann nicht erzeugt werden!");
	}
	
	/*********************************************
	 * find the first varname in the CalcErgebnis that has an Einheit and return this Einh
	 * if all varnames don't have an Einheit null is returned
	 */
	@Override
	public RechenEinheitNumeric calcPolynomEinheit(String varName) {
		for (CalcErgebnis p:paramList) {
			RechenEinheitNumeric re = p.calcPolynomEinheit(varName);
			if (re!=null) return re;
		}
		return null;
	}

	
	/***********************************************
	 * liefert true - wenn im Term eine Algebraische Funktion existiert
	 */
	@Override
	public boolean hasAlgebra() {
		for (CalcErgebnis p:paramList) {
			if (p.hasAlgebra()) return true;
		}
		return false;
	}
	
	/**
	 * versucht über die Parameter weitere Einheiten zu bestimmen und liefert die
	 * daraus berechnete Einheit der Funktion oder null
	 */
	@Override
	public RechenEinheit approximateUnits(UnitHash units, RechenEinheit targetUnit) {
		
		// try to calculate unknown units with the known unit
		int knownUnits = units.countKnownUnits();
		for (CalcErgebnis p:this.paramList) {
			// Parameters get no target unit; each only contributes whatever units it can derive
			// into units.
			p.approximateUnits(units,null);
		}
		
		// wenn mindes eine weitere Unit bekannt ist
		if (knownUnits<units.countKnownUnits()) {
			VarHash vars = units.createVarHashFromUnits();
			CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.FULL);
			CalcErgebnis e;
			try {
				// Only when progress was made is the function evaluated with the known units as
				// values; a non-numeric result or any exception gives null.
				e = this.insertOptimize(vars, cp);
				if (!e.isNumeric()) return null;
				return e.rechenEinheit();
			} catch (Exception ee) {
				return null;
			}
		}
		return null;
	}

}
