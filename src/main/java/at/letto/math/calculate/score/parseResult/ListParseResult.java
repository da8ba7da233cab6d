/*
 * Holds a vector or matrix result as a list of child results plus the combined value; checking and
 * validation recurse through the children.
 */
package at.letto.math.calculate.score.parseResult;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.dto.ValidationInfoDto;
import at.letto.math.einheiten.ZielEinheit;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor	
@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, 
include=JsonTypeInfo.As.PROPERTY, 
property="type")
public class ListParseResult extends CalcErgebnisParseResult {

	@Getter @Setter private List<CalcErgebnisParseResult> list;
	
	public ListParseResult(List<CalcErgebnisParseResult> list,CalcErgebnis e, boolean parseable) { super(e,parseable); this.list=list; }
	public static ListParseResult fail() { return new ListParseResult(null,null,false); }
	
	@Override
	public boolean checkZieleinheit(ZielEinheit zielEinheit) {
		// fail() sets list to null, which fails the check. An empty
		// list passes.
		if (list==null) return false;
		// Stops at the first failing child; nested lists recurse the same way.
		for (CalcErgebnisParseResult result :list) {
			if (!result.checkZieleinheit(zielEinheit)) return false;
		}
		return true;
	}
	@Override
	public String validate(ValidationInfoDto validationInfoDto){
		String ret=null;
		// A null list falls back to the base message; otherwise child messages are joined, e.g.
		// two unparseable children give "not able to parse input!,not able to parse input!", and
		// null when all pass.
		if (list==null) return super.validate(validationInfoDto);
		for (CalcErgebnisParseResult result : list) {
			String r = result.validate(validationInfoDto);
			if (r!=null) ret=ret==null?r:ret+","+r;
		}
		return ret;
	}

	
}
