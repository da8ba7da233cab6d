/*
 * Computes factorials and binomial coefficients as exact BigInteger values for formula functions.
 * Both function classes optimize their arguments first. They compute a number only when the
 * optimization mode is at least NUMERIC and the arguments are numeric; otherwise they hand the
 * optimized arguments back through toCalcErgebnis. Each numeric path checks sign, count and size,
 * then calls the private Factorial helper, which multiplies 1 up to x.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;

import java.math.BigInteger;

/**
 * Statistische Funktionen
 * Faktorial und Binomial
 */
public class CalculateStatistik {
    
    private static BigInteger Factorial( int x) {
        BigInteger ret = BigInteger.ONE;
        // For x <= 0 the loop never runs and ONE is returned. For x = 4 it gives 1*1*2*3*4 = 24.
        for (int i=1; i<=x; i++) {
            ret = ret.multiply(BigInteger.valueOf(i));
        }
        return ret;
    }
    
    public static class Factorial extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            // Both the mode check and the numeric check must pass. Otherwise the function stays
            // symbolic and no error is thrown, even for wrong argument types.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params )) {
                if (params.length==1 && params[0] instanceof CalcLong) {    
                    CalcLong p = (CalcLong)params[0];
                    BigInteger x = p.toBigInteger();
                    if (x.signum()==-1) throw new RuntimeException("Die Fakultät muss einen positiven Parameter oder 0 als Parameter haben!");
                    if (x.equals(BigInteger.ZERO)) return CalcLong.EINS;
                    // Values at or above 10^9 are rejected, so intValue() below cannot exceed the
                    // int range.
                    if (x.compareTo(BigInteger.valueOf(1000000000L))!=-1) throw new RuntimeException("Der Fakultätswert ist zu groß!");
                    x = Factorial(x.intValue());
                    return new CalcLong(x);
                } else throw new RuntimeException("Die Fakultät muss genau einen Parameter als Ganzzahl haben!");
            } else return toCalcErgebnis(params);
        }
    }
    
    public static class Binomial extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params )) {
                if (params.length==2 && params[0] instanceof CalcLong && params[1] instanceof CalcLong) { 
                    BigInteger x = ((CalcLong)params[0]).toBigInteger();
                    BigInteger y = ((CalcLong)params[1]).toBigInteger();
                    if (x.signum()==-1 || y.signum()==-1) throw new RuntimeException("Der Binomialkoeffizient muss genau zwei positive Parameter als Ganzzahl haben!");
                    // Both arguments are bounded below 10^9, so the int conversions that follow
                    // fit.
                    if (x.compareTo(BigInteger.valueOf(1000000000L))!=-1) throw new RuntimeException("Der Fakultätswert ist zu groß!");
                    if (y.compareTo(BigInteger.valueOf(1000000000L))!=-1) throw new RuntimeException("Der Fakultätswert ist zu groß!"); 
                    int a = x.intValue();
                    int b = y.intValue();
                    // If b > a the result is 0, and if b == a it is 1. In both cases no factorial
                    // is computed and a-b is never negative.
                    if (b>a) return new CalcLong(0L);
                    if (b==a) return new CalcLong(1L);
                    // Computes a!/b!/(a-b)! with exact integer division. For a=5, b=2: 120/2 = 60,
                    // then 60/6 = 10.
                    x = Factorial(a).divide(Factorial(b)).divide(Factorial(a-b)); 
                    return new CalcLong(x);
                } else throw new RuntimeException("Der Binomialkoeffizient muss genau zwei Parameter als Ganzzahl haben!");
            } else return toCalcErgebnis(params);
        }
    }
}
