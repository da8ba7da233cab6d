/*
 * Tests the CSV import: loadCsvFile takes lines, a file or a byte stream; analyze detects the
 * delimiter, decimal point and unit row from the content, while parse reads with the importer's
 * current settings. The importer then yields names, units, cell counts and a CalcMatrix of typed
 * cells. getDto wraps these for htmlTable, which writes colored HTML, and for calcImages, which
 * draws Base64 PNG plots with AWT.
 */
package at.letto.math.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.math.calculate.CalcDoubleEinheit;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcMatrix;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.CalcVector;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CsvImporterTest {

    /** a time column, two measured columns with units in the second line, a text column */
    private static final List<String> MESSUNG = List.of(
            "t;U1;U2;Name", "s;V;mA;", "0;1,5;2;a", "1;;2,5;b", "2;3,5;3;c", "3;abc;4");

    @BeforeAll
    static void headless() {
        // Must be set before the first AWT use, because the headless flag is read once when the
        // graphics environment starts; calcImages then needs no display.
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    void importsTableWithUnitsAndDrawsCharts() throws IOException {
        CsvImporter imp = CsvImporter.loadCsvFile(MESSUNG).analyze();
        assertEquals(';', imp.getDelimiter());
        assertEquals(',', imp.getDecimalPoint());
        assertEquals(4, imp.getRows());
        assertEquals(4, imp.getColumns());
        assertEquals(List.of("t", "U1", "U2", "Name"), imp.getNames());
        assertEquals("[s, V, mA]", imp.getUnits().toString());
        // the missing value counts as an (empty) text cell, the short last row is padded with NaN
        assertEquals(10, imp.getCountNumbers());
        assertEquals(5, imp.getCountStrings());
        assertEquals(1, imp.getCountEmptyCells());

        CalcMatrix m = imp.getTable();
        assertInstanceOf(CalcDoubleEinheit.class, m.get(0, 1));
        assertEquals("1.5V", m.get(0, 1).toString());
        // 2,5 mA in row 1 is held in SI as 0.0025 A.
        assertEquals(0.0025, m.get(1, 2).toDouble(), 1e-12);
        assertEquals("", ((CalcString) m.get(1, 1)).toStringUnquoted());
        assertEquals("abc", ((CalcString) m.get(3, 1)).toStringUnquoted());
        assertTrue(Double.isNaN(m.get(3, 3).toDouble()));

        // CalcVector.analyse: values in the column unit, text cells give no value
        CalcVectorAnalyse u1 = m.getSpalte(1).analyse();
        assertEquals("V", u1.getEinheitString());
        assertEquals(3.5, u1.getMax());
        // U1 is 1.5, empty, 3.5, abc: text cells map to null in getWerte and take no part in the
        // maximum.
        assertEquals(Arrays.asList(1.5, null, 3.5, null), u1.getWerte());
        CalcVectorAnalyse u2 = m.getSpalte(2).analyse();
        assertTrue(u2.isPhysical());
        assertEquals("mA", u2.getEinheitString());
        assertEquals(List.of(2.0, 2.5, 3.0, 4.0), u2.getWerte());
        // a NaN value takes no part in the range
        CalcVectorAnalyse u3 = new CalcVector(new CalcDoubleEinheit(Double.NaN, "V"), new CalcDoubleEinheit(2, "V"), new CalcDoubleEinheit(3, "V")).analyse();
        assertEquals(2.0, u3.getMin());
        assertEquals(3.0, u3.getMax());

        CsvDto dto = imp.getDto("v", "Messung", "info", "test");
        String html = CsvImporter.htmlTable(dto, 2);
        // A limit of 2 keeps two data rows; splitting at the row tag also yields the part before
        // the first row, so 1 + 4 = 5 pieces.
        assertEquals(5, html.split("<tr>").length, "header, unit row and two data rows");
        assertTrue(html.contains("<span style=\"color:green;\">$\\, \\mathrm{m A}$</span>"));
        assertTrue(html.contains("<span style=\"color:blue;\">$2.5$</span>"));
        assertTrue(html.contains("<span style=\"color:red;\">b</span>"));

        // the plot of all columns comes first; the text column gives no plot
        List<String> images = CsvImporter.calcImages(dto);
        // One plot of all columns plus one each for t, U1, U2 and Name; the text column gets an
        // empty string instead of Base64 data.
        assertEquals(5, images.size());
        assertEquals("", images.get(4));
        BufferedImage all = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(images.get(0))));
        assertEquals(800, all.getWidth());
        assertEquals(600, all.getHeight());
        // U1 (red) runs from (0,1.5) to (2,3.5), U2 (blue) from (0,2) to (2,3): x=1 lies at pixel
        // 280; y=2.5 at pixel 354, shared by both lines
        assertTrue(near(all, 280, 354, Color.red) && near(all, 280, 354, Color.blue));
        // at t=3 only U2 has a value (4 at the top right corner)
        assertTrue(near(all, 758, 32, Color.blue));
    }

    /**
     * Looks for an exact RGB match in the 5×5 square around (x, y), so a line one or two pixels
     * off still counts; the point must lie 2 pixels inside the image or getRGB throws.
     */
    private static boolean near(BufferedImage im, int x, int y, Color c) {
        for (int dx = -2; dx <= 2; dx++) for (int dy = -2; dy <= 2; dy++)
            if (im.getRGB(x + dx, y + dy) == c.getRGB()) return true;
        return false;
    }

    @Test
    void fileAndStreamWithOwnSettings(@TempDir File dir) throws IOException {
        File f = new File(dir, "messung.csv");
        Files.write(f.toPath(), MESSUNG);
        CsvImporter imp = CsvImporter.loadCsvFile(f).parse();
        assertEquals(List.of("t", "U1", "U2", "Name"), imp.getNames());
        // The settings that loadCsvFile(File) starts with read this file as analyze did; row 2 is
        // t=2 with U1=3.5 V.
        assertEquals("3.5V", imp.getTable().get(2, 1).toString());

        // no header line, no units, '.' as decimal point, a quoted field with delimiter and quote
        String csv = "\"a,\"\"1\"\"\",2.5\nb,3\n";
        // Arguments are delimiter, quote, decimal point, whether the first line names the columns,
        // and the unit mode; without names the columns become C0 and C1, and NONE leaves getUnits
        // null.
        imp = CsvImporter.loadCsvFile(new ByteArrayInputStream(csv.getBytes(StandardCharsets.UTF_8)),
                ',', '"', '.', false, CSV_UNITS.NONE).parse();
        assertEquals(List.of("C0", "C1"), imp.getNames());
        assertNull(imp.getUnits());
        CalcMatrix m = imp.getTable();
        // Inside quotes the comma stays part of the value and each doubled quote becomes one,
        // giving a,"1".
        assertEquals("a,\"1\"", ((CalcString) m.get(0, 0)).toStringUnquoted());
        assertEquals(2.5, m.get(0, 1).toDouble());
        assertInstanceOf(CalcLong.class, m.get(1, 1));
        // with ',' as decimal point the '.' number stays text
        imp = imp.decimalPoint(',').parse();
        assertInstanceOf(CalcString.class, imp.getTable().get(0, 1));
    }

    @Test
    void parserModeLeavesEmptyCellsEmpty() {
        // The header names two columns but 1;;3 has three fields, so a third column C2 is added;
        // PARSER mode keeps the empty middle cell as null rather than empty text.
        CsvImporter imp = CsvImporter.loadCsvFile(List.of("a;b", "1;;3", "x+1;2"),
                ';', '"', ',', true, CSV_UNITS.PARSER).parse();
        assertEquals(3, imp.getColumns());
        assertEquals(List.of("a", "b", "C2"), imp.getNames());
        assertNull(imp.getTable().get(0, 1));
        assertEquals(1, imp.getCountEmptyCells());
        assertEquals(3, imp.getCountNumbers());
        String html = CsvImporter.htmlTable(imp.getDto("v", "n", "i", "d"), 0);
        assertTrue(html.contains("<td style=\"border:1px solid black;\"></td><td style=\"border:1px solid black;\"><span style=\"color:blue;\">$3$"));
        assertTrue(html.contains("<span style=\"color:orange;\">$x+1$</span>"));
    }

    @Test
    void unitsFromTheCells() {
        // Without a unit row the units come from the cells: x has none, so null, and l takes m
        // from 2m, with 7000mm held as 7.0 m in SI.
        CsvImporter imp = CsvImporter.loadCsvFile(List.of("x;l", "1;2m", "2;7000mm")).analyze();
        assertEquals("[null, m]", imp.getUnits().toString());
        assertEquals(7.0, imp.getTable().get(1, 1).toDouble(), 1e-12);
        assertEquals("m", imp.getTable().getSpalte(1).analyse().getEinheitString());
    }
}
