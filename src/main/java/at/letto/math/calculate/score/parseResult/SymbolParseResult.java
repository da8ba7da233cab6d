/*
 * Result type for symbolic input that adds no behaviour of its own: both overrides delegate to the
 * base class.
 */
package at.letto.math.calculate.score.parseResult;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.dto.ValidationInfoDto;
import at.letto.math.einheiten.ZielEinheit;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import lombok.NoArgsConstructor;

@NoArgsConstructor	
@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, 
include=JsonTypeInfo.As.PROPERTY, 
property="type")
public class SymbolParseResult extends CalcErgebnisParseResult {
	
	public SymbolParseResult(CalcErgebnis e,boolean parseable) { super(e,parseable); }
	/**
	 * With no value and parseable false, the inherited check returns false.
	 */
	public static SymbolParseResult fail() { return new SymbolParseResult(null,false); }
	
	@Override
	public boolean checkZieleinheit(ZielEinheit zielEinheit) {
		// The base checks long and rational values by their text form; any other value passes if
		// non-null and parseable.
		return super.checkZieleinheit(zielEinheit);
	}

	@Override
	public String validate(ValidationInfoDto validationInfoDto){
	    return super.validate(validationInfoDto);
	}


	
}
