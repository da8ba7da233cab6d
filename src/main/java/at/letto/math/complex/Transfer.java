/*
 * Models a rational transfer function of s and derives from it the data and drawings of a Bode
 * diagram and a locus (Nyquist) plot. Construction runs calcFrequ, which picks angular frequencies
 * clustered around the natural frequency of each zero and pole. It then runs calcBode, which
 * evaluates magnitude and phase in degrees at s = jw for each frequency, plus the values at s = 0
 * and for w toward infinity. The fok and bodeok flags record which step is current, and the
 * painters recompute what is missing. The nine-argument paintBode sets shared scaling fields that
 * the private coordinate mappers read, so those mappers only give meaningful pixels after that
 * call.
 */
package at.letto.math.complex;

import at.letto.math.VarHash;
import at.letto.math.Werte;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCMODE;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.Collections;
import java.util.Vector;

public class Transfer extends BruchRat {

    /**
     * Parallel arrays: w holds sorted angular frequencies in rad/s, and after calcBode, BAbs[i]
     * and BArg[i] hold magnitude and phase in degrees at s = j*w[i].
     */
    private double w[],
                   BAbs[],
                   BArg[];                       // Frequenzen und Werte der Übertragungsfunktion (Betrag, Phase in Grad)

    /**
     * Magnitude and phase in degrees at s = 0, where the locus starts, and for w toward infinity,
     * where it ends.
     */
    private double NAbs, NArg,                   // Anfangspunkt
                   UAbs, UArg;                   // Endpunkt

    /**
     * fok means w was built by calcFrequ; bodeok means BAbs and BArg were computed for the current
     * w. calcFrequ resets bodeok, so Bode values must be recomputed after it.
     */
    private boolean fok = false,
    				bodeok = false;

            // Konstanten
    public static int WerteAnzahl = 50;          // Grund-Anzahl an Werten, bei komplexen Nullstellen 2 * WerteAnzahl * Ordnung Stellen

    // Paint-Variablen
    private double dBfakt=1, dBoffset=0,       // in y=dBfakt * A + dBoffset
                   argfakt=1, argoffset=0,       // y=argfakt * A + argoffset
                   wfakt=1, woffset=0;           // x=wfakt * log10(w) + woffset

    /**
     * Grid spacing in dB: a labelled thick line every dBH, a medium line every dBN, and a thin
     * line every dBG.
     */
    private int dBH=20  , dBN=10  , dBG=2;       // Haupt-, Nebenz, GridGeneug
    /**
     * The same spacing for phase in degrees; paintBode resets these per mode, with a coarser 45/15
     * grid in the combined modes.
     */
    private int argH=90,   argN=30, argG=5;

    // paint Modes
    public static final int BF_F=0, WF_F=1, KF_F=2,
                            BF_W=3, WF_W=4, KF_W=5;

    /**
     * Runs calcFrequ and then calcBode, so a new object already has its frequency grid and Bode
     * values.
     */
    public Transfer(Polynom Z, Polynom N) {
        super(Z, N);
        calcFrequ();
        calcBode();
    }

    /**
     * Takes numerator and denominator from an existing fraction and prepares the same data as the
     * polynomial constructor.
     */
    public Transfer(BruchRat B) {
        super(B.getZ(), B.getN());
        calcFrequ();
        calcBode();
    }

    /**
     * Evaluates expr with the math constants in Maxima calculation mode, then converts the result
     * into a fraction in the variable varName.
     */
    public static Transfer parseString(String varName, String expr) {
        VarHash vars = Calculate.getConstants(Calculate.CONST.MATH);
        CalcParams cp = new CalcParams(ZielEinheit.OPTMODE.FULL, CALCMODE.MAXIMA);
        CalcErgebnis e = Calculate.calculate(expr, vars, cp);
        return new Transfer(e.toBruchrat(varName));
    }


    @Override
    public String toString() {
        return super.toString("s", new PrintPrecision());
    }

