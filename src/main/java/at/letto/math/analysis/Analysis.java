/*
 * Evaluates numeric formulas given as text. The constructor registers brackets, a separator,
 * operators, functions and object variables with the inherited Parser, and ties each one to a node
 * class whose getWert computes its value. calculate parses the string with one shared Analysis
 * instance, created on first use, takes the root object of the parse result and asks it for its
 * value. Each node evaluates its arguments recursively through Calcable, passing along the same
 * variable map. Arithmetic works in double, while the bit functions round their inputs to long,
 * combine or mask the bits and return the result as a double.
 */
package at.letto.math.analysis;

import at.letto.math.parser.Element;
import at.letto.math.parser.FormelParserException;
import at.letto.math.parser.Function;
import at.letto.math.parser.Klammer;
import at.letto.math.parser.ObjektVariable;
import at.letto.math.parser.OperatorInfix;
import at.letto.math.parser.OperatorPrefix;
import at.letto.math.parser.OperatorSuffix;
import at.letto.math.parser.Parser;
import at.letto.math.parser.Separator;
import at.letto.math.parser.parse.Parseable;
import at.letto.math.parser.parse.ParserFunction;
import at.letto.math.parser.parse.ParserObjektVariable;

import java.util.HashMap;

/**
 * Parser für numerische Ausdrücke mit Grundrechenarten, Bitoperationen,
 * mathematischen Funktionen und Variablen.
 */

public class Analysis extends Parser
{

	/**
	 * Shared by all calls to calculate. It stays null until the first call builds an Analysis, and
	 * that one instance then parses every later expression.
	 */
	private static Parser parser = null;	
	
	
	/**
	 * berechnet den Ausdruck
	 * @param ausdruck : zu berechnender Ausdruck
	 * @param vars : Werte der Variablen
	 * @return Ergebnis
	 */
	public static double calculate(String ausdruck,HashMap<String,Double> vars)
	{
		// Lazy creation means the registration work in the constructor runs once, not once per
		// expression.
		if (parser == null) parser = new Analysis();
		Element e = parser.parse(ausdruck);
		// The cast holds because each node class registered in the constructor, plus
		// AnalysisVariable and AnalysisWert, implements Calcable. Calling getWert on the root
		// walks the whole tree, so "x+1" with x=3 gives 4.
		Calcable c = (Calcable)e.getParseableObject();
		double ergebnis = c.getWert(vars);
		return ergebnis;
	}
	
	/**
	 * Without a variable map, any variable in the expression makes AnalysisVariable throw, so this
	 * form is for constant expressions such as "2^3".
	 */
	public static double calculate(String ausdruck)
	{
		return calculate(ausdruck,null);
	}
	
	
	// Addition
	public static class Add extends AnalysisFunction
	{
		/**
		 * Sums every argument starting from 0, so any number of operands works and an empty list
		 * gives 0.
		 */
		public double getWert(HashMap<String,Double> vars)
		{ double ret=0; for(Parseable p:arguments) ret += ((Calcable)p).getWert(vars); return ret; }
		/**
		 * Returns null, as does every getParserString in this file.
		 */
		public String getParserString()  {return null;} 			
	}

	// Subtraktion
	public static class Sub extends AnalysisFunction
	{	
		/**
		 * Subtracts each later argument from the first, left to right: arguments (10,3,2) give
		 * 10-3-2 = 5.
		 */
		public double getWert(HashMap<String,Double> vars)
		{ 
			double ret=0; 
			// At least two operands are required; with only one, the loop would not run and the
			// value would pass through unchanged.
			if (arguments.size()<2) throw new FormelParserException(this,"zu wenig Parameter für Subtraktion");
			ret = ((Calcable)arguments.get(0)).getWert(vars);
			for(int i=1;i<arguments.size();i++) ret -= ((Calcable)arguments.get(i)).getWert(vars); 
			return ret;
		}
		public String getParserString(){return null;} 				
	}

	// Division
	public static class Div extends AnalysisFunction
	{	
		/**
		 * Divides the first argument by each later one in order, so (12,3,2) gives 12/3/2 = 2. A
		 * zero divisor follows double rules: 1/0 yields Infinity and 0/0 yields NaN.
		 */
		public double getWert(HashMap<String,Double> vars)
		{ 
			double ret=0; 
			if (arguments.size()<2) throw new FormelParserException(this,"zu wenig Parameter für Division");
			ret = ((Calcable)arguments.get(0)).getWert(vars);
			for(int i=1;i<arguments.size();i++) ret /= ((Calcable)arguments.get(i)).getWert(vars); 
			return ret;
		}
		public String getParserString()  {return null;} 				
	}
	
