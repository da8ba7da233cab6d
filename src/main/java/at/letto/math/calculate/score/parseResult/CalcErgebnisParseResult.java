package at.letto.math.calculate.score.parseResult;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcLong;
import at.letto.math.calculate.CalcPhysical;
import at.letto.math.calculate.CalcRational;
import at.letto.math.dto.ValidationInfoDto;
import at.letto.math.einheiten.ZielEinheit;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Jackson writes the concrete class name into "type" so that subclasses deserialize correctly. The
 * value e itself is not serialized.
 */
@NoArgsConstructor	
@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, 
include=JsonTypeInfo.As.PROPERTY, 
property="type")
public abstract class CalcErgebnisParseResult {
	@Getter @JsonIgnore         private CalcErgebnis e;          // eigentliches Ergebnis des Parsings bzw. null wenn konnte nicht geparsed werden
	@Getter @Setter
	private boolean      parseable;  // true, wenn die Eingabe geparst werden konnte
	public CalcErgebnisParseResult(CalcErgebnis e, boolean parseable) { this.e = e;
		// Für die korrekte Ausgabe von Einheiten muss die Einheit immer ausgegeben werden
		if (e!=null && e instanceof CalcPhysical) { ((CalcPhysical)e).setEhForce(true); }
		this.parseable = parseable;
		// The back-link lets the value reach its parse result. setE sets it too but does not force
		// unit output.
		if (e!=null) e.setCalcErgebnisParseResult(this);  // Beziehung herstellen
	}
	public void setE(CalcErgebnis e) {
		this.e=e;
		if (e!=null) e.setCalcErgebnisParseResult(this);  // Beziehung herstellen
	}

	
	/**
	 * checkt ob das Parseergebnis zur Zieleinheit passt.
	 * @param zielEinheit - die gewünschte Zieleinheit
	 * @return ist es valide oder nicht
	 */
	public boolean checkZieleinheit( ZielEinheit zielEinheit) {
		if (e!=null && e instanceof CalcLong) {
			// Sonderfall: Long-Zahlen werden über ihre Stringdarstellung geprüft
			return parseable && DoubleParseResult.checkZieleinheit(e.toString(), zielEinheit);
		} else if (e!=null && e instanceof CalcRational) {
			// Sonderfall: bei Brüchen wird nur der Zähler geprüft
			long z=((CalcRational)e).getZ(); 
			// Only the numerator is checked, e.g. 3/4 is tested as "3".
			return parseable && DoubleParseResult.checkZieleinheit(""+z, zielEinheit);
		} else {
			// Every other value type passes whenever it was parsed and is non-null.
			return e!=null&& parseable;
		}
	}
	public String validate(ValidationInfoDto validationInfoDto){
		// A non-null return means the input is invalid.
		if (!parseable) return "not able to parse input!";
		return null;
	}
}
