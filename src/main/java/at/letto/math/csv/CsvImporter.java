/*
 * Reads delimiter-separated text lines into a table of typed calculation values, with optional
 * column names and per-column units, and renders parsed data as XY plots or a colour-coded HTML
 * table. Settings are fixed per instance: each loader and each setter-style method builds a new
 * instance over the same raw line list. parse and analyze both return a new, parsed instance and
 * leave the receiver unparsed. Callers load the lines, then call parse, or analyze to detect
 * delimiter and decimal point first, then read getTable/getNames/getUnits or getDto. The static
 * helpers work only from a CsvDto.
 */
package at.letto.math.csv;

import at.letto.math.awt.AwtPlot;
import at.letto.math.calculate.CalcBoolean;
import at.letto.math.calculate.CalcComplex;
import at.letto.math.calculate.CalcComplexEinheit;
import at.letto.math.calculate.CalcDouble;
import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcMatrix;
import at.letto.math.calculate.CalcNumber;
import at.letto.math.calculate.CalcPhysical;
import at.letto.math.calculate.CalcRational;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcVector;
import at.letto.math.complex.Complex;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.TexDialekt;
import at.letto.tools.Cmd;
import at.letto.tools.FileMethods;
import at.letto.tools.html.HTMLtool;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import lombok.Getter;

public class CsvImporter {

    /**
     * Raw text lines, one per record; the constructor stores the reference, so every clone and
     * setter-derived instance shares this same Vector.
     */
    private final Vector<String> rawData;
    @Getter
    private final char delimiter;
    @Getter
    private final char textQuote;
    @Getter
    private final char decimalPoint;
    @Getter
    private final boolean firstNames;
    @Getter
    private final CSV_UNITS unitmode;


    @Getter
    private boolean analyzeOK = false;

    /**
     * The counters and sizes below stay at their init values until parse fills them in on the
     * instance it returns.
     */
    @Getter
    private int countNumbers = 0;
    @Getter
    private int countStrings = 0;
    @Getter
    private int countEmptyCells = 0;
    @Getter
    private int countCells = 0;
    @Getter
    private int rows = 1;
    @Getter
    private int columns = 0;

    private List<List<String>> problems = null;
    /**
     * One list per data row; rows can differ in length, and getTable pads short rows up to the
     * widest row.
     */
    private List<List<CalcErgebnis>> table = null;
    /**
     * Header fields from the first line, padded and with blanks replaced by generated "C<index>"
     * names during parse.
     */
    private List<String> names = new ArrayList<>();
    /**
     * Per-column units; single entries may be null for unitless columns, and the whole list is
     * null when no units apply.
     */
    private List<Einheit> units = new ArrayList<>();

    /** öffnet eine Datei als CSV-Daten */
    public static CsvImporter loadCsvFile(File csvFile,
                    char delimiter, char textQuote, char decimalPoint,
                    boolean firstNames, CSV_UNITS unitmode
    ) {
        return new CsvImporter(Cmd.readfile(csvFile), delimiter,textQuote,decimalPoint,firstNames,unitmode);
    }

    /** öffnet eine Datei als CSV-Daten mit Standard-Parametern */
    public static CsvImporter loadCsvFile(File csvFile) {
        // Defaults: ';' between fields, '"' around text, ',' as decimal point, first line holds
        // names, units detected automatically.
        return loadCsvFile(csvFile,';','"',',',true,CSV_UNITS.AUTO);
    }

    /** öffnet eine Liste von Zeilen als CSV-Daten */
    public static CsvImporter loadCsvFile(List<String> lines,
                                          char delimiter, char textQuote, char decimalPoint,
                                          boolean firstNames, CSV_UNITS unitmode
    ) {
        // Starts from an empty Vector and appends the lines afterwards; this works because init
        // does not read rawData and splitting only happens in parse or analyze.
        CsvImporter csvImporter = new CsvImporter(new Vector<String>(), delimiter,textQuote,decimalPoint,firstNames,unitmode);
        for (String line:lines) csvImporter.rawData.add(line);
        return csvImporter;
    }

