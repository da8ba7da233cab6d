/*
 * Tests QuestionCalcMaxima.calc on a minimal question made from test classes for the CalcMaxima
 * interfaces: one dataset a = 3 V, a Maxima field and one calculated sub-question b with a single
 * answer in V. calc reads the field, the datasets and the target units through the cm getters. It
 * writes back through the setters: varsMaxima, mvars, the angabe text, the result HTML with its
 * error part, and the answer's text, answer and fraction. Maxima comes from
 * CalcMaximaTest.maxima(), and the logger makes any logged error fail the test.
 */
package at.letto.math.score;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import at.letto.globalinterfaces.CalcMaximaAnswerInterface;
import at.letto.globalinterfaces.CalcMaximaDatasetInterface;
import at.letto.globalinterfaces.CalcMaximaQuestionInterface;
import at.letto.globalinterfaces.CalcMaximaSubQuestionInterface;
import at.letto.globalinterfaces.LettoDatasetDefinition;
import at.letto.math.CalcMaximaTest;
import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcToleranz;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.tools.enums.QuestionType;
import at.letto.tools.enums.SQMODE;
import at.letto.tools.logging.LettoLoggerInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class QuestionCalcMaximaTest {

    /** answer of the sub-question b */
    static class Answer implements CalcMaximaAnswerInterface {
        /**
         * maxima names the sub-question variable b, text starts empty, and subFeld and answer stay
         * null until calc sets them.
         */
        String maxima = "b", subFeld, text = "", answer;
        double fraction;
        @Override public String getMaxima() { return maxima; }
        @Override public void setMaxima(String maxima) { this.maxima = maxima; }
        @Override public String cmGetMaximaSubFeld() { return subFeld; }
        @Override public void cmSetMaximaSubFeld(String maxima) { subFeld = maxima; }
        @Override public String getText() { return text; }
        @Override public void setText(String text) { this.text = text; }
        @Override public void setAnswer(String answer) { this.answer = answer; }
        /**
         * Fixed unit V, which cmZielEinheit uses as the target unit of the answer.
         */
        @Override public String getEinheit() { return "V"; }
        @Override public double getFraction() { return fraction; }
        @Override public void setFraction(double fraction) { this.fraction = fraction; }
        @Override public CalcToleranz cmToleranz() { return new CalcToleranz(); }
    }

    /** sub-question b with one answer */
    static class SubQuestion implements CalcMaximaSubQuestionInterface {
        final List<CalcMaximaAnswerInterface> answers = new ArrayList<>(List.of(new Answer()));
        @Override public String getName() { return "b"; }
        @Override public SQMODE getMode() { return SQMODE.CALCULATED; }
        @Override public List<CalcMaximaAnswerInterface> cmAnswers() { return answers; }
        @Override public CalcMaximaAnswerInterface addNewAnswer() { return new Answer(); }
    }

    /** dataset variable a in V */
    static class Dataset implements CalcMaximaDatasetInterface, LettoDatasetDefinition {
        @Override public String getName() { return "a"; }
        @Override public String getEinheit() { return "V"; }
        @Override public ZielEinheit.COMPLEXMODE getComplexMode() { return null; }
    }

    /** question with the dataset a = 3 V, a Maxima field and the sub-question b */
    static class Question implements CalcMaximaQuestionInterface {
        /**
         * true selects the mode in which the datasets go in first, as in the second test.
         */
        final boolean precalc;
        String maxima, result, resultErr, angabe;
        VarHash vars = new VarHash(), cvars = new VarHash(), mvars, varsMaxima;
        final SubQuestion sq = new SubQuestion();
        final Dataset ds = new Dataset();

        Question(String maxima, boolean precalc) {
            this.maxima = maxima;
            this.precalc = precalc;
            // a is calculated as 3 V into cvars, and vars receives the entries of cvars, so both
            // start with a.
            cvars.put("a", Calculate.calculate("3 V", null, CalcParams.newCpNumeric()));
            vars.addHashtableCalcErgebnis(cvars);
        }

        /**
         * The list starts with one Answer, so the cast holds.
         */
        Answer answer() { return (Answer) sq.answers.get(0); }

        @Override public String cmGetQuestionId() { return "10"; }
        @Override public String cmGetName() { return "J10"; }
        @Override public QuestionType cmQuestionType() { return QuestionType.MoodleClozeCalc; }
        @Override public String cmGetMaxima() { return maxima; }
        @Override public void cmSetMaxima(String maxima) { this.maxima = maxima; }
        @Override public boolean cmPrecalc() { return precalc; }
        @Override public boolean cmSendToParser() { return false; }
        @Override public boolean cmUseSymbolicMode() { return false; }
        @Override public boolean cmKonstanteMitProzent() { return true; }
        /**
         * A new, empty table of Maxima constants on each call.
         */
        @Override public VarHash cmMaximaConsts() { return new VarHash(); }
        @Override public List<CalcMaximaSubQuestionInterface> cmSubquestions() { return List.of(sq); }
        @Override public CalcMaximaAnswerInterface cmFirstAnswer() { return answer(); }
        @Override public ZielEinheit cmZielEinheit(CalcMaximaAnswerInterface a) { return new ZielEinheit(a.getEinheit(), datasetList()); }
        @Override public List<CalcMaximaDatasetInterface> datasetDefinitionList() { return List.of(ds); }
        @Override public List<LettoDatasetDefinition> datasetList() { return List.of(ds); }
        /**
         * Returns the cvars value for the dataset's name, whatever number is asked for.
         */
        @Override public CalcErgebnis cmGetWert(CalcMaximaDatasetInterface dataset, int nr) { return cvars.getErgebnis(dataset.getName()); }
        @Override public VarHash getVars() { return vars; }
        @Override public void setVars(VarHash vars) { this.vars = vars; }
        @Override public VarHash getCvars() { return cvars; }
        @Override public VarHash getMVars() { return mvars; }
        @Override public void setMvars(VarHash mvars) { this.mvars = mvars; }
        @Override public VarHash getVarsMaxima() { return varsMaxima; }
        @Override public void setVarsMaxima(VarHash varsMaxima) { this.varsMaxima = varsMaxima; }
        @Override public void cmSetMaximaAngabe(String angabe) { this.angabe = angabe; }
        @Override public void cmSetMaximaResult(String html) { result = html; }
        @Override public void cmSetMaximaResultErr(String html) { resultErr = html; }
    }

    /**
     * debug and info are dropped, while error throws, so any logged error ends the test.
     */
    static final LettoLoggerInterface LOG = new LettoLoggerInterface() {
        @Override public void debug(String msg) { }
        @Override public void info(String msg) { }
        @Override public void error(String msg) { throw new AssertionError(msg); }
    };

    @Test
    void maximaFieldGivesVariablesAndSolution() {
        Question q = new Question("b:a*2", false);
        QuestionCalcMaxima.calc(CalcMaximaTest.maxima(), q, null, null, LOG, true);
        // Without precalc, Maxima keeps the formula symbolic and orders b:a*2 as b:2*a; mvars then
        // substitutes a, giving b:2*3V.
        assertEquals("b:2*a;", q.varsMaxima.buildString());
        assertEquals("a:3V;b:2*3V;", q.mvars.buildString());
        assertEquals(";::;b:2*a;", q.angabe);
        // The answer text becomes the formula 2*a, its answer becomes the value 2·3 V = 6 V, and
        // fraction is 100.
        assertEquals("2*a", q.answer().text);
        assertEquals("6V", q.answer().answer);
        assertEquals(100, q.answer().fraction);
        assertEquals("", q.resultErr);
        assertTrue(q.result.contains("Berechnung des Maxima-Feldes erfolgt mit Maxima"), q.result);
        // The result HTML shows the input line in blue and the Maxima output labels in orange.
        assertTrue(q.result.contains("<span style=\"color:blue;\">b:a*2;</span><br><span style=\"color:orange;\">(%o"), q.result);
    }

    @Test
    void precalculationWithAUnitDefinition() {
        // the datasets go in first, Maxima computes without units, //unit gives b its unit back
        Question q = new Question("b:a*2\n//unit(b)=V", true);
        QuestionCalcMaxima.calc(CalcMaximaTest.maxima(), q, null, null, LOG, true);
        // With precalc, a enters as a value and varsMaxima holds numbers, b = 3·2 = 6; the unit
        // line gives b its unit V back, so the answer text is 6V instead of the formula.
        assertEquals("a:3V;b:6V;", q.varsMaxima.buildString());
        assertEquals("6V", q.answer().text);
        assertEquals("6V", q.answer().answer);
        assertEquals("", q.resultErr);
        // The result lists the unit set for b.
        assertTrue(q.result.contains("b : V"), q.result);
    }
}
