package at.letto.math.calculate;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcBewertung.EQUAL_WITH_EH;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.CalcPolynom;
import at.letto.math.calculate.symbolic.SymbolKonstante;
import at.letto.math.complex.BruchRat;
import at.letto.math.complex.Complex;
import at.letto.math.complex.Complex.SIGNUM;
import at.letto.math.complex.Polynom;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;
import at.letto.math.parser.FormelParserException;
import at.letto.tools.Datum;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** <h2>CalcLong: </h2> Eine Ganze Zahl im Berechnungsbaum 
 * <pre> - implementiere Zahlen von beliebiger Größe und Genauigkeit !!
 *  - ist bis zu 64 bit kompatibel mit Java / long - Typ</pre>
 * @see CalcNumber
 */
@Setter
@Getter
@NoArgsConstructor
public class CalcLong extends CalcNumber  {
  private BigInteger wert; 
  public static final CalcLong EINS = new CalcLong(1);
  public static final CalcLong NULL = new CalcLong(0);
  
  /** Erzeugt einen Calc - Knoten für die angegebene Konstante */
  public CalcLong(BigInteger l) {
    this.wert=l; 
  }
  
  /** Erzeugt einen Calc - Knoten für die angegebene Konstante */
  public CalcLong(long l) {
    this.wert=BigInteger.valueOf(l); 
  }
  
  /** Erzeugt einen Calc - Knoten für die angegebene Konstante aus der Formelsprache
   * @param s Zahlenkonstante in der Formelsprache im Long Format
   * @throws FormelParserException 
   */
  public CalcLong(String s) throws FormelParserException {
    BigInteger b;
    try {b = new BigInteger(s);} catch (Exception ex) { b=BigInteger.valueOf(new CalcString(s).toLong());}
    this.wert= b;
  }
  
  /**  Erzeugt einen String aus dem Knoten <p>
   * <h2>Parameter: </h2> keine 
   * @return der Wert als Dezimalzahl */
  @Override public String toString() {
    return wert.toString();    
  }

  @Override public String toString(ZielEinheit zielEinheit){
    if (zielEinheit == null) return toString();
    if (zielEinheit.getMode() == ZielEinheit.MODE.HEX)      return toHexString();
    if (zielEinheit.getMode() == ZielEinheit.MODE.BIN)      return toBinaryString();
    if (zielEinheit.getMode() == ZielEinheit.MODE.IP)       return toIP();
    if (zielEinheit.getMode() == ZielEinheit.MODE.DATETIME) return toDateTime();
    if (zielEinheit.getMode() == ZielEinheit.MODE.DATE)     return toDate();
    if (zielEinheit.getMode() == ZielEinheit.MODE.TIME)     return toTime();
    return super.toString(zielEinheit);
  }

  @Override public String toString(PrintPrecision printPrec) {
    return wert.toString();
  }
  
  @Override
  public String toTex(PrintPrecision printPrec) {
    return wert.toString();    
  }

  @Override public String toTex(ZielEinheit zielEinheit) {
    if (zielEinheit == null) return toTex(new PrintPrecision(PrintPrecision.PRECISIONMODE.GANZ,0));
    if (zielEinheit.getMode() == ZielEinheit.MODE.HEX)      return toHexString();
    if (zielEinheit.getMode() == ZielEinheit.MODE.BIN)      return toBinaryString();
    if (zielEinheit.getMode() == ZielEinheit.MODE.IP)       return toIP();
    if (zielEinheit.getMode() == ZielEinheit.MODE.DATETIME) return toDateTimeTex(zielEinheit);
    if (zielEinheit.getMode() == ZielEinheit.MODE.DATE)     return toDateTex(zielEinheit);
    if (zielEinheit.getMode() == ZielEinheit.MODE.TIME)     return toTimeTex(zielEinheit);
    return super.toTex(zielEinheit);
  }

  /** Konvertiert den Knoten in eine double - Zahl 
   * @throws FormelParserException   */
  @Override public double toDouble() throws FormelParserException {
    return wert.doubleValue();
  }

  @Override
  public long toLong() throws FormelParserException {
    return wert.longValue();
  }
  
  /** Liefert true wenn der Wert in einem long-Typ gehalten werden kann  */
  public boolean checkIsLongValue() {
    return wert.equals(BigInteger.valueOf(wert.longValue()));
  }
  
  /** Liefert true wenn der Wert in einem int - Typ gehalten werden kann  */
  public boolean checkIsIntegerValue() {
    return wert.equals(BigInteger.valueOf(wert.intValue()));
  }
  