    /** öffnet eine Liste von Zeilen als CSV-Daten mit Standard-Parametern */
    public static CsvImporter loadCsvFile(List<String> lines) {
        return loadCsvFile(lines,';','"',',',true,CSV_UNITS.AUTO);
    }

    /** öffnet ein InputStream als CSV-Daten */
    public static CsvImporter loadCsvFile(InputStream in,
                                          char delimiter, char textQuote, char decimalPoint,
                                          boolean firstNames, CSV_UNITS unitmode
    ) {
        return new CsvImporter(FileMethods.readFileInList(in,0L), delimiter,textQuote,decimalPoint,firstNames,unitmode);
    }

    /** öffnet ein InputStream als CSV-Daten mit Standard-Parametern */
    public static CsvImporter loadCsvFile(InputStream  in) {
        return loadCsvFile(in,';','"',',',true,CSV_UNITS.AUTO);
    }

    /**
     * Stores the settings and resets all derived state through init, so a new instance never
     * carries parsed data until parse runs.
     */
    private CsvImporter(Vector<String> rawData,
                        char delimiter, char textQuote, char decimalPoint,
                        boolean firstNames, CSV_UNITS unitmode
    ) {
        this.rawData = rawData;
        this.delimiter = delimiter;
        this.textQuote = textQuote;
        this.decimalPoint = decimalPoint;
        this.firstNames = firstNames;
        this.unitmode = unitmode;
        init();
    }

    /** liefert einen Klon des CSV-IMPORT */
    @Override
    public CsvImporter clone()  {
        // Shares rawData and copies the settings, but not the parsed table, names, units or
        // counters.
        return new CsvImporter(rawData,delimiter,textQuote,decimalPoint,firstNames,unitmode);
    }

    /** liefert einen Klon mit neuem delimiter */
    public CsvImporter delimiter(char delimiter)  {
        return new CsvImporter(rawData,delimiter,textQuote,decimalPoint,firstNames,unitmode);
    }

    /** liefert einen Klon mit neuem textQuote */
    public CsvImporter textQuote(char textQuote)  {
        return new CsvImporter(rawData,delimiter,textQuote,decimalPoint,firstNames,unitmode);
    }

    /** liefert einen Klon mit neuem decimalPoint */
    public CsvImporter decimalPoint(char decimalPoint)  {
        return new CsvImporter(rawData,delimiter,textQuote,decimalPoint,firstNames,unitmode);
    }

    /** liefert einen Klon mit neuem firstNames */
    public CsvImporter firstNames(boolean firstNames)  {
        return new CsvImporter(rawData,delimiter,textQuote,decimalPoint,firstNames,unitmode);
    }

    /** liefert einen Klon mit neuem unitmode */
    public CsvImporter unitmode(CSV_UNITS unitmode)  {
        return new CsvImporter(rawData,delimiter,textQuote,decimalPoint,firstNames,unitmode);
    }

    /**
     * Returns a copy so callers cannot change the raw line list shared by all derived instances.
     */
    public List<String> getRawData() {
        List<String> data = new ArrayList<>();
        data.addAll(rawData);
        return data;
    }

    public List<String> getNames() {
        List<String> result = new ArrayList<>();
        for (String n:names) result.add(n);
        return result;
    }

    /**
     * Returns null when the parsed instance has no units (modes NONE and PARSER, or nothing
     * detected); otherwise a copy whose entries may be null.
     */
    public List<Einheit> getUnits() {
        if (units==null) return null;
        List<Einheit> result = new ArrayList<>();
        for (Einheit e:units) result.add(e);
        return result;
    }

    /**
     * Builds a rows×columns matrix and fills cells missing from shorter rows with NaN; e.g. a
     * 2-cell row in a 3-column table gets NaN in column 2.
     */
    public CalcMatrix getTable() {
        CalcErgebnis[][] m = new CalcErgebnis[rows][columns];
        for (int r=0;r<rows;r++) for (int c=0; c<columns; c++) {
            m[r][c] = (c < table.get(r).size()) ? table.get(r).get(c) : new CalcDouble(Double.NaN);
        }
        CalcMatrix matrix = new CalcMatrix(m);
        return matrix;
    }

