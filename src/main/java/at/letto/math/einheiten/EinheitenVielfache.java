package at.letto.math.einheiten;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter @Setter @NoArgsConstructor
public class EinheitenVielfache {
	private String bezeichner; 				// Zeichen für das Vielfache (M für Mega, k für Kilo)
	private String name;				// Name des Vielfachen
	private double faktor;             	// Faktor für das Vielfache
	private String tex;              	// Bezeichner für Tex

	/**
	 * tex defaults to the symbol. Only prefixes whose TeX form differs, such as micro, need the
	 * four-argument constructor.
	 */
	public EinheitenVielfache(String bezeichner, String name, double faktor) {
		this.bezeichner = bezeichner; this.name=name; this.faktor=faktor; tex=bezeichner;
	}
	public EinheitenVielfache(String bezeichner, String name, double faktor, String tex) { 
		this.bezeichner = bezeichner; this.name=name; this.faktor=faktor; this.tex=tex;
	}
	/**
	 * Returns only the symbol, so EINS prints as an empty string.
	 */
	@Override public String toString() { return bezeichner; }


	/** Klasse, um das Suchen nach den Einheitenvielfachen zu erleichtern */
	public static class SI {
		/**
		 * Every list below is sorted by ascending factor. GrundEinheit treats the first entry as
		 * the smallest prefix and starts its prefix search from it, so new entries must keep that
		 * order.
		 */
		public static EinheitenVielfache y  = new EinheitenVielfache("y","Yocto",1.0E-24);
		public static EinheitenVielfache z  = new EinheitenVielfache("z","Zepto",1.0E-21); 
		public static EinheitenVielfache a  = new EinheitenVielfache("a","Atto",1.0E-18); 
		public static EinheitenVielfache f  = new EinheitenVielfache("f","Femto",1.0E-15); 
		public static EinheitenVielfache p  = new EinheitenVielfache("p","Piko",1.0E-12);
		public static EinheitenVielfache n  = new EinheitenVielfache("n","Nano",1.0E-9);
		/**
		 * The plain symbol is the ASCII "u", while TeX output uses \mu.
		 */
		public static EinheitenVielfache u  = new EinheitenVielfache("u","Mikro",1.0e-6,"\\mu");
		public static EinheitenVielfache m  = new EinheitenVielfache("m","Milli",1.0e-3);
		public static EinheitenVielfache c  = new EinheitenVielfache("c","Zenti",1.0e-2);
		public static EinheitenVielfache d  = new EinheitenVielfache("d","Dezi",0.1);

		/**
		 * Identity prefix with empty symbol and factor 1, so prefix+symbol is just the unit
		 * symbol. GrundEinheit compares prefixes against this exact instance with ==, so the field
		 * must keep referring to the same object.
		 */
		public static EinheitenVielfache EINS  = new EinheitenVielfache("","",1);

		public static EinheitenVielfache da = new EinheitenVielfache("da","Deka",10.0);
		public static EinheitenVielfache h  = new EinheitenVielfache("h","Hekto",100.0);
		public static EinheitenVielfache k  = new EinheitenVielfache("k","Kilo",1e3);
		public static EinheitenVielfache M  = new EinheitenVielfache("M","Mega",1e6);
		public static EinheitenVielfache G  = new EinheitenVielfache("G","Giga",1e9);
		public static EinheitenVielfache T  = new EinheitenVielfache("T","Tera",1e12);
		public static EinheitenVielfache P  = new EinheitenVielfache("P","Peta",1e15);
		public static EinheitenVielfache E  = new EinheitenVielfache("E","Exa",1e18);
		public static EinheitenVielfache Z  = new EinheitenVielfache("Z","Zetta",1e21);
		public static EinheitenVielfache Y  = new EinheitenVielfache("Y","Yotta",1e24);

		// Gleich alle SI Vielfachen in einer Liste zusammenfassen
		public static EinheitenVielfache[] all = { 
				y, z, a, f, p, n, u, m, c, d,
				EINS,
				da, h, k, M, G, T, P, E, Z, Y
		};

		// Alle SI Vielfachen, die für Gewicht anwendbar sind (wegen kg) 
		public static EinheitenVielfache[] Gramm = {
				y, z, a, f, p, n, u, m, 
				EINS, da,  k, M, G, T, P, E, Z, Y
		};

		// Alle SI Vielfachen, die für Länge anwendbar sind (wegen zenti und dezi) 
		public static EinheitenVielfache[] Meter = {
				y, z, a, f, p, n, u, m, c, d,
				EINS, k, M, G, T, P, E, Z, Y
		};

		// Alle SI Vielfachen, die für Hohlmaß anwendbar sind
		public static EinheitenVielfache[] Liter = {
				y, z, a, f, p, n, u, m, 
				EINS, h, k, M, G, T, P, E, Z, Y
		};

		// Alle SI Vielfachen, die je durch 1000 teilbar sind (ohne zenti und dezi) 
		public static EinheitenVielfache[] tausender = {
				y, z, a, f, p, n, u, m, 
				EINS, k, M, G, T, P, E, Z, Y
		};

		// Alle SI Vielfachen ab 1 in Tausenderschritten
		public static EinheitenVielfache[] tausenderGanz = { EINS, k, M, G, T, P, E, Z, Y	};

		// Alle ganzzahligen SI Vielfachen ab 1
		public static EinheitenVielfache[] Ganz = { EINS, da, h, k, M, G, T, P, E, Z, Y	};
		
		// Nur EINS
		public static EinheitenVielfache[] NurEINS = { EINS	};
	}

	/** Klasse, um das Suchen nach den Einheitenvielfachen zu erleichtern */
	public static class BITBYTE	{
		// Normale Zahleneinheit
		public static EinheitenVielfache EINS  = new EinheitenVielfache("","",1);
		
		// Bit-Byte Einheiten 
		public static EinheitenVielfache k  = new EinheitenVielfache("k","Kilo",1024.0); 
		/**
		 * Binary factors, for example M = 1048576 and G = 1073741824. Powers of 1024 are powers of
		 * two, so even Math.pow(1024,8) is exact as a double. BITBYTE has its own EINS instance,
		 * which is not == to SI.EINS.
		 */
		public static EinheitenVielfache M  = new EinheitenVielfache("M","Mega",1024.0*1024.0);
		public static EinheitenVielfache G  = new EinheitenVielfache("G","Giga",1024.0*1024.0*1024.0);
		public static EinheitenVielfache T  = new EinheitenVielfache("T","Tera",Math.pow(1024,4));
		public static EinheitenVielfache P  = new EinheitenVielfache("P","Peta",Math.pow(1024,5));
		public static EinheitenVielfache E  = new EinheitenVielfache("E","Exa",Math.pow(1024,6));
		public static EinheitenVielfache Z  = new EinheitenVielfache("Z","Zetta",Math.pow(1024,7));
		public static EinheitenVielfache Y  = new EinheitenVielfache("Y","Yotta",Math.pow(1024,8));

		// Alle Vielfachen, die für Byte anwendbar sind, also alle Vielfachen von 1024 gehen --> Kilo, Mega, Giga, ...
		public static EinheitenVielfache[] all = { 
				EINS,
				k, M, G, T, P, E, Z, Y
		};
		// Nur EINS
		public static EinheitenVielfache[] NurEINS = { EINS	};
	}
}
