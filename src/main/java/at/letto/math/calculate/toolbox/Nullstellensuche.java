/*
 * Finds zeros of symbolic functions numerically with Newton's method, where the derivative is
 * estimated by a forward difference. Every evaluation inserts a numeric value for the variable
 * into a VarHash and reduces the function with numeric CalcParams. The real and complex
 * single-variable solvers iterate until the residual falls below a threshold scaled to |x|, and
 * return NaN after 100 steps. The system solver builds a finite-difference Jacobian, inverts it as
 * a CalcMatrix and takes damped steps until isNull accepts all residuals. The newtonAll and
 * newtonComplexAll methods run the single-variable solvers from a grid of start values scaled by
 * limit, then merge near-duplicate roots and sort them.
 */
package at.letto.math.calculate.toolbox;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcMatrix;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcPhysical;
import at.letto.math.calculate.CalcSymbol;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolGleichung;
import at.letto.math.calculate.symbolic.SymbolSumme;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.TOLERANZMODE;

import java.util.Collections;
import java.util.HashSet;
import java.util.Vector;

/**
 * Löser für Gleichungen und versch. Lösungsverfahren
 */
public class Nullstellensuche {

    /**
     * Newton-Verfahren zur Nullstellen-Suche für Funktionen einer Variablen,
     * Es werden reelle Zahlen verwendet, sonst NaN
     *
     * @param function    Die Funktion der Variablen X;  f(x) = 0
     * @param start       Startwert, ist er eine Physikalische Größe, wird diese Einheit festgehalten
     * @return Liefert die Lösung X mit minimalem f(x)
     */
    public static CalcNumerical newton(CalcErgebnis function, CalcErgebnis start) {
        // Every result of insertVars(...).optimize(cp) below is cast to CalcNumerical, so the
        // function must reduce to a plain number once its single variable is set.
        CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.NUMERIC);
        // This initial sum only makes f non-null, because the checks below either replace it with
        // the given function or throw.
        CalcSymbol f = new SymbolSumme(cp,new CalcDouble(1.0));
        String var="";
        if (function instanceof CalcSymbol) {
            f = (CalcSymbol)function;
            HashSet<String> vars = new HashSet<>();
            f.usedVars(vars);
            // Exactly one free variable is required, so a constant function with no variables is
            // rejected just like f(x,y).
            if (vars.size()==1) {
                var = (String)vars.toArray()[0];
            } else {
                throw new RuntimeException("Newton Verfahren ist nur mit einer Funktion in einer Variablen möglich!");
            }
        } else {
            throw new RuntimeException("Newton Verfahren ist nur mit einer Funktion in einer Variablen möglich!");
        }
        RechenEinheitNumeric recheneinheit=null;
        Einheit einheit=null;

        if (!start.isDouble()) throw new RuntimeException("Der Startwert für das Newton-Verfahren muss eine reelle Zahl sein!");
        // The unit of the start value is remembered so that a replacement step or a random restart
        // below can be built in that same unit.
        if (start instanceof CalcDoubleEinheit) {
            recheneinheit = start.rechenEinheit();
            einheit = start.originalEinheit();
        }
        // A start value with a unit is used as is, so iterates keep that unit. Other numeric
        // values are reduced to a plain double; anything else is refused.
        CalcNumerical x=new CalcDouble(1); if (start instanceof CalcDoubleEinheit) x=(CalcNumerical)(start);
        else if (start instanceof CalcNumerical) x=new CalcDouble(start.toDouble());
        else throw new RuntimeException("Der Startwert für das Newton-Verfahren muss eine reelle Zahl sein!");

