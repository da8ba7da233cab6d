package at.letto.math.dto;

import at.letto.math.enums.CALCERGEBNISTYPE;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Ein CalcErgebnis als DTO: als Infix-String und/oder als JSON des Objekts (Var.toVarDto)
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CalcErgebnisDto {
	/**
	 * Lombok's all-args constructor takes string, json and type in this field order.
	 */
	private String string;						// Infix-String des Ergebnisses, wird mit dem Parser neu berechnet
	private String json;						// JSON des CalcErgebnis-Objekts oder null
	private CALCERGEBNISTYPE calcErgebnisType;	// Art des Ergebnisses
}