	public static class Mult extends AnalysisFunction
	{	
		/**
		 * Multiplies the arguments left to right, starting from the first, so (2,3,4) gives 24 and
		 * a single argument is returned as is. At least one argument is required.
		 */
		public double getWert(HashMap<String,Double> vars)
		{ 
			double ret=1; 
			if (arguments.size()<1) throw new FormelParserException(this,"zu wenig Parameter für Multiplikation");
			ret = ((Calcable)arguments.get(0)).getWert(vars);
			for(int i=1;i<arguments.size();i++) ret *= ((Calcable)arguments.get(i)).getWert(vars); 
			return ret;
		}
		public String getParserString()  {return null;} 				
	}
	

	public static class Inc extends AnalysisFunction
	{	
		/**
		 * Returns the operand plus one without writing anything back to vars. It is registered as
		 * both prefix and suffix ++, so x++ and ++x both evaluate to x+1.
		 */
		public double getWert(HashMap<String,Double> vars)
		{ 
			if (arguments.size()==1) return ((Calcable)arguments.get(0)).getWert(vars)+1;
			throw new FormelParserException(this,"Genau ein Parameter muss angegeben werden!!");
		}
		public String getParserString()  {return null;} 				
	}
	

	public static class Dec extends AnalysisFunction
	{	
		/**
		 * Mirrors Inc: returns the operand minus one, needs exactly one argument and leaves vars
		 * unchanged.
		 */
		public double getWert(HashMap<String,Double> vars)
		{ 
			if (arguments.size()==1) return ((Calcable)arguments.get(0)).getWert(vars)-1;
			throw new FormelParserException(this,"Genau ein Parameter muss angegeben werden!!");
		}
		public String getParserString()  {return null;} 				
	}
	
	
	public static class Pos extends AnalysisFunction
	{
		/**
		 * Unary plus: passes the single operand's value through unchanged.
		 */
		public double getWert(HashMap<String,Double> vars)
		{ 
			if (arguments.size()==1) return ((Calcable)arguments.get(0)).getWert(vars);
			throw new FormelParserException(this,"Genau ein Parameter muss angegeben werden!!");
		}
		public String getParserString()  {return null;} 				
	}

	public static class Neg extends AnalysisFunction
	{	
		/**
		 * Unary minus: negates the single operand, so an operand of 3 gives -3.
		 */
		public double getWert(HashMap<String,Double> vars)
		{ 
			if (arguments.size()==1) return -((Calcable)arguments.get(0)).getWert(vars);
			throw new FormelParserException(this,"Genau ein Parameter muss angegeben werden!!");
		}
		public String getParserString()  {return null;}
	}
	
	public static class Pow extends AnalysisFunction
	{
		/**
		 * Raises the first argument to the power of the second with Math.pow, so (2,10) gives
		 * 1024. The pow function and the ^ operator each get their own instance.
		 */
		public double getWert(HashMap<String,Double> vars)
		{ 
			if (arguments.size()==2)
			{
				double a = ((Calcable)arguments.get(0)).getWert(vars);
				double b = ((Calcable)arguments.get(1)).getWert(vars);
				return Math.pow(a, b);
			}
			throw new FormelParserException(this,"Genau zwei Parameter müssen angegeben werden!!");
		}
		public String getParserString()  {return null;} 				
	}
	
	public static class Min extends AnalysisFunction
	{
		/**
		 * Starts from the first argument's value and compares it with every argument, the first
		 * included, keeping the smallest: (3,1,2) gives 1.
		 */
		public double getWert(HashMap<String,Double> vars)
		{ 
			if (arguments.size()<1) throw new FormelParserException(this,"Zu wenig Parameter für Minimum!!");
			double min = ((Calcable)arguments.get(0)).getWert(vars);
			for(Parseable p:arguments) 
			{
				double w = ((Calcable)p).getWert(vars);
				if (w < min) min=w;
			}
			return min;
		}
		public String getParserString()  {return null;} 				
	}

	public static class Max extends AnalysisFunction
	{
		/**
		 * Same scan as Min, but keeps the largest value: (3,1,2) gives 3.
		 */
		public double getWert(HashMap<String,Double> vars)
		{ 
			if (arguments.size()<1) throw new FormelParserException(this,"Zu wenig Parameter für Maximum!!");
			double max = ((Calcable)arguments.get(0)).getWert(vars);
			for(Parseable p:arguments) 
			{
				double w = ((Calcable)p).getWert(vars);
				if (w > max) max=w;
			}
			return max;
		}
		public String getParserString()  {return null;} 				
	}
	
