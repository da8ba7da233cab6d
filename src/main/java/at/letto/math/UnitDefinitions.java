/*
 * Keeps an ordered list of variable-name patterns, each paired with a unit and a target unit. The
 * list is filled from "// unit(names) = unit" lines of Maxima text or from the units of existing
 * variables. replaceUnit applies every pattern that matches a variable name to its value in list
 * order, so a later definition can override an earlier one. Parse and conversion failures are
 * swallowed, leaving the list or the value as it was at that step.
 */
package at.letto.math;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.CalcPolynom;
import at.letto.math.einheiten.Einheit;
import at.letto.math.einheiten.RechenEinheitNumeric;
import at.letto.math.einheiten.ZielEinheit;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnitDefinitions {

    public Vector<UnitDef> units = new Vector<UnitDef>();

    /**
     * muster is a regex matched against the whole variable name with String.matches.
     */
    private static class UnitDef{
        String muster;
        String einheitString;
        ZielEinheit zielEinheit=null;
        Einheit einheit = null;
        /**
         * If einheitString is null, empty or cannot be parsed, zielEinheit and einheit stay null.
         */
        public UnitDef(String muster, String einheitString){
            this.muster=muster;
            this.einheitString=einheitString;
            try{
                if(einheitString!=null && einheitString.length()>0){
                    zielEinheit = new ZielEinheit(einheitString);
                    einheit     = zielEinheit.getEinheit();
                }
            }catch (Exception e) {}
        }

        public UnitDef(String muster, String einheitString, ZielEinheit zielEinheit){
            this.muster=muster;
            this.einheitString=einheitString;
            this.zielEinheit=zielEinheit;
            try { this.einheit     = zielEinheit.getEinheit();      } catch (Exception e) {}
        }

        /**
         * einheitString is derived from einheit here and stays null when einheit is null.
         */
        public UnitDef(String muster, Einheit einheit, ZielEinheit zielEinheit){
            this.muster=muster;
            this.zielEinheit=zielEinheit;
            this.einheit = einheit;
            try { this.einheitString  = einheit.toString();} catch (Exception e) {}
        }
    }

    public UnitDefinitions(String maxima){
        addUnits(maxima);
    }

    public String addUnits(String maxima){
        String ret="";
        // Matches e.g. "// unit(U*, I1) = V": group 1 is the comma-separated name list, and group
        // 2 is the unit text up to the end of the piece.
        Pattern punit = Pattern.compile("^\\s*\\/\\/\\s*unit\\s*\\(([^\\)]*)\\)\\s*=\\s*(.*)");
        // Because the text is split on newline, $ and ;, a definition ends at any of these
        // characters and its unit text cannot contain them.
        for(String mline : maxima.split("[\\n\\$\\;]")){
            mline = mline.replaceAll("\\r","").trim();
            Matcher matcher;
            if((matcher=punit.matcher(mline)).find()){
                String list[] = matcher.group(1).trim().split("\\s*,\\s*");
                String eh = matcher.group(2);
                try{
                    // Parsed once per line and shared by every name in the list; if parsing fails,
                    // no name of that line is added and the line is reported in the returned HTML.
                    ZielEinheit zielEinheit = new ZielEinheit(eh);
                    for(String n: list){
                        // Turns wildcards into regex: * becomes .*, + becomes .+ and ? becomes a
                        // single-character dot, so "U*" matches "U", "U1" and "Uab"; other regex
                        // characters pass through unchanged.
                        String ms = n.replaceAll("\\*","\\.\\*").replaceAll("\\+","\\.\\+").replaceAll("\\?","\\.");
                        UnitDef unitDef = new UnitDef(ms,eh, zielEinheit);
                        units.add(unitDef);
                    }
                }catch (Exception ex){
                    ret+="Error in line : "+mline+"<br>";
                }
            }
        }
        return ret;
    }

    /**
     * Each variable name is used as a pattern as is, with its original unit or else the unit of
     * its calculated value; variables that throw are skipped, and the result is always empty.
     */
    public String addUnits(VarHash vars){
        for(String name : vars.keyset()){
            try{
                Einheit einheit = vars.getErgebnis(name).originalEinheit();
                if(einheit==null){
                    einheit = vars.getErgebnis(name).rechenEinheit().toEinheit();
                }
                ZielEinheit    zielEinheit = vars.getZielEinheit(name);
                UnitDef unitDef = new UnitDef(name, einheit, zielEinheit);
                units.add(unitDef);
            }catch (Exception e){}
        }
        return "";
    }

    public CalcErgebnis replaceUnit(String name, CalcErgebnis wert){
        RechenEinheitNumeric varEinheit=null;
        // For a polynomial, the unit of its variable starts as the polynomial's own and is
        // replaced by the last definition that matches the variable name, with einheit winning
        // over zielEinheit because it is assigned later; when getUnit finds none, the access
        // throws inside the try and the polynomial's unit stays.
        if(wert instanceof CalcPolynom){
            CalcPolynom pn = (CalcPolynom) wert;
            String varName = pn.calcVarName();
            varEinheit = pn.getVarEinheit();
            UnitDef parunit=getUnit(varName);
            try {
                if(parunit.zielEinheit!=null && parunit.zielEinheit.getEinheit()!=null) varEinheit = new RechenEinheitNumeric(parunit.zielEinheit.getEinheit());
                if(parunit.einheit!=null) varEinheit = new RechenEinheitNumeric(parunit.einheit);
            }catch (Exception e) {}
        }
        // Each matching definition works on the result of the previous one; an exception ends only
        // the current definition's steps and keeps whatever was assigned before it.
        for(UnitDef unitDef: units){
            if(name.matches(unitDef.muster)){
                try {
                    // Polynomials are rebuilt from their rational coefficients with the variable
                    // unit found above and the definition's unit, instead of calling setEinheit.
                    if (wert instanceof CalcPolynom) {
                        CalcPolynom pn = (CalcPolynom) wert;
                        if(unitDef.zielEinheit!=null) {
                            if (unitDef.zielEinheit.getEinheit() != null)
                                 wert = new CalcPolynom(pn.getBruchRat(), varEinheit, new RechenEinheitNumeric(unitDef.zielEinheit.getEinheit()));
                            wert = wert.setZielEinheit(unitDef.zielEinheit);
                        }else{
                            if(unitDef.einheit!=null) {
                                  wert = new CalcPolynom(pn.getBruchRat(), varEinheit, new RechenEinheitNumeric(unitDef.einheit));
                            }
                        }
                    } else {
                        // A target unit sets the unit with its own force flag and then the target;
                        // a plain unit without a target is set unforced.
                        if(unitDef.zielEinheit!=null){
                            if(unitDef.zielEinheit.getEinheit()!=null) {
                                wert = wert.setEinheit(unitDef.zielEinheit.getEinheit(), unitDef.zielEinheit.isForcemodeForce());
                            }
                            wert = wert.setZielEinheit(unitDef.zielEinheit);
                        }else{
                            if(unitDef.einheit!=null) {
                                wert = wert.setEinheit(unitDef.einheit,false);
                            }
                        }
                    }
                }catch (Exception e){}
            }
        }
        return wert;
    }

    /**
     * Each value is optimized against an empty VarHash before its units are applied, and the
     * result replaces the entry under the same name; variables that throw keep their old value.
     */
    public void replaceUnit(VarHash vars, CalcParams cp){
        for(String name : vars.keyset()){
            try {
                CalcErgebnis e = vars.getErgebnis(name);
                e=e.optimize(new VarHash(),cp);
                e = replaceUnit(name, e);
                vars.put(name, e);
            }catch (Exception e){}
        }
    }

    /**
     * Like replaceUnit(vars, cp), and appends one line "name : unit" per variable to html, with
     * the unit the variable has afterwards ("1" when it has none). Variables that throw keep their
     * old value and are not listed.
     */
    public void replaceUnit(VarHash vars, CalcParams cp, StringBuilder html){
        for(String name : vars.keyset()){
            try {
                CalcErgebnis e = vars.getErgebnis(name);
                e=e.optimize(new VarHash(),cp);
                e = replaceUnit(name, e);
                vars.put(name, e);
                Einheit einheit = e.originalEinheit();
                if(einheit==null){
                    einheit = e.rechenEinheit().toEinheit();
                }
                String eh = einheit.toString();
                // E.g. "n : 1<br>" when the unit prints as empty text.
                html.append(name+" : "+(eh.length()>0?eh:"1")+"<br>");
            }catch (Exception e){}
        }
    }

    /**
     * Returns the last matching definition rather than the first, or null when none matches.
     */
    public UnitDef getUnit(String varName) {
        UnitDef ret=null;
        for (UnitDef unitDef : units) {
            if(varName.matches(unitDef.muster)){
                ret = unitDef;
            }
        }
        return ret;
    }

}
