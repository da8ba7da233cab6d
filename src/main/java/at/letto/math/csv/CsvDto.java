/*
 * Carries a CSV table for transfer: descriptive text, column and row counts, lists of names and
 * units, and the values as a CalcMatrix.
 */
package at.letto.math.csv;

import at.letto.math.calculate.CalcMatrix;
import at.letto.math.einheiten.Einheit;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Jackson stores the concrete class in "className" so deserialization can rebuild it.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property="className")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class CsvDto {
    /**
     * Unlike the text fields below, this has no default and stays null after the no-args
     * constructor.
     */
    private String       varName;
    private String       name = "";
    private String       info = "";
    private String       datasource = "";
    private int columns;
    private int rows;
    private List<String> names;
    private List<Einheit> units;
    private CalcMatrix table;
}
