/*
 * Implements string-related formula functions as CalculateFunction subclasses: character codes to
 * text, concatenation, value conversion, colour codes and IP addresses. Each optimize method first
 * obtains its optimized arguments via getArgumentsOptimized. Only when the optimization mode is at
 * least NUMERIC and the relevant arguments are CalcNumerical does it compute a concrete
 * CalcString, CalcLong or CalcDouble; otherwise it passes the arguments to toCalcErgebnis.
 * Argument-count checks in Val, Color, ParseColor, ParseIP and IP run before the mode check, so a
 * wrong count throws FormelParserException in any mode. Each toEinheit returns a fixed unit that
 * does not depend on the arguments.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.Werte;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;

import java.util.HashMap;

//[[CATEGORY]]Zeichenketten
public class CalculateStringFunctions {

    /**
     * Transformiert ein Unicode Zeichen in einen String
     */
    public static class Chr extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                boolean numeric = true;
                String ret = "";
                // Builds the result while scanning; one non-numeric argument clears numeric, and
                // the partly built string is then discarded.
                for (CalcErgebnis e : params) {
                    if (e instanceof CalcNumerical) {
                        // toLong is narrowed to int and then to char, which keeps only the low 16
                        // bits: arguments 72 and 105 give "Hi", and 65601 (65536 + 65) gives "A".
                        int c = (int)e.toLong();
                        ret += (char)c;
                    } else numeric = false;
                }
                if (numeric) return new CalcString(ret);
            }
            return toCalcErgebnis(params);
        }
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.STRING;
        }
    }

    /**
     * String Concat
     */
    public static class StrCat extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                boolean numeric = true;
                String ret = "";
                // Every argument must be CalcNumerical; their unquoted texts are joined in
                // argument order with no separator.
                for (CalcErgebnis e : params) {
                    if (e instanceof CalcNumerical) {
                        ret += e.toStringUnquoted();
                    } else numeric = false;
                }
                if (numeric) return new CalcString(ret);
            }
            return toCalcErgebnis(params);
        }
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.STRING;
        }
    }


    /**
     * Ein einzelnes Zeichen wird in seinen Zeichencode gewandelt, sonst wird der Wert als String geliefert
     */
    public static class Val extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length!=1) throw new FormelParserException(this,"val darf nur einen Parameter haben!!");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && (params[0] instanceof CalcNumerical)){
                if (params[0] instanceof CalcString) {
                    String s = params[0].toStringUnquoted();
                    // Only a one-character string becomes its character code, e.g. "A" gives
                    // CalcLong 65; longer or empty strings fall through to the formatting below.
                    if (s.length()==1) {
                        char c = s.charAt(0);
                        return new CalcLong(c);
                    }
                }
                return new CalcString(Werte.w2s(params[0].toDouble()));
            }
            return toCalcErgebnis(params);
        }
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }


    public static class Color extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length<1 || params.length>3) throw new FormelParserException(this,"color darf 1 bis 3 Parameter haben!");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                boolean numeric = true;
                // The loop checks every argument without stopping early; one non-numeric argument
                // skips the colour computation.
                for (CalcErgebnis e : params) {
                    if (!(e instanceof CalcNumerical)) numeric = false;
                }
                if (numeric) {
                    // Missing second and third arguments default to 3 and 0, so color(x) behaves
                    // like color(x,3,0); given second and third arguments are truncated to int via
                    // toLong.
                    if (params.length==1) {
                        return new CalcString(Werte.farbCode(params[0].toDouble(),3,0));
                    }
                    if (params.length==2) {
                        return new CalcString(Werte.farbCode(params[0].toDouble(),(int)params[1].toLong(),0));
                    }
                    if (params.length==3) {
                        return new CalcString(Werte.farbCode(params[0].toDouble(), (int)params[1].toLong(), (int)params[2].toLong()));
                    }
                }
            }
            return toCalcErgebnis(params);
        }
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.STRING;
        }
    }


    public static class ParseColor extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && (params[0] instanceof CalcNumerical)) {
                // The argument's unquoted text goes to Werte.parseFarbCode, and the numeric result
                // is wrapped as a CalcDouble.
                String p = params[0].toStringUnquoted();
                return new CalcDouble(Werte.parseFarbCode(p));
            }
            return toCalcErgebnis(params);
        }
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }


    public static class ParseIP extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length != 1) throw new FormelParserException(this,"falsche Parameter-Anzahl");
            if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) && (params[0] instanceof CalcNumerical)) {
                // The single numeric argument is converted with toLong and returned as a CalcLong.
                long p = params[0].toLong()& 0xFFFFFFFFFFFFFFFFL;
                return new CalcLong(p);
            }
            return toCalcErgebnis(params);
        }
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.EINS;
        }
    }


    /**
     * IP ( long tr [,long lb,long lu, long br]  )
     * Wenn nur 1 Parameter, dann wird dieser als long-Wert interpretiert und zu einer IP-Adresse gewandelt
     * als String: xx.xx.xx.xx
     * Wenn 4 Parameter, so müssen diese zwischen 0 und 255 liegen und ergeben zusammen einen long-Wert mit
     * entsprechender IP-Adresse
     */
    public static class IP extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if (params.length == 1 || params.length==4) {
                if (cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC)) {
                    // The one-argument path formats the number as dotted text via CalcLong.toIP; a
                    // FormelParserException from that conversion is replaced by one carrying this
                    // function's own message.
                    if (arguments.size()==1 && (params[0] instanceof CalcNumerical)) {
                        try {
                            return new CalcString( new CalcLong(params[0].toLong()).toIP());
                        } catch (FormelParserException ex) {
                            throw new FormelParserException(this,"kann nicht in eine IP-Adresse wandeln!!");
                        }
                    } else if (arguments.size()==4 && (params[0] instanceof CalcNumerical) && (params[1] instanceof CalcNumerical) &&
                            (params[2] instanceof CalcNumerical) && (params[3] instanceof CalcNumerical)) {
                        try {
                            long e1 = params[0].toLong();
                            long e2 = params[1].toLong();
                            long e3 = params[2].toLong();
                            long e4 = params[3].toLong();
                            // Any part outside 0..255 is rejected; the exception is caught below
                            // and rethrown with the same message, as is any FormelParserException
                            // raised by toLong.
                            if (e1<0||e2<0||e3<0||e4<0||e1>255||e2>255||e3>255||e4>255)
                                throw new FormelParserException(this,"Parameter müsse zwischen 0 und 255 liegen!");
                            // Combines the four parts with the first as the highest byte: 192,
                            // 168, 1, 10 gives 192*16777216 + 168*65536 + 1*256 + 10 = 3232235786.
                            return new CalcLong(e1*256*256*256+e2*256*256+e3*256+e4);
                        } catch (FormelParserException ex) {
                            throw new FormelParserException(this,"Parameter müsse zwischen 0 und 255 liegen!");
                        }
                    }
                }
            }
            else throw new FormelParserException(this,"falsche Parameter-Anzahl");
            // Reached when the count is 1 or 4 but the mode is below NUMERIC or an argument is not
            // CalcNumerical.
            return toCalcErgebnis(params);
        }
        @Override public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.STRING;
        }
    }

}
