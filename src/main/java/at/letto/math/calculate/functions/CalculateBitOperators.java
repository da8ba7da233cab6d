/*
 * Implements the formula functions for bit patterns and logic: and, or, xor, imp, fixed-width
 * inversion, two's complement, bit strings, shifts, parity and block-parity coding, character
 * coding, BCD digits and minimum Hamming distance. Each nested class extends
 * Calculate.CalculateFunctionEins and does its work in optimize: it fetches its arguments through
 * getArgumentsOptimized, computes a concrete result once cp.optmode reaches NUMERIC and the
 * arguments allow it, and otherwise returns the form from toCalcErgebnis. and, or, xor and imp use
 * getBitmode to choose between bitwise BigInteger arithmetic and truth values, with 0 as false.
 * countEinser and addParity serve the parity, block-parity and Hamming code.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Vector;

/**
 * Es folgen klassen zum Auswerten von Bitoperatoren u.s.w. <br>
 * <br>
 * Die Bitverknüpfungen können alle wie logische Funktionen verwendet werden. Dabei wird 0 als false bzw. aus ausgewertet.<br>
 * Alles andere wird true bzw. 1 ausgewertet!<br>
 * Ganzzahlen können mit Bitverknüpfungen und logischen Funktionen verknüpft werden. Es wird dann bitweise verknüpft. <br>
 */

public class CalculateBitOperators {

    /**
     * Result of getBitmode, which decides per call whether the operator combines integers bit by
     * bit, treats its arguments as truth values, or cannot be evaluated at all.
     */
    public static enum BITMODE {
        NONE,       // keine Daten
        BIT,        // Funktionen bitweise
        LOGIC,      // boolische Funktionen
        ERROR       // nicht möglich -> fehler
    };

    /**
     * Folds a state over the arguments from left to right, starting at NONE. Worked cases: (5, 6)
     * gives BIT, (false, 5) and (5, false) both give LOGIC, and an empty list gives NONE.
     */
    public static BITMODE getBitmode(CalcErgebnis...ergebnisList) {
        BITMODE ret = BITMODE.NONE;
        for (CalcErgebnis e : ergebnisList ) {
            // The Boolean and integer cases are tested before the general CalcNumerical branch, so
            // a CalcBoolean or CalcLong never reaches that branch.
            if ( e instanceof CalcBoolean ) {
                switch ( ret ) {
                    case NONE : ret = BITMODE.LOGIC; break;
                    // An integer seen earlier does not block logic mode: once any Boolean appears,
                    // the integers count as truth values instead of bit patterns.
                    case BIT : ret = BITMODE.LOGIC; break;
                    // ERROR is sticky. A later Boolean cannot clear it.
                    case ERROR : ret = BITMODE.ERROR; break;
                    default : break;
                }
            } else if ( e instanceof CalcLong ) {
                // An integer only moves NONE to BIT. LOGIC and ERROR are kept, which makes the
                // outcome independent of whether the Boolean comes before or after the integers.
                switch ( ret ) {
                    case NONE : ret = BITMODE.BIT; break;
                    default : break;
                }
            } else if ( e instanceof CalcNumerical ) {
                // Any numerical value that is neither Boolean nor integer makes bitwise and
                // logical evaluation impossible, even after LOGIC was reached. Values that are not
                // CalcNumerical fall through every branch and leave the mode unchanged.
                ret = BITMODE.ERROR;
            }
        }
        // NONE is returned when no argument was a Boolean or any kind of numerical value.
        return ret;
    }

