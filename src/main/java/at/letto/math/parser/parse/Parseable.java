package at.letto.math.parser.parse;

import at.letto.math.parser.Element;
import at.letto.math.parser.FormelParserException;

/**
 * Links a syntax-tree Element to the class that checks and computes it.
 */
public interface Parseable {
    /**
     * Liefert das Parser_Element zurück
     */
    Element getParserElement();

    /**
     * Vorgegebene Element wird in die Parseable-Clsse übernommen und die Argumente für das Rechnen vorbereitet.
     */
    void setParserElement(Element element) throws FormelParserException;

    /**
     * liefert ein neues, leeres Element der Klasse
     */
    Parseable getNewElement();

    /**
     * Prüft ob das Element richtig ist, Exception, wenn nicht
     */
    void checkElement(Element e);

    /**
     * Liefert das Parserzeichen oder Wort
     * 		wenn OperatorClasse	-> den Operatortext
     * 		wenn Function		-> den Funktionsnamen
     */
    String getParserString();

}
