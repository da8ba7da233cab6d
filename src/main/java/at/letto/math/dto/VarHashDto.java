package at.letto.math.dto;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Ein VarHash als DTO: Variablenname auf VarDto, in der Reihenfolge des VarHash
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class VarHashDto {
	/**
	 * The default map keeps insertion order. A map passed to the setter or constructor replaces it
	 * as given.
	 */
	private Map<String, VarDto> vars = new LinkedHashMap<>();
}
