package at.letto.math.csv;

/**
 * CSV_UNITS:
 *    NONE:           keine Einheiten definieren
 *    SECONDLINE:     Einheiten stehen in der zweiten Zeile der Daten
 *    PARSER:         ein Parsing-Verfahren verwenden für die Einheiten
 *    AUTO:           automatische Erkennung der Einheiten
 */
public enum CSV_UNITS {
    /**
     * Renaming or reordering these constants changes their names or ordinal values, which anything
     * storing them depends on.
     */
    NONE,SECONDLINE,PARSER,AUTO
}
