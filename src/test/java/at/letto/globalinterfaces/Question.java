package at.letto.globalinterfaces;

import at.letto.math.VarHash;
import at.letto.math.calculate.CalcErgebnis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/** Small question of the tests: variables, sub-questions and plugins; the rest is empty. */
public class Question implements LettoQuestion {

    public final VarHash vars = new VarHash();
    public final List<LettoSubQuestion> subQuestions = new ArrayList<>();
    public final HashMap<String, LettoPlugin> plugins = new HashMap<>();
    /** number of the dataset last loaded */
    public int dataset = -1;

    @Override public long getId() { return 12; }
    @Override public String getMoodlemac() { return ""; }
    @Override public String getMaximaDefs() { return ""; }
    /**
     * addPlugin below ignores its key, so plugins must be put into the plugins map directly; an
     * unknown key gives null from the HashMap.
     */
    @Override public LettoPlugin getPlugin(String key) { return plugins.get(key); }
    @Override public void addPlugin(String key) { }
    /**
     * Reads the result straight from vars, so values a test stores there are visible through the
     * question.
     */
    @Override public CalcErgebnis getVar(String name) { return vars.getErgebnis(name); }
    @Override public CalcErgebnis getVarMaxima(String name) { return null; }
    @Override public VarHash getVars() { return vars; }
    @Override public VarHash getMVars() { return null; }
    @Override public VarHash getVarsMaxima() { return null; }
    @Override public Hashtable<String, CalcErgebnis> getSolveBuffer() { return null; }
    @Override public String getMaxima() { return ""; }
    @Override public LettoDatasetDefinition getDataset(String name) { return null; }
    @Override public void addDataset(String name, String vtext, String funktionen, boolean updateSolve) { }
    @Override public boolean isUseSymbolicMode() { return false; }
    /**
     * Only records the number, so a test can check which dataset was requested; the name is
     * ignored, and dataset stays -1 until this is called.
     */
    @Override public void loadDataset(int datNr, String name) { dataset = datNr; }
    @Override public List<LettoSubQuestion> getLettoSubQuestions() { return subQuestions; }
    @Override public double getPoints() { return 0; }
    @Override public double getSubQuestionPoints(int nr) { return 0; }
    @Override public String getDatensatzEinheiten() { return ""; }
    @Override public int getPluginNr() { return 7; }
}
