/*
 * Two formula functions that turn a vector or matrix of results into column data: CurveHTML
 * renders it as a styled HTML table string, and CurveUnits finds one common unit per column. Both
 * first evaluate their arguments and give back the unevaluated arguments unless the mode is at
 * least NUMERIC and all arguments are numeric. CurveUnits returns, per column, either an empty
 * string or the value 1 in a unit, which is the same shape CurveHTML accepts as its third
 * argument.
 */
package at.letto.math.calculate.functions;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcError;
import at.letto.math.calculate.CalcMatrix;
import at.letto.math.calculate.CalcPhysical;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcVector;
import at.letto.math.calculate.CalculateFunction;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.RechenEinheit;
import at.letto.math.einheiten.TexDialekt;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.parser.FormelParserException;

import java.util.HashMap;
import java.util.Vector;

public class CalculateTable {

    /**
     * The stylesheet and the opening table tag are sent as one block, so every generated table
     * carries its own CSS; the class name ties the rules to this table, giving striped body rows,
     * a hover colour and no border below the last row.
     */
    private static final String HTML_TABLE =
            "<style>" +
            ".modern-curve-table {" +
            "  width: 100%;" +
            "  border-collapse: separate;" +
            "  border-spacing: 0;" +
            "  border: 1px solid #cbd5e1;" +
            "  border-radius: 12px;" +
            "  overflow: hidden;" +
            "  font-family: Arial, sans-serif;" +
            "  font-size: 14px;" +
            "  color: #1f2937;" +
            "  background-color: #ffffff;" +
            "}" +
            ".modern-curve-table th {" +
            "  padding: 12px 14px;" +
            "  background: linear-gradient(180deg, #eaf2ff 0%, #dbeafe 100%);" +
            "  color: #0f172a;" +
            "  font-weight: 700;" +
            "  text-align: left;" +
            "  border-bottom: 1px solid #bfdbfe;" +
            "}" +
            ".modern-curve-table td {" +
            "  padding: 11px 14px;" +
            "  border-bottom: 1px solid #e2e8f0;" +
            "}" +
            ".modern-curve-table tbody tr:nth-child(odd) td {" +
            "  background-color: #ffffff;" +
            "}" +
            ".modern-curve-table tbody tr:nth-child(even) td {" +
            "  background-color: #f8fafc;" +
            "}" +
            ".modern-curve-table tbody tr:hover td {" +
            "  background-color: #eff6ff;" +
            "}" +
            ".modern-curve-table tbody tr:last-child td {" +
            "  border-bottom: none;" +
            "}" +
            "</style>" +
            "<table class='modern-curve-table'>";
    private static final String HTML_TR =  "<tr>";
    private static final String HTML_TH =  "<th>";
    private static final String HTML_TD =  "<td>";

    /**
     * Arguments: the data (vector or matrix), an optional legend vector of column titles, and an
     * optional vector of column units, each a number with unit or a string.
     */
    public static class CurveHTML extends CalculateFunction  {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            // One to three arguments are allowed; more or fewer raise a parser error rather than
            // returning a result.
            if (params.length<1 || params.length>3) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (!cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) || !isNumeric(params)) return toCalcErgebnis(params);

            // Rows of m become table rows; a vector is first turned into a matrix so both input
            // kinds share the rendering code below.
            CalcErgebnis[][] m = null;
            if (params[0] instanceof CalcVector) {
                CalcVector v = (CalcVector) params[0];
                m = v.toArrayMatrix();
            } else if (params[0] instanceof CalcMatrix) {
                CalcMatrix mat = (CalcMatrix) params[0];
                m = mat.getM();
            } else
                throw new FormelParserException(this, "falscher Parameter-Typ");

            String[] legend = null;
            // The legend is used only when the second argument is a vector; any other value is
            // ignored and no title row is written.
            if (params.length>1 && params[1] instanceof CalcVector) {
                CalcVector v = (CalcVector) params[1];
                legend = new String[v.getDimension()];
                for (int i=0; i<legend.length; i++) legend[i] = v.get(i).toStringUnquoted();
            }

            CalcErgebnis[] units = null;
            // As with the legend, a non-vector third argument is ignored, and then cells are
            // printed without dividing by a unit.
            if (params.length>2 && params[2] instanceof CalcVector) {
                CalcVector v = (CalcVector) params[2];
                units = new CalcErgebnis[v.getDimension()];
                for (int i=0; i<units.length; i++) {
                    CalcErgebnis e = v.get(i);
                    if (e.isDouble()) units[i] = e;
                    else if (e instanceof CalcString) units[i] = e;
                    else throw new FormelParserException(this, "falscher Parameter-Typ bei der Einheit!");
                }
            }