        // Initial residual y = f(start). If it is already below the threshold, the loop is skipped
        // and the start value is returned unchanged.
        VarHash vars = new VarHash(); vars.put(var,x);
        CalcNumerical y=(CalcNumerical)f.insertVars(vars,cp).optimize(cp);
        int i=0;
        double yD=0;
        // The stopping threshold is relative to |x|, for example x=2 gives 2e-14. The 1e-100 floor
        // keeps it positive when x is 0.
        double schwelle = x.abs().toDouble()*1e-14;
        if (schwelle<1.e-100) schwelle=1.e-100;
        while (i<100 && y.abs().toDouble()>schwelle) {
            i++;

            // partielle Ableitung
            CalcNumerical delta = x.mul(cp,new CalcDouble(0.0001));
            // The step is 1e-4·x, so x=3 gives delta=0.0003. At x=0 the step would be zero and the
            // difference quotient meaningless, so it is raised to 1e-100, carrying the start's
            // unit if it had one.
            if (Math.abs(delta.toDouble())<1.e-100) {
                if (recheneinheit!=null) {
                    delta = new CalcDoubleEinheit(1.e-100, recheneinheit);
                } else {
                    delta = new CalcDouble(1.e-100);
                }
            }
            CalcNumerical x1 = x.plus(cp,delta);
            vars = new VarHash(); vars.put(var,x1);
            CalcNumerical y1=(CalcNumerical)f.insertVars(vars,cp).optimize(cp);
            // dy/delta estimates f'(x). For f=x²-4 at x=3: y=5, dy≈0.0018, and the update x -
            // y·delta/dy gives about 3 - 0.833 = 2.167.
            CalcNumerical dy = y1.sub(cp,y);
            // A zero difference leaves no slope to divide by. The search then restarts from a
            // random value in [-0.5, 0.5), or, for |x| of 1e100 or more, scales x by a random
            // factor in [0.5, 1.5).
            if (dy.isNull()) {
                double xD=x.toDouble();
                double r=Math.random();
                if (Math.abs(xD)<1.e100) {
                    if (recheneinheit!=null) {
                        x = new CalcDoubleEinheit(-0.5+r, recheneinheit);
                    } else {
                        x = new CalcDouble(-0.5+r);
                    }
                } else {
                    x = x.mul(cp,new CalcDouble(0.5+r));
                }
            } else {
                x = x.sub(cp,y.mul(cp,delta).mul(cp,dy.inv()));
            }
            vars = new VarHash(); vars.put(var,x);
            y=(CalcNumerical)f.insertVars(vars,cp).optimize(cp);
            schwelle = x.abs().toDouble()*1e-14;
            if (schwelle<1.e-100) schwelle=1.e-100;
        }
        // A result counts as found only when the loop stopped before its hundredth pass. Otherwise
        // NaN is returned, in the start's unit when it had one.
        if (i<100) {
            return x;
        } else {
            if (recheneinheit!=null) {
                x = new CalcDoubleEinheit(Double.NaN, recheneinheit);
            } else {
                x = new CalcDouble(Double.NaN);
            }
            return x;
        }
    }

    /**
     * Newton-Verfahren zur Nullstellen-Suche für komplexe Funktionen einer Variablen,
     * Es werden komplexe Zahlen verwendet, wenn start eine komplexe Zahl ist
     *
     * @param function    Die Funktion der Variablen X;  f(x) = 0
     * @param start       Startwert, ist er eine Physikalische Größe, wird diese Einheit festgehalten
     * @return Liefert die Lösung X mit minimalem f(x)
     */
    public static CalcNumerical newtonComplex(CalcErgebnis function, CalcErgebnis start) {
        CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.NUMERIC);
        CalcSymbol f = new SymbolSumme(cp,new CalcDouble(1.0));
        String var="";
        if (function instanceof CalcSymbol) {
            f = (CalcSymbol)function;
            HashSet<String> vars = new HashSet<>();
            f.usedVars(vars);
            if (vars.size()==1) {
                var = (String)vars.toArray()[0];
            } else {
                throw new RuntimeException("Newton Verfahren ist nur mit einer Funktion in einer Variablen möglich!");
            }
        } else {
            throw new RuntimeException("Newton Verfahren ist nur mit einer Funktion in einer Variablen möglich!");
        }
        RechenEinheitNumeric recheneinheit=null;
        Einheit einheit=null;

        // Accepts real, complex or complex-with-unit start values. Units are taken from any
        // physical start, not only from real ones.
        if (!start.isDouble() && !(start instanceof CalcComplex) && !(start instanceof CalcComplexEinheit)) throw new RuntimeException("Der Startwert für das Newton-Verfahren muss eine komplexe Zahl sein!");
        if (start instanceof CalcPhysical) {
            recheneinheit = start.rechenEinheit();
            einheit = start.originalEinheit();
        }
        CalcNumerical x=new CalcDouble(1);
        // Unlike the real solver, a numeric start is kept exactly as given, so a complex start
        // drives the iteration through complex arithmetic.
        if (start instanceof CalcNumerical) x=(CalcNumerical)(start);
        else throw new RuntimeException("Der Startwert für das Newton-Verfahren muss eine komplexe Zahl sein!");

        VarHash vars = new VarHash(); vars.put(var,x);
        CalcNumerical y=(CalcNumerical)f.insertVars(vars,cp).optimize(cp);
        int i=0;
        double yD=0;
        double schwelle = x.abs().toDouble()*1e-14;
        if (schwelle<1.e-100) schwelle=1.e-100;
        while (i<100 && y.abs().toDouble()>schwelle) {
            i++;

            // partielle Ableitung
            CalcNumerical delta = x.mul(cp,new CalcComplex(0.0001,0.0001));
            // The step x·(1e-4 + 1e-4i) has magnitude √2·1e-4·|x|, and its size is tested on that
            // magnitude. For x=0 it falls back to a fixed diagonal step of 1e-100 in both parts.
            if (Math.abs(delta.abs().toDouble())<1.e-100) {
                if (recheneinheit!=null) {
                    delta = new CalcComplexEinheit(new Complex(1.e-100,1.e-100), recheneinheit);
                } else {
                    delta = new CalcComplex(1.e-100,1.e-100);
                }
            }
            CalcNumerical x1 = x.plus(cp,delta);
            vars = new VarHash(); vars.put(var,x1);
            CalcNumerical y1=(CalcNumerical)f.insertVars(vars,cp).optimize(cp);
            CalcNumerical dy = y1.sub(cp,y);
            // The restart value built here is always real, so a flat spot sends the complex search
            // back onto the real axis.
            if (dy.isNull()) {
                double xD=x.toDouble();
                double r=Math.random();
                if (Math.abs(xD)<1.e100) {
                    if (recheneinheit!=null) {
                        x = new CalcDoubleEinheit(-0.5+r, recheneinheit);
                    } else {
                        x = new CalcDouble(-0.5+r);
                    }
                } else {
                    x = x.mul(cp,new CalcDouble(0.5+r));
                }
            } else {
                // Same Newton update as the real solver. Here dy.inv() is the complex reciprocal,
                // so both the size and the direction of the step follow the complex slope.
                x = x.sub(cp,y.mul(cp,delta).mul(cp,dy.inv()));
            }
            vars = new VarHash(); vars.put(var,x);
            y=(CalcNumerical)f.insertVars(vars,cp).optimize(cp);
            schwelle = x.abs().toDouble()*1e-14;
            if (schwelle<1.e-100) schwelle=1.e-100;
        }
        if (i<100) {
            return x;
        } else {
            if (recheneinheit!=null) {
                x = new CalcDoubleEinheit(Double.NaN, recheneinheit);
            } else {
                x = new CalcDouble(Double.NaN);
            }
            return x;
        }
    }



    /**
     * Prüft ob y ausreichend klein ist
     */
    private static boolean isNull(CalcNumerical[] y, CalcNumerical[] x) {
        // The threshold is 1e-10 times the largest |x_i|. For x=(3,-50) that is 5e-9, and every
        // residual must be at or below it. The 1e-100 floor covers an all-zero x.
        double min = x[0].abs().toDouble();
        double max = x[0].abs().toDouble();
        for (int i=1; i<y.length; i++) {
            double xx = x[i].abs().toDouble();
            if (xx<min) min=xx;
            if (xx>max) max=xx;
        }
        double schwelle = max*1.e-10;
        if (schwelle<1.e-100) schwelle=1.e-100;
        for (int i=0; i<y.length; i++) {
            if (y[i].abs().toDouble()>schwelle) return false;
        }
        return true;
    }

    /**
     * Eine Methode für Newton (bzw. auch komplex Newton) bei Gleichungssystemen
     *
     * todo: multidimensionaler Quotient fehlt
     * todo: Variablen beachten
     *
     * @param function  Die Funktion in @dimension Dimensionen  F(x) = 0
     * @param vars      Startwert und Hilfsvariablen (Parameter-Variablen)
     * @param complex   Wenn der Startparamter eine komplexe Zahl ist, wird auf diese Dimension umgestellt
     */
    public static CalcVector newton(CalcErgebnis[] function, VarHash vars, boolean complex) {
        // The step below is damped, so this version allows far more iterations than the 100 of the
        // single-variable solvers.
        final int MAXITERATIONS = 10000;
        int dimension=function.length;
        CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.NUMERIC);
        CalcSymbol[] f = new CalcSymbol[dimension];
        String varnames[] = new String[dimension];
        HashSet<String> varlist = new HashSet<>();
        // The free variables of all equations are collected into one set, and their count must
        // equal the number of equations.
        for (int i=0; i<dimension; i++) {
            if (function[i] instanceof CalcSymbol) {
                f[i] = (CalcSymbol) function[i];
                f[i].usedVars(varlist);
            } else {
                throw new RuntimeException("Newton Verfahren ist nur mit einem bestimmten Gleichungssystem möglich!");
            }
        }
        if (varlist.size()==dimension) {
            // Variable names are assigned to indexes in HashSet iteration order. That order stays
            // fixed for this call but has no tie to the order of the equations.
            for (int i=0; i<varlist.size();i++) varnames[i]=(String)varlist.toArray()[i];
        } else {
            throw new RuntimeException("Newton Verfahren ist nur mit einer Funktion in einer Variablen möglich!");
        }
        RechenEinheitNumeric[] recheneinheit=new RechenEinheitNumeric[dimension];
        Einheit[] einheit=new Einheit[dimension];

        CalcNumerical[] x=new CalcNumerical[dimension];
        CalcNumerical[] y=new CalcNumerical[dimension];
        for (int i=0; i<dimension; i++) {
            // A start value comes from vars when present, otherwise it is 1. A non-numeric entry
            // is rejected.
            if (vars.containsKey(varnames[i])) {
                CalcErgebnis e = vars.getErgebnis(varnames[i]);
                if (e instanceof CalcNumerical) {
                    x[i] = (CalcNumerical) e;
                } else {
                    throw new RuntimeException("Der Startwert für das Newton-Verfahren muss ein Zahl sein!");
                }
            } else {
                x[i]=new CalcDouble(1);
            }
            // In complex mode a start may be real or complex. In real mode it must satisfy
            // isDouble.
            if (complex && !x[i].isDouble() && !(x[i] instanceof CalcComplex) && !(x[i] instanceof CalcComplexEinheit)) {
                throw new RuntimeException("Der Startwert für das komplex Newton-Verfahren muss eine komplexe Zahl sein!");
            } else if (!complex && !x[i].isDouble()) {
                throw new RuntimeException("Der Startwert für das Newton-Verfahren muss eine reelle Zahl sein!");
            }

            if (x[i] instanceof CalcDoubleEinheit) {
                recheneinheit[i] = x[i].rechenEinheit();
                einheit[i] = x[i].originalEinheit();
            } else {
                recheneinheit[i] = null;
                einheit[i] = null;
            }
        }
        // The caller's VarHash is written to directly. It also supplies any extra parameter
        // variables, and after the call it holds the last iterate.
        for (int i=0; i<dimension; i++) vars.put(varnames[i],x[i]);
        for (int i=0; i<dimension; i++) {
            y[i]=(CalcNumerical)f[i].insertVars(vars,cp).optimize(cp);
        }
        int iterations=0;
        double yD=0;
        double schwelle=0;

        // The loop ends when isNull accepts every residual or after MAXITERATIONS passes, in which
        // case an exception is thrown below.
        while (iterations<MAXITERATIONS && !isNull(y,x)) {
            iterations++;
            // partielle Ableitungen
            CalcNumerical[][] N = new CalcNumerical[dimension][dimension];
            // Each pass moves one variable by delta and re-evaluates all equations. N[iX][iF]
            // therefore holds ∂f_iF/∂x_iX, the transpose of the usual Jacobian layout.
            for (int iX = 0 ; iX<dimension; iX++) {
                CalcNumerical delta = new CalcDouble(1);
                if (complex) {
                    delta = x[iX].mul(cp, new CalcComplex(0.0001, 0.0001));
                    if (Math.abs(delta.abs().toDouble()) < 1.e-100) {
                        if (recheneinheit[iX]!=null) {
                            delta = new CalcComplexEinheit(new Complex(1.e-100, 1.e-100), recheneinheit[iX]);
                        } else {
                            delta = new CalcComplex(1.e-100, 1.e-100);
                        }
                    }
                } else {
                    delta = x[iX].mul(cp, new CalcDouble(0.0001));
                    if (Math.abs(delta.toDouble()) < 1.e-100) {
                        if (recheneinheit[iX]!=null) {
                            delta = new CalcDoubleEinheit(1.e-100, recheneinheit[iX]);
                        } else {
                            delta = new CalcDouble(1.e-100);
                        }
                    }
                }
                CalcNumerical x1 = x[iX].plus(cp, delta);
                vars.put(varnames[iX],x1);
                CalcNumerical deltainv=delta.inv();
                for (int iF=0; iF<dimension;iF++) {
                    CalcErgebnis Fe=f[iF].insertVars(vars, cp).optimize(cp);
                    CalcNumerical y1 = (CalcNumerical)Fe;
                    CalcNumerical dy = y1.sub(cp,y[iF]);
                    N[iX][iF] = dy.mul(cp,deltainv);
                }
                // The unperturbed value is restored so that the next column sees only its own
                // variable moved.
                vars.put(varnames[iX],x[iX]);
            }

            // Nuullstellenformel für mehrdimensionale Probleme
            CalcMatrix Ni = new CalcMatrix(N);
            // Because N is the transposed Jacobian, its inverse is the transposed inverse
            // Jacobian, which is why the update reads Ni.get(iF,iX).
            Ni = (CalcMatrix)Ni.inv();

            // Newton step x -= 0.2·J⁻¹·y. On a linear system each pass shrinks the residual by a
            // factor of 0.8, so reducing it by 1e-10 takes about 104 passes. x changes inside this
            // loop while y stays fixed, so the order of the updates does not matter.
            for (int iX = 0; iX<dimension; iX++) {
                for (int iF=0; iF<dimension;iF++) {
                    CalcNumerical nij = (CalcNumerical)Ni.get(iF,iX);
                    x[iX] = x[iX].sub(cp, nij.mul(cp,y[iF].mul(cp,new CalcDouble(0.2))));
                }
            }
            for (int i=0; i<dimension; i++) vars.put(varnames[i],x[i]);
            for (int i=0; i<dimension; i++) {
                y[i]=(CalcNumerical)f[i].insertVars(vars,cp).optimize(cp);
            }
        }
        // The solution is returned as equations of the form variable = value, one per unknown, in
        // the index order chosen above.
        if (iterations<MAXITERATIONS) {
            CalcErgebnis[] r = new CalcErgebnis[dimension];
            for (int i=0; i<dimension; i++) {
                r[i]=new SymbolGleichung(cp,new SymbolVariable(varnames[i]), x[i]);
            }
            return new CalcVector(r);
        } else {
            throw new RuntimeException("Newton-Verfahren konnte keine Lösung für das Gleichungssystem finden!");
        }
    }

    public static CalcVector newtonAll(CalcErgebnis[] function, VarHash vars, boolean complex) {
        return null;
    }



    /**
     * With the default of 100 steps each way, 201 real start values from -limit to +limit are
     * tried.
     */
    public static CalcVector newtonAll(CalcErgebnis function, CalcNumerical limit) {
        return newtonAll(function,limit,100);
    }

    /**
     * Newton-Verfahren für viele verschiedene Startwerte
     *
     * @param function    Funktion für Nullstellensuche
     * @param limit       maximaler Betrag der Nullstellen
     * @param anzahl      Anzahl der Iteration in jede Richtung, anzahl=1 -> 3 Startwerte, anzahl=2->5 Startwerte, anzahl=3->7 Startwerte, ...
     */
    public static CalcVector newtonAll(CalcErgebnis function, CalcNumerical limit, int anzahl) {
        CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.NUMERIC);
        Vector<CalcErgebnis> erg = new Vector<>();
        // Two roots closer than 1e-8·|limit| count as one. For limit=10 the tolerance is 1e-7.
        CalcToleranz tol = new CalcToleranz(limit.abs().toDouble()*1e-8, TOLERANZMODE.ABSOLUT);
        // Roots up to |limit| are kept. The tiny extra factor keeps a root lying exactly on the
        // limit from being lost to rounding.
        double dlimit = limit.abs().toDouble()*1.00000000001;
        for (int i=-anzahl; i<=anzahl; i++) {
            // The start is limit·i/anzahl. For limit=10 and anzahl=2 the starts are -10, -5, 0, 5
            // and 10.
            CalcErgebnis start = limit.mul(cp,new CalcDouble(i/((double)(anzahl))));
            try {
                // A start whose search throws is skipped by the empty catch, and a NaN result is
                // dropped by the finiteness test below.
                CalcNumerical e = newton(function, start);
                // A result of magnitude at most 1e-30·|limit| is replaced. Without a unit it
                // becomes the integer 0; with a unit it is rebuilt as a CalcDoubleEinheit from its
                // value and units.
                if (e.abs().toDouble()<=limit.abs().mul(cp, new CalcDouble(1e-30)).toDouble()) {
                    if (e instanceof CalcPhysical) {
                        e = new CalcDoubleEinheit(e.toDouble(),e.rechenEinheit(), e.originalEinheit());
                    } else {
                        e = new CalcLong(0);
                    }
                }
                if (e!=null && Double.isFinite(e.toDouble()) && e.abs().toDouble()<=dlimit) {
                    boolean found=false;
                    // Every root found so far is compared, so the first representative of a
                    // cluster is the one kept.
                    for (CalcErgebnis e1 : erg) {
                        if (e1.equals(e, tol)== CalcBewertung.EQUAL_WITH_EH.Equal) found=true;
                    }
                    if (!found) erg.add(e);
                }
            } catch (Exception e) {}
        }
        // The roots are returned in the natural order of CalcErgebnis.
        Collections.sort(erg);
        return new CalcVector(erg);
    }


    /**
     * Newton-Verfahren für viele Startwerte für komplexe Nullstellenstellen
     *
     * @param function    Funktion für Nullstellensuche, kann komplex sein
     * @param limit       maximaler Betrag der Nullstellen
     */
    public static CalcVector newtonComplexAll(CalcErgebnis function, CalcNumerical limit) {
        // The default of 10 steps per axis gives a 21×21 grid, or 441 complex starts.
        return newtonComplexAll(function,limit,10);
    }

    /**
     * Newton-Verfahren für viele verschiedene Startwerte für komplexe Nullstellen
     *
     * @param function    Funktion für Nullstellensuche
     * @param limit       maximaler Betrag der Nullstellen
     * @param anzahl      Anzahl der Iteration in jede Dimension, anzahl=1 -> 9 Startwerte, anzahl=2->25 Startwerte, anzahl=3->49 Startwerte, ...
     */
    public static CalcVector newtonComplexAll(CalcErgebnis function, CalcNumerical limit, int anzahl) {
        CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.NUMERIC);
        Vector<CalcErgebnis> erg = new Vector<>();
        CalcToleranz tol = new CalcToleranz(limit.abs().toDouble()*1e-8, TOLERANZMODE.ABSOLUT);
        double dlimit = limit.abs().toDouble()*1.00000000001;
        for (int i=-anzahl; i<=anzahl; i++) {
            for (int j=-anzahl; j<=anzahl;j++) {
                // The grid spans the square with real and imaginary parts from -|limit| to
                // +|limit|. Its corners have magnitude √2·|limit|, beyond the acceptance bound
                // used below.
                CalcErgebnis start = limit.mul(cp,new CalcComplex(i/((double) anzahl),j/((double) anzahl)));
                try {
                    CalcNumerical e = newtonComplex(function, start);
                    if (e.abs().toDouble()<=limit.abs().mul(cp, new CalcDouble(1e-30)).toDouble()) {
                        if (e instanceof CalcPhysical) {
                            e = new CalcDoubleEinheit(e.toDouble(),e.rechenEinheit(), e.originalEinheit());
                        } else {
                            e = new CalcLong(0);
                        }
                    }
                    // Finiteness and range are judged on the magnitude, so both the real and the
                    // imaginary part count toward the limit.
                    if (e!=null && Double.isFinite(e.abs().toDouble()) && e.abs().toDouble()<=dlimit) {
                        boolean found=false;
                        for (CalcErgebnis e1 : erg) {
                            if (e1.equals(e, tol)== CalcBewertung.EQUAL_WITH_EH.Equal) found=true;
                        }
                        if (!found) erg.add(e);
                    }
                } catch (Exception e) {}
            }
        }
        Collections.sort(erg);
        return new CalcVector(erg);
    }
}