	/*
	 * Mathematische Funktionen zum direkten verwenden
	 */
	
	// sin(x)
	public static class Sin extends ParserFunction implements Calcable
	{
		/**
		 * Uses only the first argument, which Math.sin treats as radians, so sin(0) gives 0.
		 */
		public double getWert(HashMap<String,Double> vars)
		{
			return Math.sin(((Calcable)arguments.get(0)).getWert(vars));
		}
		public String getParserString(){return null;} 				
	}
	
    // cos(x)
	public static class Cos extends ParserFunction implements Calcable
	{
		/**
		 * Uses only the first argument, in radians: cos(0) gives 1.
		 */
		public double getWert(HashMap<String,Double> vars)
		{
			return Math.cos(((Calcable)arguments.get(0)).getWert(vars));
		}
		public String getParserString(){return null;} 				
	}
	
    // tan(x)
	public static class Tan extends ParserFunction implements Calcable
	{
		/**
		 * Uses only the first argument, in radians; results grow without bound near odd multiples
		 * of π/2.
		 */
		public double getWert(HashMap<String,Double> vars)
		{
			return Math.tan(((Calcable)arguments.get(0)).getWert(vars));
		}
		public String getParserString()  {return null;}
	}
	
    // asin(x)
	public static class Asin extends ParserFunction implements Calcable
	{
		/**
		 * Math.asin returns NaN for inputs outside the range -1 to 1.
		 */
		public double getWert(HashMap<String,Double> vars)
		{
			return Math.asin(((Calcable)arguments.get(0)).getWert(vars));
		}
		public String getParserString()  {return null;}
	}
	
    // acos(x)
	public static class Acos extends ParserFunction implements Calcable
	{
		/**
		 * Math.acos returns NaN for inputs outside the range -1 to 1; acos(1) gives 0.
		 */
		public double getWert(HashMap<String,Double> vars)
		{
			return Math.acos(((Calcable)arguments.get(0)).getWert(vars));
		}
		public String getParserString()  {return null;}
	}
	
    // atan(x)
	public static class Atan extends ParserFunction implements Calcable
	{
		/**
		 * Registered under both atan and arctan; the result lies between -π/2 and π/2.
		 */
		public double getWert(HashMap<String,Double> vars)
		{
			return Math.atan(((Calcable)arguments.get(0)).getWert(vars));
		}
		public String getParserString()  {return null;}
	}

	public static class Atan2 extends ParserFunction implements Calcable
	{
		/**
		 * The first argument is y and the second is x, as in Math.atan2(y,x), so (1,1) gives π/4,
		 * about 0.785. Fewer than two arguments are rejected.
		 */
		public double getWert(HashMap<String,Double> vars)
		{ if (arguments.size()<2) throw new FormelParserException(this,"Zu wenig Parameter für atan2!");
			return Math.atan2(((Calcable)arguments.get(0)).getWert(vars),((Calcable)arguments.get(1)).getWert(vars));
		}
		public String getParserString()  {return null;}
	}

    // exp(x)
	public static class Exp extends ParserFunction implements Calcable
	{
		/**
		 * Returns e raised to the argument, so exp(1) is about 2.718.
		 */
		public double getWert(HashMap<String,Double> vars)
		{
			return Math.exp(((Calcable)arguments.get(0)).getWert(vars));
		}
		public String getParserString()  {return null;}
	}
		
    // ln(x)
	public static class Ln extends ParserFunction implements Calcable
	{
		/**
		 * Natural logarithm, registered as both ln and log. ln(0) gives -Infinity and a negative
		 * input gives NaN.
		 */
		public double getWert(HashMap<String,Double> vars)
		{return Math.log(((Calcable)arguments.get(0)).getWert(vars));}
		public String getParserString()  {return null;}
	}
	
    // log10(x)
	public static class Log10 extends ParserFunction implements Calcable
	{
		/**
		 * Base-10 logarithm: log10(1000) gives 3.
		 */
		public double getWert(HashMap<String,Double> vars)
		{ return Math.log10(((Calcable)arguments.get(0)).getWert(vars));}
		public String getParserString()  {return null;}
	}
	
	public static class Sqrt extends ParserFunction implements Calcable
	{
		/**
		 * Math.sqrt returns NaN for negative input, including sqrt(-1).
		 */
		public double getWert(HashMap<String,Double> vars)
		{return Math.sqrt(((Calcable)arguments.get(0)).getWert(vars));}
		public String getParserString()  {return null;}
	}
	