    /**
     * Bitverknüpfung, und für alle bit die bei allen Parametern gesetzt sind.<br>
     * 
     * <br>
     * Syntax : and( &lt;bitmuster 1&gt; [, &lt;bitmuster 2&gt; , ....] )<br>
     *
     */
    public static class AND extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            // The arguments are optimized before any decision, so the mode and the numeric tests
            // below see already simplified values.
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // Sorting is allowed because and is commutative: neither the bitwise fold nor the
            // logic fold depends on argument order. It orders the arguments by CalcErgebnis's own
            // comparison.
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.ORDER) ) Arrays.sort( params );
            // Below NUMERIC nothing is evaluated, and the call ends in the unevaluated form at the
            // bottom.
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                BITMODE bm = getBitmode( params );
                switch ( bm ) {
                    // Reached when there are integers but no Booleans and no other numerical
                    // values. Because of the zero test that follows, and(0, x) gives 0 even while
                    // x is not numeric.
                    case BIT :
                        // ist ein Parameter 0, so ist das Ergebnis 0
                        for ( CalcErgebnis p : params ) if ( p instanceof CalcLong && p.toLong() == 0 ) return new CalcLong(0L);
                        // The BigInteger fold runs only when isNumeric accepts every argument.
                        // Example: and(12, 10) is 1100 AND 1010 = 1000, which is 8.
                        if ( isNumeric( params ) ) {
                            BigInteger x = null;
                            for ( int i=0 ; i<params.length ; i++ ) {
                                BigInteger y = null;
                                y = params[i].toBigInteger();
                                // The first argument seeds the fold, so a single integer argument
                                // is returned unchanged as a CalcLong.
                                if ( x != null ) x = x.and(y); else x = y;
                            }
                            return new CalcLong( x );
                        } else {
                            // One remaining non-numeric argument is returned by itself. With
                            // several, break leaves the switch and the unevaluated form is built
                            // from the sorted arguments.
                            if ( params.length == 1 ) return params[0];
                            break;
                        }
                    // In logic mode every integer is a truth value: 0 is false and anything else
                    // is true.
                    case LOGIC :
                        // ein false- oder 0-Parameter liefert false, bekannte true-Werte werden entfernt
                        Vector<CalcErgebnis> pv = new Vector<>();
                        for ( CalcErgebnis p : params ) {
                            if ( p instanceof CalcBoolean ) {
                                // One false argument decides the result, so the scan returns at
                                // once without looking at the rest.
                                if ( !p.toBoolean() ) return new CalcBoolean(false); 
                            } else if ( p instanceof CalcLong ) {
                                // An integer 0 counts as false. Nonzero integers and true Booleans
                                // are simply not added to pv, because they cannot change an and.
                                if ( p.toLong() == 0 ) return new CalcBoolean(false); 
                            } else {
                                pv.add(p);
                            }
                        }
                        // All arguments were known to be true, for example and(true, 5), which
                        // gives true.
                        if ( pv.size() == 0 ) return new CalcBoolean(true);
                        params = new CalcErgebnis[pv.size()];
                        for ( int i=0 ; i<pv.size() ; i++ ) params[i] = pv.get(i);
                        if ( isNumeric( params ) ) {
                            CalcErgebnis ret=null;
                            for ( int i=0 ; i<params.length ; i++ ) {
                                // Folds the remaining values with Boolean &&, starting from the
                                // first value unchanged.
                                if ( ret != null ) ret = new CalcBoolean( ret.toBoolean() && params[i].toBoolean() ); else ret = params[i];
                            }
                            return ret;
                        } else {
                            if ( params.length == 1 ) return params[0];
                            break;
                        }
                    // Thrown as a plain RuntimeException, not as FormelParserException like the
                    // argument-count errors of the other functions.
                    case ERROR : throw new RuntimeException("Bitweise oder logische Operation nicht möglich!"); 
                    // NONE means there is neither a Boolean nor an integer, so the call stays
                    // unevaluated.
                    default: break;
                }

            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);        

        }

    }

    /**
     * Bitverknüpfung, oder für alle bit die bei mindestens einem Parametern gesetzt sind. <br>
     * 
     * <br>
     * Syntax : or( &lt;bitmuster 1&gt; [, &lt;bitmuster 2&gt; , ....] )<br>
     *
     */
    public static class OR extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // Same reordering as in and. Or is commutative, so the fold result does not depend on
            // the order.
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.ORDER) ) Arrays.sort( params );
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                BITMODE bm = getBitmode( params );
                CalcErgebnis ret = null;
                switch ( bm ) {
                    case BIT :
                        // Parameter mit dem Wert 0 werden entfernt
                        Vector<CalcErgebnis> pv = new Vector<>();
                        for ( CalcErgebnis p : params ) {
                            if ( p instanceof CalcLong && p.toLong()==0 ) {
                                // skip unbedingt
                            } else {
                                pv.add(p);
                            }
                        }
                        // When every argument was the integer 0, the result is the Boolean false,
                        // not the integer 0.
                        if ( pv.size() == 0 ) return new CalcBoolean(false);
                        params = new CalcErgebnis[pv.size()];
                        for ( int i=0 ; i<pv.size() ; i++ ) params[i] = pv.get(i);
                        // Bitwise or over BigInteger, seeded by the first value. Example: or(12,
                        // 3) is 1100 OR 0011 = 1111, which is 15.
                        if ( isNumeric( params ) ) {
                            BigInteger x = null;
                            for ( int i=0 ; i<params.length ; i++ ) {
                                BigInteger y = null;
                                y = params[i].toBigInteger();
                                if ( x != null ) x = x.or(y); else x = y;
                            }
                            return new CalcLong( x );
                        } else {
                            // Several non-numeric arguments left after removing zeros lead to
                            // break and the unevaluated form of the reduced list.
                            if ( params.length == 1 ) return params[0];
                            break;
                        }
                    // Logic mode for or, where one Boolean among the arguments turns every integer
                    // into a truth value.
                    case LOGIC :
                        // ein true- oder von 0 verschiedener Parameter liefert true, bekannte false-Werte werden entfernt
                        Vector<CalcErgebnis> pv0 = new Vector<>();
                        for ( CalcErgebnis p : params ) {
                            if ( p instanceof CalcBoolean ) {
                                // A single true argument decides the whole or, so the scan stops
                                // here.
                                if ( p.toBoolean() ) return new CalcBoolean( true ); 
                            } else if ( p instanceof CalcLong ) {
                                // A nonzero integer counts as true and also ends the scan. Zeros
                                // and false Booleans are dropped, because they cannot change an
                                // or.
                                if ( p.toLong() != 0 ) return new CalcBoolean( true ); 
                            } else {
                                pv0.add(p);
                            }
                        }
                        // Only false values or zeros were present, so the result is false.
                        if ( pv0.size() == 0 ) return new CalcBoolean(false);
                        params = new CalcErgebnis[pv0.size()];
                        for ( int i=0 ; i<pv0.size() ; i++ ) params[i] = pv0.get(i);
                        if ( isNumeric( params ) ) {
                            for ( int i=0 ; i<params.length ; i++ ) {
                                // Folds with Boolean || over the undecided arguments, starting
                                // from the first value unchanged.
                                if ( ret != null ) ret = new CalcBoolean( ret.toBoolean() || params[i].toBoolean() ); else ret = params[i];
                            }
                            return ret;
                        } else {
                            if ( params.length == 1 ) return params[0];
                            break;
                        }
                    // A numerical argument that is neither Boolean nor integer makes or fail
                    // instead of staying unevaluated.
                    case ERROR : throw new RuntimeException("Bitweise oder logische Operation nicht möglich!"); 
                    default : break;
                }

            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);        

        }

    }

    /**
     * Bitverknüpfung, ungleich für alle bit die bei allen Parametern ungleich sind. <br>
     * 
     * <br>
     * Syntax : xor( &lt;bitmuster 1&gt; [, &lt;bitmuster 2&gt; , ....] )<br>
     *
     */
    public static class XOR extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.ORDER) ) Arrays.sort( params );
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                BITMODE bm = getBitmode( params );
                CalcErgebnis ret = null;
                switch ( bm ) {
                    // Unlike and and or, xor drops no zero arguments and has no shortcut, because
                    // no single value decides an exclusive or.
                    case BIT :
                        if ( isNumeric( params ) ) {
                            BigInteger x = null;
                            for ( int i=0 ; i<params.length ; i++ ) {
                                BigInteger y = null;
                                y = params[i].toBigInteger();
                                // Bitwise xor over BigInteger. Example: xor(12, 10) is 1100 XOR
                                // 1010 = 0110, which is 6. A single integer is returned unchanged.
                                if ( x != null ) x = x.xor(y); else x = y;
                            }
                            return new CalcLong( x );
                        }
                        // With non-numeric arguments in bit mode, the break sends even a single
                        // argument to the unevaluated form.
                        break;
                    case LOGIC :
                        if ( isNumeric( params ) ) {
                            for ( int i=0 ; i<params.length ; i++ ) {
                                // The truth values are chained pairwise with ^, so the result is
                                // true when an odd number of arguments are true. Example:
                                // xor(true, 0) gives true ^ false = true.
                                if ( ret != null ) ret = new CalcBoolean( ret.toBoolean() ^ params[i].toBoolean() ); else ret = params[i];
                            }
                            return ret;
                        } else {
                            // A lone non-numeric argument is returned itself. Several lead to the
                            // unevaluated form.
                            if ( params.length == 1 ) return params[0];
                            break;
                        }
                    case ERROR : throw new RuntimeException("Bitweise oder logische Operation nicht möglich!"); 
                    default : break;
                }

            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);        

        }

    }

    /**
     * IMP liefert die Implikation zweier Bitmuster bzw. logischer Werte.
     * 
     * <br>
     * Syntax : imp( &lt;bitmuster 1&gt;, &lt;bitmuster 2&gt; )<br>
     *
     */
    public static class IMP extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // The count is checked before the mode, so a wrong argument count fails even when
            // nothing could be evaluated.
            if ( params.length!=2 ) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                // Evaluation needs both arguments to pass isNumeric. The mode is only determined
                // after that.
                if ( isNumeric( params ) ) {
                    CalcErgebnis ret = null;
                    BITMODE bm = getBitmode( params );
                    switch ( bm ) {
                        case BIT :
                            BigInteger x = null;
                            for ( int i=0 ; i<params.length ; i++ ) {
                                BigInteger y = null;
                                y = params[i].toBigInteger();
                                // Computes NOT a OR b on BigInteger. Because BigInteger.not of a
                                // non-negative value is negative, the result is usually negative.
                                // Example: imp(12, 10) gives -13 OR 10 = -5.
                                if ( x != null ) x = x.not().or(y); else x = y;
                            }
                            return new CalcLong( x );
                        case LOGIC :
                            for ( int i=0 ; i<params.length ; i++ ) {
                                // Logic implication !a || b. Example: imp(true, 0) gives !true ||
                                // false = false. Every other combination of truth values gives
                                // true.
                                if ( ret != null ) ret = new CalcBoolean( !ret.toBoolean() || params[i].toBoolean() ); else ret = params[i];
                            }
                            return ret;
                        // NONE falls through into ERROR, so numeric arguments without any integer
                        // or Boolean are rejected with an exception.
                        case NONE :
                        case ERROR : throw new RuntimeException("Bitweise oder logische Operation nicht möglich!"); 
                        // Not reached for the four enum values, which are all handled above. It
                        // returns the still unset ret.
                        default : return ret;
                    }
                }
            }
            // Unlike the other operators, IMP is not commutative, so the parameters are not
            // sorted, as sorting would change the meaning of the unevaluated form.
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);        
        }

    }

    /**
     * invert liefert ein Bitmuster, das zu den angegebenen Bits invertiert ist. <br>
     * 
     * <br>
     * Syntax : inv8( &lt;bitmuster&gt; )<br>
     *
     */
    public static class INV8 extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // Exactly one argument is required, checked before the optimization mode.
            if ( params.length!=1 ) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                if ( isNumeric( params ) ) {
                    BigInteger x = params[0].toBigInteger();
                    // zuerst invertieren und dann mit 8Bit zurückskalieren 
                    x = x.not().and( BigInteger.ZERO.setBit(8).subtract(BigInteger.ONE) );
                    return new CalcLong( x );
                }
            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);              
        }

    }

    /**
     * Komplement liefert das Zweierkomplement einer Ganzzahl mit der angegebenen Bitanzahl (Standard 32 Bit). <br>
     * <br>
     * Parameter : &lt;Zahl&gt; {, &lt;Bits&gt; }<br>
     *
     */
    public static class Komplement extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // One or two arguments: the value and an optional bit width.
            if ( params.length < 1 || params.length > 2 ) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                if ( isNumeric( params ) ) {
                    // The width defaults to 32 bits. A negative width is taken by its magnitude,
                    // and anything above 1024 is rejected, so the later cast to int cannot
                    // overflow.
                    long bit = 32;
                    if ( params.length == 2 ) bit = params[1].toLong();
                    if ( bit<0 ) bit = -bit;
                    if ( bit>1024 ) throw new FormelParserException(this, "Bitanzahl muss zwischen 0 und 1024 sein!!");
                    // The integer check only happens after the numeric check, so a non-integer
                    // numeric value throws, while a non-numeric one stays unevaluated.
                    if ( params[0] instanceof CalcLong ) {
                        BigInteger x = params[0].toBigInteger();
                        // Mask of bit ones. For 8 bits it is 255.
                        BigInteger mask = BigInteger.ZERO.setBit( (int) bit ).subtract(BigInteger.ONE);
                        // zuerst invertieren und dann mit bit-Bits den gewünschten bereich maskieren
                        // dann 1 dazuzählen und wieder skalieren
                        if ( x.signum() == -1 ) {
                            // Negative values are built as magnitude, masked, inverted within the
                            // width, plus one. Example: komplement(-5, 8) gives 5, then 5 XOR 255
                            // = 250, then 251.
                            x = x.negate();
                            x = x.and( mask );
                            x = x.xor(mask);
                            x = x.add(BigInteger.ONE);
                        } else {
                            // Non-negative values are only cut to the width. For example,
                            // komplement(300, 8) gives 300 AND 255 = 44.
                            x = x.and(mask);
                        }
                        return new CalcLong( x );
                    } else {
                        // Fractions or other numerical types cannot be complemented.
                        throw new FormelParserException(this, "Komplement ist nur mit Ganzzahlen möglich!");                        
                    }
                }
            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);              
        }

    }

    /**
     * bitstream liefert das Bitmuster einer Ganzzahl als String mit &lt;Bits&gt; Stellen<br>
     * <br>
     * Syntax : bitstream( &lt;Zahl&gt;, &lt;Bits&gt; )<br>
     *
     */
    public static class BitStream extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // Both the value and the digit count must be given. Unlike komplement, there is no
            // default width.
            if ( params.length != 2 ) throw new FormelParserException(this, "falsche Parameter-Anzahl bei bitstream");
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                if ( isNumeric( params ) ) {
                    // The width rules match komplement: the sign is dropped, the value is limited
                    // to 1024, and the later int cast stays in range.
                    long bit = params[1].toLong();                    
                    if ( bit<0 ) bit = -bit;
                    if ( bit>1024 ) throw new FormelParserException(this, "Bitanzahl muss zwischen 0 und 1024 sein!!");
                    if ( params[0] instanceof CalcLong ) {
                        BigInteger x = params[0].toBigInteger();
                        boolean neg = false;
                        // Same two's-complement conversion as in komplement, with neg recording
                        // the sign for the padding below. Example: bitstream(-5, 8) works on 251.
                        BigInteger mask = BigInteger.ZERO.setBit( (int) bit ).subtract(BigInteger.ONE);
                        // zuerst invertieren und dann mit bit-Bits den gewünschten bereich maskieren
                        // dann 1 dazuzählen und wieder skalieren
                        if ( x.signum() == -1 ) {
                            neg = true;
                            x = x.negate();
                            x = x.and( mask );
                            x = x.xor(mask);
                            x = x.add(BigInteger.ONE);
                        } else {
                            x = x.and(mask);
                        }
                        CalcLong ret = new CalcLong( x );
                        // The first two characters of CalcLong.toBinaryString() are cut off, and
                        // the rest is padded on the left to bit characters, with 1 for negative
                        // input and 0 otherwise. A result longer than bit is not shortened.
                        String s = ret.toBinaryString().substring(2);
                        while ( s.length() < bit ) s = (neg?"1":"0") + s;
                        return new CalcString( s );
                    } else {
                        // Only integers can be written as a bit string.
                        throw new FormelParserException(this, "bitstream ist nur mit Ganzzahlen möglich!");                        
                    }
                }
            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);              
        }

    }

    /**
     * invert16 liefert ein Bitmuster, das zu den ersten 16 Bits invertiert ist. <br>
     * 
     * <br>
     * Syntax : inv16( &lt;bitmuster&gt; )<br>
     *
     */
    public static class INV16 extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if ( params.length!=1 ) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                if ( isNumeric( params ) ) {
                    BigInteger x = params[0].toBigInteger();
                    // zuerst invertieren und dann mit 16Bit zurückskalieren 
                    x = x.not().and( BigInteger.ZERO.setBit(16).subtract(BigInteger.ONE) );
                    return new CalcLong( x );
                }
            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);              
        }

    }

    /**
     * invert32 liefert ein Bitmuster, das zu den ersten 32 Bits invertiert ist. <br>
     * 
     * <br>
     * Syntax : inv32( &lt;bitmuster&gt; )<br>
     *
     */
    public static class INV32 extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if ( params.length!=1 ) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                if ( isNumeric( params ) ) {
                    BigInteger x = params[0].toBigInteger();
                    // zuerst invertieren und dann mit 32Bit zurückskalieren 
                    x = x.not().and( BigInteger.ZERO.setBit(32).subtract(BigInteger.ONE) );
                    return new CalcLong( x );
                }
            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);              
        }

    }

    /**
     * invert64 liefert ein Bitmuster, das zu den ersten 64 Bits invertiert ist. <br>
     * 
     * <br>
     * Syntax : inv64( &lt;bitmuster&gt; )<br>
     *
     */
    public static class INV64 extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if ( params.length!=1 ) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                if ( isNumeric( params ) ) {
                    BigInteger x = params[0].toBigInteger();
                    // zuerst invertieren und dann mit 64Bit zurückskalieren 
                    x = x.not().and( BigInteger.ZERO.setBit(64).subtract(BigInteger.ONE) );
                    return new CalcLong( x );
                }
            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);              
        }

    }

    /**
     * shl shiftet das Bitmuster mal Bits nach links.<br>
     * <br>
     * Syntax : shl( &lt;bitmuster&gt; {, &lt;Bits&gt; }<br>
     *
     */
    public static class SHL extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // One or two arguments: the pattern and an optional shift distance.
            if ( params.length < 1 || params.length > 2 ) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                if ( isNumeric( params ) ) {
                    // Without a second argument the shift distance is 1.
                    int x = 1;
                    if ( params[0] instanceof CalcLong ) {
                        if ( params.length == 2 ) {
                            long n = params[1].toLong();
                            // Only an upper bound is checked. A negative distance makes
                            // BigInteger.shiftLeft shift right.
                            if ( n > 1024 ) throw new FormelParserException(this, "Bitanzahl bei shl darf höchstens 1024 sein!!");
                            x = (int) n;
                        }
                        // Multiplies by 2^x. Example: shl(3) gives 6, and shl(3, 4) gives 48.
                        return new CalcLong( params[0].toBigInteger().shiftLeft(x) );
                    } else {
                        // Non-integer numeric patterns fail with a RuntimeException. Non-numeric
                        // ones stay unevaluated.
                        throw new RuntimeException("Funktion shl ist nur mit Ganzzahlen möglich");
                    }
                }
            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);              
        }

    }

    /**
     * shr shiftet das Bitmuster mal Bits nach rechts.<br>
     * <br>
     * Syntax : shr( &lt;bitmuster&gt; {, &lt;Bits&gt; }<br>
     *
     */
    public static class SHR extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            if ( params.length < 1 || params.length > 2 ) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                if ( isNumeric( params ) ) {
                    // The shift distance defaults to 1. Here only the lower bound is checked,
                    // because a negative distance makes shiftRight shift left.
                    int x = 1;
                    if ( params[0] instanceof CalcLong ) {
                        if ( params.length == 2 ) {
                            long n = params[1].toLong();
                            if ( n < -1024 ) throw new FormelParserException(this, "Bitanzahl bei shr darf nicht kleiner als -1024 sein!!");
                            x = (int) n;
                        }
                        // BigInteger.shiftRight rounds toward negative infinity. Example: shr(48,
                        // 4) gives 3, and shr(-5) gives -3, not -2.
                        return new CalcLong( params[0].toBigInteger().shiftRight(x) );
                    } else {
                        throw new RuntimeException("Funktion shr ist nur mit Ganzzahlen möglich");
                    }
                }
            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);              
        }

    }

    /**
     * Number of one bits. For a negative BigInteger, bitCount counts the bits that differ from the
     * sign bit.
     */
    private static long countEinser( BigInteger x ) {
        return x.bitCount();
    }

    /**
     * fügt ein Paritätsbit zum Bitmuster hinzu
     * 
     * @param x
     * @param bitanzahl, maximal Bits darf das Bitmuster haben
     * @param parity 0=even, 1=odd, 2=even high, 3=odd high
     * @return das Bitmuster mit dem angegebenen Parity-Designator
     */
    private static BigInteger addParity(BigInteger x, int bitanzahl, int parity) {
        // The designator is reduced to 0..3 by magnitude modulo 4, so -5 and 5 both mean odd.
        parity = (parity<0?-parity:parity) % 4;
        // Bits above the width are dropped before counting, so the parity only covers the data
        // bits that are kept. Every result is bitanzahl+1 bits wide.
        BigInteger mask = BigInteger.ZERO.setBit(bitanzahl).subtract(BigInteger.ONE);
        x = x.and(mask);
        // Example for x = 11 (1011, three ones) and 4 bits: even gives 10111 = 23, odd gives 10110
        // = 22, even high gives 11011 = 27, and odd high gives 01011 = 11.
        switch ( parity ) {
            // Odd on the low side: the data moves up one bit and the parity bit makes the total
            // count of ones odd.
            case 1 : return x.shiftLeft(1).add( BigInteger.valueOf( (countEinser((x))+1) % 2) );
            // The high modes leave the data in place and put the parity bit at position bitanzahl,
            // directly above the data.
            case 2 : return x.add( BigInteger.valueOf( (countEinser((x))+0) % 2).shiftLeft(bitanzahl) );
            case 3 : return x.add( BigInteger.valueOf( (countEinser((x))+1) % 2).shiftLeft(bitanzahl) );
            // Mode 0, even parity as the new lowest bit.
            default : return x.shiftLeft(1).add( BigInteger.valueOf( (countEinser((x))+0) % 2) );
        }
    }

    /**
     * parity überträgt ein Bitmuster mit gerader oder ungerader Parität über einen Übertragungskanal<br>
     * <br>
     * Syntax : parity( &lt;Parity-Designator&gt;, &lt;Bits&gt;, &lt;zeichen oder bitmuster&gt; [, &lt;zeichen oder bitmuster&gt;...] )<br>
     * Die Parität gibt es in 4 Ausführungen :<br>
     * 0=gerade (even), 1=ungerade (odd) 2=gerade (even) auf höherem Bit 3=ungerade (odd) auf höherem Bit<br>
     * <br><br>
     * 1.Parameter : Parity-Designator<br>
     * 2.Parameter : Bitanzahl des Bitmusters<br>
     * ab 3. Parameter : Zeichen oder Bitmuster die codiert werden sollen<br>
     * <br>
     * <br>
     * parity kann auch Vektoren mit Zeichen oder Ganzzahlen als Parameter übernehmen.
     *
     */
    public static class Parity extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // At least the designator, the bit width and one value are required.
            if ( params.length < 3 ) throw new FormelParserException(this, "falsche Parameter-Anzahl bei Parity");
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                // auswerten becomes false whenever an argument cannot be coded yet, and the call
                // then stays unevaluated.
                boolean auswerten = true;
                int mode = 0;
                if ( params[0] instanceof CalcLong ) {
                    mode = (int) params[0].toLong();
                    // A numeric designator uses the same magnitude-modulo-4 rule as addParity.
                    mode = (mode<0?-mode:mode) % 4;
                } else if ( params[0] instanceof CalcString ) {
                    // A quoted mode name is compared case-insensitively. An unknown name is an
                    // error.
                    String s = params[0].toStringUnquoted().toLowerCase();
                    switch ( s ) {
                        case "even" : mode=0; break;
                        case "odd" : mode=1; break;
                        case "evenhigh" : mode=2; break;
                        case "oddhigh" : mode=3; break;
                        default : throw new FormelParserException(this, "falscher Parity Mode-Parameter");
                    }
                } else if ( params[0] instanceof SymbolVariable ) {
                    // An unquoted name arrives as a SymbolVariable. Unknown names keep the call
                    // unevaluated instead of throwing. Any other designator type leaves mode at 0,
                    // which is even.
                    String s = params[0].toString().toLowerCase();
                    switch ( s ) {
                        case "even" : mode=0; break;
                        case "odd" : mode=1; break;
                        case "evenhigh" : mode=2; break;
                        case "oddhigh" : mode=3; break;
                        default : auswerten = false;
                    }
                }

                // From the bit width on, every argument must be a CalcNumerical, and each vector
                // entry must be an integer or a string, or nothing is computed.
                for ( var i=1 ; i<params.length ; i++ ) { if ( !(params[i] instanceof CalcNumerical) ) auswerten = false;
                    if ( params[i] instanceof CalcVector ) {
                        CalcVector v = (CalcVector) params[i];
                        for ( var j=0 ; j<v.getDimension() ; j++ ) {
                            if ( !( v.get(j) instanceof CalcLong ) && !( v.get(j) instanceof CalcString ) ) auswerten = false;
                        }
                    }
                }
                for ( var i=1 ; i<params.length ; i++ ) { if ( !(params[i] instanceof CalcNumerical) ) auswerten = false; }
                if ( auswerten ) {
                    int bit = 8;
                    // The width must be an integer from 1 to 32, so each coded word takes 2 to 33
                    // bits.
                    if ( params[1] instanceof CalcLong ) {
                        bit = (int) params[1].toLong();
                        if ( bit<1 || bit>32 ) throw new FormelParserException(this, "Bitanzahl muss zwischen 1 und 32 sein!!");
                    } else {
                        throw new FormelParserException(this, "2.Parameter von parity muss die Bitanzahl sein!!");
                    }
                    // Bits above the width are cut from every value before addParity is applied.
                    BigInteger ret = BigInteger.valueOf(0);
                    BigInteger mask = BigInteger.ZERO.setBit(bit).subtract(BigInteger.ONE);
                    for ( var i=2 ; i<params.length ; i++ ) {
                        if ( params[i] instanceof CalcLong ) {
                            // Each coded word takes bit+1 bits, and earlier values end up in
                            // higher positions. Example: parity(0, 4, 11, 1) codes 11 as 10111 and
                            // 1 as 00011, giving 23·32 + 3 = 739.
                            ret = ret.shiftLeft(bit+1).add( addParity( params[i].toBigInteger().and(mask), bit, mode) );
                        } else if ( params[i] instanceof CalcString ) {
                            // Each character of a string is coded separately, by its char value
                            // cut to the width.
                            for ( char c : params[i].toStringUnquoted().toCharArray() ) {
                                ret = ret.shiftLeft(bit+1).add( addParity( BigInteger.valueOf(c).and(mask), bit, mode ) );
                            }
                        } else if ( params[i] instanceof CalcVector ) {
                            // Vector entries are coded in index order. Entry types other than
                            // integer and string were already excluded by the check above.
                            CalcVector v = (CalcVector) params[i];
                            for (int j=0 ; j<v.getDimension() ; j++ ) {
                                if ( v.get(j) instanceof CalcLong ) {
                                    ret = ret.shiftLeft(bit+1).add( addParity( v.get(j).toBigInteger().and(mask), bit, mode ) );
                                } else if ( v.get(j) instanceof CalcString ) {
                                    for ( char c : v.get(j).toStringUnquoted().toCharArray() ) {
                                        ret = ret.shiftLeft(bit+1).add( addParity( BigInteger.valueOf(c).and(mask), bit, mode ) );
                                    }
                                }
                            }
                        } else {
                            throw new FormelParserException(this, "Nur Bitmuster aus ASCii-Zeichen oder Ganzzahlen können bei parity verwendet werden!!");
                        }
                    }
                    // BigInteger.longValue keeps only the low 64 bits of the accumulated pattern.
                    return new CalcLong( ret.longValue() );
                }
            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);              
        }

    }

    /**
     * code hängt die übergebenen Zeichen aneinander. Es wird ein Bitmuster mit &lt;Bits&gt; pro Zeichen erzeugt.
     * <br>
     * <br>
     * Syntax : code( &lt;Bits&gt;, &lt;zeichen oder bitmuster&gt; [, &lt;zeichen oder bitmuster&gt;...] )<br>
     * <br><br>
     * 1.Parameter : Anzahl der Bits pro Zeichen<br>
     * 2.Parameter, etc. : Zeichen oder Bitmuster die codiert werden sollen<br>
     * <br>
     * <br>
     * code kann auch Vektoren mit Zeichen oder Ganzzahlen als Parameter übernehmen.
     *
     */
    public static class Code extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // At least the width and one value are required.
            if ( params.length < 2 ) throw new FormelParserException(this, "falsche Parameter-Anzahl bei Code");
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                boolean auswerten = true;
                // All arguments, including the width, must be CalcNumerical, and each vector entry
                // must be an integer or a string, or the call stays unevaluated.
                for ( var i=0 ; i<params.length ; i++ ) { if ( !(params[i] instanceof CalcNumerical) ) auswerten = false;
                    if ( params[i] instanceof CalcVector ) {
                        CalcVector v = (CalcVector) params[i];
                        for ( var j=0 ; j<v.getDimension() ; j++ ) {
                            if ( !( v.get(j) instanceof CalcLong ) && !( v.get(j) instanceof CalcString ) ) auswerten = false;
                        }
                    }
                }
                for ( var i=0 ; i<params.length ; i++ ) { if ( !(params[i] instanceof CalcNumerical) ) auswerten = false; }
                if ( auswerten ) {
                    int bit = 8;
                    // The width is an integer from 1 to 1024 bits per value.
                    if ( params[0] instanceof CalcLong ) {
                        bit = (int) params[0].toLong();
                        if ( bit<1 || bit>1024 ) throw new FormelParserException(this, "Bitanzahl muss zwischen 1 und 1024 sein!!");
                    } else {
                        throw new FormelParserException(this, "1.Parameter von code muss die Bitanzahl sein!!");
                    }
                    BigInteger ret = BigInteger.valueOf(0);
                    BigInteger mask = BigInteger.ZERO.setBit(bit).subtract(BigInteger.ONE);
                    for ( var i=1 ; i<params.length ; i++ ) {
                        if ( params[i] instanceof CalcLong ) {
                            // Each value is cut to bit bits and appended below the earlier ones.
                            // Example: code(4, 3, 5) gives 3·16 + 5 = 53.
                            ret = ret.shiftLeft( bit ).add( params[i].toBigInteger().and(mask) );
                        } else if ( params[i] instanceof CalcString ) {
                            for ( char c : params[i].toStringUnquoted().toCharArray() ) {
                                // Strings contribute one word per character, using its char value.
                                ret = ret.shiftLeft( bit ).add( BigInteger.valueOf(c).and(mask) );
                            }
                        } else if ( params[i] instanceof CalcVector ) {
                            CalcVector v = (CalcVector) params[i];
                            for (int j=0 ; j<v.getDimension() ; j++ ) {
                                if ( v.get(j) instanceof CalcLong ) {
                                    ret = ret.shiftLeft( bit ).add( v.get(j).toBigInteger().and(mask) );
                                } else if ( v.get(j) instanceof CalcString ) {
                                    for ( char c : v.get(j).toStringUnquoted().toCharArray() ) {
                                        ret = ret.shiftLeft( bit ).add( BigInteger.valueOf(c).and(mask) );
                                    }
                                }
                            }
                        } else {
                            throw new FormelParserException(this, "Nur Bitmuster aus ASCii-Zeichen oder Ganzzahlen können bei code verwendet werden!!");
                        }
                    }
                    // As in parity, only the low 64 bits of the result are returned.
                    return new CalcLong( ret.longValue() );
                }
            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);              
        }

    }

    /**
     * Hier wird ein Blockparity-Code mit dem Kontrollwort erzeugt.
     * Dabei wird zu jedem Block aus &lt;Wortanzahl&gt; Wörtern ein Kontrollwort erzeugt.<br>
     * Sind nicht gleich viele Daten gegeben wird mit 0-Zeichen aufgefüllt
     * <br>
     * <br>
     * Syntax : blockparity( &lt; parity Modus &gt;, &lt;Bits&gt;, &lt;Wortanzahl&gt;, &lt;Bitmuster und/oder Zeichen &gt; [, &lt;Bitmuster und/oder Zeichen &gt;...] )<br>
     * <br><br>
     * 1.Parameter : Parity-Designator<br>
     * 2.Parameter : Bitanzahl des Bitmusters<br>
     * 3.Parameter : Wortanzahl des Blockparty<br>
     * ab 4. Parameter : Zeichen oder Bitmuster die codiert werden sollen<br>
     * <br>
     * <br>
     * blockparity kann auch Vektoren mit Zeichen oder Ganzzahlen als Parameter übernehmen.
     *
     */
    public static class BlockParity extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // Requires the designator, the width, the block size and at least one data value.
            if ( params.length < 4 ) throw new FormelParserException(this, "falsche Parameter-Anzahl bei BlockParity");
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                boolean auswerten = true;
                int mode = 0;
                // The designator is handled exactly as in parity: numeric modulo 4, quoted name
                // checked, unknown symbol leaves the call unevaluated.
                if ( params[0] instanceof CalcLong ) {
                    mode = (int) params[0].toLong();
                    mode = (mode<0?-mode:mode) % 4;
                } else if ( params[0] instanceof CalcString ) {
                    String s = params[0].toStringUnquoted().toLowerCase();
                    switch ( s ) {
                        case "even" : mode=0; break;
                        case "odd" : mode=1; break;
                        case "evenhigh" : mode=2; break;
                        case "oddhigh" : mode=3; break;
                        default : throw new FormelParserException(this, "falscher Parity Mode-Parameter");
                    }
                } else if ( params[0] instanceof SymbolVariable ) {
                    String s = params[0].toString().toLowerCase();
                    switch ( s ) {
                        case "even" : mode=0; break;
                        case "odd" : mode=1; break;
                        case "evenhigh" : mode=2; break;
                        case "oddhigh" : mode=3; break;
                        default : auswerten = false;
                    }
                }
                // From the width on, every argument must be numerical, with vector entries
                // restricted to integers and strings.
                for ( var i=1 ; i<params.length ; i++ ) { if ( !(params[i] instanceof CalcNumerical) ) auswerten = false;
                    if ( params[i] instanceof CalcVector ) {
                        CalcVector v = (CalcVector) params[i];
                        for ( var j=0 ; j<v.getDimension() ; j++ ) {
                            if ( !( v.get(j) instanceof CalcLong ) && !( v.get(j) instanceof CalcString ) ) auswerten = false;
                        }
                    }
                }
                if ( auswerten ) {
                    int bit = 8;
                    if ( params[1] instanceof CalcLong ) {
                        bit = (int) params[1].toLong();
                        // The width ranges from 1 to 32 bits, and the block size from 2 to 100
                        // words.
                        if ( bit<1 || bit>32 ) throw new FormelParserException(this, "Bitanzahl muss zwischen 1 und 32 sein!!");
                    } else {
                        throw new FormelParserException(this, "2.Parameter von parity muss die Bitanzahl sein!!");
                    }
                    int wort = 2;
                    if ( params[2] instanceof CalcLong ) {
                        wort = (int) params[2].toLong();
                        if ( wort<2 || wort>100 ) throw new FormelParserException(this, "Wortanzahl muss zwischen 2 und 100 sein!!");
                    } else {
                        throw new FormelParserException(this, "3.Parameter von parity muss die Wortanzahl sein!!");
                    }
                    // Wörter einlesen und aufbereiten
                    Vector<BigInteger> cw = new Vector<>();
                    // Every data word gets its own parity bit first. addParity cuts the value to
                    // bit bits, so no separate mask is needed here.
                    for ( int i=3 ; i<params.length ; i++ ) {
                        if ( params[i] instanceof CalcLong ) {
                            cw.add( addParity( params[i].toBigInteger(), bit, mode) );
                        } else if ( params[i] instanceof CalcString ) {
                            for ( char c : params[i].toStringUnquoted().toCharArray() ) {
                                cw.add( addParity( BigInteger.valueOf(c), bit, mode ) );
                            }
                        } else if ( params[i] instanceof CalcVector ) {
                            CalcVector v = (CalcVector) params[i];
                            for (int j=0 ; j<v.getDimension() ; j++ ) {
                                if ( v.get(j) instanceof CalcLong ) {
                                    cw.add( addParity( v.get(j).toBigInteger(), bit, mode ) );
                                } else if ( v.get(j) instanceof CalcString ) {
                                    for ( char c : v.get(j).toStringUnquoted().toCharArray() ) {
                                        cw.add( addParity( BigInteger.valueOf(c), bit, mode ) );
                                    }
                                }
                            }
                        } else {
                            throw new FormelParserException(this, "Nur Bitmuster aus ASCii-Zeichen oder Ganzzahlen können bei parity verwendet werden!!");
                        }
                    }
                    BigInteger ret = BigInteger.valueOf(0);
                    int w=0;
                    // The mask covers a whole coded word, including its parity bit. It is used
                    // only to invert the control word in the odd modes.
                    BigInteger mask = BigInteger.ZERO.setBit(bit+1).subtract(BigInteger.ONE);
                    BigInteger p = BigInteger.ZERO;
                    // The word count is rounded up to a full block. With 5 words and a block size
                    // of 2, m is 4 + 2 = 6. With 4 words, m stays 4.
                    int m = (cw.size() / wort) * wort + ( wort * (( cw.size() % wort )>0?1:0) );
                    for ( int i=0 ; i<m ; i++ ) {
                        BigInteger c;
                        // Missing words are filled with a coded 0, which is 0 for even modes and
                        // has the parity bit set for odd modes.
                        if ( i >= cw.size() ) c = addParity( BigInteger.ZERO, bit, mode );
                        else c = cw.get(i);
                        w++;
                        ret = ret.shiftLeft(bit+1).add(c);
                        // p collects the column parity of the block as the XOR of its coded words.
                        p = p.xor(c);
                        if ( w == wort ) {
                            // Odd modes 1 and 3 invert the control word across all bit+1 bits.
                            if ( mode % 2 == 1 ) p = p.xor(mask);
                            // The control word follows its block. Example, even mode, 4 bits,
                            // block of 2, values 11 and 1: the words 10111 and 00011 give control
                            // word 10100 = 20, so the result is 739·32 + 20 = 23668.
                            ret = ret.shiftLeft(bit+1).add(p);
                            w=0;
                            p = BigInteger.ZERO;
                        }
                    }
                    // Since m is a multiple of wort, every block is closed, so w is 0 here
                    // whenever the loop ran completely.
                    if ( w!=0 ) throw new FormelParserException(this, "Fehler im Algorithmus des Blockparität!");
                    // Unlike parity and code, the full BigInteger is kept here, not only its low
                    // 64 bits.
                    return new CalcLong(ret);
                }
            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);              
        }

    }

    /**
     * Erzeugt aus der yiffern eines BigInteger die BCD-Ziffern
     *
     */
    public static class BCD extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // Exactly one argument is required.
            if ( params.length != 1 ) throw new FormelParserException(this, "falsche Parameter-Anzahl bei BCD");
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                // Non-numeric arguments stay unevaluated. Numeric non-integers throw below.
                if ( params[0] instanceof CalcNumerical ) {
                    if ( params[0] instanceof CalcLong ) {
                        Vector<Integer> ziffern = new Vector<>();
                        BigInteger x = params[0].toBigInteger();
                        // The sign is dropped, so bcd(-407) gives the same digits as bcd(407).
                        if ( x.signum() == -1 ) x = x.negate();
                        // Collects the decimal digits from least to most significant. For 0 the
                        // loop never runs, and the result is an empty vector.
                        while ( !x.equals( BigInteger.ZERO) ) {
                            ziffern.add( Integer.valueOf( x.mod( BigInteger.valueOf(10) ).intValue() ) );
                            x = x.divide(BigInteger.valueOf(10));
                        }
                        CalcLong[] ret = new CalcLong[ziffern.size()];
                        for ( int i=0 ; i<ziffern.size() ; i++ ) {
                            // Reverses the digits, so the most significant digit comes first.
                            // Example: 407 gives the vector [4, 0, 7].
                            ret[i] = new CalcLong( ziffern.get(ziffern.size()-1-i).intValue() );
                        }
                        return new CalcVector(ret);
                    } else {
                        throw new FormelParserException(this, "BCD kann nur aus einer Ganzzahl ermittelt werden!");
                    }
                }
            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);              
        }

    }

    /**
     * Berechnet als Ganzzahl den mindest-Hamming-Abstand zwischen den angegebenen Codeworten. Codeworte sind Zahlen oder Vektoren aus Zahlen!
     *
     */
    public static class Hamming extends Calculate.CalculateFunctionEins {

        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars,cp);
            // Normally at least two code words are needed. A single argument is accepted only when
            // it is a vector that supplies the words itself.
            if ( params.length < 2 && !( params.length == 1 && params[0] instanceof CalcVector ) ) throw new FormelParserException(this, "falsche Parameter-Anzahl bei hamming");
            if ( cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) ) {
                boolean auswerten = true;
                // Every argument and every vector entry must be a CalcNumerical before any
                // distance is computed.
                for ( var i=0 ; i<params.length ; i++ ) { if ( !(params[i] instanceof CalcNumerical) ) auswerten = false;
                if ( params[i] instanceof CalcVector ) {
                    CalcVector v = (CalcVector) params[i];
                    for ( var j=0 ; j<v.getDimension() ; j++ ) {
                        if ( !( v.get(j) instanceof CalcNumerical ) ) auswerten = false;
                    }
                }
                }
                if ( auswerten ) {
                    // zuerst die Codeworte Bestimmen
                    Vector<BigInteger> cw = new Vector<>();
                    // Flattens the integers and vector entries into one list of code words.
                    // Numerical values that are not integers throw.
                    for ( var i=0 ; i<params.length ; i++ ) {
                        if ( params[i] instanceof CalcLong ) {
                            cw.add( params[i].toBigInteger() );
                        } else if ( params[i] instanceof CalcVector ) {
                            CalcVector v = (CalcVector) params[i];
                            for (int j=0 ; j<v.getDimension() ; j++ ) {
                                if ( v.get(j) instanceof CalcLong ) {
                                    cw.add( v.get(j).toBigInteger() );
                                } else {
                                    throw new FormelParserException(this, "Der Hammingabstand kann nur von Codes aus Ganzzahlen gebildet werden!!");
                                }
                            }
                        } else {
                            throw new FormelParserException(this, "Der Hammingabstand kann nur von Codes aus Ganzzahlen gebildet werden!!");
                        }
                    }
                    // Start value of the minimum. It is returned unchanged when fewer than two
                    // code words exist, for example for a vector with one entry.
                    long ha = 1000000000000000000l;
                    for ( int i=0 ; i<cw.size()-1 ; i++ ) {
                        for ( int j=i+1 ; j<cw.size() ; j++ ) {
                            // Compares every pair once by counting the differing bits. Example:
                            // hamming(0, 7, 1) gives the pair distances 3, 1 and 2, so the result
                            // is 1. Duplicate words give 0.
                            long h = countEinser( cw.get(i).xor(cw.get(j)) );
                            if ( h < ha ) ha = h;
                        }
                    }
                    return new CalcLong(ha);
                }
            }
            // nicht optimale berechnung, wenn keine Auswertung möglich
            return toCalcErgebnis(params);              
        }

    }

}