    /**
     * Builds w by placing points around the natural frequency wn of each zero and pole, spaced so
     * that they are dense near wn and spread over decades on both sides. Roots with wn = 0
     * contribute nothing. The result is sorted but keeps duplicates.
     */
    public void calcFrequ() {
        Nullstelle n[] = calcNullstellen();                             // Nullstellen der Übertragungsfkt
        Nullstelle p[] = calcPolstellen();                              // Polstellen der Übertragungsfkt
        fok=true; bodeok=false;
        // Raw Vector of autoboxed Doubles; the later cast to Double relies on every element being
        // added as a double.
        Vector Fx=new Vector();
        double anz;
        if (n.length==0 && p.length==0){
        }
        for (int i=0; i<n.length; i++) {                                    // Alle Nullstellen mit eingerechnet
                                                                            // wn=0 liefert keine Frequenzen
            if (n[i].calcWn()!=0) {
                if (n[i].isComplex()) {                                     // Komplexe Nullstellen
                    // A root counted getAnzahl() times gets proportionally more points; with
                    // WerteAnzahl 50 and a simple complex pair, anz = 100 and 99 points are added.
                    anz = 2*WerteAnzahl*n[i].getAnzahl();               // Anzahl auf 2*W Vielfache  anpassen
                    for (int j=1; j<anz; j++) {
                        // For j = anz/2 the cotangent is zero, so t = 0 and the point is wn
                        // itself; with a positive D, j toward 1 drives t up and the point toward
                        // zero, and j toward anz drives it high.
                        double t = n[i].calcD() / Math.tan(Math.PI * j / anz);
                        Fx.addElement(n[i].calcWn()*(-t+Math.sqrt(t * t + 1)));
                    }
                } else {                                                    // Reelle Nullstellen
                    // With WerteAnzahl 50 and a simple real root, anz = 50 and j = 1..49 give
                    // wn*tan(pi/100) ≈ 0.031*wn up to wn*tan(49*pi/100) ≈ 31.8*wn, with j = 25
                    // landing exactly on wn.
                    anz = WerteAnzahl * n[i].getAnzahl();               // Anzahl auf W Vielfache  anpassen
                    for (int j = 1; j < anz; j++) {
                        Fx.addElement(n[i].calcWn()*Math.tan(Math.PI / 2 * j / anz));
                    }
                }
            }
        }
        // Poles are sampled exactly like zeros, so each pole adds the same count of points as a
        // zero of the same kind and multiplicity.
        for (int i=0; i<p.length; i++) {                                    // Alle Polstellen mit eingerechnet
                                                                            // wn=0 liefert keine Frequenzen
            if (p[i].calcWn() != 0) {
                if (p[i].isComplex()) {                                     // Komplexe Polstellen
                    anz = 2*WerteAnzahl*p[i].getAnzahl();               // Anzahl auf 2*W Vielfache  anpassen
                    for (int j=1; j<anz; j++) {
                        double t = p[i].calcD() / Math.tan(Math.PI * j / anz);
                        Fx.addElement(p[i].calcWn()*(-t+Math.sqrt(t * t + 1)));
                    }
                } else {                                                    // Reelle Polstellen
                    anz = WerteAnzahl * p[i].getAnzahl();               // Anzahl auf W Vielfache  anpassen
                    for (int j = 1; j < anz; j++){
                        Fx.addElement(p[i].calcWn()*Math.tan(Math.PI / 2 * j / anz));
                    }
                }
            }
        }

        // Grundfrequenz in Fx einbauen
        if (Fx.size()<10) {
           // With fewer than ten points, for example for a constant function, 20 log-spaced values
           // from 10^(-10/7) ≈ 0.037 to 10^(9/7) ≈ 19.3 are added, with i = 10 giving 1; w thus
           // never has fewer than ten entries.
           for (int i=0; i<20; i++){
               Fx.addElement(Math.pow(10, ((double)i-10)/7));
           }
        }
        // Sorting gives ascending frequencies, which the min/max getters and the polylines depend
        // on.
        Collections.sort(Fx);
        w=new double[Fx.size()];
        for (int i=0; i<Fx.size(); i++)
            w[i]=((Double)(Fx.elementAt(i))).doubleValue();
    }

    /**
     * Computes the end values from the degrees of numerator and denominator, the start value at s
     * = 0, and magnitude and phase at s = jw for every entry of w.
     */
    public void calcBode() {
        if (!fok)
            calcFrequ();

        // For w toward infinity the function behaves like its highest-order terms: it grows
        // without bound if the numerator degree is higher, tends to zero if it is lower, and tends
        // to the ratio of the getK() values if the degrees are equal.
        if (getZ().grad()>getN().grad())
            UAbs = Double.POSITIVE_INFINITY;
        if (getZ().grad()<getN().grad())
            UAbs = 0;
        if (getZ().grad()==getN().grad())
            UAbs = getZ().getK()/getN().getK();
        // Each excess degree adds 90 degrees of phase; numerator degree 0 over denominator degree
        // 2 gives -180.
        UArg = Math.PI/2*(getZ().grad()-getN().grad())*180/Math.PI;

        // The start point uses s = 0, which can be infinite when the denominator has a root at
        // zero.
        NAbs = cAbs(Complex.ZERO);
        NArg = cArg(Complex.ZERO)*180/Math.PI;

        BAbs = new double[w.length];
        BArg = new double[w.length];
        // The phase is converted from radians to degrees here, so BArg and all phase getters are
        // in degrees.
        for (int i=0; i<w.length; i++) {
            BAbs[i] = cAbs(new Complex(0, w[i]));
            BArg[i] = cArg(new Complex(0, w[i]))*180/Math.PI;
        }
        bodeok = true;
    }

