/*
 * Describes a physical quantity by its formula symbol, name, base unit and TeX form, and lazily
 * builds a numeric computation unit from the base unit. The base unit is marked to be skipped by
 * JSON and instead goes in and out as text through the string getter and setter, which print it
 * and parse it with Einheit.parseEinheit.
 */
package at.letto.math.einheiten;

import com.fasterxml.jackson.annotation.JsonIgnore;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor @Getter @Setter
public class PhysicalDimension {

    private String formelZeichen;
    private String name;
    @JsonIgnore private Einheit grundEinheit;
    /**
     * Cache that stays null until rechenEinheit() is first called; both constructors leave it
     * empty.
     */
    private RechenEinheitNumeric rechenEinheit;
    protected String tex;

    public String getGrundEinheitString() {
        if (grundEinheit==null) return null;
        return grundEinheit.toString();
    }

    public void setGrundEinheitString(String grundEinheitString) {
        if (grundEinheitString==null) grundEinheit=null;
        else grundEinheit = Einheit.parseEinheit(grundEinheitString);
    }

    public PhysicalDimension(String zeichen,String name, Einheit einheit)
    { formelZeichen=zeichen;
      this.name=name;
      grundEinheit=einheit;
      // Without an explicit TeX form, the formula symbol doubles as the TeX text.
      tex=zeichen;
      rechenEinheit=null;
    }

    public PhysicalDimension(String zeichen,String name, Einheit einheit,String tex)
    { formelZeichen=zeichen;
      this.name=name;
      grundEinheit=einheit;
      this.tex=tex;
      rechenEinheit=null;
    }

    public String toString() { return name; }

    /**
     * Built once from whatever base unit is set at the first call; a later change of the base unit
     * does not replace the cached value.
     */
    public RechenEinheitNumeric rechenEinheit() {
        if (rechenEinheit==null) rechenEinheit=new RechenEinheitNumeric(grundEinheit);
        return rechenEinheit;
    }
}