    /**
     * Each column name is wrapped as a string value, in column order.
     */
    public CalcVector GetNamesVector() {
        CalcErgebnis[] n = new CalcErgebnis[names.size()];
        for (int i=0;i<names.size();i++) n[i] = new CalcString(names.get(i));
        CalcVector v = new CalcVector(n);
        return v;
    }

    public CalcVector getEinheitenVector() {
        CalcErgebnis[] n = new CalcErgebnis[units.size()];
        // Each unit is represented as the value 1.0 carrying that unit.
        for (int i=0;i<units.size();i++) n[i] = new CalcDoubleEinheit(1.0,units.get(i));
        CalcVector v = new CalcVector(n);
        return v;
    }

    /**
     * Hands the internal names and units lists to the DTO directly, not copies as the getters
     * return.
     */
    public CsvDto getDto(String varName, String name, String info, String datasource) {
        CalcMatrix table = getTable();
        CsvDto csvDto = new CsvDto(varName,name,info,datasource,columns,rows,names,units,table);
        return csvDto;
    }

    private void init() {
        // Resets every derived field; the constructor relies on this so that only parse produces
        // counts, rows and columns.
        analyzeOK = false;
        countNumbers = 0;
        countStrings = 0;
        countEmptyCells = 0;
        countCells = 0;
        rows = 0;
        columns = 0;
        problems = new ArrayList<>();
        table = new ArrayList<>();
        names = new ArrayList<>();
        units = new ArrayList<>();
    }

    /** ermittelt den delimiter und den decimalPoint und parsed damit einen Klon */
    public CsvImporter analyze() {
        // Starts from the current settings in case no candidate delimiter matches.
        CsvImporter result = clone();
        // Candidates are tried in this order; the first one that splits any raw line into two or
        // more fields is taken.
        char[] delimiters = new char[]{';',',','\t'};
        for (char d:delimiters) {
            CsvImporter test = delimiter(d);
            int cols = -1;
            // cols only records the field count of the first line that splits; later lines with a
            // different count do not change the choice.
            for (int i=0; i<rawData.size(); i++) {
                List<String> sl = test.splitLine(rawData.get(i));
                if (sl.size() > 1) {
                    if (cols == -1) cols = sl.size();
                    else if (cols != sl.size()) {

                    }
                }
            }
            if (cols == -1) continue;
            result = result.delimiter(d);
            break;
        }
        // Parses the data twice, with ',' and with '.' as decimal point, and keeps whichever
        // yields more numeric cells; a tie keeps ','. E.g. "1.5;2.5": with ',' both cells become
        // strings (0 numbers), with '.' both are numbers, so '.' wins.
        CsvImporter kommaBeistrich = delimiter(result.delimiter).decimalPoint(',').parse();
        CsvImporter kommaPunkt = delimiter(result.delimiter).decimalPoint('.').parse();
        if (kommaBeistrich.countNumbers < kommaPunkt.countNumbers) result = kommaPunkt;
         else result = kommaBeistrich;
        return result;
    }