	// Objektvariable, liefert den Wert ihres Arguments
	public static class R extends ParserObjektVariable implements Calcable
	{
		/**
		 * Passes its argument's value through. It is registered under the names R, C and L, which
		 * all evaluate the same way.
		 */
		public double getWert(HashMap<String,Double> vars)
		{ return ((Calcable)argument).getWert(vars); }
		public String getParserString()  {return null;} 		
	}
	
	
	/********************** Binäre Funktionen*******************************/
	
	/**
	 * Bitweise Logische AND - Funktion
	 */
	public static class AND extends AnalysisFunction
	{	
		/**
		 * Starts with -1, which has all 64 bits set, so the first operand's bits pass through.
		 * Each operand is rounded by adding 0.5 and truncating to long, so 5.6 counts as 6.
		 * Operands (6,3) give 6 & 3 = 2.
		 */
		public double getWert(HashMap<String,Double> vars)
		{
			long ret = -1; 
			for(Parseable p:arguments) ret &= (long)(((Calcable)p).getWert(vars)+0.5); 
			return ret;
		}
		public String getParserString()  {return null;}
	}
	
	/**
	 * Bitweise Logische OR - Funktion
	 */
	public static class OR extends AnalysisFunction
	{	
		/**
		 * Starts from 0, the neutral value for OR, and uses the same rounding: (6,3) gives 7.
		 */
		public double getWert(HashMap<String,Double> vars)
		{
			long ret = 0; 
			for(Parseable p:arguments) ret |= (long)(((Calcable)p).getWert(vars)+0.5); 
			return ret;
		}
		public String getParserString()  {return null;} 				
	}
	
	/**
	 * Bitweise Logische XOR - Funktion
	 */
	public static class XOR extends AnalysisFunction
	{	
		/**
		 * Starts XOR from 0 with the same rounding: (6,3) gives 5.
		 */
		public double getWert(HashMap<String,Double> vars)
		{
			long ret = 0; 
			for(Parseable p:arguments) ret ^= (long)(((Calcable)p).getWert(vars)+0.5); 
			return ret;
		}
		public String getParserString()  {return null;} 				
	}

	
	public static class INV8 extends AnalysisFunction
	{	
		/**
		 * Rounds the single argument, flips every bit and keeps the low 8 bits, so 5 becomes 250.
		 * Serves both inv8 and the ~ prefix operator.
		 */
		public double getWert(HashMap<String,Double> vars)
		{
			long ret = 0; 
			ret = (long)(((Calcable)arguments.get(0)).getWert(vars)+0.5);
			ret =~ret & 0xFF;
			return ret;
		}
		public String getParserString() {return null;} 	
	}
	
	public static class INV16 extends AnalysisFunction
	{	
		/**
		 * Same as INV8 but with a 16-bit mask: 1 becomes 65534.
		 */
		public double getWert(HashMap<String,Double> vars)
		{
			long ret = 0; 
			ret = (long)(((Calcable)arguments.get(0)).getWert(vars)+0.5);
			ret =~ret & 0xFFFF;
			return ret;
		}
		public String getParserString()  {return null;} 				
	}

	public static class INV32 extends AnalysisFunction
	{	
		public double getWert(HashMap<String,Double> vars)
		{
			long ret = 0; 
			ret = (long)(((Calcable)arguments.get(0)).getWert(vars)+0.5);
			// The L suffix makes the mask a long with only the low 32 bits set. Without it, the
			// int literal would widen to -1L and no bits would be cleared.
			ret =~ret & 0xFFFFFFFFL;
			return ret;
		}
		public String getParserString()  {return null;} 				
	}
	
	public static class INV64 extends AnalysisFunction
	{	
		public double getWert(HashMap<String,Double> vars)
		{
			long ret = 0; 
			ret = (long)(((Calcable)arguments.get(0)).getWert(vars)+0.5);
			// XOR with all 64 bits set is a full bitwise NOT with no mask, so 0 becomes -1 and the
			// result can be negative.
			ret ^= 0xFFFFFFFFFFFFFFFFl;
			return ret;
		}
		public String getParserString()  {return null;} 				
	}
	
	public static class BYTE extends AnalysisFunction
	{	
		public double getWert(HashMap<String,Double> vars)
		{
			long ret = 0; 
			ret = (long)(((Calcable)arguments.get(0)).getWert(vars)+0.5);
			// Keeps the low 8 bits of the rounded value: 300 becomes 44.
			ret &= 0xFF;
			return ret;
		}
		public String getParserString()  {return null;} 				
	}
	
	public static class WORD extends AnalysisFunction
	{	
		public double getWert(HashMap<String,Double> vars)
		{
			long ret = 0; 
			ret = (long)(((Calcable)arguments.get(0)).getWert(vars)+0.5);
			// Keeps the low 16 bits: 70000 becomes 4464.
			ret &= 0xFFFF;
			return ret;
		}
		public String getParserString()  {return null;} 				
	}		
	
