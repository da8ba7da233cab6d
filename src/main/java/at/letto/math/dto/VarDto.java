package at.letto.math.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Eine Variable Var als DTO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class VarDto {
	/**
	 * Lombok builds the all-args constructor in this field order: value, ZielEinheit, parameters.
	 */
	private CalcErgebnisDto calcErgebnisDto;	// Wert der Variable
	private String ze;							// ZielEinheit in der Schreibweise von ZielEinheit.toString() oder null
	private CalcParamsDto cp;					// Rechenparameter der Variable oder null
}