  /** gibt den Wert als Hex-String zurück 0xN */
  public String toHexString() {
    String ret="";
    // toByteArray is two's complement with a sign byte, so a negative value prints as its raw
    // bytes, e.g. -1 gives 0xff; positive values may carry a leading 00 byte that the zero
    // stripping below removes.
    byte[] b = wert.toByteArray();
    for (int i=0; i<b.length; i++) {
      String by = Integer.toHexString(b[i] & 0xFF);
      while (by.length()<2) by="0"+by;
      ret = ret+by;
    }
    while (ret.startsWith("0")) ret=ret.substring(1);
    if (ret.length()==0) ret="0";
    return "0x"+ret;
  }
  
  /** gibt den Wert als Binär-String zurück 0bN */
  public String toBinaryString() {
    String ret="";
    // Same byte layout as the hex form: each byte is padded to 8 bits and a negative value shows
    // its two's complement bits.
    byte[] b = wert.toByteArray();
    for (int i=0; i<b.length; i++) {
      String by = Integer.toBinaryString(b[i] & 0xFF);
      while (by.length()<8) by="0"+by;
      ret = ret+by;
    }
    while (ret.startsWith("0")) ret=ret.substring(1);
    if (ret.length()==0) ret="0";
    return "0b"+ret;
  }
  
  /** gibt den Wert als Oktal-String zurück 0oN */
  public String toOctalString() {
    String ret="";
    BigInteger x=wert.abs();
    // Takes three bits at a time from the low end, e.g. 10 gives 2 then 1, so "0o12"; zero skips
    // the loop and ends as "0o0".
    while (!x.equals(BigInteger.ZERO)) {
      int z = x.and(BigInteger.valueOf(7)).intValue();
      ret = z+ret;
      x = x.shiftRight(3);
    }
    while (ret.startsWith("0")) ret=ret.substring(1);
    if (ret.length()==0) ret="0";
    return (wert.signum()<0 ? "-" : "")+"0o"+ret;
  }
  
  /** gibt den Wert als IP-Adresse zurück N.N.N.N */
  public String toIP() {
    // Only the low 32 bits are used; higher bits are dropped, e.g. 3232235777 gives 192.168.1.1.
    long i4 =wert.shiftRight(24).and(BigInteger.valueOf(255)).longValue();
    long i3 =wert.shiftRight(16).and(BigInteger.valueOf(255)).longValue();
    long i2 =wert.shiftRight(8).and(BigInteger.valueOf(255)).longValue();
    long i1 =wert.and(BigInteger.valueOf(255)).longValue();
    return i4+"."+i3+"."+i2+"."+i1;
  }
  
  public String toDateTime() {
    String ret = Datum.formatDateTime(toLong());
    return ret;
  }
  public String toDate() {
    String ret = Datum.formatDate(toLong());
    return ret;
  }
  public String toTime() {
    String ret = Datum.formatTime(toLong());
    return ret;
  }
  
  public String toDateTimeTex(ZielEinheit zielEinheit) {
    String ret=Datum.formatDateTime(toLong(), zielEinheit.modeParam);
    ret=dateStringToTex(ret);
    return ret;
  }
  public String toDateTex(ZielEinheit zielEinheit) {
    String ret=Datum.formatDate(toLong(),zielEinheit.modeParam);
    ret=dateStringToTex(ret);
    return ret;
  }
  public String toTimeTex(ZielEinheit zielEinheit) {
    String ret=Datum.formatTime(toLong(),zielEinheit.modeParam);
    ret=dateStringToTex(ret);
    return ret;
  }
  private static String dateStringToTex(String s) {
    s="\\text{"+s+"}";
    return s;
  }
  
  

  /** Konvertiert den Knoten in eine Complex - Zahl 
   * @throws FormelParserException   */
  @Override public Complex toComplex() throws FormelParserException {
    return new Complex(toDouble());
  }

  /** Konvertiert den Knoten in ein Polynom mit dem Paramater var als Polynomvariable 
   * @throws FormelParserException   */
  @Override public Polynom toPolynom(String var) throws FormelParserException {
    return new Polynom(var, toDouble());
  }

  /** Konvertiert den Knoten in einen BruchRat mit dem Paramater var als Bruchratvariable 
   * @throws FormelParserException   */
  @Override public BruchRat toBruchrat(String var) throws FormelParserException {
    return new BruchRat(var, toDouble());
  }

