/*
 * Nested function node classes for a formula tree that build, inspect and reshape vectors and
 * matrices. Most nodes follow one pattern: optimize first evaluates its arguments with
 * getArgumentsOptimized. When cp.optmode is at least NUMERIC and the arguments have the needed
 * types, it computes a concrete CalcVector, CalcMatrix or element. Otherwise it hands the
 * evaluated arguments to toCalcErgebnis. The toEinheit methods work out the unit, or unit shape,
 * of the same call from the units of the arguments. The private helper findindex and the INDEXMODE
 * enum are shared by the vindex and verweis lookups, which search a sorted copy of a vector or of
 * a matrix's first column.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcCalcable;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcMatrix;
import at.letto.math.calculate.CalcNumericAlgebra;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcSymbol;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolGleichung;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitMatrix;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.RechenEinheitVektor;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;
import at.letto.math.parser.parse.Parseable;
import at.letto.math.parser.parse.ParserKlammer;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Funktionen der Algebra im Baum
 */
public class CalculateAlgebraFunctions {

    /**
     * Bracket node holding one parsed argument. It turns that argument into a vector, or into a
     * matrix when the argument is a list of equally long vectors; for example [[1,2],[3,4]]
     * becomes a 2x2 CalcMatrix, while [[1,2],[3]] stays a vector of vectors.
     */
    public static class VectorKlammer extends ParserKlammer implements CalcCalcable {

        /**
         * Stores the argument used by optimize, insertVars, usedVars and toEinheit. A null
         * argument is allowed; optimize and insertVars then yield an empty vector.
         */
        public void setArgument(Parseable argument) {
            this.argument=argument;
        }
        public Parseable getArgument() {
            return this.argument;
        }
        /**
         * Returns null, so this node supplies no parser string of its own.
         */
        @Override
        public String getParserString() {
            return null;
        }
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {

            // A list argument is evaluated as a whole. Only its CalcVector result is checked for
            // matrix shape; any other result is returned unchanged.
            if (argument instanceof CalculateFunctions.List) {
              CalcErgebnis ret = ((CalculateFunctions.List)argument).optimize(vars,cp);
              if (ret instanceof CalcVector) {
                CalcVector sv=(CalcVector)ret;
                int size=0;
                for(int i = 0 ; i<sv.getDimension(); i++) {
                  // A single entry that is not itself a vector aborts the conversion, and the
                  // list's vector is returned as it is.
                  if (!(sv.get(i) instanceof CalcVector)) return ret;
                  CalcVector z=(CalcVector)sv.get(i);
                  // The first row fixes the required row length. Any later row with a different
                  // dimension stops the conversion, so ragged lists never become a matrix.
                  if (i==0) size=z.getDimension(); else {
                    if (size!=z.getDimension()) {
                      return ret;
                    }
                  }
                }
                // All rows have passed the checks, so each entry can be cast to CalcVector and
                // used as one row of the matrix.
                CalcVector[] v = new CalcVector[sv.getDimension()];
                for(int i = 0 ; i<sv.getDimension(); i++) {
                  v[i]=(CalcVector)sv.get(i);
                }
                return new CalcMatrix(v);
              }
              return ret;
            }
            // An empty bracket with no argument evaluates to an empty vector instead of failing on
            // the cast below.
            if (argument == null) {
                return new CalcVector();
            }
            // A single non-list argument is evaluated on its own and wrapped as a one-element
            // vector; for example a bracket around 5 yields [5].
            CalcErgebnis ex = ((CalcCalcable)argument).optimize(vars,cp);

            return new CalcVector(ex);
        }

        @Override
        public CalcErgebnis insertVars(VarHash vars, CalcParams cp) {
          // Mirrors optimize step for step but calls insertVars on the argument. A change to the
          // matrix-shape rules must be made in both methods to keep them consistent.
          if (argument instanceof CalculateFunctions.List) {
            CalcErgebnis ret = ((CalculateFunctions.List)argument).insertVars(vars,cp);
            if (ret instanceof CalcVector) {
              CalcVector sv=(CalcVector)ret;
              int size=0;
              for(int i = 0 ; i<sv.getDimension(); i++) {
                if (!(sv.get(i) instanceof CalcVector)) return ret;
                CalcVector z=(CalcVector)sv.get(i);
                if (i==0) size=z.getDimension(); else {
                  if (size!=z.getDimension()) {
                    return ret;
                  }
                }
              }
              CalcVector[] v = new CalcVector[sv.getDimension()];
              for(int i = 0 ; i<sv.getDimension(); i++) {
                v[i]=(CalcVector)sv.get(i);
              }
              return new CalcMatrix(v);
            }
            return ret;
          }
          if (argument == null) {
            return new CalcVector();
          }
          CalcErgebnis ex = ((CalcCalcable)argument).insertVars(vars,cp);

          return new CalcVector(ex);
        }

        @Override
        public void usedVars(HashSet<String> vars) {
            // Collects variable names only from a present argument; an empty bracket adds nothing
            // to vars.
            if (argument != null) ((CalcCalcable)argument).usedVars(vars);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            // Only list arguments have a unit computation; the list's unit is returned directly.
            // Every other argument, including null, ends in the RuntimeException below.
            if (argument instanceof CalculateFunctions.List) {
                RechenEinheit ret = ((CalculateFunctions.List)argument).toEinheit(vars,cp);
                return ret;
            }
            throw new RuntimeException("Einheitenprüfung bei Vektoren ist noch nicht realisiert!");
        }
    }