    /** liest CSV-Daten ein */
    public CsvImporter parse() {
        // Works on a fresh clone, so the receiver stays unparsed and the returned instance holds
        // the table, names, units and counters.
        CsvImporter result = clone();
        result.table = new ArrayList<>();
        int startline = 0;
        // With a header row, data starts one line later; with no lines at all, an instance without
        // rows is returned.
        if (firstNames) {
            startline++;
            if (rawData.size()<1) {
                analyzeOK = false;
                return result;
            }
            result.names = splitLine(rawData.get(0));
        }
        boolean parser=false;
        // Chooses how units are obtained and whether a units line is consumed before the data
        // starts.
        switch (unitmode) {
            case NONE: {
                result.units = null;
                break;
            }
            case SECONDLINE: {
                // SECONDLINE always treats the line after the header as units; fields that fail to
                // parse become null units.
                result.units = parseUnits(rawData.get(startline),true);
                startline++;
                break;
            }
            case PARSER: {
                result.units = null;
                parser = true;
                break;
            }
            case AUTO:
            default: {
                try {
                    // AUTO tries the next line as units; any parse failure throws, is caught here,
                    // and the line is then read as data instead.
                    result.units = parseUnits(rawData.get(startline),false);
                    startline++;
                } catch (Exception ex) {
                    result.units = null;
                }
            }
        }
        // Each data line is split with this instance's delimiter and quote and turned into one row
        // of typed values.
        for (int i=startline;i<rawData.size(); i++) {
            List<String> cols = splitLine(rawData.get(i));
            List<CalcErgebnis> eL = new ArrayList<>();
            for (int c = 0; c<cols.size(); c++) {
                String s = cols.get(c);
                // The column's unit, or null when there is no unit list or it is shorter than this
                // row.
                Einheit eh = (result.units!=null && result.units.size()>c) ? result.units.get(c) : null;
                CalcErgebnis e = null;
                if (parser) {
                    // DIREKT MIT PARSER
                    e = CalcErgebnis.parse(s);
                } else {
                    // Zahlen direkt einlesen
                    String sp = s.trim();
                    // Swaps the configured decimal point for '.' so the Java number parsers accept
                    // it, e.g. "2,5" becomes "2.5".
                    if (decimalPoint != '.') {
                        sp = sp.replaceAll("" + decimalPoint, ".");
                    }
                    try {
                        // A whole number becomes a long only in a column without a unit; with a
                        // unit it falls through to the double branch.
                        if (eh == null) e = new CalcLong(Long.parseLong(sp));
                    } catch (Exception ex) { }
                    // When the decimal point is not '.', a raw cell containing '.' is kept as
                    // text, overriding any earlier result, e.g. "22.33" with decimal ',' stays a
                    // string.
                    if (decimalPoint != '.' && s.contains(".")) {
                        e = new CalcString(s); // 22.33 bei decimalPoint , ist ein String
                    }
                    // Decimal numbers become plain doubles, or doubles carrying the column's unit
                    // when one is set.
                    if (e == null) try {
                        double d = Double.parseDouble(sp);
                        if (eh == null) e = new CalcDouble(d);
                        else e = new CalcDoubleEinheit(d, eh);
                    } catch (Exception ex) { }
                    // String parsen mit physikalischen-Einheiten
                    if (e == null) try {
                        // Lets the expression parser read values with physical units; only
                        // numeric, complex, unit-bearing, boolean or rational results are kept,
                        // any other result is discarded.
                        e = CalcErgebnis.parse(sp);
                        if (!(e instanceof CalcDouble) && !(e instanceof CalcLong) &&
                                !(e instanceof CalcDouble) &&
                                !(e instanceof CalcComplex) && !(e instanceof CalcDoubleEinheit) &&
                                !(e instanceof CalcComplexEinheit) && !(e instanceof CalcBoolean) &&
                                !(e instanceof CalcRational)) e = null;
                    }catch (Exception ex) { }
                    // Anything not recognised as a value keeps the original, untrimmed cell text.
                    if (e == null) e = new CalcString(s);
                }
                eL.add(e);
            }
            // The column count is the length of the widest row.
            if (eL.size()>result.columns) result.columns = eL.size();
            result.table.add(eL);
        }
        // Names are padded to the column count, then each blank name becomes "C" plus its index,
        // e.g. a blank third header becomes "C2".
        result.rows = result.table.size();
        while (result.names.size() < result.columns) result.names.add("");
        for (int i=0; i<result.names.size(); i++)
            if (result.names.get(i)==null || result.names.get(i).trim().length()<1) result.names.set(i,"C"+i);
        // Counts every present cell; an empty string counts as both a string and an empty cell,
        // and a NaN number counts as empty instead of as a number.
        for (int i=0; i<result.table.size(); i++) for (int j=0; j<result.table.get(i).size(); j++) {
            CalcErgebnis e = result.table.get(i).get(j);
            result.countCells++;
            if (e==null) result.countEmptyCells++;
            else if (e instanceof CalcString) {
                result.countStrings++;
                if (e.toStringUnquoted().length() == 0) result.countEmptyCells++;
            }
            else if (e instanceof CalcNumber) {
                if (Double.isNaN(e.toDouble())) result.countEmptyCells++;
                else result.countNumbers++;
            }
            else if (e instanceof CalcPhysical) result.countNumbers++;
        }
        // Einheiten reparieren
        if (result.units==null) {
            // Einheiten sind leer: Einheiten anhand der Daten bestimmen
            boolean useunits = false;
            // Without given units, each column gets a unit only if every cell is empty, NaN or
            // physical and all physical cells share one dimension; the first physical cell's
            // original unit is used.
            List<Einheit> u = new ArrayList<>();
            CalcMatrix m = result.getTable();
            for (int spalte=0; spalte < m.getSpalten(); spalte++){
                Einheit eh = null;
                // wenn es kein String oder Leer gibt
                for (int zeile=0; zeile < m.getZeilen(); zeile++) {
                    CalcErgebnis e = m.get(zeile, spalte);
                    // Any other non-empty value, such as text or a plain number, rules out a unit
                    // for the whole column.
                    if (e!=null && !(e instanceof CalcDouble && Double.isNaN(e.toDouble())) && !(e instanceof CalcPhysical) && !e.isNull()) {
                        eh=null; break;
                    }
                    // A physical cell whose dimension differs from the column's first one also
                    // drops the unit for that column.
                    if (e instanceof CalcPhysical) {
                        Einheit oe = ((CalcPhysical)e).getOriginalEinheit();
                        if (eh==null) eh=oe;
                        else if (!eh.equalsDimension(oe)) {
                            eh = null; break;
                        }
                    }
                }
                u.add(eh);
                if (eh!=null) useunits=true;
            }
            // The detected list is only stored if at least one column got a unit; otherwise units
            // stay null.
            if (useunits) result.units = u;
        }
        return result;
    }

