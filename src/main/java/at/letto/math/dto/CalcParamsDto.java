package at.letto.math.dto;

import at.letto.math.enums.CALCMODE;
import at.letto.math.enums.SHOWPOTENZ;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Rechenparameter CalcParams als DTO, ohne Frage, Variablen und callMaxima
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CalcParamsDto {
	/**
	 * The all-args constructor takes the fields in this order. Moving or inserting a field changes
	 * every positional call, and adjacent booleans would still compile.
	 */
	private String optmode;				// ZielEinheit.OPTMODE in der Schreibweise von OPTMODE.toString(), z.B. "symbolfull"
	private ToleranzDto toleranz;		// Toleranz
	private boolean rekursiv;			// Variablen rekursiv einsetzen
	private boolean symbolicMode;		// symbolischer Modus (Ganzzahl-Ausdrücke wie sqrt(2) bleiben stehen)
	private SHOWPOTENZ showpotenz;		// Darstellung von Potenzen und Wurzeln
	private CALCMODE calcmode;			// Zweck der Berechnung
	private boolean ausmultiplizieren;	// beim Optimieren ausmultiplizieren
	private boolean herausheben;		// beim Optimieren herausheben
	private boolean forceOpt;			// Optimierung erzwingen
}
