package at.letto.math.dto;

import at.letto.math.enums.TOLERANZMODE;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Toleranz CalcToleranz als DTO
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ToleranzDto {
	/**
	 * The field order fixes the parameter order of the all-args constructor.
	 */
	private double toleranz;		// Wert der Toleranz, relativ als Anteil (0.01 = 1%) oder absolut
	private TOLERANZMODE mode;		// relativ oder absolut
}