    /**
     * Implements range(n): with a positive whole number it yields the vector 0, 1, ..., n-1.
     */
    public static class Range extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // The single parameter must be present in every mode. The count is checked before the
            // mode, so a wrong number of arguments fails even when evaluation stays symbolic.
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) {
                throw new RuntimeException("Range muss einen Parameter als Ganzzahl größer Null haben!");
            }
            // In a numeric mode a CalcLong x builds the vector; for example range(4) gives
            // [0,1,2,3]. A numeric value that is not a CalcLong, such as 2.5, is rejected. A
            // symbolic argument falls through to toCalcErgebnis.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcLong) {
                    int x = (int) params[0].toLong();
                    if (x < 1) {
                        throw new RuntimeException("Range muss einen Parameter als Ganzzahl größer Null haben!");
                    }
                    CalcErgebnis[] v=new CalcErgebnis[x];
                    for (int i=0; i<x; i++) {
                        v[i]=new CalcLong(i);
                    }
                    return new CalcVector(v);
                } else if (params[0].isNumeric()) {
                    throw new RuntimeException("Range muss einen Parameter als Ganzzahl größer Null haben!");
                }
            }
            return toCalcErgebnis(params);
        }
        /**
         * Reports a vector unit shape without looking at the argument.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return new RechenEinheitVektor();
        }
    }

    /**
     * Implements linspace(von, bis, anz): anz evenly spaced values from von to bis inclusive,
     * computed only when all three parameters are numeric and the mode is numeric.
     */
    public static class LinSpace extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 3) {
                throw new RuntimeException("Linspace muss genau 3 Parameter haben!");
            }
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0].isNumeric() && params[1].isNumeric() && params[2].isNumeric()) {
                CalcErgebnis von   = params[0];
                CalcErgebnis bis   = params[1];
                // Starts at two points. A CalcLong third parameter replaces this value and must be
                // at least 2, because anz-1 is used as a divisor below.
                int anz = 2;
                if (params[2] instanceof CalcLong) {
                    anz = (int)params[2].toLong();
                    if (anz < 2) {
                        throw new RuntimeException("Linspace muss als dritten Parameter eine positive Ganzzahl größer 1 haben!");
                    }
                } else  if (params[0].isNumeric()) {
                    throw new RuntimeException("Linspace muss als dritten Parameter eine positive Ganzzahl größer 1 haben!");
                }
                // von and bis must have the same unit dimension, so that their difference and the
                // steps built from it are well-defined.
                if (!von.equalsEinheitDimension(bis)) {
                    throw new RuntimeException("bei linspace muss von und bis die gleiche Einheit haben!!");
                }
                // Step width (bis-von)/(anz-1). For example linspace(0,1,5) gives delta 1/4 and
                // the vector 0, 0.25, 0.5, 0.75, 1.
                CalcErgebnis delta = bis.sub(cp,von).div(cp,new CalcLong(anz-1));

                // The first and last entries are set directly, so bis appears exactly. The inner
                // entries come from repeated addition of delta, so rounding can build up along the
                // vector.
                CalcErgebnis[] v=new CalcErgebnis[anz];
                v[0]=von;
                v[anz-1]=bis;
                for (int i=1; i<anz-1; i++) {
                    v[i]=v[i-1].plus(cp,delta);
                }
                return new CalcVector(v);
            }
            return toCalcErgebnis(params);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return new RechenEinheitVektor();
        }
    }

    /**
     * Implements logspace(von, bis, anz): anz values from von to bis with a constant ratio between
     * neighbours. It runs only when all three parameters are numeric and the mode is numeric.
     */
    public static class LogSpace extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 3) {
                throw new RuntimeException("logspace muss genau 3 Parameter haben!");
            }
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0].isNumeric() && params[1].isNumeric() && params[2].isNumeric()) {
                CalcErgebnis von   = params[0];
                CalcErgebnis bis   = params[1];
                // Same count handling as linspace: a CalcLong of at least 2 is required, and the
                // guard makes every non-CalcLong third parameter throw.
                int anz = 2;
                if (params[2] instanceof CalcLong) {
                    anz = (int)params[2].toLong();
                    if (anz < 2) {
                        throw new RuntimeException("logspace muss als dritten Parameter eine positive Ganzzahl größer 1 haben!");
                    }
                } else  if (params[0].isNumeric()) {
                    throw new RuntimeException("logspace muss als dritten Parameter eine positive Ganzzahl größer 1 haben!");
                }
                if (!von.equalsEinheitDimension(bis)) {
                    throw new RuntimeException("bei logspace muss von und bis die gleiche Einheit haben!!");
                }
                // The overall ratio bis/von. It must be unitless and not negative, so that a real
                // root can be taken below.
                CalcErgebnis delta = bis.div(cp,von);

                if (delta.isNegativ() || !delta.isEinheitenlos()) {
                    throw new RuntimeException("bei logspace muss von und bis das gleich Vorzeichen und die gleiche Einheit haben!!");
                }
                // Per-step factor ratio^(1/(anz-1)), computed as a plain double. For example
                // logspace(1,1000,4) has ratio 1000, factor 10 and gives 1, 10, 100, 1000.
                delta=new CalcDouble(Math.pow(delta.toDouble(),1.0/(anz-1)));

                // As in linspace, both ends are exact and the inner values come from repeated
                // multiplication by the factor.
                CalcErgebnis[] v=new CalcErgebnis[anz];
                v[0]=von;
                v[anz-1]=bis;
                for (int i=1; i<anz-1; i++) {
                    v[i]=v[i-1].mul(cp,delta);
                }
                return new CalcVector(v);
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return new RechenEinheitVektor();
        }
    }

    /**
     * Builds a matrix from its arguments. Each argument is one row: a vector argument is used as
     * the row and any other value becomes a one-element row.
     */
    public static class Matrix extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // Arguments are evaluated one by one here, not through getArgumentsOptimized, so the
            // single-argument case can return early.
            CalcVector[] p = new CalcVector[arguments.size()];
            for (int i=0; i<arguments.size(); i++) {
                CalcCalcable    cc = (CalcCalcable)arguments.get(i);
                CalcErgebnis e = cc.optimize(vars,cp);

                // With exactly one argument this returns on the first pass. A matrix is kept as it
                // is, a vector is turned into a matrix and a scalar becomes a 1x1 matrix.
                if (arguments.size()==1) {
                    if (e instanceof CalcMatrix) {
                        return e;
                    } else if (e instanceof CalcVector) {
                        return new CalcMatrix((CalcVector)e);
                    } else {
                        CalcErgebnis[][] m = {{e}};
                        return new CalcMatrix(m);
                    }
                }

                // Several arguments: for example matrix([1,2],[3,4]) gives the rows [1,2] and
                // [3,4]. No length check is made here on the rows handed to CalcMatrix.
                if (e instanceof CalcVector) {
                    p[i]=(CalcVector)e;
                } else {
                    p[i]=new CalcVector(e);
                }
            }
            return new CalcMatrix(p);
        }
        /**
         * Builds a z x s table of units: z is the number of arguments, and s is the width set by
         * the first argument. A later argument with a different width throws.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars,CalcParams cp) throws RuntimeException {
            int z = arguments.size();
            int s = 0;
            RechenEinheit[][] ret = null;
            for (int i=0; i<z; i++) {
                CalcCalcable    cc = (CalcCalcable)arguments.get(i);
                RechenEinheit e = cc.toEinheit(vars,cp);
                // A matrix-valued argument is accepted only when its unit is EINS. Its row count
                // sets the width, and its row in the table is filled with EINS.
                if (e instanceof RechenEinheitMatrix) {
                    RechenEinheitMatrix rm=(RechenEinheitMatrix)e;
                    if (!rm.isEins()) {
                        throw new RuntimeException("Matrix von Matrizen können nicht mit Einheiten gerechnet werden!!");
                    }
                    if (i==0) s=rm.getZeilen();
                    else if (s!=rm.getZeilen()) {
                        throw new RuntimeException("Matrix-Dimensionen falsch bei Einheitencheck!");
                    }
                    // The table can only be allocated once the first argument has fixed s, so
                    // every branch allocates it lazily at that point.
                    if (ret==null) ret = new RechenEinheit[z][s];
                    for (int j=0; j<s; j++) {
                        ret[i][j]= RechenEinheitNumeric.EINS;
                    }
                } else if (e instanceof RechenEinheitVektor) {
                    RechenEinheitVektor rv=(RechenEinheitVektor)e;
                    if (i==0) s=rv.size();
                    else if (s!=rv.size()) {
                        throw new RuntimeException("Matrix-Dimensionen falsch bei Einheitencheck!");
                    }
                    if (ret==null) ret = new RechenEinheit[z][s];
                    for (int j=0; j<s; j++) {
                        ret[i][j]=rv.get(j);
                    }
                } else {
                    // A scalar argument counts as width 1, so scalars can only be combined with
                    // other width-1 arguments.
                    if (i==0) s=1; else {
                        if (s!=1) {
                            throw new RuntimeException("Matrix-Dimensionen falsch bei Einheitencheck!");
                        }
                    }
                    if (ret==null) ret = new RechenEinheit[z][s];
                    ret[i][0]=e;
                }
            }
            return new RechenEinheitMatrix(ret);
        }
    }

    /**
     * Implements vmatrix(v): each entry of one vector becomes a row of a matrix. Vector entries
     * are used as rows and scalar entries become one-element rows.
     */
    public static class VMatrix extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) {
                throw new RuntimeException("VMatrix muss genau einen Vektor als Parameter haben!");
            }
            // For example vmatrix([[1,2],[3,4]]) gives a 2x2 matrix and vmatrix([1,2]) gives two
            // rows of one element. A matrix argument is returned unchanged, and anything else
            // falls through.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcVector) {
                    CalcVector v=(CalcVector)params[0];
                    CalcVector[] p=new CalcVector[v.getDimension()];
                    for (int i=0; i<p.length; i++) {
                        if (v.get(i) instanceof CalcVector) {
                            p[i] = (CalcVector)v.get(i);
                        } else {
                            p[i] = new CalcVector(v.get(i));
                        }
                    }
                    return new CalcMatrix(p);
                } else if (params[0] instanceof CalcMatrix) {
                    return params[0];
                }
            }
            return toCalcErgebnis(params);
        }
        /**
         * Same unit-table construction as Matrix.toEinheit; the two copies must be changed
         * together.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars,CalcParams cp) throws RuntimeException {
            int z = arguments.size();
            int s = 0;
            RechenEinheit[][] ret = null;
            for (int i=0; i<z; i++) {
                CalcCalcable    cc = (CalcCalcable)arguments.get(i);
                RechenEinheit e = cc.toEinheit(vars,cp);
                if (e instanceof RechenEinheitMatrix) {
                    RechenEinheitMatrix rm=(RechenEinheitMatrix)e;
                    if (!rm.isEins()) {
                        throw new RuntimeException("Matrix von Matrizen können nicht mit Einheiten gerechnet werden!!");
                    }
                    if (i==0) s=rm.getZeilen();
                    else if (s!=rm.getZeilen()) {
                        throw new RuntimeException("Matrix-Dimensionen falsch bei Einheitencheck!");
                    }
                    if (ret==null) ret = new RechenEinheit[z][s];
                    for (int j=0; j<s; j++) {
                        ret[i][j]= RechenEinheitNumeric.EINS;
                    }
                } else if (e instanceof RechenEinheitVektor) {
                    RechenEinheitVektor rv=(RechenEinheitVektor)e;
                    if (i==0) s=rv.size();
                    else if (s!=rv.size()) {
                        throw new RuntimeException("Matrix-Dimensionen falsch bei Einheitencheck!");
                    }
                    if (ret==null) ret = new RechenEinheit[z][s];
                    for (int j=0; j<s; j++) {
                        ret[i][j]=rv.get(j);
                    }
                } else {
                    if (i==0) s=1; else {
                        if (s!=1) {
                            throw new RuntimeException("Matrix-Dimensionen falsch bei Einheitencheck!");
                        }
                    }
                    if (ret==null) ret = new RechenEinheit[z][s];
                    ret[i][0]=e;
                }
            }
            return new RechenEinheitMatrix(ret);
        }
    }

    /**
     * Implements the ex product of two vectors through CalcVector.ex.
     */
    public static class VectorEx extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=2) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            // In a numeric mode with two CalcNumerical arguments, both must be vectors or the call
            // throws. Two vectors that are not both numeric fall through to toCalcErgebnis
            // unevaluated.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical && params[1] instanceof CalcNumerical) {
                if (params[0] instanceof CalcVector && params[1] instanceof CalcVector) {
                    if (params[0].isNumeric() && params[1].isNumeric()) {
                        CalcVector v1=(CalcVector)params[0];
                        CalcVector v2=(CalcVector)params[1];
                        CalcErgebnis e = v1.ex(cp,v2);
                        return e;
                    }
                } else {
                    throw new FormelParserException(this,"Ex-Produkt ist nur mit Vektoren mögliche!!");
                }
            }
            return toCalcErgebnis(params);
        }
        /**
         * Returns the unit of the first argument as the unit of the whole product.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            return eh;
        }
    }

    /**
     * Implements the in product of two vectors through CalcVector.in. The type checks are the same
     * as for the ex product.
     */
    public static class VectorIn extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=2) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical && params[1] instanceof CalcNumerical) {
                if (params[0] instanceof CalcVector && params[1] instanceof CalcVector) {
                    if (params[0].isNumeric() && params[1].isNumeric()) {
                        CalcVector v1=(CalcVector)params[0];
                        CalcVector v2=(CalcVector)params[1];
                        CalcErgebnis e = v1.in(cp,v2);
                        return e;
                    }
                } else {
                    throw new FormelParserException(this,"In-Produkt ist nur mit Vektoren mögliche!!");
                }
            }
            return toCalcErgebnis(params);
        }
        /**
         * All arguments must have the same unit, and the result has that unit squared; for example
         * two vectors in metres give square metres.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            for (int i = 1; i<arguments.size(); i++) {
                if (!eh.equals(((CalcCalcable)arguments.get(i)).toEinheit(vars,cp))) throw new RuntimeException("Einheitenfehler beim In-Produkt!");
            }
            return eh.pot(2);
        }
    }

    /**
     * Element-wise product of two vectors. It needs no numeric check; each pair is multiplied with
     * CalcErgebnis.mul.
     */
    public static class VectorMul extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=2) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (params[0] instanceof CalcVector && params[1] instanceof CalcVector && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                CalcVector v1=(CalcVector)params[0];
                CalcVector v2=(CalcVector)params[1];
                // The result has the length of the shorter vector, so surplus entries are dropped;
                // for example [1,2,3] and [4,5] give [4,10].
                int len = Integer.min(v1.getDimension(),v2.getDimension());
                CalcErgebnis[] e = new CalcErgebnis[len];
                for (int i=0; i<len; i++) {
                    e[i] = v1.get(i).mul(cp,v2.get(i));
                }
                return new CalcVector(e);
            }
            return toCalcErgebnis(params);
        }
        /**
         * Returns the unit of the first argument only.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            return eh;
        }
    }

    /**
     * Element-wise quotient of two vectors, truncated to the shorter length as in VectorMul; for
     * example [6,8,9] divided by [2,4] gives [3,2].
     */
    public static class VectorDiv extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=2) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (params[0] instanceof CalcVector && params[1] instanceof CalcVector && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                CalcVector v1=(CalcVector)params[0];
                CalcVector v2=(CalcVector)params[1];
                int len = Integer.min(v1.getDimension(),v2.getDimension());
                CalcErgebnis[] e = new CalcErgebnis[len];
                for (int i=0; i<len; i++) {
                    e[i] = v1.get(i).div(cp,v2.get(i));
                }
                return new CalcVector(e);
            }
            return toCalcErgebnis(params);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            return eh;
        }
    }

    /**
     * Element-wise sum of two vectors.
     */
    public static class VectorAdd extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=2) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (params[0] instanceof CalcVector && params[1] instanceof CalcVector && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                CalcVector v1=(CalcVector)params[0];
                CalcVector v2=(CalcVector)params[1];
                // The result has the length of the longer vector. Past the end of one vector, the
                // other's entry is copied unchanged; for example [1,2,3] plus [10,20] gives
                // [11,22,3].
                int len = Integer.max(v1.getDimension(),v2.getDimension());
                CalcErgebnis[] e = new CalcErgebnis[len];
                for (int i=0; i<len; i++) {
                    if (i>=v1.getDimension()) {
                        e[i] = v2.get(i);
                    } else if (i>=v2.getDimension()) {
                        e[i] = v1.get(i);
                    } else {
                        e[i] = v1.get(i).plus(cp,v2.get(i));
                    }
                }
                return new CalcVector(e);
            }
            return toCalcErgebnis(params);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            return eh;
        }
    }

    /**
     * Element-wise difference of two vectors, padded to the longer length.
     */
    public static class VectorSub extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=2) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (params[0] instanceof CalcVector && params[1] instanceof CalcVector && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                CalcVector v1=(CalcVector)params[0];
                CalcVector v2=(CalcVector)params[1];
                int len = Integer.max(v1.getDimension(),v2.getDimension());
                CalcErgebnis[] e = new CalcErgebnis[len];
                for (int i=0; i<len; i++) {
                    // Past the end of v1 the negated entry of v2 is used, as if v1 held zeros; for
                    // example [1] minus [10,20] gives [-9,-20].
                    if (i>=v1.getDimension()) {
                        e[i] = v2.get(i).neg(cp);
                    } else if (i>=v2.getDimension()) {
                        e[i] = v1.get(i);
                    } else {
                        e[i] = v1.get(i).sub(cp,v2.get(i));
                    }
                }
                return new CalcVector(e);
            }
            return toCalcErgebnis(params);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            return eh;
        }
    }

    /**
     * Element-wise power: each entry of v1 is raised to the matching entry of v2.
     */
    public static class VectorPow extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=2) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (params[0] instanceof CalcVector && params[1] instanceof CalcVector && cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                CalcVector v1=(CalcVector)params[0];
                CalcVector v2=(CalcVector)params[1];
                // The length follows v1 alone. A position with no exponent in v2 becomes the
                // constant 1 rather than the base; for example [2,3,4] with [2] gives [4,1,1].
                int len = v1.getDimension();
                CalcErgebnis[] e = new CalcErgebnis[len];
                for (int i=0; i<len; i++) {
                    if (i>=v2.getDimension()) {
                        e[i] = new CalcLong(1);
                    } else {
                        e[i] = v1.get(i).pow(cp,v2.get(i));
                    }
                }
                return new CalcVector(e);
            }
            return toCalcErgebnis(params);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            return eh;
        }
    }

    /**
     * Single-parameter function. A numeric vector is replaced by the result of CalcVector.abs; any
     * other single argument falls through to toCalcErgebnis.
     */
    public static class VectorAbs extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length==1) {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
                    if (params[0] instanceof CalcVector) {
                        CalcVector v=(CalcVector)params[0];
                        return v.abs();
                    }
                }
                return toCalcErgebnis(params);
            } else throw new FormelParserException(this,"falsche Parameter-Anzahl");
        }

        /**
         * Every argument after the first must be unitless. A vector unit is reduced to its element
         * unit via getEinheit, and any other unit is passed through.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            for (int i = 1; i<arguments.size(); i++) {
                if (!((CalcCalcable)arguments.get(i)).toEinheit(vars,cp).isEins()) {
                    throw new RuntimeException("Einheitenfehler bei get!");
                }
            }
            if (eh instanceof RechenEinheitVektor) {
                return ((RechenEinheitVektor)eh).getEinheit();
            }
            return eh;
        }
    }

    /**
     * Zero-based element access. get(v,n) returns entry n of a vector or row n of a matrix.
     * get(v,z,s) returns one entry of a matrix or of a vector of vectors.
     */
    public static class VGet extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                // Two parameters with a whole-number index. A scalar first parameter counts as a
                // one-element container, so only index 0 returns it.
                if (params.length==2 && params[1] instanceof CalcLong && params[0] instanceof CalcNumericAlgebra) {
                    if (params[1] instanceof CalcLong ) {
                        int n=(int)((CalcLong)params[1]).toLong();
                        if (params[0] instanceof CalcVector ) {
                            CalcVector v=(CalcVector)params[0];
                            // The index must lie in 0..dimension-1; for example get([5,6,7],2)
                            // gives 7 and get([5,6,7],3) throws.
                            if (n>=0 && n<v.getDimension()) {
                                return v.get(n);
                            } else throw new RuntimeException("Falscher Index bei get()!");
                        } else if (params[0] instanceof CalcMatrix) {
                            CalcMatrix M = (CalcMatrix) params[0];
                            if (n>=0 && n<M.getZeilen()) {
                                return M.getZeile(n);
                            } else throw new RuntimeException("Falscher Index bei get()!");
                        } else {
                            if (n==0) return params[0]; else
                                throw new RuntimeException("Erster Parameter von get muss ein Vektor oder eine Matrix sein!");
                        }
                    } else if (!(params[1] instanceof CalcSymbol)){
                        throw new RuntimeException("Zweiter Parameter von get muss eine Ganzzahl sein!");
                    }
                } else if (params.length==3 && params[1] instanceof CalcLong && params[2] instanceof CalcLong && params[0] instanceof CalcNumericAlgebra) {
                    if (params[1] instanceof CalcLong && params[2] instanceof CalcLong) {
                        int z = (int) ((CalcLong) params[1]).toLong();
                        int s = (int) ((CalcLong) params[2]).toLong();
                        if (params[0] instanceof CalcVector) {
                            CalcVector M = (CalcVector) params[0];
                            if (z >= 0 && z < M.getDimension()) {
                                // For a vector of vectors, row z must itself be a vector. A row
                                // that is not CalcNumerical returns nothing here and falls through
                                // to toCalcErgebnis at the end.
                                if (M.get(z) instanceof CalcNumerical) {
                                    if (M.get(z) instanceof CalcVector) {
                                        CalcVector Z = (CalcVector)M.get(z);
                                        if (s >= 0 && s < Z.getDimension()) {
                                            return Z.get(s);
                                        } else throw new RuntimeException("Falscher Index bei get()!");
                                    } else throw new RuntimeException("get() mit 3 Parametern benötigt eine Matrix!!");
                                }
                            } else throw new RuntimeException("Falscher Index bei get()!");
                        } else if (params[0] instanceof CalcMatrix) {
                            CalcMatrix M = (CalcMatrix) params[0];
                            // Both indices are range-checked against the matrix before
                            // CalcMatrix.get is called.
                            if (s >= 0 && z >= 0 && z < M.getZeilen() && s < M.getSpalten()) {
                                return M.get(z, s);
                            } else throw new RuntimeException("Falscher Index bei get()!");
                        } else {
                            // A scalar counts as a 1x1 matrix, so only (0,0) returns it.
                            if (s == 0 && z == 0) return params[0];
                            else
                                throw new RuntimeException("Erster Parameter von vget muss ein Vektor oder eine Matrix sein!");
                        }
                    } else if (!(params[1] instanceof CalcSymbol) && !(params[2] instanceof CalcSymbol)){
                        throw new RuntimeException("Zweiter und dritter Parameter von get muss eine Ganzzahl sein!");
                    }
                }
            }
            return toCalcErgebnis(params);
        }
        /**
         * Index arguments must be unitless, and the result has the element unit of a vector
         * argument. This check is shared by the other get and set style functions below.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            for (int i = 1; i<arguments.size(); i++) {
                if (!((CalcCalcable)arguments.get(i)).toEinheit(vars,cp).isEins()) {
                    throw new RuntimeException("Einheitenfehler bei get!");
                }
            }
            if (eh instanceof RechenEinheitVektor) {
                return ((RechenEinheitVektor)eh).getEinheit();
            }
            return eh;
        }
    }

    /**
     * One-based variant of get: every index is reduced by one before the same checks as in VGet.
     * For example vgetmaxima([5,6,7],1) gives 5.
     */
    public static class VGetMaxima extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params.length==2 && params[1] instanceof CalcLong && params[0] instanceof CalcNumericAlgebra) {
                    if (params[1] instanceof CalcLong ) {
                        int n=(int)((CalcLong)params[1]).toLong();
                        // After the decrement a scalar first parameter is returned only for index
                        // 1, which becomes 0.
                        n--;
                        if (params[0] instanceof CalcVector ) {
                            CalcVector v=(CalcVector)params[0];
                            if (n>=0 && n<v.getDimension()) {
                                return v.get(n);
                            } else throw new RuntimeException("Falscher Index bei get()!");
                        } else if (params[0] instanceof CalcMatrix) {
                            CalcMatrix M = (CalcMatrix) params[0];
                            if (n>=0 && n<M.getZeilen()) {
                                return M.getZeile(n);
                            } else throw new RuntimeException("Falscher Index bei get()!");
                        } else {
                            if (n==0) return params[0]; else
                                throw new RuntimeException("Erster Parameter von get muss ein Vektor oder eine Matrix sein!");
                        }
                    } else if (!(params[1] instanceof CalcSymbol)){
                        throw new RuntimeException("Zweiter Parameter von get muss eine Ganzzahl sein!");
                    }
                } else if (params.length==3 && params[1] instanceof CalcLong && params[2] instanceof CalcLong && params[0] instanceof CalcNumericAlgebra) {
                    if (params[1] instanceof CalcLong && params[2] instanceof CalcLong) {
                        int z = (int) ((CalcLong) params[1]).toLong();
                        int s = (int) ((CalcLong) params[2]).toLong();
                        // Both indices are shifted to zero-based, so the scalar case accepts only
                        // (1,1).
                        z--;
                        s--;
                        if (params[0] instanceof CalcVector) {
                            CalcVector M = (CalcVector) params[0];
                            if (z >= 0 && z < M.getDimension()) {
                                if (M.get(z) instanceof CalcNumerical) {
                                    if (M.get(z) instanceof CalcVector) {
                                        CalcVector Z = (CalcVector)M.get(z);
                                        if (s >= 0 && s < Z.getDimension()) {
                                            return Z.get(s);
                                        } else throw new RuntimeException("Falscher Index bei get()!");
                                    } else throw new RuntimeException("get() mit 3 Parametern benötigt eine Matrix!!");
                                }
                            } else throw new RuntimeException("Falscher Index bei get()!");
                        } else if (params[0] instanceof CalcMatrix) {
                            CalcMatrix M = (CalcMatrix) params[0];
                            if (s >= 0 && z >= 0 && z < M.getZeilen() && s < M.getSpalten()) {
                                return M.get(z, s);
                            } else throw new RuntimeException("Falscher Index bei get()!");
                        } else {
                            if (s == 0 && z == 0) return params[0];
                            else
                                throw new RuntimeException("Erster Parameter von vget muss ein Vektor oder eine Matrix sein!");
                        }
                    } else if (!(params[1] instanceof CalcSymbol) && !(params[2] instanceof CalcSymbol)){
                        throw new RuntimeException("Zweiter und dritter Parameter von get muss eine Ganzzahl sein!");
                    }
                }
            }
            return toCalcErgebnis(params);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            for (int i = 1; i<arguments.size(); i++) {
                if (!((CalcCalcable)arguments.get(i)).toEinheit(vars,cp).isEins()) {
                    throw new RuntimeException("Einheitenfehler bei get!");
                }
            }
            if (eh instanceof RechenEinheitVektor) {
                return ((RechenEinheitVektor)eh).getEinheit();
            }
            return eh;
        }
    }

    /**
     * Shared base for fixed-position accessors such as first and second. Each subclass passes its
     * zero-based index n, and -1 selects the last element.
     */
    public abstract static class CalculateFunctionVectGet extends CalculateFunction {
        public CalcErgebnis optimize(VarHash vars, CalcParams cp,int n) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=1) {
                throw new RuntimeException("first muss genau einen Parameter haben!");
            } else {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                    if (params[0] instanceof CalcVector) {
                        CalcVector v = (CalcVector) params[0];
                        // -1 is replaced by dimension-1. Integer.max keeps it at 0 for an empty
                        // vector, so the size check below throws instead of indexing at -1.
                        if (n == -1) n = Integer.max(0, v.getDimension() - 1);
                        // The vector must hold at least n+1 elements; for example third([1,2])
                        // throws because 2 < 3.
                        if (v.getDimension() < n + 1)
                            throw new RuntimeException("Vector hat zu wenig Elemente!");
                        return v.get(n);
                    } else if (params[0] instanceof CalcMatrix) {
                        // For a matrix the same rule selects a whole row, and -1 selects the last
                        // row.
                        CalcMatrix M = (CalcMatrix) params[0];
                        if (n == -1) n = Integer.max(0, M.getZeilen() - 1);
                        if (M.getZeilen() < n + 1)
                            throw new RuntimeException("Matrix hat zu wenig Elemente!");
                        return M.getZeile(n);
                    }
                }
            }
            return toCalcErgebnis(params);
        }
        /**
         * Exactly one argument is required. A vector unit gives the unit of element n, and any
         * other unit is returned as it is.
         */
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp,int n) {
            if (arguments.size()!=1) {
                throw new RuntimeException("Feldfunktion muss genau einen Parameter haben!");
            }
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            if (eh instanceof RechenEinheitVektor) {
                RechenEinheitVektor ve=(RechenEinheitVektor)eh;
                return ve.get(n);
            }
            return eh;
        }
    }

    /**
     * Returns element 0, or row 0 of a matrix.
     */
    public static class First extends CalculateFunctionVectGet {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            return optimize(vars,cp,0);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            return toEinheit(vars,cp,0);
        }
    }

    /**
     * optimize passes -1, which the base class turns into the last index of the vector or matrix.
     */
    public static class Last extends CalculateFunctionVectGet {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            return optimize(vars,cp,-1);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            return toEinheit(vars,cp,0);
        }
    }

    /**
     * Returns element 1, or row 1 of a matrix.
     */
    public static class Second extends CalculateFunctionVectGet {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            return optimize(vars,cp,1);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            return toEinheit(vars,cp,1);
        }
    }

    /**
     * Returns element 2, or row 2 of a matrix.
     */
    public static class Third extends CalculateFunctionVectGet {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            return optimize(vars,cp,2);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            return toEinheit(vars,cp,2);
        }
    }

    /**
     * Returns element 3, or row 3 of a matrix.
     */
    public static class Fourth extends CalculateFunctionVectGet {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            return optimize(vars,cp,3);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            return toEinheit(vars,cp,3);
        }
    }

    /**
     * Returns element 4, or row 4 of a matrix.
     */
    public static class Fifth extends CalculateFunctionVectGet {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            return optimize(vars,cp,4);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            return toEinheit(vars,cp,4);
        }
    }

    /**
     * Returns element 5, or row 5 of a matrix.
     */
    public static class Sixth extends CalculateFunctionVectGet {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            return optimize(vars,cp,5);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            return toEinheit(vars,cp,5);
        }
    }

    /**
     * Filters lists of equations, such as solution sets, down to those whose variables all get
     * positive double values. It accepts a matrix with one equation set per row, a vector of such
     * vectors, or a vector of single equations.
     */
    public static class OnlyPos extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=1) {
                throw new RuntimeException("onlypos muss genau einen Parameter haben!");
            } else {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                     if (params[0] instanceof  CalcMatrix) {
                        CalcErgebnis[][] M=((CalcMatrix)params[0]).getM();
                        Vector<CalcVector> ret = new Vector<>();
                        // A matrix row is kept only if every cell is a SymbolGleichung with a
                        // SymbolVariable on the left and a positive double on the right. A single
                        // cell of any other kind drops the whole row.
                        for (int z=0; z<M.length; z++) {
                            boolean ok = true;
                            CalcErgebnis[] cv = M[z];
                            for (int s=0; s<cv.length; s++) {
                                if (cv[s] instanceof SymbolGleichung) {
                                    SymbolGleichung gleichung = (SymbolGleichung) cv[s];
                                    if (!(gleichung.getL() instanceof SymbolVariable) || !gleichung.getR().isPositiv() || !gleichung.getR().isDouble()) {
                                        ok = false;
                                    }
                                } else {
                                    ok = false;
                                }
                            }
                            if (ok) {
                                ret.add((new CalcVector(cv)));
                            }
                        }
                        // No surviving row yields an empty CalcMatrix. Otherwise the width comes
                        // from the first kept row; every kept row is a full row of the same source
                        // matrix.
                        if (ret.size()==0) return new CalcMatrix();
                        M=new CalcErgebnis[ret.size()][ret.get(0).getDimension()];
                        for (int z=0; z<M.length; z++) {
                            for (int s=0; s<M[z].length; s++) {
                                M[z][s]=ret.get(z).get(s);
                            }
                        }
                        return new CalcMatrix(M);
                    } else if (params[0] instanceof CalcVector) {
                        CalcVector v = (CalcVector)params[0];
                        boolean vect = true;
                        boolean equ  = true;
                        // Classifies the entries: vect stays true only if all are vectors, and equ
                        // stays true only if all are equations. A mix clears both, so the vector
                        // falls through to toCalcErgebnis.
                        for (int i=0; i<v.getDimension(); i++) {
                            if (v.get(i) instanceof CalcVector) {
                                equ=false;
                            } else if (v.get(i) instanceof SymbolGleichung) {
                                vect=false;
                            } else {
                                equ  = false;
                                vect = false;
                            }
                        }
                        // An empty vector leaves both flags true. The vect path then runs no
                        // iterations and returns an empty vector.
                        if (vect | equ) {
                            Vector<CalcErgebnis> ret = new Vector<>();
                            for (int i=0; i<v.getDimension(); i++) {
                                boolean ok = true;
                                // In the vector-of-vectors case each inner vector is tested like a
                                // matrix row. For example [[x=2,y=3],[x=-1,y=3]] keeps only the
                                // first.
                                if (vect) {
                                    CalcVector cv = (CalcVector) v.get(i);
                                    for (int j=0; j<cv.getDimension(); j++) {
                                        if (cv.get(j) instanceof SymbolGleichung) {
                                            SymbolGleichung gleichung = (SymbolGleichung)cv.get(j);
                                            if (!(gleichung.getL() instanceof SymbolVariable)
                                                    || !gleichung.getR().isPositiv()
                                                    || !gleichung.getR().isDouble()) {
                                                ok = false;
                                            }
                                        } else {
                                            ok = false;
                                        }
                                    }
                                } else if (equ) {
                                    SymbolGleichung gleichung = (SymbolGleichung)v.get(i);
                                    if (!(gleichung.getL() instanceof SymbolVariable)
                                            || !gleichung.getR().isPositiv()
                                            || !gleichung.getR().isDouble()) {
                                        ok = false;
                                    }
                                }
                                if (ok) {
                                    ret.add(v.get(i));
                                }
                            }
                            return new CalcVector(ret);
                        }
                    }
                }
            }
            return toCalcErgebnis(params);
        }
        /**
         * Exactly one argument is required, and its unit is passed through unchanged.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            if (arguments.size()!=1) {
                throw new RuntimeException("Feldfunktion muss genau einen Parameter haben!");
            }
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            return eh;
        }
    }

    /**
     * Same filter as OnlyPos, but without the sign test: an equation passes when its left side is
     * a SymbolVariable and its right side is a double.
     */
    public static class OnlyReal extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=1) {
                throw new RuntimeException("onlyreal muss genau einen Parameter haben!");
            } else {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                    if (params[0] instanceof  CalcMatrix) {
                        CalcErgebnis[][] M=((CalcMatrix)params[0]).getM();
                        Vector<CalcVector> ret = new Vector<>();
                        for (int z=0; z<M.length; z++) {
                            boolean ok = true;
                            CalcErgebnis[] cv = M[z];
                            for (int s=0; s<cv.length; s++) {
                                if (cv[s] instanceof SymbolGleichung) {
                                    SymbolGleichung gleichung = (SymbolGleichung) cv[s];
                                    // The positivity condition of OnlyPos is absent here, so
                                    // negative double solutions are kept.
                                    if (!(gleichung.getL() instanceof SymbolVariable) || !gleichung.getR().isDouble()) {
                                        ok = false;
                                    }
                                } else {
                                    ok = false;
                                }
                            }
                            if (ok) {
                                ret.add((new CalcVector(cv)));
                            }
                        }
                        if (ret.size()==0) return new CalcMatrix();
                        M=new CalcErgebnis[ret.size()][ret.get(0).getDimension()];
                        for (int z=0; z<M.length; z++) {
                            for (int s=0; s<M[z].length; s++) {
                                M[z][s]=ret.get(z).get(s);
                            }
                        }
                        return new CalcMatrix(M);
                    } else if (params[0] instanceof CalcVector) {
                        CalcVector v = (CalcVector)params[0];
                        boolean vect = true;
                        boolean equ  = true;
                        for (int i=0; i<v.getDimension(); i++) {
                            if (v.get(i) instanceof CalcVector) {
                                equ=false;
                            } else if (v.get(i) instanceof SymbolGleichung) {
                                vect=false;
                            } else {
                                equ  = false;
                                vect = false;
                            }
                        }
                        if (vect | equ) {
                            Vector<CalcErgebnis> ret = new Vector<>();
                            for (int i=0; i<v.getDimension(); i++) {
                                boolean ok = true;
                                if (vect) {
                                    CalcVector cv = (CalcVector) v.get(i);
                                    for (int j=0; j<cv.getDimension(); j++) {
                                        if (cv.get(j) instanceof SymbolGleichung) {
                                            SymbolGleichung gleichung = (SymbolGleichung)cv.get(j);
                                            if (!(gleichung.getL() instanceof SymbolVariable)
                                                    || !gleichung.getR().isDouble()) {
                                                ok = false;
                                            }
                                        } else {
                                            ok = false;
                                        }
                                    }
                                } else if (equ) {
                                    SymbolGleichung gleichung = (SymbolGleichung)v.get(i);
                                    if (!(gleichung.getL() instanceof SymbolVariable)
                                            || !gleichung.getR().isDouble()) {
                                        ok = false;
                                    }
                                }
                                if (ok) {
                                    ret.add(v.get(i));
                                }
                            }
                            return new CalcVector(ret);
                        }
                    }
                }
            }
            return toCalcErgebnis(params);
        }
        /**
         * Exactly one argument is required, and its unit is passed through unchanged.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            if (arguments.size()!=1) {
                throw new RuntimeException("Feldfunktion muss genau einen Parameter haben!");
            }
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            return eh;
        }
    }

    /**
     * Zero-based replacement. vset(v,n,x) replaces entry n of a vector or row n of a matrix.
     * vset(M,z,s,x) replaces one matrix cell. The result is a newly built CalcVector or
     * CalcMatrix.
     */
    public static class VSet extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                // Three parameters with a whole-number index. A first parameter that is neither
                // vector nor matrix throws at the end of this branch.
                if (params.length==3 && params[1] instanceof CalcLong) {
                    if (params[0] instanceof CalcVector ) {
                        CalcVector v=(CalcVector)params[0];
                        if (params[1] instanceof CalcLong ) {
                            int n = (int) ((CalcLong) params[1]).toLong();
                            // n must lie in 0..dimension-1. The entry is replaced in the list from
                            // getVektor, and a new CalcVector is built from it.
                            if (n >= 0 && n < v.getDimension()) {
                                Vector<CalcErgebnis> ret = v.getVektor();
                                ret.set(n, params[2]);
                                v = new CalcVector(ret,cp);
                                return v;
                            } else throw new RuntimeException("Falscher Index bei vset()!");
                        } else if (!(params[1] instanceof CalcSymbol)) {
                            throw new RuntimeException("Zweiter Parameter von vset muss eine Ganzzahl sein!");
                        }
                    } else  if (params[0] instanceof CalcMatrix)
                    {
                        CalcMatrix M = (CalcMatrix)params[0];
                        if (params[1] instanceof CalcLong ) {
                            int n = (int) ((CalcLong) params[1]).toLong();
                            // For a matrix, row n is replaced by the elements of a vector third
                            // parameter, or by a one-element row for any other value. For example
                            // vset([[1,2],[3,4]],1,[7,8]) gives [[1,2],[7,8]].
                            if (n >= 0 && n < M.getZeilen()) {
                                Vector<Vector<CalcErgebnis>> mv=M.getMV();
                                if (params[2] instanceof CalcVector) {
                                    mv.set(n, ((CalcVector) params[2]).getElements());
                                } else {
                                    Vector<CalcErgebnis> v = new Vector<>();
                                    v.add(params[2]);
                                    mv.set(n, v);
                                }
                                M = new CalcMatrix(mv);
                                return M;
                            } else throw new RuntimeException("Falscher Index bei vset()!");
                        } else if (!(params[1] instanceof CalcSymbol)) {
                            throw new RuntimeException("Zweiter Parameter von vset muss eine Ganzzahl sein!");
                        }
                    } else throw new RuntimeException("Erster Parameter von vset muss ein Vektor oder eine Matrix sein!");

                } else if (params.length==4 && params[1] instanceof CalcLong && params[2] instanceof CalcLong) {
                    if (params[1] instanceof CalcLong && params[2] instanceof CalcLong ) {
                        int z = (int) ((CalcLong) params[1]).toLong();
                        int s = (int) ((CalcLong) params[2]).toLong();
                        if (params[0] instanceof CalcMatrix) {
                            CalcMatrix M = (CalcMatrix)params[0];
                            if (s >= 0 && z >= 0 && z < M.getZeilen() && s < M.getSpalten()) {
                                CalcErgebnis[][] Mx = M.toArrayMatrix();
                                Mx[z][s]=params[3];
                                M = new CalcMatrix(Mx);
                                return M;
                            } else throw new RuntimeException("Falscher Index bei vset()!");
                        } else throw new RuntimeException("Erster Parameter von vset muss eine  Matrix sein!");
                    } else throw new RuntimeException("Zweiter und dritter Parameter von vset muss eine Ganzzahl sein!");
                }
            }
            return toCalcErgebnis(params);
        }
        /**
         * Every argument after the first must be unitless, and the result has the unit of the
         * first argument.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            for (int i = 1; i<arguments.size(); i++) {
                if (!((CalcCalcable)arguments.get(i)).toEinheit(vars,cp).isEins()) {
                    throw new RuntimeException("Einheitenfehler bei vset!");
                }
            }
            return eh;
        }
    }

    /**
     * One-based twin of VSet: every index is reduced by one before the same range checks. For
     * example vsetmaxima([1,2,3],1,9) gives [9,2,3].
     */
    public static class VSetMaxima extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params.length==3 && params[1] instanceof CalcLong) {
                    if (params[0] instanceof CalcVector ) {
                        CalcVector v=(CalcVector)params[0];
                        if (params[1] instanceof CalcLong ) {
                            int n = (int) ((CalcLong) params[1]).toLong();
                            n--;
                            if (n >= 0 && n < v.getDimension()) {
                                Vector<CalcErgebnis> ret = v.getVektor();
                                ret.set(n, params[2]);
                                v = new CalcVector(ret,cp);
                                return v;
                            } else throw new RuntimeException("Falscher Index bei vsetmaxima()!");
                        } else if (!(params[1] instanceof CalcSymbol)) {
                            throw new RuntimeException("Zweiter Parameter von vsetmaxima muss eine Ganzzahl sein!");
                        }
                    } else  if (params[0] instanceof CalcMatrix)
                    {
                        CalcMatrix M = (CalcMatrix) params[0];
                        if (params[1] instanceof CalcLong ) {
                            int n = (int) ((CalcLong) params[1]).toLong();
                            n--;
                            if (n >= 0 && n < M.getZeilen()) {
                                Vector<Vector<CalcErgebnis>> mv=M.getMV();
                                if (params[2] instanceof CalcVector) {
                                    mv.set(n, ((CalcVector) params[2]).getElements());
                                } else {
                                    Vector<CalcErgebnis> v = new Vector<>();
                                    v.add(params[2]);
                                    mv.set(n, v);
                                }
                                M = new CalcMatrix(mv);
                                return M;
                            } else throw new RuntimeException("Falscher Index bei vsetmaxima()!");
                        } else if (!(params[1] instanceof CalcSymbol)) {
                            throw new RuntimeException("Zweiter Parameter von vsetmaxima muss eine Ganzzahl sein!");
                        }
                    } else throw new RuntimeException("Erster Parameter von vsetmaxima muss ein Vektor oder eine Matrix sein!");

                } else if (params.length==4 && params[1] instanceof CalcLong && params[2] instanceof CalcLong) {
                    if (params[1] instanceof CalcLong && params[2] instanceof CalcLong ) {
                        int z = (int) ((CalcLong) params[1]).toLong();
                        int s = (int) ((CalcLong) params[2]).toLong();
                        // Both cell indices are shifted to zero-based before checking them against
                        // the matrix size.
                        z--; s--;
                        if (params[0] instanceof CalcMatrix) {
                            CalcMatrix M = (CalcMatrix)params[0];
                            if (s >= 0 && z >= 0 && z < M.getZeilen() && s < M.getSpalten()) {
                                CalcErgebnis[][] Mx = M.toArrayMatrix();
                                Mx[z][s]=params[3];
                                M = new CalcMatrix(Mx);
                                return M;
                            } else throw new RuntimeException("Falscher Index bei vsetmaxima()!");
                        } else throw new RuntimeException("Erster Parameter von vsetmaxima muss ein Vektor oder eine Matrix sein!");
                    } else throw new RuntimeException("Zweiter und dritter Parameter von vsetmaxima muss eine Ganzzahl sein!");
                }
            }
            return toCalcErgebnis(params);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            for (int i = 1; i<arguments.size(); i++) {
                if (!((CalcCalcable)arguments.get(i)).toEinheit(vars,cp).isEins()) {
                    throw new RuntimeException("Einheitenfehler bei get!");
                }
            }
            return eh;
        }
    }

    /**
     * Zero-based insertion: vinsert(v,n,x) puts x before position n. n may equal the dimension to
     * append; for example vinsert([1,2],2,9) gives [1,2,9].
     */
    public static class VInsert extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params.length==3 && params[1] instanceof CalcLong) {
                if (params.length!=3) {
                    throw new FormelParserException(this, "falsche Parameter-Anzahl");
                }

                // The index range is 0..dimension inclusive, one wider than for get, because
                // insertion at the end is allowed.
                if (params[0] instanceof CalcVector) {
                    CalcVector v = (CalcVector) params[0];
                    if (params[1] instanceof CalcLong) {
                        int n = (int) ((CalcLong) params[1]).toLong();
                        if (n>=0 && n <= v.getDimension()) {
                            Vector<CalcErgebnis> ret = v.getVektor();
                            ret.insertElementAt(params[2], n);
                            v = new CalcVector(ret, cp);
                            return v;
                        } else throw new RuntimeException("Falscher Index bei get()!");
                    } else if (!(params[1] instanceof CalcSymbol)) {
                        throw new RuntimeException("Zweiter Parameter von get muss eine Ganzzahl sein!");
                    }
                } else {
                    // A non-vector first parameter counts as a one-element vector; for example
                    // vinsert(5,0,9) gives [9,5] and vinsert(5,1,9) gives [5,9].
                    if (params[1] instanceof CalcLong) {
                        int n = (int) ((CalcLong) params[1]).toLong();
                        if (n>=0 && n <= 1) {
                            Vector<CalcErgebnis> ret = new Vector<>();
                            ret.add(params[0]);
                            ret.insertElementAt(params[2], n);
                            CalcVector v = new CalcVector(ret, cp);
                            return v;
                        } else throw new RuntimeException("Falscher Index bei get()!");
                    } else if (!(params[1] instanceof CalcSymbol)) {
                        throw new RuntimeException("Zweiter Parameter von get muss eine Ganzzahl sein!");
                    }
                }
            }
            return toCalcErgebnis(params);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            for (int i = 1; i<arguments.size(); i++) {
                if (!((CalcCalcable)arguments.get(i)).toEinheit(vars,cp).isEins()) {
                    throw new RuntimeException("Einheitenfehler bei get!");
                }
            }
            return eh;
        }
    }

    /**
     * Zero-based removal: vremove(v,n) drops entry n, which must lie in 0..dimension-1. For
     * example vremove([4,5,6],1) gives [4,6].
     */
    public static class VRemove extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params.length==2 && params[1] instanceof CalcLong) {
                if (params.length!=2) {
                    throw new FormelParserException(this,"falsche Parameter-Anzahl");
                }
                if (params[0] instanceof CalcVector) {
                    CalcVector v=(CalcVector)params[0];
                    if (params[1] instanceof CalcLong ) {
                        int n = (int) ((CalcLong) params[1]).toLong();
                        if (n >= 0 && n < v.getDimension()) {
                            Vector<CalcErgebnis> ret = v.getVektor();
                            ret.remove(n);
                            v = new CalcVector(ret, cp);
                            return v;
                        } else throw new RuntimeException("Falscher Index bei get()!");
                    } else if (!(params[1] instanceof CalcSymbol)){
                        throw new RuntimeException("Zweiter Parameter von get muss eine Ganzzahl sein!");
                    }
                } else {
                    // In a numeric mode, a first parameter other than a vector is rejected even
                    // when it is a matrix.
                    throw new RuntimeException("Erster Parameter von get muss ein Vektor sein!");
                }
            }
            return toCalcErgebnis(params);
        }
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            for (int i = 1; i<arguments.size(); i++) {
                if (!((CalcCalcable)arguments.get(i)).toEinheit(vars,cp).isEins()) {
                    throw new RuntimeException("Einheitenfehler bei get!");
                }
            }
            return eh;
        }
    }

    /**
     * Single-parameter function computed through CalcErgebnis.inv when the mode is numeric and the
     * argument is CalcNumerical. Its unit handling comes from CalculateFunctionEins.
     */
    public static class Inv extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=1) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                return params[0].inv(cp);
            } else {
                return toCalcErgebnis(params);
            }
        }
    }

    /**
     * Product of two values that dispatches on the operand types, so that matrix and vector
     * products use the CalcMatrix or CalcVector multiplication.
     */
    public static class MatrixProdukt extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=2) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical && params[1] instanceof CalcNumerical) {
                // The order of the tests sets the receiver. A matrix or vector on the left is used
                // as it is. A matrix or vector appearing only on the right receives the scalar, so
                // the call becomes right.mul(left). Two scalars use plain mul.
                if (params[0] instanceof CalcMatrix) {
                    return ((CalcMatrix)params[0]).mul(cp,params[1]);
                } else if (params[0] instanceof CalcVector) {
                    return ((CalcVector)params[0]).mul(cp,params[1]);
                } else if (params[1] instanceof CalcMatrix) {
                    return ((CalcMatrix)params[1]).mul(cp,params[0]);
                } else if (params[1] instanceof CalcVector) {
                    return ((CalcVector)params[1]).mul(cp,params[0]);
                } else {
                    return params[0].mul(cp,params[1]);
                }
            }
            return toCalcErgebnis(params);
        }
        /**
         * Both operands must have equal units, and the result has that unit squared.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            for (int i = 1; i<arguments.size(); i++) {
                if (!eh.equals(((CalcCalcable)arguments.get(i)).toEinheit(vars,cp))) throw new RuntimeException("Einheitenfehler beim Matrizen-Produkt!");
            }
            return eh.pot(2);
        }
    }

    /**
     * Transposes a matrix. A vector is first made into a CalcMatrix and that matrix is transposed.
     */
    public static class MatrixTranspose extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=1) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) {
                if (params[0] instanceof CalcMatrix) {
                    return ((CalcMatrix)params[0]).transp();
                } else if (params[0] instanceof CalcVector) {
                    return (new CalcMatrix((CalcVector)params[0])).transp();
                } else {
                    // ein Skalar ist seine eigene Transponierte
                    return params[0];
                }
            }
            return toCalcErgebnis(params);
        }
        /**
         * All arguments must share the unit of the first, which is returned unchanged.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            for (int i = 1; i<arguments.size(); i++) {
                if (!eh.equals(((CalcCalcable)arguments.get(i)).toEinheit(vars,cp))) throw new RuntimeException("Einheitenfehler beim Matrizen-Produkt!");
            }
            return eh;
        }
    }

    /**
     * Joins two operands side by side (column union). A matrix adds all its columns and a vector
     * adds one column; for example a 2x2 matrix and a 2-vector give a 2x3 matrix.
     */
    public static class MCUnion extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=2) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                boolean ok = true;
                // zeilen starts at -1 as "not set yet". The first matrix or vector fixes the row
                // count, and each later one must match it or the call throws.
                int zeilen = -1;
                int spalten= 0;
                for(CalcErgebnis e:params) {
                    int z = -1;
                    if (e instanceof CalcMatrix) {
                        z = ((CalcMatrix)e).getZeilen();
                        spalten += ((CalcMatrix)e).getSpalten();
                    } else if (e instanceof CalcVector) {
                        z = ((CalcVector)e).getDimension();
                        spalten++;
                    } else ok = false;
                    // Once an operand is neither matrix nor vector, ok stays false. The row checks
                    // stop, and the whole call falls through to toCalcErgebnis.
                    if (ok) {
                        if (zeilen == -1) zeilen = z;
                        else if (zeilen != z) throw new RuntimeException("mcunion rows-numbers have to be the same");
                    }
                }
                if (zeilen!=-1 && ok) {
                    // offset is the next free column in the result; it advances by the width of
                    // each matrix or by one for each vector.
                    int offset = 0;
                    CalcErgebnis[][] rm = new CalcErgebnis[zeilen][spalten];
                    for (CalcErgebnis e : params) {
                        if (e instanceof CalcMatrix) {
                            CalcMatrix m = (CalcMatrix) e;
                            for (int z = 0; z < m.getZeilen(); z++) {
                                for (int s = 0; s < m.getSpalten(); s++) {
                                    rm[z][s + offset] = m.get(z, s);
                                }
                            }
                            offset += m.getSpalten();
                        }
                        if (e instanceof CalcVector) {
                            CalcVector v = (CalcVector) e;
                            for (int z = 0; z < zeilen; z++) {
                                rm[z][offset] = v.get(z);
                            }
                            offset++;
                        }
                    }
                    return new CalcMatrix(rm);
                }
            }
            return toCalcErgebnis(params);
        }

        /**
         * Reports a generic matrix unit without inspecting the operands.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            return new RechenEinheitMatrix();
        }
    }

    /**
     * Stacks two operands on top of each other (row union). A matrix adds its rows and a vector
     * adds one row; for example a 2x3 matrix and a 3-vector give a 3x3 matrix.
     */
    public static class MRUnion extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=2) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                boolean ok = true;
                int zeilen = 0;
                // spalten starts at -1 as "not set yet". Each operand's width must equal the first
                // operand's width or the call throws.
                int spalten= -1;
                for(CalcErgebnis e:params) {
                    int s = -1;
                    if (e instanceof CalcMatrix) {
                        s = ((CalcMatrix)e).getSpalten();
                        zeilen += ((CalcMatrix)e).getZeilen();
                    } else if (e instanceof CalcVector) {
                        s = ((CalcVector)e).getDimension();
                        zeilen++;
                    } else ok = false;
                    if (ok) {
                        if (spalten == -1) spalten = s;
                        else if (spalten != s) throw new RuntimeException("mrunion column-numbers have to be the same");
                    }
                }
                if (spalten!=-1 && ok) {
                    // offset is the next free row in the result; it advances by each matrix's row
                    // count or by one for each vector.
                    int offset = 0;
                    CalcErgebnis[][] rm = new CalcErgebnis[zeilen][spalten];
                    for (CalcErgebnis e : params) {
                        if (e instanceof CalcMatrix) {
                            CalcMatrix m = (CalcMatrix) e;
                            for (int z = 0; z < m.getZeilen(); z++) {
                                for (int s = 0; s < m.getSpalten(); s++) {
                                    rm[z + offset][s] = m.get(z, s);
                                }
                            }
                            offset += m.getZeilen();
                        }
                        if (e instanceof CalcVector) {
                            CalcVector v = (CalcVector) e;
                            for (int s = 0; s < spalten; s++) {
                                rm[offset][s] = v.get(s);
                            }
                            offset++;
                        }
                    }
                    return new CalcMatrix(rm);
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            return new RechenEinheitMatrix();
        }
    }

    /**
     * Cuts a submatrix: msub(M, oz, os, zeilen, spalten), where os, zeilen and spalten may be left
     * off. By default the block reaches from (oz,os) to the lower right corner.
     */
    public static class MSub extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length<2 || params.length>5) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                if (params[0] instanceof CalcMatrix) {
                    CalcMatrix m = (CalcMatrix) params[0];
                    if (params[1] instanceof CalcLong) {
                        int oz = (int) params[1].toLong();
                        int os = 0;
                        // os defaults to 0, and the default size is what remains after the
                        // offsets. For example on a 3x3 matrix msub(M,1,1) gives the lower right
                        // 2x2 block.
                        if (params.length > 2 && params[2] instanceof CalcLong) os = (int) params[2].toLong();
                        int zeilen = m.getZeilen() - oz;
                        int spalten= m.getSpalten() - os;
                        if (params.length > 3 && params[3] instanceof CalcLong)
                            zeilen = (int) ((CalcLong) (params[3])).toLong();
                        if (params.length > 4 && params[4] instanceof CalcLong)
                            spalten = (int) ((CalcLong) (params[4])).toLong();
                        CalcErgebnis[][] mr = new CalcErgebnis[zeilen][spalten];
                        for (int z = 0; z < zeilen; z++) {
                            for (int s = 0; s < spalten; s++) {
                                // Any exception from CalcMatrix.get for a cell outside M is caught
                                // and the cell is filled with 0. For example msub(M,2,2,2,2) on a
                                // 3x3 matrix gives one real cell and three zeros.
                                try {
                                    mr[z][s] = m.get(oz + z, os + s);
                                } catch (Exception ex) {
                                    mr[z][s] = new CalcLong(0);
                                }
                            }
                        }
                        return new CalcMatrix(mr);
                    }
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            return new RechenEinheitMatrix();
        }
    }

    /**
     * Appends rows to a first matrix. Each later argument contributes its rows if it is a matrix,
     * or one row if it is a vector, and every addition must have the matrix's column count.
     */
    public static class PVunion extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length<2) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcMatrix) {
                CalcMatrix m=(CalcMatrix)params[0];
                Vector<CalcErgebnis[]> result = new Vector<>();
                int cols = m.getSpalten();
                // The first matrix is copied row by row into result, so later rows are simply
                // appended in argument order.
                for (int z=0; z<m.getZeilen(); z++) {
                    CalcErgebnis[] row = new CalcErgebnis[cols];
                    for (int s=0; s<cols; s++) row[s]=m.get(z,s);
                    result.add(row);
                }
                for (int i=1; i<params.length; i++) {
                    CalcErgebnis p = params[i];
                    // A vector that CalcVector.isMatrixVector accepts is turned into a matrix
                    // first, so that its rows are appended rather than the vector itself.
                    if (p instanceof CalcVector && ((CalcVector)p).isMatrixVector()) {
                        p= ((CalcVector)p).toMatrix();
                    }
                    if (p instanceof CalcMatrix) {
                        CalcMatrix pm=(CalcMatrix)p;
                        if (pm.getSpalten()!=cols) throw new RuntimeException("bad dimension between matrix and matrix");
                        for (int z = 0; z < pm.getZeilen(); z++) {
                            result.add(pm.getM()[z]);
                        }
                    } else if (p instanceof CalcVector) {
                        CalcVector pv = (CalcVector)p;
                        if (pv.getDimension()!=cols) throw new RuntimeException("bad dimension between matrix and vector");
                        result.add(pv.getV());
                    } else {
                        // Any argument that is neither vector nor matrix discards the collected
                        // rows, so the call falls through to toCalcErgebnis.
                        result = null;
                        break;
                    }
                }
                if (result != null) {
                    CalcErgebnis[][] rm = new CalcErgebnis[result.size()][cols];
                    for (int z = 0; z < result.size(); z++) {
                        for (int s = 0; s < cols; s++) {
                            rm[z][s] = result.get(z)[s];
                        }
                    }
                    m = new CalcMatrix(rm);
                    return m;
                }
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            return new RechenEinheitMatrix();
        }
    }

    /**
     * Inserts the columns of a second operand into a matrix at column pos. A vector is treated as
     * a single column.
     */
    public static class MCInsert extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=3) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcMatrix && params[1] instanceof CalcNumericAlgebra && params[2] instanceof CalcLong) {
                CalcMatrix m=(CalcMatrix)params[0];
                CalcNumericAlgebra p=(CalcNumericAlgebra)params[1];
                int pos = (int)((CalcLong)params[2]).toLong();
                if (pos<0) throw new RuntimeException("position must be greater or equal zero");
                // A vector that CalcVector.isMatrixVector accepts is turned into a matrix first.
                // Any other vector becomes an n x 1 column matrix below.
                if (p instanceof CalcVector && ((CalcVector)p).isMatrixVector()) {
                    p= ((CalcVector)p).toMatrix();
                }
                if (p instanceof CalcVector) {
                    CalcVector v=(CalcVector)p;
                    CalcErgebnis[][] p1 = new CalcErgebnis[v.getDimension()][1];
                    for (int i=0; i<v.getDimension(); i++) {
                        p1[i][0]=v.get(i);
                    }
                    p=new CalcMatrix(p1);
                }
                CalcMatrix pm=(CalcMatrix)p;
                int rows = m.getZeilen();
                // The width grows by the inserted columns. If pos lies beyond the last column, the
                // gap is kept; for example a 2x2 matrix with one column inserted at pos 4 gets 4+1
                // = 5 columns.
                int cols = pos < m.getSpalten() ? m.getSpalten()+pm.getSpalten() : pos + pm.getSpalten();
                CalcErgebnis[][] rm = new CalcErgebnis[rows][cols];
                // The inserted block must have the same number of rows as the matrix.
                if (pm.getZeilen()!=rows) throw new RuntimeException("bad dimension between matrix and matrix");
                for (int z = 0; z < rows; z++) {
                    for (int s = 0; s < cols; s++) {
                        // Every cell starts as 0, so gap columns created by a pos past the end
                        // stay zero.
                        rm[z][s] = new CalcLong(0);
                    }
                    for (int s = 0; s < m.getSpalten(); s++) {
                        // Original columns at or after pos move right by the inserted width. For
                        // example inserting one column at pos 1 into [[1,2]] gives [[1,x,2]].
                        rm[z][s>=pos?s+pm.getSpalten():s] = m.get(z, s);
                    }
                    for (int s = 0; s < pm.getSpalten(); s++) {
                        rm[z][pos+s] = pm.get(z, s);
                    }
                }
                m = new CalcMatrix(rm);
                return m;
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            return new RechenEinheitMatrix();
        }
    }

    /**
     * Row counterpart of MCInsert: inserts the rows of the second operand into a matrix at row
     * pos, with a vector treated as one row.
     */
    public static class MRInsert extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=3) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcMatrix && params[1] instanceof CalcNumericAlgebra && params[2] instanceof CalcLong) {
                CalcMatrix m=(CalcMatrix)params[0];
                CalcNumericAlgebra p=(CalcNumericAlgebra)params[1];
                int pos = (int)((CalcLong)params[2]).toLong();
                if (pos<0) throw new RuntimeException("position must be greater or equal zero");
                if (p instanceof CalcVector && ((CalcVector)p).isMatrixVector()) {
                    p= ((CalcVector)p).toMatrix();
                }
                if (p instanceof CalcVector) {
                    CalcVector v=(CalcVector)p;
                    CalcErgebnis[][] p1 = new CalcErgebnis[1][v.getDimension()];
                    for (int i=0; i<v.getDimension(); i++) {
                        p1[0][i]=v.get(i);
                    }
                    p=new CalcMatrix(p1);
                }
                CalcMatrix pm=(CalcMatrix)p;
                // The height grows by the inserted rows. A pos beyond the last row leaves zero
                // rows in the gap, just as MCInsert does with columns.
                int rows = pos < m.getZeilen() ? m.getZeilen()+pm.getZeilen() : pos+pm.getZeilen();
                int cols = m.getSpalten();
                CalcErgebnis[][] rm = new CalcErgebnis[rows][cols];
                if (pm.getSpalten()!=cols) throw new RuntimeException("bad dimension between matrix and matrix");
                for (int s = 0; s < cols; s++) {
                    for (int z=0; z<rows; z++) {
                        rm[z][s]=new CalcLong(0);
                    }
                    for (int z = 0; z < m.getZeilen(); z++) {
                        // Original rows at or after pos move down by the inserted height.
                        rm[z>=pos?z+pm.getZeilen():z][s] = m.get(z, s);
                    }
                    for (int z = 0; z < pm.getZeilen(); z++) {
                        rm[pos+z][s] = pm.get(z, s);
                    }
                }
                m = new CalcMatrix(rm);
                return m;
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            return new RechenEinheitMatrix();
        }
    }

    /**
     * Deletes column pos from a matrix. A pos at or beyond the width returns the matrix unchanged.
     */
    public static class MCDelete extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=2) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcMatrix && params[1] instanceof CalcLong) {
                CalcMatrix m=(CalcMatrix)params[0];
                int pos = (int)((CalcLong)params[1]).toLong();
                if (pos<0) throw new RuntimeException("position must be greater or equal zero");

                if (pos < m.getSpalten()) {
                    CalcErgebnis[][] mr = new CalcErgebnis[m.getZeilen()][m.getSpalten() - 1];
                    // Removing the only column gives an empty CalcMatrix instead of a matrix with
                    // zero columns.
                    if (m.getSpalten()==1) return new CalcMatrix();
                    for (int z = 0; z < m.getZeilen(); z++) {
                        for (int s = 0; s < m.getSpalten() - 1; s++) {
                            // Columns before pos keep their index and later ones shift left by
                            // one; for example deleting column 1 of a 2x3 matrix keeps columns 0
                            // and 2.
                            mr[z][s] = m.get(z, s < pos ? s : s+1);
                        }
                    }
                    m = new CalcMatrix(mr);
                    return m;
                } else return m;
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            return new RechenEinheitMatrix();
        }
    }

    /**
     * Deletes row pos from a matrix. A pos at or beyond the height returns the matrix unchanged,
     * and removing the only row gives an empty CalcMatrix.
     */
    public static class MRDelete extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=2) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcMatrix && params[1] instanceof CalcLong) {
                CalcMatrix m=(CalcMatrix)params[0];
                int pos = (int)((CalcLong)params[1]).toLong();
                if (pos<0) throw new RuntimeException("position must be greater or equal zero");

                if (pos < m.getZeilen()) {
                    CalcErgebnis[][] mr = new CalcErgebnis[m.getZeilen() - 1][m.getSpalten()];
                    if (m.getZeilen()==1) return new CalcMatrix();
                    for (int z = 0; z < m.getZeilen() - 1; z++) {
                        for (int s = 0; s < m.getSpalten(); s++) {
                            // Rows before pos keep their index and later ones move up by one.
                            mr[z][s] = m.get(z < pos ? z : z+1, s);
                        }
                    }
                    m = new CalcMatrix(mr);
                    return m;
                } else return m;
            }
            return toCalcErgebnis(params);
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            return new RechenEinheitMatrix();
        }
    }

    /**
     * Determinant of a square matrix; any non-square matrix throws whatever the mode.
     */
    public static class MatrixDeterminante extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=1) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (params[0] instanceof CalcMatrix) {
                CalcMatrix M=(CalcMatrix)params[0];
                if (!M.isQuadratMatrix()) throw new RuntimeException("Die Determinante kann nur von quadratischen Matrizen bestimmt werden!");
                // It is computed in a numeric mode, and also in other modes when the matrix has
                // fewer than 4 rows. Larger matrices outside numeric mode fall through to
                // toCalcErgebnis.
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) || M.getZeilen() <4) {
                    return ((CalcMatrix)params[0]).determinante(cp);
                }
            }
            return toCalcErgebnis(params);
        }
        /**
         * All arguments must have equal units, and the result has that unit squared.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            for (int i = 1; i<arguments.size(); i++) {
                if (!eh.equals(((CalcCalcable)arguments.get(i)).toEinheit(vars,cp))) throw new RuntimeException("Einheitenfehler beim Matrizen-Produkt!");
            }
            return eh.pot(2);
        }
    }

    /**
     * Inverse of a matrix through CalcMatrix.inv, or of a scalar through CalcErgebnis.inv. Vectors
     * are rejected.
     */
    public static class MatrixInvert extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=1) {
                throw new FormelParserException(this,"falsche Parameter-Anzahl");
            }
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && params[0] instanceof CalcNumerical) { // Matrix und Vektor sind numerisch
                if (params[0] instanceof CalcMatrix) {
                    return ((CalcMatrix)params[0]).inv();
                } else if (params[0] instanceof CalcVector) {
                    throw new RuntimeException("Vektor kann nicht invertiert werden!");
                } else {
                    return params[0].inv(cp);
                }
            }
            return toCalcErgebnis(params);
        }
        /**
         * All arguments must share one unit, and the result has its reciprocal (power -1).
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) {
            RechenEinheit eh=((CalcCalcable)arguments.get(0)).toEinheit(vars,cp);
            for (int i = 1; i<arguments.size(); i++) {
                if (!eh.equals(((CalcCalcable)arguments.get(i)).toEinheit(vars,cp))) throw new RuntimeException("Einheitenfehler beim Matrizen-Produkt!");
            }
            return eh.pot(-1);
        }
    }

    /**
     * Search mode for findindex: DOWN takes the value at or below the search value, NEAREST the
     * closest value and UP the value at or above it.
     */
    private enum INDEXMODE {
        DOWN,
        NEAREST,
        UP
    }

    /**
     * Pairs a value with its position in the source vector, so sorting by value still allows the
     * original index to be returned. The ordering delegates to CalcErgebnis.compareTo on the
     * value.
     */
    private static class FindIndexCalcErgebnis implements Comparable<FindIndexCalcErgebnis> {
        final CalcErgebnis wert;
        final int index;
        FindIndexCalcErgebnis(CalcErgebnis wert,int index) {
            this.wert  = wert;
            this.index = index;
        }
        @Override
        public int compareTo(FindIndexCalcErgebnis o) {
            return wert.compareTo(o.wert);
        }
    }

    /**
     * Returns the original index of the entry selected by mod, after sorting a copy of v in
     * ascending order. The vector itself is not reordered. At least one entry is needed, since
     * every mode may read the last sorted element.
     */
    private static int findindex(CalcVector v, CalcErgebnis wert, INDEXMODE mod, CalcParams cp) {
        Vector<FindIndexCalcErgebnis> werte = new Vector<>();
        for (int i=0; i<v.getDimension(); i++) {
            werte.add(new FindIndexCalcErgebnis(v.get(i),i));
        }
        Collections.sort(werte);
        switch (mod) {
            case DOWN:
                for (int i=0; i< werte.size(); i++) {
                    // DOWN: the first sorted value equal to wert wins. Otherwise, at the first
                    // value above wert, the previous value is chosen. For example with [10,20,30]
                    // and 25 this gives the index of 20, and with 5 it gives the index of 10,
                    // because i==0 has no predecessor.
                    double dist = werte.get(i).wert.sub(cp,wert).toDouble();
                    if (dist==0) return werte.get(i).index;
                    if (dist > 0) return werte.get(i==0?0:i-1).index;
                }
                // No value is above wert, so the largest value is the closest one from below.
                return werte.get(werte.size()-1).index;
            case NEAREST:
                // NEAREST: the earlier of two neighbours is chosen once it is strictly closer than
                // the next. With [10,20,30], the value 14 picks 10 (4 < 6), while 15 ties at 5 and
                // moves on to pick 20.
                for (int i=1; i< werte.size(); i++) {
                    if (Math.abs(wert.sub(cp,werte.get(i-1).wert).toDouble())<Math.abs(wert.sub(cp,werte.get(i).wert).toDouble())) {
                        return werte.get(i-1).index;
                    }
                }
                // The loop never stopped, so the last and largest value is the nearest; this also
                // covers a single-element vector.
                return werte.get(werte.size()-1).index;
            case UP:
                // UP: the first sorted value at or above wert; for example 25 in [10,20,30] gives
                // the index of 30. A value above all entries returns the largest entry.
                for (int i=0; i< werte.size(); i++) {
                    double dist = werte.get(i).wert.sub(cp,wert).toDouble();
                    if (dist >= 0) return werte.get(i).index;
                }
                return werte.get(werte.size()-1).index;
        }
        // Every case of the switch returns, but the switch has no default, so the compiler needs a
        // final return.
        return 0;
    }

    /**
     * vindex(v,x): the zero-based position of the entry nearest to x in a vector, or in the first
     * column of a matrix.
     */
    public static class Vindex extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // The parameter count is checked only when all parameters pass isNumeric in a numeric
            // mode; otherwise the call falls through to toCalcErgebnis.
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
                if (params.length != 2) {
                    throw new FormelParserException(this, "falsche Parameter-Anzahl");
                }
                if (params[0] instanceof CalcMatrix) {
                    CalcMatrix m = (CalcMatrix) params[0];
                    // With fewer than two rows or entries the answer is always 0; this also keeps
                    // an empty input away from findindex.
                    if (m.getZeilen() < 2) return new CalcLong(0);
                    else return new CalcLong(findindex(m.getSpalte(0), params[1], INDEXMODE.NEAREST,cp));
                } else if (params[0] instanceof CalcVector) {
                    CalcVector v = (CalcVector) params[0];
                    if (v.getDimension() < 2) return new CalcLong(0);
                    else return new CalcLong(findindex(v, params[1], INDEXMODE.NEAREST,cp));
                }
                else {
                    throw new RuntimeException("erster Parameter von vindex muss ein Vektor sein!");
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Like vindex, but returns the position of the smallest entry at or above x, or of the largest
     * entry if all are below x.
     */
    public static class VindexUp extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
                if (params.length != 2) {
                    throw new FormelParserException(this, "falsche Parameter-Anzahl");
                }
                if (params[0] instanceof CalcMatrix) {
                    CalcMatrix m = (CalcMatrix) params[0];
                    if (m.getZeilen() < 2) return new CalcLong(0);
                    else return new CalcLong(findindex(m.getSpalte(0), params[1], INDEXMODE.UP,cp));
                } else if (params[0] instanceof CalcVector) {
                    CalcVector v = (CalcVector) params[0];
                    if (v.getDimension() < 2) return new CalcLong(0);
                    else return new CalcLong(findindex(v, params[1], INDEXMODE.UP,cp));
                }
                else {
                    throw new RuntimeException("erster Parameter von vindex muss ein Vektor sein!");
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Like vindex, but returns the position of the largest entry at or below x, or of the smallest
     * entry if all are above x.
     */
    public static class VindexDown extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
                if (params.length != 2) {
                    throw new FormelParserException(this, "falsche Parameter-Anzahl");
                }
                if (params[0] instanceof CalcMatrix) {
                    CalcMatrix m = (CalcMatrix) params[0];
                    if (m.getZeilen() < 2) return new CalcLong(0);
                    else return new CalcLong(findindex(m.getSpalte(0), params[1], INDEXMODE.DOWN,cp));
                } else if (params[0] instanceof CalcVector) {
                    CalcVector v = (CalcVector) params[0];
                    if (v.getDimension() < 2) return new CalcLong(0);
                    else return new CalcLong(findindex(v, params[1], INDEXMODE.DOWN,cp));
                }
                else {
                    throw new RuntimeException("erster Parameter von vindex muss ein Vektor sein!");
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Table lookup: finds the row whose first-column value is nearest to params[1] and returns its
     * value in column spalte. spalte is zero-based and defaults to 1, the second column. For
     * example on [[0,a],[10,b],[20,c]] the value 12 gives b.
     */
    public static class Verweis extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
                int spalte = 1;
                // An optional third parameter picks another result column; it is read before the
                // count check that follows.
                if (params.length==3) spalte= (int)params[2].toLong();
                if (params.length <2 || params.length>3) {
                    throw new FormelParserException(this, "falsche Parameter-Anzahl");
                }
                if (params[0] instanceof CalcMatrix) {
                    CalcMatrix m = (CalcMatrix) params[0];
                    // A table with fewer than two rows returns row 0 directly, without any search.
                    if (m.getZeilen() < 2) return m.get(0,spalte);
                    else {
                        return m.get(findindex(m.getSpalte(0), params[1], INDEXMODE.NEAREST, cp), spalte);
                    }
                } else {
                    throw new RuntimeException("erster Parameter von verweis muss eine Matrix sein!");
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Like verweis, but chooses the row whose key is at or above the search value; for example 12
     * on keys 0, 10, 20 selects the row with key 20.
     */
    public static class VerweisUp extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
                int spalte = 1;
                if (params.length==3) spalte= (int)params[2].toLong();
                if (params.length <2 || params.length>3) {
                    throw new FormelParserException(this, "falsche Parameter-Anzahl");
                }
                if (params[0] instanceof CalcMatrix) {
                    CalcMatrix m = (CalcMatrix) params[0];
                    if (m.getZeilen() < 2) return m.get(0,spalte);
                    else return m.get(findindex(m.getSpalte(0), params[1], INDEXMODE.UP,cp),spalte);
                } else {
                    throw new RuntimeException("erster Parameter von verweis muss eine Matrix sein!");
                }
            }
            return toCalcErgebnis(params);
        }
    }

    /**
     * Like verweis, but chooses the row whose key is at or below the search value; for example 12
     * on keys 0, 10, 20 selects the row with key 10.
     */
    public static class VerweisDown extends Calculate.CalculateFunctionEins {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && isNumeric(params)) {
                int spalte = 1;
                if (params.length==3) spalte= (int)params[2].toLong();
                if (params.length <2 || params.length>3) {
                    throw new FormelParserException(this, "falsche Parameter-Anzahl");
                }
                if (params[0] instanceof CalcMatrix) {
                    CalcMatrix m = (CalcMatrix) params[0];
                    if (m.getZeilen() < 2) return m.get(0,spalte);
                    else return m.get(findindex(m.getSpalte(0), params[1], INDEXMODE.DOWN,cp),spalte);
                } else {
                    throw new RuntimeException("erster Parameter von verweis muss eine Matrix sein!");
                }
            }
            return toCalcErgebnis(params);
        }
    }
}