    /**
     * Empty fields yield null units; a field that fails to parse yields null when force is set,
     * and otherwise aborts the whole line with a RuntimeException.
     */
    private List<Einheit> parseUnits(String line, boolean force) {
        List<String> u = splitLine(line);
        List<Einheit> units = new ArrayList<>();
        for (int i=0;i<u.size();i++) {
            try {
                String s = u.get(i).trim();
                Einheit e = null;
                if (s.length()>0) e = Einheit.parseEinheit(s);
                units.add(e);
            } catch (Exception ex) {
                if (!force) throw new RuntimeException("Einheiten-Parser-Fehler");
                units.add(null);
            }
        }
        return units;
    }

    /** einen String in Felder unterteilen */
    private List<String> splitLine(String line) {
        // Walks the line character by character; first marks the start of a field, and textmode
        // marks being inside a quoted field.
        char tq = textQuote;
        List<String> result = new ArrayList<>();
        char d = delimiter;
        Pattern ptd = Pattern.compile("((?<tq>"+tq+")|(?<d>"+d+"))");
        Pattern.compile("(!\\\\)"+ptd);
        char[] ca = line.toCharArray();
        StringBuilder sb = new StringBuilder();
        boolean textmode = false;
        boolean first = true;
        for (int i=0; i<ca.length; i++)
        {
            char c = ca[i];
            // At a field start a quote opens text mode and a delimiter records an empty field,
            // e.g. ";a" gives ["", "a"].
            if (first) {
                if (c==textQuote) {
                    textmode = true;
                    first = false;
                } else if (c==delimiter) {
                    result.add("");
                }
                else {
                    first = false;
                    sb.append(c);
                }
            } else if (textmode) {
                // Textfeld kann mit delimiter, textQuote, NewLine
                if (c==textQuote) {
                    // Inside quotes a doubled quote stands for one literal quote and a single
                    // quote ends text mode; characters after the closing quote up to the next
                    // delimiter are still appended.
                    if (i<ca.length-1 && ca[i+1]==textQuote) {
                        sb.append(c); i++;
                    }
                    else textmode = false;
                } else {
                    sb.append(c);
                }
            } else if (c==delimiter) {
                // An unquoted delimiter closes the current field and starts the next one.
                result.add(sb.toString());
                sb = new StringBuilder();
                first = true;
            } else {
                sb.append(c);
            }
        }
        // The last field is added only if something started after the final delimiter, so "a;"
        // gives just ["a"] and an empty line gives an empty list. Example: a;"b;c";;"x""y" gives
        // [a, b;c, "", x"y].
        if (!first) result.add(sb.toString());
        return result;
    }

