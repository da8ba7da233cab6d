/*
 * Defines a unit that decomposes only into itself, with power 1, and counts as its own SI unit.
 * Its SI string is the prefix designator followed by the symbol. The constructors forward to
 * GrundEinheit, with prefix EINS and factor 1 unless given, the symbol as TeX unless given, and
 * SI.tausender as the allowed multiples where none are passed.
 */
package at.letto.math.einheiten;

import java.util.Vector;

import lombok.NoArgsConstructor;

/**
 * Basiseinheit eines Einheitensystems.<br>
 * Jede Basiseinheit hat einen Umrechnungsfaktor und einen Prefix                        <br>
 * sowie die Liste der sinnvollen Vielfachen (Prefixes), die für sie erlaubt sind.      <br>
 * Ohne Angabe ist der Umrechnungsfaktor 1 und es gelten die tausender-Prefixes.         <br>
 */
@NoArgsConstructor
public class BasisEinheit extends GrundEinheit implements Comparable<BasisEinheit> {
    public BasisEinheit(String dimensionZeichen, String dimensionName, String zeichen, String Bezeichnung) {
        super(dimensionZeichen, dimensionName,zeichen,Bezeichnung,EinheitenVielfache.SI.EINS,1D,null,zeichen,EinheitenVielfache.SI.tausender);
    }
    public BasisEinheit(String dimensionZeichen, String dimensionName, String zeichen, String Bezeichnung, EinheitenVielfache prefix, double faktor) {
        super(dimensionZeichen, dimensionName,zeichen,Bezeichnung,prefix,faktor,null,zeichen,EinheitenVielfache.SI.tausender);
    }
    /**
     * A call with exactly four strings resolves to the first constructor, not this varargs one, so
     * it keeps the tausender default.
     */
    public BasisEinheit(String dimensionZeichen, String dimensionName, String zeichen, String Bezeichnung, EinheitenVielfache ... vielfache) {
        super(dimensionZeichen, dimensionName,zeichen,Bezeichnung,EinheitenVielfache.SI.EINS,1D,null,zeichen,vielfache);
    }
    public BasisEinheit(String dimensionZeichen, String dimensionName, String zeichen, String Bezeichnung, String tex, EinheitenVielfache ... vielfache) {
        super(dimensionZeichen, dimensionName,zeichen,Bezeichnung,EinheitenVielfache.SI.EINS,1D,null,tex,vielfache);
    }
    public BasisEinheit(String dimensionZeichen, String dimensionName, String zeichen, String Bezeichnung, String tex, EinheitenVielfache prefix, double faktor, EinheitenVielfache ... vielfache) {
        super(dimensionZeichen, dimensionName,zeichen,Bezeichnung,prefix,faktor,null,tex,vielfache);
    }

    @Override
    public Vector<SubBasisEinheit> basisEinheiten() {
        Vector<SubBasisEinheit> ret= new Vector<>();
        // Power 1 of itself, so decomposing a base unit yields just this one entry.
        ret.add(new SubBasisEinheit(this,1));
        return ret;
    }

    @Override
    public String calcSIString() {
        // Example: a prefix designator "k" and symbol "g" give "kg". equalsDimension compares
        // these strings.
        return prefix.getBezeichner()+zeichen;
    }

    @Override
    public int compareTo(BasisEinheit o) {
        // Orders only by symbol, so two units with the same symbol compare as equal, and a null
        // symbol throws NullPointerException.
        return this.zeichen.compareTo(o.zeichen);
    }

    @Override
    public Einheit calcSIeinheit() {
        return this;
   }

}
