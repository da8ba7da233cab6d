package at.letto.math.calculate.toolbox;

import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcMatrix;
import at.letto.math.calculate.CalcNumerical;
import at.letto.math.calculate.CalcVector;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.RechenEinheitNumeric;

import java.util.Vector;

/**
 * LERP for Vector<Double> and CalcVector and CalcMatrix
 */
public class Interpolation {

    /**
     * Interpolation einer double - Matrix
     * @param p Matrix in der Form [[x_0,y_0],[x_1,y_1], ... ,[x_n,y_n]]
     * @param x x - Wert für den der zugeordnete y-Wert durch Interpolation ermittelt werden soll
     * @return interpolierte y-Werte aller Intervalle, in denen x liegt; liegt x in keinem Intervall,
     *         wird vom passenden Randintervall aus extrapoliert
     */
     public static Vector<Double> interpolation(double[][] p,double x) {
        Vector<Double> ret = new Vector<>();
        // Fewer than two points leave no segment to interpolate or extrapolate from.
        if(p.length < 2) {
            throw new RuntimeException("Interpol funktioniert nur mit mindestens zwei Stützpunkten!!");
        }

        for (int i = 0; i < p.length-1; i++) {
            // A segment matches if x lies in the half-open range between its end x-values, in
            // either direction, so rising, falling or unsorted x-data all work. Non-monotonic data
            // can match several segments, and each match adds one y-value.
            if((p[i][0]<=x && p[i+1][0]>x) || (p[i][0]>x && p[i+1][0]<=x)) {
                // Segments whose two x-values are equal never pass the test above, so this
                // division never has a zero divisor.
                double y = p[i][1]+(x-p[i][0])*(p[i+1][1]-p[i][1])/(p[i+1][0]-p[i][0]);
                ret.add(y);
            }
        }
        if(ret.size()==0) {
            int i=0;
            // No segment contains x, so extrapolate from one end segment. Here x is at or below
            // both end x-values, so the end with the smaller x is used. For [[0,0],[1,10],[2,20]]
            // and x=-1, i=0 and y=0+(-1-0)*10/1=-10.
            if(x<=p[0][0] && x<=p[p.length-1][0]) {
                if(p[0][0]<p[p.length-1][0]) {
                    i=0;
                }
                else
                {
                    i=p.length-2;
                }
            }
            else
            {
                // Otherwise x lies above at least one end, and the segment at the end with the
                // larger x is used.
                if(p[0][0]>p[p.length-1][0]) {
                    i=0;
                }
                else
                {
                    i=p.length-2;
                }
            }
            // An end segment with duplicate x-values cannot give a slope, so the y of its outer
            // point is returned instead of dividing by zero.
            if(p[i+1][0]==p[i][0]) {
                if(i==0) {
                    ret.add(p[i][1]);
                }
                else
                {
                    ret.add(p[i+1][1]);
                }
            }
            else
            {
                double y = p[i][1]+(x-p[i][0])*(p[i+1][1]-p[i][1])/(p[i+1][0]-p[i][0]);
                if(x==p[i][0] && p[i][0]==p[i+1][0]) {
                    y = p[i][1];
                }
                ret.add(y);
            }
        }
        return ret;
    }

    /**
     * Interpolation von CalcVectoren
     * @param xVector CalcVektor mit reellen Elementen einheitlicher Einheit
     * @param yVector CalcVektor mit reellen Elementen einheitlicher Einheit
     * @param px reelles Element mit der Einheit der x-Werte
     * @return CalcVector mit allen interpolierten y-Werten, null wenn ein Element der Vektoren nicht numerisch ist
     */
    public static CalcVector interpolation(CalcVector xVector, CalcVector yVector, CalcErgebnis px)
        throws RuntimeException
    {
        RechenEinheitNumeric xEinheit = null;
        RechenEinheitNumeric yEinheit = null;
        // Only as many pairs as the shorter vector holds are used, and surplus elements are
        // ignored. With fewer than two pairs, the double-array version throws.
        int dim = Integer.min(xVector.getDimension(), yVector.getDimension());
        double[][] p = new double[dim][2];
        for (int i = 0; i < dim; i++) {
            // A non-numeric element makes the whole result null, while a numeric but non-real
            // element throws below.
            if(!(xVector.get(i) instanceof CalcNumerical)) {return null;}
            CalcNumerical x = (CalcNumerical)xVector.get(i);
            if(!x.isDouble()) {
                throw new RuntimeException("Interpol funktioniert nur mit rellen Zahlen!!");
            }
            else
            {
                // Elements for which isNull() is true take no part in fixing or checking the unit.
                // Their value is still used.
                if(!x.isNull()) {
                    RechenEinheitNumeric xe = x.rechenEinheit();
                    if(xEinheit==null) {xEinheit=xe;}
                    else
                    {
                        if(!xEinheit.equals(xe)) {
                            throw new RuntimeException("Einheitenfehler im Datenvektor von Interpol!!");
                        }
                    }
                }
                p[i][0]=x.toDouble();
            }

            if(!(yVector.get(i) instanceof CalcNumerical)) {return null;}
            CalcNumerical y = (CalcNumerical)yVector.get(i);
            if(!y.isDouble()) {
                throw new RuntimeException("Interpol funktioniert nur mit rellen Zahlen!!");
            }
            else
            {
                if(!y.isNull()) {
                    RechenEinheitNumeric ye = y.rechenEinheit();
                    if(yEinheit==null) {yEinheit=ye;}
                    else
                    {
                        if(!yEinheit.equals(ye)) {
                            throw new RuntimeException("Einheitenfehler im Datenvektor von Interpol!!");
                        }
                    }
                }
                p[i][1]=y.toDouble();
            }
        }

        // If no element set a unit, the values are treated as unitless, so px must then be
        // unitless as well.
        if(xEinheit==null) {xEinheit=RechenEinheit.EINS;}
        if(yEinheit==null) {yEinheit=RechenEinheit.EINS;}

        if(!px.isDouble()) {
            throw new RuntimeException("Interpol funktioniert nur mit rellen Zahlen!!");
        }
        else
        {
            if(!px.isNull()) {
                // px must carry the same unit as the x-data, unless isNull() is true for it.
                if(!px.rechenEinheit().equals(xEinheit)) {
                    throw new RuntimeException("Einheitenfehler im Wert von Interpol!!");
                }
            }
        }
        Vector<Double> y = interpolation(p, px.toDouble());
        if(y.size()==0) {return new CalcVector();}
        Vector<CalcErgebnis> ret = new Vector<>();
        for(Double w: y) {
            // Unitless results become plain CalcDouble values, and all others keep the y unit.
            if(yEinheit.isEins()) {
                ret.add(new CalcDouble(w));
            }
            else
            {
                ret.add(new CalcDoubleEinheit(w,yEinheit));
            }
        }
        return new CalcVector(ret);
    }