            StringBuilder sb = new StringBuilder();
            int cols = m[0].length;
            // The column count is the smallest of the first row's width, the legend length and the
            // unit count, so a legend of 2 names over 3 data columns gives a 2-column table.
            if (legend!=null && legend.length<cols) cols = legend.length;
            if (units!=null && units.length<cols) cols = units.length;
            sb.append(HTML_TABLE);
            sb.append("<thead>");
            if (legend!=null) {
                sb.append(HTML_TR);
                for (int i = 0; i < cols; i++) {
                    sb.append(HTML_TH);
                    sb.append(legend[i]);
                    sb.append("</th>");
                }
                sb.append("</tr>");
            }
            if (units!=null) {
                sb.append(HTML_TR);
                for (int i = 0; i < cols; i++) {
                    sb.append(HTML_TH);
                    // A string unit is printed as text, a value with unit as MathJax, and any
                    // other number as TeX unless it equals one, which leaves the cell empty.
                    if (units[i] instanceof CalcString) {
                        sb.append(units[i].toStringUnquoted());
                    } else if (units[i] instanceof CalcDoubleEinheit) {
                        CalcDoubleEinheit e = (CalcDoubleEinheit) units[i];
                        Einheit eh = e.getOriginalEinheit();
                        // Without an original unit, the optimal unit of the computing unit is
                        // shown instead.
                        if (eh==null) eh = e.getRechenEinheit().getOptEinheit();
                        double w = eh.SIwertToWertMitEinheit(e.toDouble());
                        // A value within 1e-6 of 1 (e.g. 1.0000005) prints only the unit symbol;
                        // any other value such as 2 prints the full value with its unit.
                        if ((w>0.999999)&(w<1.000001))
                            sb.append("$"+eh.toTex(TexDialekt.MATHJAX)+"$");
                        else
                            sb.append("$"+e.toTex(TexDialekt.MATHJAX)+"$");
                    } else if (!units[i].isEins()) sb.append("$"+units[i].toTex()+"$");
                    sb.append("</th>");
                }
                sb.append("</tr>");
            }
            sb.append("</thead>");
            sb.append("<tbody>");
            for(int z=0; z<m.length; z++) {
                sb.append(HTML_TR);
                for(int i=0; i<cols; i++) {
                    sb.append(HTML_TD);
                    CalcErgebnis e = m[z][i];
                    // NaN cells stay empty, which lets rows of different length be padded.
                    if (e.isDouble() && Double.isNaN(e.toDouble()));
                    else if (!(e instanceof CalcString) && units!=null && !(units[i] instanceof CalcString) && units[i].isDouble()) {
                        CalcErgebnis u = units[i];
                        // The division runs with a new FULL-mode parameter set rather than the
                        // caller's cp.
                        CalcErgebnis d = e.div(new CalcParams(ZielEinheit.OPTMODE.FULL), u);
                        sb.append("$"+d.toTex(TexDialekt.MATHJAX)+"$");
                    } else
                    if (e instanceof CalcString) sb.append(e.toStringUnquoted());
                    else sb.append("$"+e.toTex(TexDialekt.MATHJAX)+"$");
                    sb.append("</td>");
                }
                sb.append("</tr>");
            }
            sb.append("</tbody>");
            sb.append("</table>");
            // The whole table is returned as one string result, matching the STRING unit declared
            // in toEinheit.
            return new CalcString(sb.toString());
        }

        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.STRING;
        }
    }

    /**
     * Takes exactly one vector or matrix and returns one entry per column, up to the last column
     * that holds a numeric value.
     */
    public static class CurveUnits extends CalculateFunction {
        @Override
        public CalcErgebnis optimize(VarHash vars, CalcParams cp) {
            CalcErgebnis[] params = getArgumentsOptimized(vars, cp);
            if (params.length!=1) throw new FormelParserException(this, "falsche Parameter-Anzahl");
            if (!cp.optmode.ge(ZielEinheit.OPTMODE.NUMERIC) || !isNumeric(params)) return toCalcErgebnis(params);

            CalcErgebnis[][] m = null;
            if (params[0] instanceof CalcVector) {
                CalcVector v = (CalcVector) params[0];
                m = v.toArrayMatrix();
            } else if (params[0] instanceof CalcMatrix) {
                CalcMatrix mat = (CalcMatrix) params[0];
                m = mat.getM();
            } else
                throw new FormelParserException(this, "falscher Parameter-Typ");

            // Index i is the column; entries start as empty strings and are replaced by the first
            // numeric cell's unit.
            Vector<CalcErgebnis> units = new Vector<>();
            for(int z=0; z<m.length; z++)
                for(int i=0; i<m[z].length; i++) {
                    CalcErgebnis e = m[z][i];
                    Einheit eh = Einheit.EINS;
                    // Strings and NaN cells are skipped and do not affect a column's unit.
                    if (e.isDouble() && !Double.isNaN(e.toDouble())) {
                        if (e instanceof CalcPhysical) {
                            CalcPhysical p = (CalcPhysical) e;
                            eh = p.getOriginalEinheit();
                            // A physical value without an original unit falls back to the optimal
                            // unit of its computing unit; plain numbers keep EINS.
                            if (eh==null) eh = p.getRechenEinheit().getOptEinheit();
                        }
                        while (units.size()<i+1) units.add(new CalcString(""));
                        CalcErgebnis u = units.get(i);
                        // The first numeric cell fixes the column unit as 1 in its unit; later
                        // cells of the same dimension but another unit do not change it.
                        if (u instanceof CalcString) units.set(i, new CalcDoubleEinheit(1.0, eh));
                        else if (u instanceof CalcPhysical) {
                            // A column mixing dimensions is marked with an error, e.g. metres
                            // followed by seconds.
                            if (!u.equalsEinheitDimension(eh)) units.set(i, new CalcError("NaN"));
                        } else {
                            // A dimensionless column becomes an error once a cell with a physical
                            // unit appears.
                            if (u.isDouble() && !eh.equalsDimension(Einheit.EINS))
                                units.set(i, new CalcError("NaN"));
                        }
                    }
                }
            // Spalten mit widersprüchlichen Einheiten werden durch einen leeren String ersetzt
            for(int i=0; i<units.size(); i++)
                if (units.get(i) instanceof CalcError) units.set(i, new CalcString(""));

            return new CalcVector(units);
        }

        /**
         * The declared result unit is STRING, although the returned value is a vector.
         */
        @Override
        public RechenEinheit toEinheit(HashMap<String, RechenEinheit> vars, CalcParams cp) throws RuntimeException {
            return RechenEinheit.STRING;
        }
    }

}