    // get für die berechneten Werte
    public double[] getW() {return w;}
    public double[] getBAbs() {return BAbs;}
    public double[] getBArg() {return BArg;}
    public double getNAbs() {return NAbs;}
    public double getNArg() {return NArg;}
    public double getUAbs() {return UAbs;}
    public double getUArg() {return UArg;}

    public boolean isFok() {return fok;}
    public boolean isBodeok() {return bodeok;}

    // Min bzw Max Werte ermitteln
    public double getOmegaMin() {return w[0];}
    public double getOmegaMax() {return w[w.length-1];}
    /**
     * Scans the whole array; index 0 always exists because calcFrequ never leaves w empty.
     */
    public double getAbsMin() {
        double ret = BAbs[0];
        for (double b : BAbs)
            if (b < ret)
                ret = b;
        return ret;
    }
    public double getAbsMax() {
        double ret = BAbs[0];
        for (double b : BAbs)
            if (b > ret)
                ret = b;
        return ret;
    }
    /**
     * Converts each polar sample back to its real part; paintOrtskurve uses these extremes for its
     * default window.
     */
    public double getReMin() {
        double ret = BAbs[0]*Math.cos(BArg[0]*Math.PI/180);
        for (int i=1; i<BAbs.length; i++){
            double re = BAbs[i]*Math.cos(BArg[i]*Math.PI/180);
            if (re < ret)
                ret = re;
        }
        return ret;
    }
    public double getReMax() {
        double ret = BAbs[0]*Math.cos(BArg[0]*Math.PI/180);
        for (int i=1; i<BAbs.length; i++){
            double re = BAbs[i]*Math.cos(BArg[i]*Math.PI/180);
            if (re > ret)
                ret = re;
        }
        return ret;
    }
    /**
     * Same scan for the imaginary part, magnitude times the sine of the phase.
     */
    public double getImMin() {
        double ret = BAbs[0]*Math.sin(BArg[0]*Math.PI/180);
        for (int i=1; i<BAbs.length; i++){
            double im = BAbs[i]*Math.sin(BArg[i]*Math.PI/180);
            if (im < ret)
                ret = im;
        }
        return ret;
    }
    public double getImMax() {
        double ret = BAbs[0]*Math.sin(BArg[0]*Math.PI/180);
        for (int i=1; i<BAbs.length; i++){
            double im = BAbs[i]*Math.sin(BArg[i]*Math.PI/180);
            if (im > ret)
                ret = im;
        }
        return ret;
    }
    /**
     * Extremes of the phase in degrees, used to round the Bode phase axis to multiples of 90.
     */
    public double getArgMinGrad() {
        double ret = BArg[0];
        for (double b : BArg)
            if (b < ret)
                ret = b;
        return ret;
    }

    public double getArgMaxGrad() {
        double ret = BArg[0];
        for (double b : BArg)
            if (b > ret)
                ret = b;
        return ret;
    }

    /**
     * Linear map set up by the nine-argument paintBode, with the upper dB limit at y = 0 and the
     * lower one at y = height.
     */
    private int dBToY(double dB) {
        return (int)(dB*dBfakt+dBoffset);
    }

    /**
     * Converts a magnitude to dB first; a zero magnitude gives an infinite dB value, which the int
     * cast clamps to an int extreme.
     */
    private int AbsToY(double Abs) {
        return dBToY(20*Math.log10(Abs));
    }

    /**
     * Linear phase map; Amax lands at y = 0 and Amin at y = height.
     */
    private int GradToY(double arg) {
        return (int)(arg*argfakt+argoffset);
    }

    /**
     * Logarithmic frequency axis: wmin maps to x = 0 and wmax to x = width.
     */
    private int OmegaToX(double omega) {
        return (int)(Math.log10(omega)*wfakt+woffset);
    }

