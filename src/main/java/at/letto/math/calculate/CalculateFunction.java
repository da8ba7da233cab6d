/*
 * Turns a parsed function or operator node into a CalcErgebnis. Each argument is itself a
 * CalcCalcable and is first optimized or has variables inserted. The resulting values are then
 * wrapped in a symbolic node that matches the parser element. Infix, prefix and suffix operators
 * become SymbolInfix, SymbolPrefix or SymbolSuffix, carrying the operator's priority and
 * associativity. Named functions become SymbolFunction, and calls written with square brackets
 * become a vgetmaxima call whose first argument is the function name as a variable. Subclasses
 * inherit optimize and insertVars, which run the argument step before building the node, and can
 * reuse the argument helpers and the is-checks for their own evaluation.
 */
package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolFunction;
import at.letto.math.calculate.symbolic.SymbolInfix;
import at.letto.math.calculate.symbolic.SymbolPrefix;
import at.letto.math.calculate.symbolic.SymbolSuffix;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.Element;
import at.letto.math.parser.FormelParserException;
import at.letto.math.parser.Function;
import at.letto.math.parser.Operator;
import at.letto.math.parser.parse.Parseable;
import at.letto.math.parser.parse.ParserFunction;
import at.letto.tools.threads.LettoTimer;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashSet;

/** Diese Klasse ist Calculateable und dient zur Umwandlung von Parser-Funktionen und Operatoren in ein CalcErgebnis
 *  Aus den Argumenten der Funktion (die bereits ein CalcErgebnis sind), wird durch die Funktion optimize das neue CalcErgebnis
 *  erstellt
 *
 */
public abstract class CalculateFunction extends ParserFunction implements CalcCalcable {
	/**
	 * Optimizes every argument with the given parameters and tracks whether any result is a plain
	 * or complex number, with or without unit. Such a result switches the local symbolicMode flag
	 * off, and the check below reads that flag.
	 */
	protected CalcErgebnis[] getArgumentsOptimized(VarHash vars, CalcParams cp) {
		LettoTimer.checkInterrupt();
		CalcErgebnis[] ret = new CalcErgebnis[arguments.size()];
		boolean symbolicMode=cp.symbolicMode;
		for(int i=0;i<arguments.size();i++) {
			CalcCalcable cc=(CalcCalcable) arguments.get(i);
			ret[i]= cc.optimize(vars,cp);
			if(ret[i] instanceof CalcDouble
			   || ret[i] instanceof CalcDoubleEinheit
			   || ret[i] instanceof CalcComplex
			   || ret[i] instanceof CalcComplexEinheit) symbolicMode=false;
		}
		LettoTimer.checkInterrupt();
		// In numeric or higher optmode, with symbolic mode requested but a numeric argument
		// present, each argument is optimized a second time without symbolic mode and that second
		// array is returned, so max(sqrt(2),1.5) compares two numbers. The first results only
		// serve to detect the numeric case.
		if(cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && cp.symbolicMode && !symbolicMode) {
			// cpN has symbolic mode switched off and keeps the callMaxima value of cp.
			CalcParams cpN=cp.setSymbolicMode(false).setCallMaxima(cp.callMaxima);
			CalcErgebnis[] retN = new CalcErgebnis[arguments.size()];
			for(int i=0;i<arguments.size();i++) retN[i]=((CalcCalcable) arguments.get(i)).optimize(vars,cpN);
			LettoTimer.checkInterrupt();
			return retN;
		}
		return ret;
	}
	
	/**
	 * Evaluates every argument with optmode set to NONE, so the results are not simplified.
	 * Returns one entry per argument, in argument order.
	 */
	protected CalcErgebnis[] getArguments(VarHash vars, CalcParams cp) {
		LettoTimer.checkInterrupt();
		CalcErgebnis[] ret = new CalcErgebnis[arguments.size()];
		boolean symbolicMode=cp.symbolicMode;
		cp=cp.setOptmode(ZielEinheit.OPTMODE.NONE);
		for(int i=0;i<arguments.size();i++) {
			CalcCalcable cc=(CalcCalcable) arguments.get(i);
			ret[i]= cc.optimize(vars,cp);
			if(ret[i] instanceof CalcDouble
			   || ret[i] instanceof CalcDoubleEinheit
			   || ret[i] instanceof CalcComplex
			   || ret[i] instanceof CalcComplexEinheit) symbolicMode=false;
		}
		LettoTimer.checkInterrupt();
		return ret;
	}
	
	/**
	 * Substitutes values from vars into each argument without optimizing, giving one result per
	 * argument in order. insertVars below builds its node from this array.
	 */
	public CalcErgebnis[] getArgumentsInsertVars(VarHash vars, CalcParams cp) {
		LettoTimer.checkInterrupt();
		CalcErgebnis[] ret = new CalcErgebnis[arguments.size()];
		for(int i=0;i<arguments.size();i++) {
			CalcCalcable cc=(CalcCalcable) arguments.get(i);
			ret[i]= cc.insertVars(vars,cp);
		}
		return ret;
	}
	