	public static class INT extends AnalysisFunction
	{	
		public double getWert(HashMap<String,Double> vars)
		{
			long ret = 0; 
			ret = (long)(((Calcable)arguments.get(0)).getWert(vars)+0.5);
			// Keeps the low 32 bits as an unsigned value, so 4294967301 becomes 5. The long mask
			// stops sign extension, as in INV32.
			ret &= 0xFFFFFFFFL;
			return ret;
		}
		public String getParserString()  {return null;} 				
	}
	
	public static class LONG extends AnalysisFunction
	{	
		public double getWert(HashMap<String,Double> vars)
		{
			long ret = 0; 
			// Only rounds to a whole number: 2.5 becomes 3 and 2.4 becomes 2.
			ret = (long)(((Calcable)arguments.get(0)).getWert(vars)+0.5);
			return ret;
		}
		public String getParserString()  {return null;} 				
	}
	
	
	/**
	 * Initialisiert alle Elemente des Analysisparsers.
	 */
	public Analysis()
	{
		// Sets the node classes for variables and number literals. AnalysisVariable looks names up
		// in vars, and AnalysisWert converts the parsed number to double.
		setVariableClass(new AnalysisVariable());
		setWertClass(new AnalysisWert());
		// Each entry ties a token to a node instance, and operators also pass a number to the
		// Parser, ranging from 7 for | up to 100 for the named prefix functions. Several tokens
		// share one class: & and "and", | and "or", log and ln, atan and arctan. The + and -
		// tokens exist as both prefix and infix forms, and ++ and -- as both prefix and suffix
		// forms.
		register(
				// Klammer
				new Klammer("(",")",new AnalysisKlammer(),""),
				// Separator
				new Separator(",",""),
				// Funktionen
				new Function("min",new Min(),""),
				new Function("max",new Max(),""),
				new Function("pow",new Pow(),""),
				// Operatoren
				new OperatorPrefix("+", 80, new Pos(),""),
				new OperatorInfix ("+", 10, new Add(),""),
				new OperatorPrefix("-", 80, new Neg(),""),
				new OperatorInfix ("-", 10, new Sub(),""),
				new OperatorInfix ("^", 90, new Pow(),""),
				new OperatorInfix ("&",  8, new AND(),""),
				new OperatorInfix ("and",8, new AND(),""),
				new OperatorInfix ("xor",9, new XOR(),""),
				new OperatorInfix ("|",  7, new OR(),""),
				new OperatorInfix ("or", 7, new OR(),""),
				new OperatorPrefix("~", 95, new INV8(),""),
				new Function("inv8", new INV8(),""),
				new Function("inv16",new INV16(),""),
				new Function("inv32",new INV32(),""),
				new Function("inv64",new INV64(),""),
				new Function("byte",new BYTE(),""),
				new Function("word",new WORD(),""),
				new Function("int", new INT(),""),
				new Function("long",new LONG(),""),
				new OperatorInfix ("*",15, new Mult(),""),
				new OperatorInfix ("/",15, new Div(),""),
				new OperatorPrefix("sin",100, new Sin(),""),
				new OperatorPrefix("cos",100, new Cos(),""),
				new OperatorPrefix("tan",100, new Tan(),""),
				new OperatorPrefix("asin",100, new Asin(),""),
				new OperatorPrefix("acos",100, new Acos(),""),
				new OperatorPrefix("atan",100, new Atan(),""),
				new OperatorPrefix("arctan",100, new Atan(),""),
				new OperatorPrefix("sqrt",100, new Sqrt(),""),
				new OperatorPrefix("exp",100, new Exp(),""),
				new OperatorPrefix("log",100, new Ln(),""),
				new OperatorPrefix("log10",100, new Log10(),""),
				new OperatorPrefix("ln",100, new Ln(),""),
				new Function("atan2", new Atan2(),""),
				new Function("arctan2", new Atan2(),""),
				// Objekte & Operatoren
				new ObjektVariable("R",new R(),""),
				new ObjektVariable("C",new R(),""),
				new ObjektVariable("L",new R(),""),
				new OperatorPrefix("++", 20, new Inc(),""),
				new OperatorSuffix("++", 20, new Inc(),""),
				new OperatorPrefix("--", 20, new Dec(),""),
				new OperatorSuffix("--", 20, new Dec(),"")
			 );
		// Called once after the single register call, so every entry above is present when the
		// parser is prepared.
		prepareParser();
	}
}
