package at.letto.globalinterfaces;

import at.letto.math.einheiten.ZielEinheit;

/**
 * Definition eines Datensatzes (einer Angabe-Variable) einer Frage.
 */
public interface LettoDatasetDefinition {

    public String getName();							// Name des Datensatzes (Variablenname)
    public String getEinheit();							// Einheit der Werte als ZielEinheit-String, z.B. "mA"
    /**
     * This only affects complex values. Real numbers keep their output regardless of the complex
     * mode.
     */
    public ZielEinheit.COMPLEXMODE getComplexMode();	// Darstellung komplexer Werte des Datensatzes

}
