/*
 * Checks the shared parser from Calculate.getParser(). The cases cover the tree text of each
 * parsed formula, which reveals binding and associativity, and the Parseable class each name maps
 * to. A reflective check requires that every concrete nested function or operator class is
 * registered with some parser element. Further cases cover bracket errors, constant sets,
 * assignments in a VarHash, vectors, units after numbers, complex literals, and the unit rules
 * that toEinheit derives without numbers.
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
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.Element;
import at.letto.math.parser.Operator;
import at.letto.math.parser.Parser;
import at.letto.math.parser.parse.Parseable;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CalculateParserTest {

	/**
	 * In the tree text, [W,..] is a number, [V,..] a variable, and [O-I ..], [O-P ..] and [O-S ..]
	 * are infix, prefix and suffix operators.
	 */
	private static String tree(String s) {
		return Calculate.getParser().parse(s).getTree();
	}

	/**
	 * The class of the Parseable object at the root of the parsed formula.
	 */
	private static Class<?> klasse(String s) {
		return Calculate.getParser().parse(s).getParseableObject().getClass();
	}

	/**
	 * NUMERIC mode with symbolic mode off, so fractions become doubles.
	 */
	private static CalcParams numeric() {
		return new CalcParams(ZielEinheit.OPTMODE.NUMERIC).setSymbolicMode(false);
	}

	@Test
	void operatorenBindenNachPrioritaet() {
		// ^ binds before *, and * before +: 2+(3*(4^2)).
		assertEquals("[O-I,[W,2]+[O-I,[W,3]*[O-I,[W,4]^[W,2]]]]", tree("2+3*4^2"));
		// ^ is right associative: 2^(3^2), not (2^3)^2.
		assertEquals("[O-I,[W,2]^[O-I,[W,3]^[W,2]]]", tree("2^3^2"));
		// - is left associative: (10-4)-3.
		assertEquals("[O-I,[O-I,[W,10]-[W,4]]-[W,3]]", tree("10-4-3"));
		assertEquals("[O-I,[O-I,[V,a]/[V,b]]/[V,c]]", tree("a/b/c"));
		// Prefix minus binds looser than ^, so -x^2 is -(x^2).
		assertEquals("[O-P,-[O-I,[V,x]^[W,2]]]", tree("-x^2"));
		// A minus right after ^ becomes a prefix on the exponent.
		assertEquals("[O-I,[W,2]^[O-P,-[W,1]]]", tree("2^-1"));
		// Assignments nest to the right, and = binds tighter than : but looser than +:
		// a:(b:(x=(y+1))).
		assertEquals("[O-I,[V,a]:[O-I,[V,b]:[O-I,[V,x]=[O-I,[V,y]+[W,1]]]]]", tree("a:b:x=y+1"));
		// < binds before &&, && before ||, and ! is a prefix on c.
		assertEquals("[O-I,[O-I,[O-I,[V,a]<[W,3]]&&[V,b]]||[O-P,![V,c]]]", tree("a<3&&b||!c"));
		// %pi is the prefix % applied to pi, and the power applies to that result.
		assertEquals("[O-I,[O-P,%[V,pi]]^[V,x]]", tree("%pi^x"));
		// ! and % after a number are suffix operators.
		assertEquals("[O-I,[O-S,[W,5]!]+[O-S,[W,3]%]]", tree("5!+3%"));
	}

	@Test
	void namenWerdenDenKlassenZugeordnet() {
		assertEquals(CalculateTrigonometricFunctions.Sin.class, klasse("sin(x)"));
		assertEquals(CalculateArithmeticOperators.MOD2.class, klasse("mod2(7,3)"));
		// Different names can map to the same class: log gives Ln and root gives Sqrt.
		assertEquals(CalculateArithmeticFunctions.Ln.class, klasse("log(x)"));
		assertEquals(CalculateArithmeticFunctions.Sqrt.class, klasse("root(x,3)"));
		assertEquals(CalculateBitOperators.AND.class, klasse("a&b"));
		// :: maps to the non-optimizing assignment.
		assertEquals(ZuweisungNoopt.class, klasse("a::b"));
		// an unknown name in front of a bracket is an implicit symbolic function, not a product
		assertEquals(SymbolicUserFunction.class, klasse("foo(3)"));
		assertEquals(CalculateAlgebraFunctions.VectorKlammer.class, klasse("[]"));
		// A bare comma list parses to a List.
		assertEquals(CalculateFunctions.List.class, klasse("1,2"));
	}

	/** Every concrete function or operator class must be reachable from some parser element. */
	@Test
	@SuppressWarnings("unchecked")
	void jedeKlasseIstRegistriert() throws Exception {
		// getClasses returns the public member classes of each of these outer classes; those
		// members are the function and operator classes.
		Class<?>[] aussen = {CalculateAlgebraFunctions.class, CalculateArithmeticFunctions.class, CalculateArithmeticOperators.class,
				CalculateBitOperators.class, CalculateCompareOperators.class, CalculateDateFunctions.class, CalculateDbFunctions.class,
				CalculateFunctions.class, CalculateLogicalOperators.class, CalculateMaximaFunctions.class, CalculatePolynomFunctions.class,
				CalculateRaumzeigerFunctions.class, CalculateStatistik.class, CalculateStringFunctions.class, CalculateTable.class,
				CalculateTrigonometricFunctions.class, CalculateViewFunctions.class};
		List<Class<?>> klassen = new ArrayList<>(List.of(Zuweisung.class, ZuweisungNoopt.class));
		// Only concrete Parseable members are collected; abstract bases are skipped.
		for (Class<?> a : aussen) for (Class<?> k : a.getClasses())
			if (Parseable.class.isAssignableFrom(k) && !Modifier.isAbstract(k.getModifiers())) klassen.add(k);
		// The private name-to-Element map of the parser is read by reflection.
		Field f = Parser.class.getDeclaredField("elements");
		f.setAccessible(true);
		Set<Class<?>> registriert = new HashSet<>();
		for (Element e : ((HashMap<String, Element>) f.get(Calculate.getParser())).values()) {
			// A class counts as registered if it is the operatorClass of an element or, for an
			// Operator, one of its prefix, infix or suffix classes.
			if (e.getOperatorClass() != null) registriert.add(e.getOperatorClass().getClass());
			if (e instanceof Operator) for (String n : new String[]{"operatorClassPrefix", "operatorClassInfix", "operatorClassSuffix"}) {
				Field o = Operator.class.getDeclaredField(n);
				o.setAccessible(true);
				if (o.get(e) != null) registriert.add(o.get(e).getClass());
			}
		}
		for (Class<?> k : klassen) assertTrue(registriert.contains(k), k.getName());
		// The fixed count fails whenever a nested class is added or removed without updating this
		// number.
		assertEquals(278, klassen.size());
	}

	@Test
	void unbekannteFunktionUndKlammerfehler() {
		// Unbalanced brackets and mismatched bracket kinds all throw.
		assertThrows(RuntimeException.class, () -> Calculate.calculate("(1+2", null, numeric()));
		assertThrows(RuntimeException.class, () -> Calculate.calculate("1+2)", null, numeric()));
		assertThrows(RuntimeException.class, () -> Calculate.calculate("[1,2)", null, numeric()));
		// an unknown function stays an unevaluated symbolic function instead of a product or a number
		CalcErgebnis f = Calculate.calculate("foo(3)+1", null, numeric());
		assertFalse(f.isNumeric());
		assertEquals("foo(3)+1", f.toString());
	}

	@Test
	void konstantenSindJedesMalNeu() {
		VarHash m = Calculate.getConstants(Calculate.CONST.MATH);
		// getConstants builds a new VarHash on each call, so removing pi from one copy leaves the
		// next call untouched.
		m.remove("pi");
		assertTrue(Calculate.getConstants(Calculate.CONST.MATH).containsKey("pi"));
		// The NONE set is empty, and the COMPLEX set has no pi.
		assertEquals(0, Calculate.getConstants(Calculate.CONST.NONE).size());
		assertFalse(Calculate.getConstants(Calculate.CONST.COMPLEX).containsKey("pi"));
		VarHash p = Calculate.getConstants(Calculate.CONST.PHYSIC);
		// The PHYSIC set has the math constants and c, each a CalcNumerical.
		for (String k : new String[]{"pi", "e", "i", "j", "Infinity", "NegativeInfinity", "NaN", "infty", "c"})
			assertInstanceOf(CalcNumerical.class, p.getErgebnis(k), k);
	}

	@Test
	void zuweisungUndKillAendernDenVarHash() {
		VarHash vars = new VarHash();
		// a:5 stores a in vars, so b:a*2 evaluates to 10.
		Calculate.calculate("a:5", vars, numeric());
		Calculate.calculate("b:a*2", vars, numeric());
		assertEquals(10.0, vars.getErgebnis("b").toDouble(), 1e-12);
		// kill removes only a; b keeps the value computed earlier.
		Calculate.calculate("kill(a)", vars, numeric());
		assertFalse(vars.containsKey("a"));
		assertTrue(vars.containsKey("b"));
	}

	@Test
	void vektorenUndListen() {
		// A null VarHash is accepted.
		CalcErgebnis v = Calculate.calculate("[1,2,3]", null, numeric());
		assertInstanceOf(CalcVector.class, v);
		assertEquals(3, ((CalcVector)v).getDimension());
		// [] is a vector of dimension 0.
		assertEquals(0, ((CalcVector)Calculate.calculate("[]", null, numeric())).getDimension());
		assertInstanceOf(CalcMatrix.class, Calculate.calculate("[[1,2],[3,4]]", null, numeric()));
		// eine Einheit nach dem Vektor gilt für jedes Element
		assertEquals("[1m,2m,3m]", CalcErgebnis.parse("[1,2,3] m").toString());
		// A matrix prints as matrix(...), with the unit on each element.
		assertEquals("matrix([1V,2V],[3V,4V])", CalcErgebnis.parse("[[1,2],[3,4]] V").toString());
	}

	@Test
	void mathematischeKonstanten() {
		// pi is found only because the MATH constants are passed.
		assertEquals(1.0, Calculate.calculate("sin(pi/2)", Calculate.getConstants(Calculate.CONST.MATH), numeric()).toDouble(), 1e-12);
		// %pi needs no VarHash.
		assertEquals(Math.PI, Calculate.calculate("%pi", null, numeric()).toDouble(), 1e-12);
	}

	@Test
	void einheitenNachZahlen() {
		CalcParams none = new CalcParams(ZielEinheit.OPTMODE.NONE);
		// NONE mode keeps the value in its entered unit: 5000V is not rewritten.
		CalcErgebnis u = Calculate.calculate("5000V", null, none);
		assertInstanceOf(CalcDoubleEinheit.class, u);
		assertEquals("5000V", u.toString());
		// A unit in quotes is read the same way: 3.5 mA = 0.0035 A.
		assertEquals(0.0035, Calculate.calculate("3.5 'mA'", null, none).toDouble(), 1e-15);
		// Quotes allow a compound unit: 5 m/s * 2 s = 10 m.
		assertEquals(10.0, Calculate.calculate("5'm/s'*2s", null, numeric()).toDouble(), 1e-12);
		// the unit binds like a factor, so the power applies to the unit only
		assertTrue(Calculate.calculate("5m^2", null, numeric()).rechenEinheit().equals(new CalcDoubleEinheit(1, "m^2").rechenEinheit()));
		// The value stays 5, not 25, because only the unit is squared.
		assertEquals(5.0, Calculate.calculate("5m^2", null, numeric()).toDouble(), 1e-12);
		// a name that is no unit stays a variable
		assertEquals("2*x", Calculate.calculate("2x", null, numeric()).toString());
	}

	@Test
	void komplexeLiterale() {
		// 0.5j1.3 is the cartesian literal 0.5+1.3j and keeps the kart print mode.
		Complex c = Calculate.calculate("0.5j1.3", null, numeric()).toComplex();
		assertEquals(0.5, c.getReal(), 1e-12);
		assertEquals(1.3, c.getImag(), 1e-12);
		assertEquals(ZielEinheit.COMPLEXMODE.kart, c.printmode);
		// 2arg90° is 2*(cos 90° + i sin 90°) = 2i and keeps the poldeg print mode.
		Complex p = Calculate.calculate("2arg90°", null, numeric()).toComplex();
		assertEquals(0, p.getReal(), 1e-12);
		assertEquals(2, p.getImag(), 1e-12);
		assertEquals(ZielEinheit.COMPLEXMODE.poldeg, p.printmode);
	}

	@Test
	void einheitenregelnDerBasisklassen() {
		CalcParams cp = numeric();
		// Maps variable names to units, so toEinheit can derive the unit of a formula without any
		// numbers.
		HashMap<String, RechenEinheit> eh = new HashMap<>();
		eh.put("u", new CalcDoubleEinheit(1, "V").rechenEinheit());
		eh.put("w", new CalcDoubleEinheit(1, "V").rechenEinheit());
		eh.put("i", new CalcDoubleEinheit(1, "A").rechenEinheit());
		eh.put("x", RechenEinheit.EINS);
		// Adding two voltages keeps V; adding V and A throws.
		assertTrue(einheit("u+w", eh, cp).equals(eh.get("u")));
		assertThrows(RuntimeException.class, () -> einheit("u+i", eh, cp));
		// sin needs a unitless argument and gives a unitless result; with u in volts it throws.
		assertTrue(einheit("sin(x)", eh, cp).isEins());
		assertThrows(RuntimeException.class, () -> einheit("sin(u)", eh, cp));
		// asin returns the angle unit.
		assertTrue(einheit("asin(x)", eh, cp).equals(RechenEinheit.WINKEL));
		// The function and(...) is unitless even for arguments with units, while && gives the
		// boolean unit.
		assertTrue(einheit("and(u,i)", eh, cp).isEins());
		assertTrue(einheit("x&&x", eh, cp).equals(RechenEinheit.BOOLSCH));
		assertTrue(einheit("viewpow(u,1)", eh, cp).equals(eh.get("u")));
		// nur das erste Argument trägt die Einheit, die weiteren sind Stellen, ein Winkel, Frequenz und Zeit
		eh.put("f", new CalcDoubleEinheit(1, "Hz").rechenEinheit());
		// f and t supply the frequency and time arguments of csin and cssin.
		eh.put("t", new CalcDoubleEinheit(1, "s").rechenEinheit());
		for (String f : new String[]{"max(u,w)", "cround(u,2)", "ccround(u,2)", "ground(u,2)", "pol(u,0.5)", "polgrad(u,30)", "csin(u,f,t)", "cssin(u,f,t)"})
			assertTrue(einheit(f, eh, cp).equals(eh.get("u")), f);
	}

	/**
	 * Parses s and takes the unit of the first Calcable in the returned list.
	 */
	private static RechenEinheit einheit(String s, HashMap<String, RechenEinheit> eh, CalcParams cp) {
		return Calculate.getCalcable(s).get(0).toEinheit(eh, cp);
	}
}