    /** Berechnet die Diagramme der Spalten, bei mehreren Spalten steht zuerst ein Diagramm über alle Spalten */
    public static List<String> calcImages(CsvDto dto) {
        // Returns one image per column in column order, an empty string where plotting failed, and
        // a combined plot in front when more than one data column plotted.
        List<String> images = new ArrayList<>();
        CalcVectorAnalyse x = null;
        List<CalcVectorAnalyse> yList = new ArrayList<>();
        for (int c=0; c<dto.getColumns(); c++) {
            String img = "";
            CalcVectorAnalyse y = null;
            try {
                // Column 0 is plotted against the row index 0..rows-1 and then serves as the
                // x-axis for every later column.
                if (c==0) {
                    // 0..rows-1
                    CalcErgebnis[] v = new CalcErgebnis[dto.getRows()];
                    for (int i=0;i<dto.getRows(); i++) v[i] = new CalcLong(i);
                    CalcVectorAnalyse ct = new CalcVector(v).analyse();
                    x = dto.getTable().getSpalte(0).analyse();
                    x.setName(dto.getNames().get(0));
                    img = plotXY(dto.getName() + "(" + 0 + ")", "row", ct, x);
                } else {
                    // Each further column is plotted against column 0 and labelled with column 0's
                    // name.
                    y = dto.getTable().getSpalte(c).analyse();
                    y.setName(dto.getNames().get(c));
                    img = plotXY(dto.getName() + "(" + c + ")", dto.getNames().get(0), x, y);
                    // Only columns whose plot succeeded are included in the combined plot.
                    if (img.length()>0) yList.add(y);
                }
            } catch (Exception e) { }
            images.add(img);
        }
        // Wenn mehrere Spalten sind auch ein Plot über alle Spalten
        if (yList.size()>1) {
            // The combined plot draws all successfully plotted columns over column 0 and is
            // inserted at the front of the list.
            CalcVectorAnalyse[] y = new CalcVectorAnalyse[yList.size()];
            for (int i=0;i<yList.size();i++) y[i]=yList.get(i);
            try {
                String img = plotXY(dto.getName() + "(all)", dto.getNames().get(0), x, y);
                if (img.length()>0) {
                    List<String> imagesOld = images;
                    images = new ArrayList<>();
                    images.add(img);
                    images.addAll(imagesOld);
                }
            } catch (Exception e) { }
        }
        return images;
    }

    /** ermittelt das XY-Diagramm */
    public static  String plotXY(String name, String legendX, CalcVectorAnalyse x, CalcVectorAnalyse ...y) {
        // Every y series shares the same x series and x-axis label.
        PaintableXyPlot plotxy = new PaintableXyPlot(
                name,legendX, x, y
        );

        // Rendered as an 800×600 image and returned as a Base64 string.
        String image = AwtPlot.generateBase64Image(plotxy,800,600);

        return image;
    }

    /**
     * Builds a vector of the DTO's column names as string values, in column order.
     */
    public static CalcVector calcNamesVector(CsvDto dto) {
        CalcErgebnis[] v = new CalcErgebnis[dto.getNames().size()];
        for (int i=0; i<dto.getNames().size(); i++)
            v[i] = new CalcString(dto.getNames().get(i));
        return new CalcVector(v);
    }

