package at.letto.math.csv;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Datenklasse, welche für Analyse eines CalcVektor erstellt wird
 */
@Data
public class CalcVectorAnalyse {
    /**
     * Flags all start false. Lombok names boolean getters isString(), isInteger() and so on.
     */
    private boolean string = false;
    private boolean integer = false;
    private boolean real = false;
    private boolean complex = false;
    private boolean physical = false;
    private boolean mixed = false;
    private Double min = null;                  // leer, wenn string
    private Double max = null;                  // leer, wenn string
    /**
     * Starts as an empty list, not null, so callers can add values without a null check.
     */
    private List<Double> werte = new ArrayList<>();    // leer, wenn String
    private String einheitString = "";          // Einheit in Form eines Strings
    private String einheitTex = "";             // Einheit für TeX
    private String name = "";
}