    public static CalcErgebnis interpolationFirst(CalcVector xVector, CalcVector yVector, CalcErgebnis px)
        throws RuntimeException
    {
        CalcVector v = interpolation(xVector,yVector,px);
        if(v==null) {
            return null;
        }
        if(v.getDimension()==0) {
            // Returns NaN rather than null when the interpolation yields no value. Null still
            // means that non-numeric data was found.
            return new CalcDouble(Double.NaN);
        }
        return v.get(0);
    }


    /**
     * Interpolation von CalcErgebnis von Datenmatrix und Spalten
     * @param table Zahlentabelle in Form einer CalcMatrix oder CalcVektor
     * @param xColumn Nummer Unabhängige Spalte mit x-Werten
     * @param yColumn Nummer Abhängige Spalte mit y-Werten
     * @return CalcVector mit allen Ergebnissen der Interpolation
     */
    public static CalcVector interpolation(CalcErgebnis table, CalcErgebnis xColumn, CalcErgebnis yColumn,CalcErgebnis px)
    throws RuntimeException
    {
        CalcMatrix m = curvepv(table,xColumn,yColumn);
        return pvinterpolation(m,px);
    }


    public static CalcVector pvinterpolation(CalcMatrix pv,CalcErgebnis px)
            throws RuntimeException
    {
        // curvepv returns null for unusable input, and that null is passed on here.
        if(pv==null) return null;
        CalcVector xVector = pv.getSpalte(0);
        CalcVector yVector = pv.getSpalte(1);
        CalcVector result = interpolation(xVector,yVector,px);
        return result;
    }

    /**
     * Entnimmt zwei Spalten aus einer CalcMatrix oder einem CalcVektor von Vektoren und gibt eine CalcMatrix mit 2 Spalten (x- und y-Wert)
     * @param table Zahlentabelle in Form einer CalcMatrix oder CalcVektor
     * @param xColumn Nummer Unabhängige Spalte mit x-Werten
     * @param yColumn Nummer Abhängige Spalte mit y-Werten
     * @return CalcMatrix am 2 Spalten (x- und y-Wert)
     */
    public static CalcMatrix curvepv(CalcErgebnis table, CalcErgebnis xColumn, CalcErgebnis yColumn)
    {
        CalcVector matrix = null;
        if(table instanceof CalcMatrix || table instanceof CalcVector){}
        else return null;
        // The column numbers must be real and unitless. Otherwise the result is null instead of an
        // exception.
        if(xColumn.isDouble() && xColumn.isEinheitenlos()){}
        else
        return null;
        if(yColumn.isDouble() && yColumn.isEinheitenlos()){}
        else return null;
        Vector<CalcErgebnis> data = new Vector<>();
        // The cast to int drops any fractional part of the column number.
        int xc = (int)xColumn.toLong();
        int yc = (int)yColumn.toLong();
        if(table instanceof CalcMatrix){
            CalcMatrix m = (CalcMatrix) table;
            CalcVector xVector = m.getSpalte(xc);
            CalcVector yVector = m.getSpalte(yc);
            for(int i=0;i<Integer.min(xVector.getDimension(),yVector.getDimension());i++) {
                CalcErgebnis x = xVector.get(i);
                CalcErgebnis y = yVector.get(i);
                // Rows where either cell is missing or not real are left out, so the x- and
                // y-values of one row stay paired.
                if(x!=null && y!=null && x.isDouble() && y.isDouble()) {
                    data.add(new CalcVector(x,y));
                }
            }
        }
        else
        {
            CalcVector v = (CalcVector)table;
            for(int z=0;z<v.getDimension();z++) {
                if(v.get(z)!=null && v.get(z) instanceof CalcVector) {
                    CalcVector zeile = (CalcVector)v.get(z);
                    // Rows too short for either column are skipped.
                    if(xc < zeile.getDimension() && yc < zeile.getDimension()) {
                        CalcErgebnis x = zeile.get(xc);
                        CalcErgebnis y = zeile.get(yc);
                        if(x!=null && y!=null && x.isDouble() && y.isDouble()) {
                            data.add(new CalcVector(x,y));
                        }
                    }
                }
            }
        }
        // Returns null if no usable pair remains, and callers treat this as no result.
        if(data.size()==0) return null;
        CalcMatrix ret = new CalcMatrix(new CalcVector(data));
        return ret;


    }

}