    private static final String HTML_TABLE ="<table style=\"border: 2px solid black;\">\n";
    private static final String HTML_TD = "<td style=\"border:1px solid black;\">";
    /** Erstellt einen Dump als HTML-Table */
    public static String htmlTable(CsvDto dto, int max) {
        // Header row with names, an optional units row, then up to max data rows; max below 1
        // shows every row.
        StringBuilder sb = new StringBuilder();
        sb.append(HTML_TABLE);
        sb.append("<tr>");
        for (String name:dto.getNames()) {
            sb.append(HTML_TD);
            sb.append(HTMLtool.toHTML(name));
            sb.append("</td>");
        }
        sb.append("</tr>\n");
        CalcMatrix m = dto.getTable();
        // The units row is written only when the DTO has a unit list; columns without a unit get
        // an empty cell.
        if (dto.getUnits()!=null) {
            sb.append("<tr>");
            for (int i=0; i<dto.getTable().getSpalten(); i++) {
                sb.append(HTML_TD);
                if (dto.getUnits().size()>i && dto.getUnits().get(i)!=null) {
                    Einheit eh = dto.getUnits().get(i);
                    // Units are shown as MathJax TeX between dollar signs, in green.
                    sb.append("<span style=\"color:green;\">$" + HTMLtool.toHTML(eh.toTex(TexDialekt.MATHJAX)) +"$</span>");
                }
                sb.append("</td>");
            }
            sb.append("</tr>\n");
        }
        // Caps the rows shown, e.g. max=10 on a 250-row table prints 10 rows, max=0 prints all
        // 250.
        int z = (max<1) ? m.getZeilen() : Integer.min(m.getZeilen(),max);
        for (int zeile=0; zeile<z; zeile++) {
            sb.append("<tr>");
            for (int spalte=0;spalte<m.getSpalten();spalte++) {
                sb.append(HTML_TD);
                CalcErgebnis e = m.get(zeile, spalte);
                // Kein Wert (leere Zelle im PARSER-Modus) Leer
                if (e == null) {
                } // String Rot
                else if (e instanceof CalcString) {
                    // Text cells are red and HTML-escaped without quotes.
                    sb.append("<span style=\"color:red;\">" + HTMLtool.toHTML(((CalcString)e).toStringUnquoted()) +"</span>");
                } // keine Nummer  Orange
                else if (!(e instanceof CalcNumber) && !(e instanceof CalcPhysical)) {
                    // Values that are neither numbers nor physical quantities are shown in orange
                    // as TeX.
                    sb.append("<span style=\"color:orange;\">$" + e.toTex() +"$</span>");
                } // Kein Wert  Leer
                else if ((e instanceof CalcDouble || e instanceof CalcDoubleEinheit) && Double.isNaN(e.toDouble())) {
                } // Einheiten definiert und nicht die gleiche Dimension Magenta
                else if (dto.getUnits() != null && dto.getUnits().size()>spalte && dto.getUnits().get(spalte)!=null
                && !e.equalsEinheitDimension(dto.getUnits().get(spalte))) {
                    // A value whose unit dimension does not match the column's unit is flagged in
                    // magenta.
                    sb.append("<span style=\"color:magenta;\">$" + e.toTex() + "$</span>");
                } // Einheiten definiert Wert mit Einheiten Blau
                else if (dto.getUnits() != null && dto.getUnits().size()>spalte && dto.getUnits().get(spalte)!=null) {
                    // With a matching column unit, the value is converted out of its SI value into
                    // the column's unit and shown without a unit symbol, since the units row
                    // already names it.
                    Einheit eh = dto.getUnits().get(spalte);
                    if (e instanceof CalcComplexEinheit || e instanceof CalcComplex) {
                        Complex c = e.toComplex();
                        // Real and imaginary parts are converted separately with the same column
                        // unit.
                        Complex v = new Complex(eh.SIwertToWertMitEinheit(c.getReal()),eh.SIwertToWertMitEinheit(c.getImag()));
                        CalcComplex w = new CalcComplex(v);
                        sb.append("<span style=\"color:blue;\">$" + w.toTex() + "$</span>");
                    } else {
                        double d = e.toDouble();
                        CalcDouble w = new CalcDouble(eh.SIwertToWertMitEinheit(d));
                        sb.append("<span style=\"color:blue;\">$" + w.toTex() + "$</span>");
                    }
                } else sb.append("<span style=\"color:blue;\">$" + e.toTex() +"$</span>");
                sb.append("</td>");
            }
            sb.append("</tr>\n");
        }
        sb.append("</table>\n");
        return sb.toString();
    }

}