    //##########################################################################
    // paintBode()
    // mode = BF_F; WF_F; KF_F; BF_W; WF_W; KF_W
    public void paintBode(Graphics2D g, int width, int height, int mode) {
        // Picks axis ranges rounded to whole decades and multiples of 90 degrees, then delegates.
        // Modes below 3 use Hz on the x axis, the others rad/s.
        if (!fok)
            calcFrequ();

        double Amin=-180, Amax=180, Bmin=0.01, Bmax=10,
               wmin=1, wmax=1000, ymin, ymax;   
        
        if (mode < 3) {     // Frequenz
            // Adding 1000 before the int cast makes truncation act as floor for negative logs:
            // omega 0.037 gives log -1.43, then 998.57, then 998, then -2, so wmin = 0.01. The
            // 999.99 variant rounds up: 19.3 gives log 1.29, then 1001, then 2, so wmax = 100.
            wmin = Math.pow(10, (int) (Math.log10(getOmegaMin() / 2 / Math.PI) + 1000) - 1000);
            wmax = Math.pow(10, (int) (Math.log10(getOmegaMax() / 2 / Math.PI) + 999.99) - 999);
        }
        else {
            wmin = Math.pow(10, (int)(Math.log10(getOmegaMin()) + 1000) - 1000);
            wmax = Math.pow(10, (int)(Math.log10(getOmegaMax()) + 999.99) - 999);
        }

        // Guarantees at least two decades on the frequency axis.
        if (wmax/wmin < 100)
            wmax=100*wmin;

        // Magnitude bounds use the same floor and ceiling rounding, so Bmin and Bmax are powers of
        // ten.
        Bmin = Math.pow(10, (int)(Math.log10(getAbsMin()) + 1000) - 1000);
        Bmax = Math.pow(10, (int)(Math.log10(getAbsMax()) + 999.99) - 999);

        // Rounds outward to multiples of 90: a minimum of -135 gives -1.5 + 1000 = 998.5, then
        // 998, then -2, so Amin = -180.
        Amin = ((int)( getArgMinGrad()/90 +1000)-1000)*90;
        Amax = ((int)( getArgMaxGrad()/90 +999.99)-999)*90;
        argH=90; argN=30; argG=5;

        // The combined modes share one y axis on which a magnitude decade equals 90 degrees; both
        // ranges are widened to the union, e.g. Bmin 0.01 and Amin -270 give ymin = -3, so Bmin
        // becomes 0.001.
        if (mode == KF_F || mode == KF_W) {
            ymin = Math.log10(Bmin);
            ymax = Math.log10(Bmax);
            if (ymin > Amin / 90) ymin = Amin / 90;
            if (ymax < Amax / 90) ymax = Amax / 90;
            Bmin = Math.pow(10, ymin); Bmax = Math.pow(10, ymax);
            Amin = ymin * 90; Amax = ymax * 90;
            argH=90; argN=45; argG=15;
        }

        // Bmax is a power of ten here, so this catches tops of 1 or less and lifts the top to
        // 10^0.2, about 4 dB, keeping 0 dB below the upper edge.
        if (Bmax < 2) {Bmax = Math.pow(10, 0.2); if (Amax < 18) Amax=18;}

        paintBode(g, width, height, wmin, wmax, Bmin, Bmax, Amin, Amax, mode);
    }


