package at.letto.math.einheiten;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** Klasse, die einen Funktionsparameter mit Symbol und Einheit darstellt
	 * Wird verwendet, wenn in einer Formelanwendung die Daten eine Einheit haben
	 */
	@Getter @Setter @NoArgsConstructor
	public class FunctionParameter implements Cloneable {
		private String name;				// Symbol für den Parameter z.B. a,x,y,x1
		private Einheit einheit;        	// Einheit des Parameters
		
		/**
		 * The clone is shallow: the copy shares the same Einheit object.
		 */
		public @Override FunctionParameter clone() throws CloneNotSupportedException { return (FunctionParameter)(super.clone()); }
		
		/** Konstruktor mit Symbol für einen Parameter einer Funktion */
		public FunctionParameter(String name) { 
			// With no unit given, the parameter is dimensionless (Einheit.EINS).
			this(name,Einheit.EINS);
		}
		/** Konstruktor mit Symbol und String mit Einheit für einen Parameter einer Funktion */
		public FunctionParameter(String name, String einheit) { 
			this(name, Einheit.parseEinheit(einheit));
		}
		/** Konstruktor mit Symbol und Einheit für einen Parameter einer Funktion */
		public FunctionParameter(String name, Einheit einheit) { 
			setName(name);
			setEinheit(einheit);
		}
		
		/** Liefert die Rechen-Einheit für diesen Parameter als numerische Einheit */
		@JsonIgnore public RechenEinheit getRechenEinheit() {
			// Returns a new wrapper on every call; the result is never cached.
			return new RechenEinheitNumeric(einheit);
		}
		
		/** Setzen der Einheit für einen Parameter  */
		public void setEinheit(Einheit einheit) {
			this.einheit=einheit;		
		}
		
		/** Liefert die Einheit als String */
		@JsonIgnore public String getEinheitString() {
			// After the no-arg constructor, einheit is null until set, and this call then throws
			// NullPointerException.
			return einheit.toString();
		}
		/** In der JSON Schnittstelle wird die Einheit als String mit der Einheit eingelesen und auf die Einheitenklasse umgerechnet */
		@JsonProperty public void setEinheitString(String einheit) {
			// Used by JSON deserialization together with getEinheitString, which is ignored there,
			// so a unit round-trips as its parsed string.
			this.einheit=Einheit.parseEinheit(einheit);
		}
		@Override public String toString() { return name+"["+einheit+"]"; }
	}