  /** Erzeugen des negativen Knotens aus dem Knoten 
   * @param cp Zielparam
   * @return -a */
  @Override public CalcNumerical neg(CalcParams cp) {
    return new CalcLong(wert.negate());
  }

  @Override public SIGNUM sig() {
   if (wert.signum()==0) return SIGNUM.NULL;
     else if (wert.signum()==-1) return SIGNUM.NEG;
       else return SIGNUM.POS;
  }

  @Override
  @JsonIgnore
  public boolean isEins() {
    return wert.equals(BigInteger.ONE);
  }

  @Override
  @JsonIgnore
  public boolean isMinusEins() {
    return wert.equals(BigInteger.valueOf(-1));
  }

  @Override
  public CalcNumerical neg() {
    return new CalcLong(wert.negate());
  }

  @Override
  public CalcNumerical inv() {
    // A value that fits in a long becomes the exact fraction 1/wert; only larger values fall back
    // to an inexact double.
    if (checkIsLongValue()) return new CalcRational(1,toLong());
    return new CalcDouble(1.0 / toDouble());
  }
  
  /** Liefert true wenn der aktuelle Knoten eine Primzahl enthält  */
  public @JsonIgnore boolean isPrim() {
    BigInteger b=wert;
    if (wert.signum()==-1) b=wert.negate();
    // The certainty parameter sets the error probability to at most 2^-1000000; negative numbers
    // are tested by their absolute value.
    return b.isProbablePrime(1000000);
  }

  public static long pow(long l, long n) {
    // A negative exponent yields 0 rather than a fraction; there is no overflow check, so large
    // results wrap around.
    if (n<0) return 0;
    long ret = 1;
    for (long i=0l; i<n; i++) ret = ret*l;
    return ret;
  }

  public CalcVector prims() { 
    // Works on the long value only, so numbers outside the long range are factored in their
    // truncated form.
    long l=wert.longValue();
    Vector<CalcErgebnis> ret = new Vector<>();
    // A negative number gets a leading factor -1 and is then factored by its absolute value.
    if (l<0) { l=-l; ret.add(new CalcLong(-1)); }
    long x = 2L;
    while (l>1) {
      if (l % x == 0L) {
        l = l / x;
        ret.add(new CalcLong(x));
      } else {
        // Trial divisors run 2, 3, 5, 7, ...; once x*x exceeds the rest, x jumps to the rest
        // itself, which must then be prime, e.g. 14 gives 2, then x=7 and the factor 7.
        if (x==2) x=3; else x=x+2;
        if (x*x>l) x=l;
      }
    }
    // 0 and 1 have no factors and are returned as a single element holding the value itself.
    if (ret.size()==0) ret.add(new CalcLong(l));
    return new CalcVector(ret);
  }

  /** Kleinstes gemeinsames Vielfaches */
  public static long kgV(long a, long b) {
    if (a<0) a=-a;
    if (b<0) b=-b;
    // The product a*b is formed before dividing and can overflow; if both are 0, ggT is 0 and the
    // division throws ArithmeticException.
    return (a*b)/ggT(a,b);
  }
  
  /** Kleinstes gemeinsames Vielfaches */
  public static long kgV(long ...a) {
    // Starts from the first element, so an empty argument list throws
    // ArrayIndexOutOfBoundsException; the first element is combined with itself once, which does
    // not change the result.
    long ret=a[0];
    for (long z: a) ret = kgV(ret, z);
    return ret;
  }

  /** Größter gemeinsamer Teiler */
  public static long ggT(long a, long b) {
    if (a<0) a=-a;
    if (b<0) b=-b;
    // Euclid's algorithm with recursion, e.g. ggT(12,18) gives ggT(18,12), then ggT(12,6), then
    // ggT(6,0) = 6.
    if (b==0) return a;
    return ggT(b,a%b);
  }

  /** Größter gemeinsamer Teiler */
  public static long ggT(long ...a) {
    long ret=a[0];
    for (long z: a) ret = ggT(ret, z);
    return ret;
  }