    /**
     * Draws grids, labels and curves for explicit ranges; in Hz modes wmin and wmax are in Hz,
     * while w stays in rad/s.
     */
    public void paintBode(Graphics2D g, int width, int height,
                          double wmin, double wmax, double Bmin, double Bmax, double Amin, double Amax,
                          int mode) {

        // Any non-finite bound, for example from a zero or infinite magnitude, replaces the
        // diagram with a red error message.
        if (!(Double.isFinite(wmin)) || !(Double.isFinite(wmax)) || !(Double.isFinite(Bmin))
                || !(Double.isFinite(Bmax)) || !(Double.isFinite(Amin)) || !(Double.isFinite(Amax)) ) {
            g.setColor(Color.red);
            g.drawString("Fehler im Bodediagramm!",10,30);
            g.drawString("Ein Wert ist unendlich oder NaN",10,130);
            g.drawString("Übertragungsfunktion : "+toString() ,10,230);
            return;
        }

            
        final int fontsize=25;
        Stroke sa = g.getStroke();

        g.setFont(new Font(g.getFont().getFamily(), g.getFont().getStyle(), fontsize));

        // Fand.Fakt. und X-Achsen-Lage an diesen Bereich anpassen
        dBfakt=-height / (20 * Math.log10(Bmax) - 20 * Math.log10(Bmin));
        // Together with dBfakt this maps the upper dB limit to y = 0 and the lower to y = height:
        // Bmin 0.01, Bmax 10 and height 600 give dBfakt -10 and offset 200, so 20 dB maps to 0 and
        // -40 dB to 600.
        dBoffset=-20*Math.log10(Bmax)*dBfakt;
        // The phase factor is negative so larger angles are drawn higher on the screen.
        argfakt = -height/(Amax - Amin);
        argoffset = -Amax*argfakt;

        // Positive factor, as the denominator is negative; the offset puts wmin at the left edge.
        wfakt = -width / (Math.log10(wmin) - Math.log10(wmax));
        woffset = -Math.log10(wmin)*wfakt;

        // Linien-Abstände
        int fExp, fMant;
        // y of the 0 degree or 0 dB line, where the frequency labels go; stays 0 when neither line
        // exists.
        int posFAchse = 0;
        double om;

        // Wenn Bode leer dann neu aufbauen incl. der Ränder!!!

        if (!bodeok) {
            // Reached only when calcFrequ ran after the last calcBode; the root-based frequencies
            // are then merged with a dense list covering the visible range.
            if (!fok)
                calcFrequ();

            Vector v = new Vector();
            for (double wx : w)
                v.add(wx);

            // Liste mit enger Werte
            double fakt = Math.pow(wmax/wmin, 0.001);
            double min,max;
            min = wmin; max = wmax;
            // w is angular, so a range given in Hz is converted to rad/s before sampling.
            if (mode<3) {min*=2*Math.PI; max*=2*Math.PI;}
            for (double wx=min; wx<=max; wx*=fakt)
                v.add(wx);

            Collections.sort(v);
            w=new double[v.size()];
            for (int i=0; i<v.size(); i++)
                w[i]=((Double)(v.elementAt(i))).doubleValue();

            calcBode();
        }


        // Phasengrid AKTUALLISIEREN
        if (mode == WF_F || mode == WF_W || mode == KF_W || mode == KF_F) {
            // argS and argM round the phase range to whole degrees so that the modulo tests below
            // hit exact multiples.
            int argM, argS, y;
            argM = (int) (Amax + 999.9) - 999;
            argS = (int)(Amin+1000)-1000;
            for (int i = argS; i <= argM; i += argG) {
                y = GradToY(i);
                if (i % argH == 0) {
                    g.setColor(Color.red);
                    // A label that would fall off the top is drawn below its line instead.
                    if (y-2 < fontsize)
                        g.drawString(i + "\u00b0", width - 100, y + fontsize+2);
                    else
                        g.drawString(i + "\u00b0", width - 100, y - 2);
                    g.setStroke(new BasicStroke(3));

                } else if (i % argN == 0)
                    g.setColor(Color.pink);
                else
                    g.setColor(Color.orange);

                g.drawLine(0, y, width, y);
                g.setStroke(sa);
                // Remembers the 0 degree line; the dB grid, drawn later, overrides it with the 0
                // dB line if present.
                if (i == 0) posFAchse = y;
            }
        }
        // DB GRID
        if (mode == BF_W || mode == BF_F || mode == KF_W || mode == KF_F) {
            int dBS, dBM, y;
            // 20 * floor(log10 Bmin) and a rounded-up counterpart for Bmax; for Bmax = 10^0.2 the
            // top grid value is 20 dB, beyond the visible 4 dB.
            dBS = (20*(int)(Math.log10(Bmin) + 1000) - 20000);
            dBM = (20*(int)(Math.log10(Bmax) + 999.9) - 19980);
            for (int i = dBS; i <= dBM; i += dBG) {
                y = dBToY(i);
                if (i % dBH == 0) {
                    g.setColor(Color.black);
                    if (y-2 < fontsize)
                        g.drawString(i + " dB", 50, y + fontsize+2);
                    else
                        g.drawString(i + " dB", 50, y - 2);
                    g.setColor(Color.blue);
                    g.setStroke(new BasicStroke(3));
                } else if (i % dBN == 0)
                    g.setColor(Color.magenta);
                else
                    g.setColor(Color.lightGray);

                g.drawLine(0, y, width, y);
                g.setStroke(sa);
                if (i == 0) posFAchse = y;
            }
        }
        // Frequency labels go below the axis line unless that would leave the image.
        if (posFAchse > height-fontsize-2)  // +Bodeschrift eventuell aus dem Screen
            posFAchse-=2;
        else
            posFAchse+=fontsize+2;

        // Frequenz GRID
        fExp = (int) (Math.log10(wmin) + 999.9) - 999;
        // fExp is the rounded-up decade of wmin and fMant its leading digit, 1 when wmin is a
        // power of ten.
        fMant = (int) (wmin /Math.pow(10, fExp));
        int x;


        // Walks 1..9 times each decade up to wmax; mantissa 1 marks a decade with a thick blue
        // labelled line.
        while ((om=fMant* Math.pow(10, fExp)) <= wmax) {
            if (fMant == 1) {
                g.setStroke(new BasicStroke(3));
                g.setColor(Color.blue);
            } else
                g.setColor(Color.lightGray);
            x = OmegaToX(om);
            g.drawLine(x, 0, x, height);
            g.setStroke(sa);
            if (fMant == 1) {
                g.setColor(Color.blue);
                if (x < width - 20) {
                    String text="";

                    // Decade labels are skipped within 20 pixels of the right edge so they stay
                    // inside the image.
                    text = Werte.w2s(om);
                    if (mode < 3)
                        text += "Hz";
                    else
                        text += "s^-1";

                    g.drawString(text, x + 2, posFAchse);
                }
            }
            fMant++;
            if (fMant > 9) {
                fMant = 1;
                fExp++;
            }
        }

        // X-Werte der Kurven, mit Randpunkten bei wmin und wmax
        int x2[] = new int[w.length + 2];

        // Slots 0 and last hold the range edges so the curves span the full width even when w
        // stops short.
        for (int i = 0; i < w.length; i++) {
            if (mode<3)
                x2[i + 1] = OmegaToX(w[i]/2/Math.PI);
            else
                x2[i + 1] = OmegaToX(w[i]);

            x2[0] = OmegaToX(wmin);
            x2[x2.length-1] = OmegaToX(wmax);
        }
        g.setStroke(new BasicStroke(5));

        // ABSOLUT KURVE
        if (mode == BF_W || mode == BF_F || mode == KF_W || mode == KF_F) {
            // Magnitude curve; its end points are evaluated directly at the range edges, converted
            // to rad/s in Hz modes.
            g.setColor(Color.black);
            int y2[] = new int[w.length + 2];
            for (int i = 0; i < w.length; i++)
                y2[i + 1] = AbsToY(BAbs[i]);

            if (mode < 3) {
                y2[0] = AbsToY(cAbs(new Complex(0, wmin*2*Math.PI)));
                y2[y2.length-1] = AbsToY(cAbs(new Complex(0, wmax*2*Math.PI)));

            } else {
                y2[0] = AbsToY(cAbs(new Complex(0, wmin)));
                y2[y2.length-1] = AbsToY(cAbs(new Complex(0, wmax)));
            }

            g.drawPolyline(x2, y2, x2.length);
        }


        // PHASE KURVE
        if (mode == WF_W || mode == WF_F || mode == KF_W || mode == KF_F) {
            // Phase curve in degrees, with the edge points computed the same way as for the
            // magnitude.
            g.setColor(Color.red);
            int y2[] = new int[w.length + 2];
            for (int i = 0; i < w.length; i++)
                y2[i + 1] = GradToY(BArg[i]);

            if (mode < 3) {
                y2[0] = GradToY(cArg(new Complex(0, wmin * 2 * Math.PI)) * 180 / Math.PI);
                y2[y2.length - 1] = GradToY(cArg(new Complex(0, wmax * 2 * Math.PI)) * 180 / Math.PI);
            } else {
                y2[0] = GradToY(cArg(new Complex(0, wmin)) * 180 / Math.PI);
                y2[y2.length - 1] = GradToY(cArg(new Complex(0, wmax)) * 180 / Math.PI);
            }
            g.drawPolyline(x2, y2, x2.length);
        }
        g.setStroke(sa);
    }