	/**
	 * True only when every parameter reports numeric. With no parameters the loop does not run and
	 * the result is true.
	 */
	protected boolean isNumeric(CalcErgebnis ... params) {
		for(CalcErgebnis p:params) if(!p.isNumeric()) return false;
		return true;
	}
	/** aus den übergeben Parametern und der enthaltenen Funktion wird ein CalcErgbnis-Symbol errechnet
	 */
	protected CalcErgebnis toCalcErgebnis(CalcErgebnis ... parameter) {
	    Element e=getParserElement();
	    if(e instanceof Operator) {
			Operator o=(Operator) e;
			if(o.getType()==Operator.OperatorMode.INFIX) {
				CalcSymbol s=new SymbolInfix(o.getText(),o.getInfixPriority(),o.getAssoziativ(),parameter); 
				return s;
			} 
			else if(o.getType()==Operator.OperatorMode.PREFIX) {
				// Prefix and suffix operators use only parameter[0] and ignore any further
				// entries, while infix operators take the whole array.
				CalcSymbol s=new SymbolPrefix(o.getText(),o.getPrefixPriority(),o.getAssoziativ(),parameter[0]); 
				return s;
			}
			else if(o.getType()==Operator.OperatorMode.SUFFIX) {
				CalcSymbol s=new SymbolSuffix(o.getText(),o.getSuffixPriority(),o.getAssoziativ(),parameter[0]); 
				return s;
			}
	    }
	    else if(e instanceof Function) {
	    	// A square-bracket call such as f[a,b] becomes vgetmaxima(f,a,b). The function name is
	    	// placed as a SymbolVariable in front of the parameters, so the new array is one entry
	    	// longer.
	    	if(  ((Function) e).getKlammer().getText().equals("[") ) {
	    		//Wenn eine Function in eckigen Klammern hat, dann handelt es sich um vgetmaxima(f,x1,x2,x3,...,xn)
	    		String functionName="vgetmaxima";
	    		String vektorName=getFunctionName();
	    		CalcErgebnis vektor = new SymbolVariable(vektorName);
	    		CalcErgebnis[] newparameter = new CalcErgebnis[parameter.length+1];
	    		newparameter[0]=vektor;
	    		for(int i=0;i<parameter.length;i++) newparameter[i+1]=parameter[i];
	    		SymbolFunction s=new SymbolFunction(functionName,newparameter); 
	    		return s;
	    	}
	    	String functionName=getFunctionName();
	    	SymbolFunction s=new SymbolFunction(functionName,parameter); 
	    	return s;
	    }
	    // Reached by elements that are neither operator nor function, and by an operator whose
	    // type is none of the three. A single parameter is passed through unchanged; zero or
	    // several throw a FormelParserException.
	    if(parameter.length==1) return parameter[0];
	    throw new FormelParserException(this,"Funktion, oder Operator kann nicht in ein CalcErgebnis gewandelt werden!!");	    
	}
	
	/** liefert den Namen einer Funktion wie sin, cos,x, etc 
	 */
	public String getFunctionName() {
		// The name is the text of the parser element of the element's parseable object. Operators
		// and other elements give null.
		Element e=getParserElement();
		Parseable p=e.getParseableObject();
		if(e instanceof Function)  return p.getParserElement().getText();
		return null;
	}
	
	@Override
	public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
		// Arguments are optimized first and then wrapped again as a symbol. A subclass that does
		// not override this therefore stays symbolic, with simplified arguments.
		CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
		return toCalcErgebnis(params);
	}
	
	@Override
	public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
		CalcErgebnis[] params = getArgumentsInsertVars(vars, cp);
	    Element e=getParserElement();
	    // Funktions-Aufrufe mit eckiger Klammer sind die Abkürzung für vgetmaxima(f,x)
	    if(e instanceof Function && ((Function)e).getKlammer().getText().equals("[")) {
    		String functionName="vgetmaxima";
    		String vektorName=getFunctionName();
    		CalcErgebnis vektor = new SymbolVariable(vektorName);
    		// Unlike in toCalcErgebnis, the vector name itself also goes through insertVars. This
    		// lets a value held in vars for that name replace the plain variable.
    		vektor=vektor.insertVars(vars, cp);
    		CalcErgebnis[] newparameter = new CalcErgebnis[params.length+1];
    		newparameter[0]=vektor;
    		for(int i=0;i<params.length;i++) newparameter[i+1]=params[i];
    		SymbolFunction s=new SymbolFunction(functionName,newparameter); 
    		return s;
	    }
		return toCalcErgebnis(params);
	}
	
	/**
	 * True only for an Operator element of INFIX type. Functions and other elements give false,
	 * and the three sibling checks below work the same way.
	 */
	@JsonIgnore
	protected boolean isInfix() {
		Element e=getParserElement();
	    return (e instanceof Operator) && ((Operator)e).getType()==Operator.OperatorMode.INFIX;
	}
	
	@JsonIgnore
	protected boolean isPrefix() {
		Element e=getParserElement();
	    return (e instanceof Operator) && ((Operator)e).getType()==Operator.OperatorMode.PREFIX;
	}
	
	protected boolean isSuffix() {
		Element e=getParserElement();
	    return (e instanceof Operator) && ((Operator)e).getType()==Operator.OperatorMode.SUFFIX;
	}
	
	protected boolean isFunction() {
		Element e=getParserElement();
	    return e instanceof Function;
	}

	@Override
	public String getParserString() {
		return null;
	}

	@Override
	public void usedVars(HashSet<String> vars) {
		// Collects variable names from all arguments into the given set. The function name itself
		// is not added.
		for(Parseable arg:arguments) ((CalcCalcable)arg).usedVars(vars);
	}

	@Override
	public String toString() {
	    return getParserElement().toString();
	}
 
}