  @Override
  public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
    return RechenEinheit.EINS;
  }

  /** Vergleicht den Wert mit s1: ganze Zahlen exakt, Gleitkommazahlen mit der Toleranz
   * <pre> - Rationale Zahlen werden zuerst gekürzt
   * - bei Zahlen mit Einheit muss die Einheit EINS sein, sonst EinheitenErr</pre> */
  @Override
  public EQUAL_WITH_EH equals(CalcErgebnis s1, CalcToleranz toleranz) {
    if (toleranz == null) toleranz = new CalcToleranz();
    if (s1 == null) return EQUAL_WITH_EH.NotEqual;
    // A symbolic constant is compared by the value it holds.
    if (s1 instanceof SymbolKonstante) s1=((SymbolKonstante)s1).wert;
    
    if (s1 instanceof CalcRational) { 
      s1 = ((CalcRational)s1).kuerzen(new CalcParams(ZielEinheit.OPTMODE.NUMERIC, CALCMODE.EQUALS));
      // A fraction that is still a CalcRational after reduction is not an integer and so can never
      // equal this value.
      if (s1   instanceof CalcRational) return EQUAL_WITH_EH.NotEqual; // konte nicht gekürzt werden?
    }
    // Two integers are compared exactly; the tolerance applies only to floating point partners.
    if (s1 instanceof CalcLong) {
      if (wert.equals(((CalcLong)s1).wert)) return EQUAL_WITH_EH.Equal; else return EQUAL_WITH_EH.NotEqual;
    }
    try {      
      if (s1 instanceof CalcDouble && toleranz.equals(toDouble(), s1.toDouble())) return EQUAL_WITH_EH.Equal;
   
      if (s1 instanceof CalcDoubleEinheit && toleranz.equals(toDouble(), s1.toDouble())) {
        if (s1.rechenEinheit().isEins()) return EQUAL_WITH_EH.Equal; else return EQUAL_WITH_EH.EinheitenErr;
      }
      if (s1 instanceof CalcComplex) {
        Complex c = s1.toComplex();
        if (c.isreal() && toleranz.equals(toDouble(),c.getReal())) return EQUAL_WITH_EH.Equal;
      }
      if (s1 instanceof CalcComplexEinheit) {
        Complex c = s1.toComplex();
        if (c.isreal()  && toleranz.equals(toDouble(), c.getReal())) {
          if (s1.rechenEinheit().isEins()) return EQUAL_WITH_EH.Equal; else return EQUAL_WITH_EH.EinheitenErr;
        }
      }
    } catch (Exception e) { }
    return EQUAL_WITH_EH.NotEqual;
  }

  /** Geht im String durch, ignoriert vielleicht ein mögliches Minus am Anfang und zählt einfach die Stellen */
  public static int ziffernCount(BigInteger x) {
    String s=x.toString();
    if (s.startsWith("-")) s=s.substring(1);
    return s.length();
  }

  /** Rundet eine ganze Zahl kaufmännisch auf eine bestimmte Ziffernanzahl mit:
   *       <pre>
   *       ziffern   im Ergebnis darf diese Anzahl von Ziffern maximal auftreten
   *      ziffern:  0...keines
   *      ziffern:  1...einstellige Runden    1234567  nach 1   ==> 1000000
   *      ziffern:  2...zweistellige Runden   1234567  nach 2   ==> 1200000
   *      ziffern:  3...dreistellige Runden   1234567  nach 3   ==> 1230000
   *    </pre>
   * @param x Wert
   * @param ziffern Anzahl der Ziffern
   * @return Das Ergebnis  */
  public static BigInteger roundRel(BigInteger x, int ziffern) {
    if (ziffern<1) return x;
    

    // Negative values are rounded by their magnitude, so rounding is symmetric around zero.
    if (x.signum()==-1) return roundRel(x.negate(), ziffern).negate();
    
    String s = x.toString();
    if (s.startsWith("-")) s=s.substring(1);
    int z = s.length();
    if (ziffern>=z) return x;
    
    // teil am Ende abtrennen ...und damit durch 10 teilen
    x=x.divide(BigInteger.TEN.pow(z-ziffern-1));
    int r_ = x.mod(BigInteger.valueOf(10)).intValue();
    x = x.divide(BigInteger.TEN);
    // Round half up: a rounding digit of 5 or more increases the kept digits, e.g. 1250000 with 2
    // digits gives 1300000.
    if (r_ > 4) x=x.add(BigInteger.ONE);
    
    // wieder auffüllen auf ganze 10zähliche Zahl und Ergebnis ist da
    x=x.multiply(BigInteger.TEN.pow(z-ziffern));
    return x;
  }
  
  @Override
  public CalcNumerical roundRel(int ziffern) {
    return new CalcLong(roundRel(wert,ziffern));
  }
  
  
  
  public static long DoubleToLong(double d) {
    // Adds ±0.5 before the cast, so rounding goes away from zero at .5, e.g. -2.5 gives -3.
    double x = d + (d<0 ? -0.5 : 0.5);
    // Clamps to the long range instead of relying on the saturating cast.
    if (x>Long.MAX_VALUE*1.0) return Long.MAX_VALUE;
    if (x<Long.MIN_VALUE*1.0) return Long.MIN_VALUE;

    return (long) (x );
  }
  
  /** Erzeugt einen BigInteger aus einem double: 
   *     kaufmännische Rundung wenn groß oder klein genug am Ende einfach abschneiden */
  public static BigInteger DoubleToBigInteger(double d) {
    String s;
    
    // Works on the decimal text of the double; Java prints |d| < 1e-3 or ≥ 1e7 in E notation,
    // which is handled by the pGK branch.
    s=""+d;
    BigInteger x = BigInteger.ZERO;
    Matcher m;
    // ganze Zahl
    if ((m=pGanz.matcher(s)).find()) {
      x = new BigInteger(m.group("w"));
    } else
    // 1234.5678
    if ((m=pKomma.matcher(s)).find()) {
      x = new BigInteger(m.group("w"));
      // Only the first decimal digit decides the rounding, e.g. 2.5 gives 3 and -2.5 gives -3.
      if (Integer.parseInt(m.group("k"))>4) {
        if (m.group("w").startsWith("-")) x = x.subtract(BigInteger.ONE); else x=x.add(BigInteger.ONE);
      }
    }else
    // .12345
    if ((m=pNKomma.matcher(s)).find()) {
      x = BigInteger.ZERO;
      if (Integer.parseInt(m.group("k"))>4) {
        if (m.group("w").startsWith("-")) x = x.subtract(BigInteger.ONE); else x=x.add(BigInteger.ONE);
      }
    } else
    // xxx E yyy
    if ((m=pGK.matcher(s)).find()) {
      String M,K;
      M=m.group("m"); K="";
      try {K = m.group("k");} catch (Exception e) {}
      // The mantissa has exactly one digit before the point, so the exponent e is the number of
      // fraction digits that move in front of the point, e.g. 1.2345E7 gives 12345000.
      int e=Integer.parseInt(m.group("e"));
      
      // Exponent ist negativ ==> Ergebnis wäre kleiner 1 ==> immer 0 bis auf Rundung
      if (e<0) return BigInteger.ZERO;
      
      // es wird immer auf 'ganze Zahl gerundet'
      
      BigInteger round = BigInteger.ZERO; 
      if (K.length()>e) {
        // The digit just behind the new decimal point decides the rounding, e.g. 1.23456789E7
        // keeps 1234567, sees 8 and gives 12345679.
        int r = Integer.parseInt(K.substring(e, e+1));

        K = K.substring(0,e);
        if (r>4) { round = BigInteger.ONE; if (M.startsWith("-")) round=round.negate();}
      } else {
        while (K.length()<e) K=K+"0";
      }
      s = M+K;
      x=new BigInteger(s);      
      x=x.add(round);
    }
    return x;
  }
  
  /** Erzeugt einen BigInteger aus einem double: 
   *     Trunc - Modus = kein rounding ==> es werden Ziffern nach dem Komma ignoriert
   */
  public static BigInteger DoubleTruncToBigInteger(double d){
    String s;
    
    s=""+d;
    BigInteger x = BigInteger.ZERO;
    Matcher m; 
    // ganze Zahl
    if ((m=pGanz.matcher(s)).find()) {
      x = new BigInteger(m.group("w"));
    } else
    // 1234.5678
    if ((m=pKomma.matcher(s)).find()) {
      x = new BigInteger(m.group("w"));
    }else
    // .12345
    if ((m=pNKomma.matcher(s)).find()) {
      x = BigInteger.ZERO;
    } else
    // xxx E yyy
    if ((m=pGK.matcher(s)).find()) {
      String M,K;
      M=m.group("m"); K="";
      try {K = m.group("k");} catch (Exception e) {}
      int e=Integer.parseInt(m.group("e"));
      
      // Exponent ist negativ ==> Ergebnis wäre kleiner 1 ==> immer 0
      if (e<0) return BigInteger.ZERO;
      
      BigInteger round = BigInteger.ZERO; 
      if (K.length()>e) {
        // Fraction digits beyond the exponent are dropped without rounding, so 1.23456789E7 gives
        // 12345678.
        K = K.substring(0,e);
      } else {
        while (K.length()<e) K=K+"0";
      }
      s = M+K;
      x=new BigInteger(s);      
      x=x.add(round);
    }
    return x;
    
    
  }

  

  public static BigInteger roundAbs(BigInteger x, int ziffern) { // ziffern:  0...keines
    if (ziffern<=0) return x;
    return x;
  } ;

  @Override
  public CalcNumerical roundAbs(int stelle) {
    return new CalcLong(roundAbs(wert,stelle));
  }
  
  /** Erzeugt aus einer Zahl mit angehängter Einheit einen CalcDouble 
   * @param ehforce true ohne Einheitenmultiplikationsfaktor 
   * @return  CalcDoubleEinheit dessen Ergebnis dann in die entsprechende Einheit kommt */
  @Override
  public CalcErgebnis setEinheit(RechenEinheitNumeric re, Einheit e, boolean ehforce) {
    return new CalcDoubleEinheit(toDouble(),re, e, ehforce);
  }

  /** Erzeugt einen rationalen oder double Knoten aus einem Knoten */
  public CalcErgebnis sqrt(CalcLong n) {
    // The root index is made positive here; a negative index is handled later by returning the
    // reciprocal.
    long e = n.wert.longValue();
    if (e<0) e=-e;
    if (e==0) throw new RuntimeException("0-te Wurzel ist nicht berechenbar!!");
    double d = Math.pow(wert.longValue(),1.0/e);
    // The small offset makes up for pow results just below an integer, e.g. 2.9999999 for the cube
    // root of 27.
    long dl = (long)(d+0.0001);
    long x=1;
    for (long i=0; i<e; i++) x*=dl;
    // The integer root is accepted only if dl^e gives back exactly the value; otherwise the
    // inexact double root is returned.
    if (x==wert.longValue()) {
      if (n.wert.longValue()<0) return new CalcRational(1L,dl);
      return new CalcLong(dl); 
    } 
    return new CalcDouble(Math.pow(wert.longValue(),1.0/n.wert.longValue()));
  }
  
  public static long[] wurzelHerausheben(long x, long n) {
    long vz =1;
    if (x<0) {vz=-1; x=-x;}
    long p,i;
    long[] ret = new long[2];
    ret[0] = 1L;
    ret[1] = 1L;
    i=2;
    // Pulls every i^n out of the root: ret[0]*root_n(ret[1]) equals root_n(x), e.g. x=72, n=2
    // gives {6,2}; i is decremented on a hit so the same factor is tried again.
    while ((p=pow(i,n))<=x) {
      if (x%p==0) {
        ret[0] *= i;
        x/=p;
        i-=1L;
      } 
      i++;      
    }
    // The sign stays inside the root, not in the factor in front of it.
    ret[1]=x*vz;
    return ret;
  }
  
  /* ================================================================================================================ */
  /* Private                                                                                                          */
  /* ================================================================================================================ */
  
  private static Pattern pGanz = Pattern.compile("^(?<w>[\\+\\-]?\\d+)\\.?$");
  private static Pattern pKomma = Pattern.compile("^(?<w>[\\+\\-]?\\d+)\\.(?<k>\\d)\\d*$");
  private static Pattern pNKomma = Pattern.compile("^(?<w>[\\+\\-]?)\\.(?<k>\\d)\\d*$");
  /**
   * Matches the E form of Double.toString: one mantissa digit, optional fraction and a signed
   * exponent.
   */
  private static Pattern pGK = Pattern.compile("^(?<m>[\\+\\-]?\\d)(\\.(?<k>\\d+))?[eE](?<e>[\\+\\-]?\\d+)$");
  
  
  /* ================================================================================================================ */
  /* Override                                                                                                    */
  /* ================================================================================================================ */
  
  @Override public @JsonIgnore boolean isFloatingPoint(VarHash vars) {
    return false;
  }

  @Override
  public BigInteger toBigInteger() {
    return wert;
  }
  
  @Override
  public Boolean isGerade() {
    // mod always returns a non-negative result, so negative values are classified correctly too.
    return (wert.mod(BigInteger.valueOf(2)).longValue()==0);
  }

  @Override
  public CalcPolynom toCalcPolynom(String varName, RechenEinheitNumeric varEinheit) {
    return new CalcPolynom(new BruchRat(varName,toDouble()), varEinheit);
  }

  @Override
  public RechenEinheitNumeric calcPolynomEinheit(String varName) {
    return null;
  }
}