    //*****************************************************************************************************************
    //*****************************************************************************************************************
    // Paint Ortskurve
    // Ortskurve

    public void paintOrtskurve(Graphics2D g, int width, int height) {
        // Default window: the curve's bounding box widened by 10% of its span on each side, so Re
        // from -1 to 1 becomes -1.2 to 1.2.
        double ReMin = getReMin()-(getReMax()-getReMin())*0.1;
        double ReMax = getReMax()+(getReMax()-getReMin())*0.1;
        double ImMin = getImMin()-(getImMax()-getImMin())*0.1;
        double ImMax = getImMax()+(getImMax()-getImMin())*0.1;
        paintOrtskurve(g, width, height, ReMin, ReMax, ImMin, ImMax);
    }

    public void paintOrtskurve(Graphics2D g, int width, int height, double ReMin, double ReMax, double ImMin, double ImMax) {
        final int fontsize=25;
        Stroke sa = g.getStroke();

        if (!bodeok)
            calcBode();

        // Pixels per unit; Fy is negative so the positive imaginary axis points up.
        double Fx = width / (ReMax - ReMin);
        double Fy = -height / (ImMax - ImMin);

        // Pixel position of the origin, which may lie outside the image.
        int Ox = (int) (-ReMin * Fx);
        int Oy = (int) (-ImMax * Fy);

        // Skala-Text Position und Gridsize bestimmen
        int Sx = 0, Sy = 0;
        g.setFont(new Font(g.getFont().getFamily(), g.getFont().getStyle(), fontsize));
        // Axis labels sit next to the axes when the origin is visible, otherwise at a fixed
        // distance from the edges.
        if (Ox >= 0 && Ox <= width-100) Sx = Ox+2; else Sx = 20;
        if (Oy >= 0 && Oy <= height-fontsize-2) Sy = Oy+fontsize+2; else Sy = 30;

        // Base grid step of one thousandth of the decade of the span: a span of 2.4 gives log
        // 0.38, truncated to 0, so Gx = 0.001.
        double Gx = Math.pow(10, (int) Math.log10(ReMax - ReMin)-3);
        double Gy = Math.pow(10, (int) Math.log10(ImMax - ImMin)-3);

        int HRx=10, GiX=1;

        // Later tests overwrite earlier ones, so the smallest threshold met wins: 800 px over 2.4
        // units gives 0.33 px per step, hence thin lines every 100 steps (0.1) and labelled lines
        // every 1000 steps (1.0).
        if (Math.abs(Gx*Fx) < 20) {HRx=20; GiX=2;}
        if (Math.abs(Gx*Fx) < 10) {HRx=50; GiX=10;}
        if (Math.abs(Gx*Fx) < 5) {HRx=100; GiX=10;}
        if (Math.abs(Gx*Fx) < 2) {HRx=200; GiX=20;}
        if (Math.abs(Gx*Fx) < 1) {HRx=500; GiX=100;}
        if (Math.abs(Gx*Fx) < 0.5) {HRx=1000; GiX=100;}
        if (Math.abs(Gx*Fx) < 0.2) {HRx=2000; GiX=200;}

        int HRy=10, GiY=1;
        if (Math.abs(Gy*Fy) < 20) {HRy=20; GiY=2;}
        if (Math.abs(Gy*Fy) < 10) {HRy=50; GiY=10;}
        if (Math.abs(Gy*Fy) < 5) {HRy=100; GiY=10;}
        if (Math.abs(Gy*Fy) < 2) {HRy=200; GiY=20;}
        if (Math.abs(Gy*Fy) < 1) {HRy=500; GiY=100;}
        if (Math.abs(Gy*Fy) < 0.5) {HRy=1000; GiY=100;}
        if (Math.abs(Gy*Fy) < 0.2) {HRy=2000; GiY=200;}

        g.setColor(Color.lightGray);
        int x, y;
        // The loop runs two steps past each edge so lines at the borders are not lost to
        // truncation.
        for (int i=(int)(ReMin / Gx)-2; i < ReMax / Gx + 2; i++) {  // Untere und obere Linie Overflow
            x = (int) (i * Gx * Fx + Ox);
            if (i % GiX == 0)
                g.drawLine(x, 0, x, height);

        }
        for (int i=(int)(ImMin / Gy)-2; i < ImMax / Gy + 2; i++) {
            y = (int) (i * Gy * Fy + Oy);
            if (i % GiY == 0)
                g.drawLine(0, y, width, y);
        }
        // Labelled thick lines are drawn in a separate pass so they lie on top of the thin grid.
        for (int i=(int)(ReMin / Gx)-2; i < ReMax / Gx + 2; i++) {
            x = (int) (i * Gx * Fx + Ox);
            if (i % HRx == 0) {
                g.setColor(Color.blue);
                g.drawString(Werte.w2s(i * Gx), x + 2, Sy);
                g.setStroke(new BasicStroke(3));
                g.drawLine(x, 0, x, height);
                g.setStroke(sa);
            }
        }
        for (int i=(int)(ImMin / Gy)-2; i < ImMax / Gy + 2; i++){
            y = (int) (i * Gy * Fy + Oy);
            if (i % HRy == 0) {
                g.setColor(Color.blue);
                g.drawString(Werte.w2s(i * Gy) + " j", Sx, y - 2);
                g.setStroke(new BasicStroke(3));
                g.drawLine(0, y, width, y);
                g.setStroke(sa);
            }
        }

        // Kurvenpunkte, mit Anfangs- und Endpunkt an den Rändern
        int x2[] = new int[w.length + 2];
        int y2[] = new int[w.length + 2];

        for (int i = 0; i < w.length; i++) {
            // Each sample is placed at its real and imaginary part, converted from the stored
            // polar form.
            x2[i + 1] = (int) (BAbs[i] * Math.cos(BArg[i]*Math.PI/180) * Fx) + Ox;
            y2[i + 1] = (int) (BAbs[i] * Math.sin(BArg[i]*Math.PI/180) * Fy) + Oy;
        }

        // An infinite or huge start value is capped at 1000 window spans so the int cast gives a
        // point far off-screen in the right direction.
        double a = NAbs;
        if (a>1000*Math.abs(ReMax-ReMin)) a=1000*Math.abs(ReMax-ReMin);
        x2[0] = (int) (a* Math.cos(NArg * Math.PI / 180) * Fx) + Ox;
        y2[0] = (int) (a * Math.sin(NArg * Math.PI / 180) * Fy) + Oy;
        // The end point is capped the same way, which matters when the numerator degree is higher
        // and UAbs is infinite.
        a = UAbs;
        if (a>1000*Math.abs(ImMax-ImMin)) a=1000*Math.abs(ImMax-ImMin);
        x2[x2.length - 1] = (int) (a* Math.cos(UArg * Math.PI / 180) * Fx) + Ox;
        y2[x2.length - 1] = (int) (a * Math.sin(UArg * Math.PI / 180) * Fy) + Oy;

        // Kurve
        g.setStroke(new BasicStroke(5));
        g.setColor(Color.black);
        g.drawPolyline(x2,y2, x2.length);

        // Punkte
        // Anfangspunkt
        g.setColor(Color.red);
        // A zero-length line with the wide stroke draws a dot.
        g.drawLine(x2[0], y2[0], x2[0], y2[0]);
        g.drawString("0Hz",x2[0] + 2, y2[0]);

        // px and py hold the last labelled point, starting at the 0 Hz point.
        int px=x2[0], py=y2[0];
        // A point is labelled only if it is more than a tenth of the width from both the last
        // labelled point and the end point, which keeps labels from overlapping.
        double mindist = width/10;
        for (int i=0; i<w.length; i++) {                          // Alle dazwischen
            double d1 = Math.sqrt((x2[i + 1] - px) * (x2[i + 1] - px) + (y2[i + 1] - py) * (y2[i + 1] - py));
            double d2 = Math.sqrt((x2[i + 1] - x2[x2.length-1]) * (x2[i + 1] - x2[x2.length-1])
                    + (y2[i + 1] - y2[x2.length-1]) * (y2[i + 1] - y2[x2.length-1]));
            if (d1 > mindist && d2 > mindist) {
                px = x2[i + 1];
                py = y2[i + 1];
                g.drawLine(px, py, px, py);
                g.drawString(Werte.w2s(w[i]/2/Math.PI) + "Hz", px + 2, py);
            }

        }

        // Endpunkt, "8" gedreht als Unendlich-Zeichen
        g.drawLine(x2[x2.length-1], y2[x2.length-1], x2[x2.length-1], y2[x2.length-1]);

        // Translating and rotating draws an upright 8 turned sideways as an infinity sign; the
        // rotation and the translation are undone in reverse order.
        g.translate(x2[x2.length-1] + 2,
                    y2[x2.length-1]);
        g.rotate(-Math.PI / 2);
        g.drawString("8",0,fontsize-2);
        g.rotate(Math.PI / 2);
        g.translate(-x2[x2.length-1] - 2,
                    -y2[x2.length-1]);

        // The leading spaces leave room for the rotated glyph before the unit.
        g.drawString("   Hz",x2[x2.length-1] + 2, y2[x2.length-1]);
    }
}
