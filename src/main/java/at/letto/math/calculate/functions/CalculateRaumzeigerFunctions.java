/*
 * Converts between three real phase values and one complex space vector. SvPhtoSv sums two thirds
 * of each phase value, with the second and third combined with the angles 2π/3 and −2π/3 in
 * Complex. It keeps the unit of the first value when that value is physical. SvSvtoPh goes back by
 * taking the real parts of the vector rotated by 0, −2π/3 and −4π/3, returning all three phases or
 * one selected phase. Both switch symbolic mode off before optimizing the arguments, and below
 * NUMERIC mode they only return toCalcErgebnis of them.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcPhysical;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;

public class CalculateRaumzeigerFunctions {

    public static class SvPhtoSv extends Calculate.CalculateFunctionGE {

        /**
         * Requires equal units, checked pairwise (a with b, then b with c, which covers all
         * three), and real values. For example, a=3, b=0, c=0 gives 2·3/3 = 2 on the real axis.
         */
        private CalcErgebnis calc(CalcErgebnis a, CalcErgebnis b, CalcErgebnis c) {
            if (!a.rechenEinheit().equals(b.rechenEinheit()) || !b.rechenEinheit().equals(c.rechenEinheit()))
                throw new FormelParserException(this,"Die Parameter von svphtosv haben verschiedene Einheiten!");
            if (!a.isDouble() || !b.isDouble() || !c.isDouble())
                throw new FormelParserException(this,"Die Parameter von svphtosv sind nicht reelle Zahlen!");
            Complex ca = new Complex((a.toDouble() * 2) / 3);
            Complex cb = new Complex((b.toDouble() * 2) / 3, 2*Math.PI/3,true);
            Complex cc = new Complex((c.toDouble() * 2) / 3,  -2*Math.PI/3,true);
            Complex erg = ca.add(cb).add(cc);
            CalcErgebnis ret;
            // A CalcPhysical first value decides whether the result keeps rechenEinheit and
            // originalEinheit; otherwise a unitless CalcComplex is returned.
            if (a instanceof CalcPhysical)
                ret = new CalcComplexEinheit(erg,a.rechenEinheit(),a.originalEinheit());
            else
                ret = new CalcComplex(erg);
            return ret;
        }

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            cp=cp.setSymbolicMode(false);
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                // A single argument must be a numeric CalcVector, whose first three components are
                // used. A numeric non-vector throws at once, and a non-numeric argument ends at
                // the same error below.
                if (params.length==1) {
                    if ((params[0] instanceof CalcVector)) {
                        if (params[0].isNumeric()) {
                            CalcVector cv = (CalcVector) params[0];
                            return calc(cv.get(0), cv.get(1), cv.get(2));
                        }
                    } else {
                        if (params[0].isNumeric())
                            throw new FormelParserException(this, "Als Parameter von svphtosv muss ein Vektor oder 3 Komponenten angegeben werden!!");
                    }
                } else if (params.length==3) {
                    if (params[0].isNumeric() && params[1].isNumeric() && params[2].isNumeric())
                        return calc(params[0],params[1], params[2]);
                }
                // In NUMERIC mode, any input that did not return above ends here, including
                // argument counts other than 1 and 3.
                throw new FormelParserException(this,"Als Parameter von svphtosv muss ein Vektor oder 3 Komponenten angegeben werden!!");
            } else {
                return toCalcErgebnis(params);
            }
        }
    }

    public static class SvSvtoPh extends Calculate.CalculateFunctionGE {

        /**
         * a is the real part of sv, and b and c are the real parts of sv multiplied by Complex(1,
         * −2π/3, true) and Complex(1, −4π/3, true). The units of a physical sv are copied onto
         * each component.
         */
        private CalcVector calc(CalcErgebnis sv) {
            Complex svc = sv.toComplex();
            double a = 0D;
            double b = 0D;
            double c = 0D;
            a = svc.getReal();
            b = svc.mul(new Complex(1,-2*Math.PI/3,true)).getReal();
            c = svc.mul(new Complex(1,-4*Math.PI/3,true)).getReal();
            if (sv instanceof CalcPhysical)
                return new CalcVector(
                        new CalcDoubleEinheit(a, sv.rechenEinheit(), sv.originalEinheit()),
                        new CalcDoubleEinheit(b, sv.rechenEinheit(), sv.originalEinheit()),
                        new CalcDoubleEinheit(c, sv.rechenEinheit(), sv.originalEinheit())
                );
            else
                return new CalcVector(
                        new CalcDouble(a),
                        new CalcDouble(b),
                        new CalcDouble(c)
                );
        }

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            cp=cp.setSymbolicMode(false);
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length<1 || params.length>2) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params.length==1) {
                    return calc(params[0]);
                } else {
                    // The second argument picks one phase. It must be a CalcLong from 1 to 3,
                    // mapped to index 0 to 2, so 2 returns b; any other value throws below.
                    if ((params[1] instanceof CalcLong) && params[1].toLong() > 0 && params[1].toLong()<4) {
                        int index = (int) params[1].toLong() - 1;
                        return calc(params[0]).get(index);
                    }
                }
                throw new FormelParserException(this,"Der zweite Parameter muss einen Ganzzahl von 1 bis 3 sein!");
            } else {
                return toCalcErgebnis(params);
            }
        }
    }

}
