package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.Werte;
import at.letto.math.calculate.functions.gleichungen.UnitHash;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.CalcPolynom;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.complex.Polynom;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigInteger;
import java.util.HashMap;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class CalcString extends CalcNumerical {
    /**
     * The raw text without surrounding quotes; every conversion and printing method reads it
     * directly.
     */
    @Getter
    @Setter
    private String s;

    public CalcString(String s) {
        this.s = s;
    }

    @Override
    public String toString() {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again; a"b\c prints as "a\"b\\c".
        String sx = s.replaceAll("\\\\","\\\\\\\\");
        sx = sx.replaceAll("\"","\\\\\"");
        return "\""+sx+'\"';
    }

    @Override
    public String toString(ZielEinheit zielEinheit) {
        String eh = "";
        // Any failure getting the unit, including a null target, leaves the unit empty, so the
        // text still prints.
        try { eh = zielEinheit.getEinheitString(); } catch (Exception e) {}
        // A unit string of exactly "1" is left off; any other unit string is appended directly
        // after the closing quote.
        return toString()+(eh.equals("1") ? "" : eh);
    }

    @Override
    public String toString(PrintPrecision printPrec) {
        return toString();
    }

    @Override
    public String toStringUnquoted() {
        return s;
    }

    @Override
    public String toStringUnquoted(ZielEinheit zielEinheit) {
        String eh = "";
        try { eh = zielEinheit.getEinheitString(); } catch (Exception e) {}
        return toStringUnquoted()+(eh.equals("1") ? "" : eh);
    }

    @Override
    public String toTex(PrintPrecision printPrec) {
        return toTeX();
    }

    @Override
    public String toTex(ZielEinheit zielEinheit) {
        String eh = "";
        // Unlike the plain-text variants, there is no check for "1" here: whatever TeX the unit
        // produces is appended.
        try { eh = zielEinheit.getEinheit().toTex(zielEinheit.getTexDialekt()); } catch (Exception e) {}
        return toTeX()+eh;
    }

    private String toTeX() {
        // Spaces become TeX thin spaces so they are not dropped inside the math box; "a b" gives
        // \mathsf{a\,b}.
        return "\\mathsf{"+toStringUnquoted().replaceAll(" ","\\\\,")+'}';
    }

    @Override
    public boolean hasEinheit() { return false; }

    @Override
    public double toDouble() {
        try {
            // The fallbacks run in a fixed order, and only the last failure produces the
            // exception.
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            try {
                // Accepts the written form of scientific notation: "2*10^3" becomes "2e3" and
                // parses as 2000.0.
                return Double.parseDouble(s.replace("*10^","e"));
            } catch (NumberFormatException e1) {
                try {
                    // Reaches the prefixed and dotted forms that Double.parseDouble rejects;
                    // "0x1F" gives 31.0 here.
                    return toLong();
                } catch (Exception e2) {
                    try {
                        // Last resort before giving up; whatever Werte.parseFarbCode accepts is
                        // returned as a double.
                        return Werte.parseFarbCode(s);
                    } catch (RuntimeException e3) {
                        throw new RuntimeException(s + " kann nicht in Double konvertiert werden!");
                    }
                }
            }
        }
    }

    @Override
    public long toLong() {
        // Each branch below parses the unsigned magnitude and multiplies it by vz at the end.
        long l = 0l;
        long vz = 1l;
        String s = this.s;
        if (s.startsWith("+"))      { s = s.substring(1); }
        else if (s.startsWith("-")) { s = s.substring(1); vz = -1l; }
        String[] si = s.split("\\.");
        if (si.length == 4) {
            try {
                long l4 = new CalcString(si[3]).toLong();
                long l3 = new CalcString(si[2]).toLong();
                long l2 = new CalcString(si[1]).toLong();
                long l1 = new CalcString(si[0]).toLong();
                if (l4>=0 && l4<=255
                 && l3>=0 && l3<=255
                 && l2>=0 && l2<=255
                 && l1>=0 && l1<=255) {
                    return (l1 << 24)+(l2 << 16)+(l3  << 8)+l4;
                }
            } catch (Exception e) {}
        }
        // Hex digits are read from right to left and weighted by growing powers of 16: "0x1F" is
        // 15*1 + 1*16 = 31. A bare "0x" has no digits and gives 0. More than 16 digits wrap around
        // in long arithmetic.
        if (s.startsWith("0x")) {
            char[] ca = s.substring(2).toCharArray();
            long potenz = 1l;
            for (int  x = ca.length-1; x >= 0; x--) {
                char c = ca[x];
                long ziffer = switch (c) {
                    case '0' -> 0;
                    case '1' -> 1;
                    case '2' -> 2;
                    case '3' -> 3;
                    case '4' -> 4;
                    case '5' -> 5;
                    case '6' -> 6;
                    case '7' -> 7;
                    case '8' -> 8;
                    case '9' -> 9;
                    case 'A', 'a' -> 10;
                    case 'B', 'b' -> 11;
                    case 'C', 'c' -> 12;
                    case 'D', 'd' -> 13;
                    case 'E', 'e' -> 14;
                    case 'F', 'f' -> 15;
                    default -> throw new RuntimeException(s + " kann nicht in Long konvertiert werden!");
                };
                l += potenz*ziffer;
                potenz *= 16l;
            }
            return l*vz;
        }
        // Octal works the same way with base 8: "0o17" is 7 + 1*8 = 15.
        if (s.startsWith("0o")) {
            char[] ca = s.substring(2).toCharArray();
            long potenz = 1l;
            for (int  x = ca.length-1; x >= 0; x--) {
                char c = ca[x];
                long ziffer = switch (c) {
                    case '0' -> 0;
                    case '1' -> 1;
                    case '2' -> 2;
                    case '3' -> 3;
                    case '4' -> 4;
                    case '5' -> 5;
                    case '6' -> 6;
                    case '7' -> 7;
                    default -> throw new RuntimeException(s + " kann nicht in Long konvertiert werden!");
                };
                l += potenz*ziffer;
                potenz *= 8l;
            }
            return l*vz;
        }
        // Binary uses base 2: "0b101" is 1 + 0*2 + 1*4 = 5.
        if (s.startsWith("0b")) {
            char[] ca = s.substring(2).toCharArray();
            long potenz = 1l;
            for (int  x = ca.length-1; x >= 0; x--) {
                char c = ca[x];
                long ziffer = switch (c) {
                    case '0' -> 0;
                    case '1' -> 1;
                    default -> throw new RuntimeException(s + " kann nicht in Long konvertiert werden!");
                };
                l += potenz*ziffer;
                potenz *= 2l;
            }
            return l*vz;
        }
        try {
            // Plain decimal integers. The sign was already removed, so the text parsed here is
            // unsigned.
            l = Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new RuntimeException(s + " kann nicht in Long konvertiert werden!");
        }
        return l*vz;
    }

    @Override
    public BigInteger toBigInteger() {
        try {
            // toLong comes first so that prefixed and dotted forms work. Decimal text beyond the
            // long range, such as "99999999999999999999", falls back to the BigInteger
            // constructor.
            return BigInteger.valueOf(toLong());
        } catch (java.lang.RuntimeException e) {
            try {
                return new BigInteger(s);
            } catch (Exception ex) {
                throw new RuntimeException(s + " kann nicht in BigInteger konvertiert werden!");
            }

        }
    }

    @JsonIgnore
    public boolean isIP() {
        // The same four-part test as in toLong, reporting only whether it matches. Any unparsable
        // part gives false rather than an exception.
        String[] si = s.split("\\.");
        if (si.length == 4) {
            try {
                long l4 = new CalcString(si[3]).toLong();
                long l3 = new CalcString(si[2]).toLong();
                long l2 = new CalcString(si[1]).toLong();
                long l1 = new CalcString(si[0]).toLong();
                if (l4<0 || l4>255
                    || l3<0 || l3>255
                    || l2<0 || l2>255
                    || l1<0 || l1>255) {
                    return false;
                }
                return true;
            } catch (Exception e) {}
        }
        return false;
    }

    @Override
    public Complex toComplex() {
        return Complex.parse(s);
    }

    public CalcVector toVector() {
        // The text is evaluated numerically in Maxima mode with the complex constants. A parse
        // failure and a non-vector result both end in the same exception.
        VarHash vars = Calculate.getConstants(Calculate.CONST.COMPLEX);
        try {
            CalcErgebnis e = Calculate.calculate(s, vars, new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
            if (e instanceof CalcVector) {
                return (CalcVector) e;
            }
        } catch (Exception e) {}
        throw new RuntimeException(s + " kann nicht in einen Vektor konvertiert werden!");
    }

    public CalcMatrix toMatrix() {
        VarHash vars = Calculate.getConstants(Calculate.CONST.COMPLEX);
        try {
            // Any result other than a CalcMatrix, including a failed evaluation, ends in the
            // exception below.
            CalcErgebnis e = Calculate.calculate(s, vars, new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
            if (e instanceof CalcMatrix) {
                return (CalcMatrix) e;
            }
        } catch (Exception e) {}
        throw new RuntimeException(s + " kann nicht in einen Vektor konvertiert werden!");
    }

    @Override
    public Polynom toPolynom(String var) {
        try {
            VarHash vars = Calculate.getConstants(Calculate.CONST.COMPLEX);
            CalcErgebnis erg = Calculate.calculate(s,vars, new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
            // Only scalar long or double results are accepted and then converted. A symbolic
            // expression in the text is rejected.
            if (erg instanceof CalcLong || erg instanceof CalcDouble) {
                return erg.toPolynom(var);
            }
        } catch (Exception e) {}
        throw new RuntimeException(s + " kann nicht in ein Polynom konvertiert werden!");
    }

    @Override
    public BruchRat toBruchrat(String var) {
        try {
            VarHash vars = Calculate.getConstants(Calculate.CONST.COMPLEX);
            CalcErgebnis erg = Calculate.calculate(s,vars, new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.MAXIMA));
            // As in toPolynom, only scalar long or double results are converted into a fraction.
            if (erg instanceof CalcLong || erg instanceof CalcDouble) {
                return erg.toBruchrat(var);
            }
        } catch (Exception e) {}
        throw new RuntimeException(s + " kann nicht in einen Polynombruch konvertiert werden!");
    }

    @Override
    public CalcNumerical toWert() {
        if (this instanceof CalcString) {
            try {
                // Long is tried first so that "12" becomes a CalcLong and "1.5" falls through to a
                // CalcDouble. Text that parses as neither yields null, not an exception.
                long l = toLong();
                return new CalcLong(l);
            } catch (RuntimeException e) {
                try {
                    double d = toDouble();
                    return new CalcDouble(d);
                } catch (RuntimeException e2) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public Complex.SIGNUM sig() {
        // Text has no sign, so it reports UNDEF.
        return Complex.SIGNUM.UNDEF;
    }

    @Override
    public boolean isNumeric() {
        return true;
    }

    @Override
    public boolean isEins() {
        return false;
    }

    @Override
    public boolean isMinusEins() {
        return false;
    }

    @Override
    public CalcNumerical neg() {
        // Negating text is not defined, so an equal copy is returned.
        return new CalcString(s);
    }

    @Override
    public CalcNumerical inv() {
        // The characters are reversed, so "abc" becomes "cba".
        char[] s = this.s.toCharArray();
        char[] ret = new char[s.length];
        for (int i = 0; i < s.length; i++) ret[i] = s[s.length-i-1];
        return new CalcString(String.copyValueOf(ret));
    }

    @Override
    public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
        return RechenEinheit.STRING;
    }

    @Override
    public CalcNumerical entferneEinheit(CalcParams cp) {
        return this;
    }

    @Override
    public CalcErgebnis replaceEinheitMitVar(VarHash vars, CalcParams cp) { return this; }

    @Override
    public CalcBewertung.EQUAL_WITH_EH equals(CalcErgebnis s, CalcToleranz toleranz) {
        // The tolerance is ignored: the other result is equal only if its unquoted text matches
        // this text exactly.
        if (s == null) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        if (!this.s.equals(s.toStringUnquoted())) return CalcBewertung.EQUAL_WITH_EH.NotEqual;
        return CalcBewertung.EQUAL_WITH_EH.Equal;
    }

    @Override
    public boolean isFloatingPoint(VarHash vars) { return false; }

    @Override
    public CalcErgebnis replaceMaximaVars(VarHash vars) {
        // The text is stored in vars under a new Maxima variable name, and a symbol for that name
        // takes its place in the expression. The caller's vars is changed.
        String name = newMaximaVarName(vars);
        vars.put(name, this);
        return new SymbolVariable(name);
    }

    /**
     * Null means evenness is not defined for text.
     */
    @Override
    public Boolean isGerade() { return null; }

    @Override
    public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
        // Text never converts to a CalcPolynom; every call throws.
        throw new RuntimeException("Polynom kann nicht erzeugt werden!");
    }

    @Override
    public RechenEinheitNumeric calcPolynomEinheit(String varName) { return null; }

    @Override
    public RechenEinheit approximateUnits(UnitHash units, RechenEinheit targetUnit) {
        return RechenEinheit.STRING;
    }

}
