package at.letto.math;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.calculate.symbolic.SymbolVariable;
import at.letto.math.dto.VarDto;
import at.letto.math.dto.VarHashDto;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.tools.RegExp;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;
import java.util.regex.MatchResult;

import lombok.Getter;
import lombok.Setter;

/** <p>Liste der Variablen, die jedem Variablennamen ein Var-Objekt zuordnet.
 * </p>
*/
public class VarHash
{
   @Getter @Setter
   private HashMap<String,Var> vars;

   public VarHash()
   {
      // LinkedHashMap keeps insertion order, so iteration and the DTO follow the order in which
      // variables were added.
      vars = new LinkedHashMap<String,Var>();
   }
   
   /**
    * Erzeugt einen VarHash aus einem String mit folgenden Bestandteilen:
    * <XMP>
    * (.*:.+;)*
    * leere Variablennamen und Werte werden ignoriert
    * Variablenname:Variablenwert;
    * Werte duerfen kein ";" enthalten
    * </XMP>
    * @param werte String mit den Variablendefinitionen
    */
   public VarHash(String werte) {
      this();
      // Example: "a:3;b:x+1;" gives a=3 and b=x+1. Entries without ':' or with an empty name or
      // value are skipped; the first ':' splits name from value, so "c:1:2" stores c as "1:2".
      for (String wert : werte.split(";")) {
         MatchResult r=RegExp.findMatchFirst("^([^:]+):(.*)$",wert);
         if (r!=null) {
            String name=r.group(1);
            String value=r.group(2);
            if (name.length()>0 && value.length()>0) {
               put(name,value);
            }
         }
      }
   }
   
   public VarHash(VarHashDto varHashDto) {
	   this();
	   if (varHashDto!=null) {
		   for (String key: varHashDto.getVars().keySet()) {
			   VarDto varDto=varHashDto.getVars().get(key);
			   vars.put(key,new Var(varDto));
		   }
	   }
   }

   /** liefert Dto mit allen Calculateergebnis Infos
    * @return VarHashDto Result
    */
   public VarHashDto toVarHashDto() {
	   LinkedHashMap<String,VarDto> hashMapDto=new LinkedHashMap<String,VarDto>();
	   for (String key: vars.keySet()) {
		   // toVarDto may fill each Var's string field as a side effect.
		   VarDto varDto=vars.get(key).toVarDto();
		   hashMapDto.put(key,varDto);
	   }
	   VarHashDto dto=new VarHashDto(hashMapDto);
	   return dto;
   }

   public Set<String> keyset() 
   {
      return vars.keySet();
   }

   public void addHashtableCalcErgebnis(VarHash vx) 
   {
      for (String v : vx.keyset()) putGet(vx,v); 
   }   

   public void removeHashtableCalcErgebnis(VarHash vx)  
   {
      // Keys are copied first so that removing works even when vx is this same VarHash, avoiding
      // concurrent modification of the key set.
      Vector<String> keys= new Vector<>(); 
      keys.addAll(vx.keyset());
      for (String v : keys) remove(v); 
   }   

   /** Liefert ein fertiges Vars-Dokument ohne Veränderungen, nach Variablennamen sortiert
    * <br><br><b>!!!!!</b><br>
    * Funktioniert nicht bei Einträgen, die Selbst Var-Dokumente enthalten <br>
    * nur bei Enträgen, die direkte Exressions enthalten!!!
    * @return Vars-Struktur name:wert;name:wert;...
    */
   public String buildString() {
	   StringBuilder sb=new StringBuilder();
	   Vector<String> keys=new Vector<>();
	   for (String name : vars.keySet()) keys.add(name);
	   Collections.sort(keys);
	   for (String name : keys) {
		   String value=getString(name);
		   // Entries that are empty or contain ';' are left out because ';' separates entries and
		   // they could not be read back by the String constructor.
		   if (value!=null && value.length()>0 & name.length()>0 & !value.contains(";")) {
			   sb.append(name+":"+value+";");
		   }
	   }
	   return sb.toString();
   }

   /**
    * Put erzeugt Variable vom Typ "string", wird noch nicht als Ergebnis interpretiert!
    * Diese wird erst bei Gebrauch interpretiert. Dabei wird ergebnis verwendet
    *
    * @param name Namen der Variable
    * @param wert String, der geparst wird
    * @return dieser VarHash, fuer verkettete Aufrufe
    */
   public VarHash put(String name, String wert) 
   {
      // An empty value string is accepted here, unlike in the String constructor.
      if (name != null && wert != null && name.length() > 0) {
         vars.put(name, new Var(wert));
      }   
      return this;
   }
   
   /** Gibt eine Eigenschaft aus der Liste zurueck
    * @param name Namen der Variable
    * @return die Variable oder null, wenn sie nicht existiert
    */
   public Var get(String name)
   {
      return vars.get(name);
   }
   
   public VarHash optimize(CalcParams cp)
   {
      VarHash varHash=new VarHash();
      for (String key : vars.keySet())
      {
      	try {
            // getErgebnis may itself parse and cache a result in the stored Var.
            CalcErgebnis e=getErgebnis(key).optimize(cp);
            varHash.put(key,e,getZielEinheit(key));
        } catch(Exception ex) {
           CalcErgebnis e=getErgebnis(key);
           System.err.println("\nCannot optimize "+e+" STACKTRACE:");
           ex.printStackTrace();
           // On failure the unoptimised result is kept, so every key still appears in the returned
           // copy.
           varHash.put(key,getErgebnis(key),getZielEinheit(key));
        }   
      }
      return varHash;
   }
   
   public void putInsertVars(String name, Var wert, VarHash vars, CalcParams cp)  
   {
      if (name != null && wert != null && name.length() > 0)
      {
         this.vars.put(name,wert.insertVars(vars,cp));
      }   
   }

   /**
    * @param name Namen der Variable
    * @param wert CalcErgebnis, das gespeichert wird
    */
   public void put(String name, CalcErgebnis wert) 
   {
      if (name != null && wert != null && name.length() > 0)
      {
    	 Var v=new Var(wert);
         vars.put(name, v);
      }
   }
   
   /**
    * @param name Namen der Variable
    * @param wert CalcErgebnis, das gespeichert wird
    * @param ze ZielEinheit der Variable
    */
   public void put(String name, CalcErgebnis wert,ZielEinheit ze) 
   {
      if (name != null && wert != null && name.length() > 0)
      {
    	 Var v=new Var(wert,ze);
         vars.put(name, v);
      }   
   }
   

   public void putGet(VarHash v, String name) 
   {
       if (v.vars.containsKey(name)) {
           Var vx = v.vars.get(name);
           // Stores the same Var instance, so both hashes share it and later lazy evaluation in
           // one is seen by the other.
           vars.put(name, vx);
       }
   }

   public void putGet(VarHash v) 
   {
	  for (String key: v.vars.keySet()) {
		  vars.put(key, v.vars.get(key));
	  }
   }

   public String getString(String name) 
   {
     Var v=vars.get(name);
     if (v!=null) return v.string();
     else return null;
   }

   public CalcErgebnis getErgebnis(String name) 
   {
     Var v=vars.get(name);
     if (v!=null) return v.ergebnis();
     else return null;
   }
   
   public ZielEinheit getZielEinheit(String name) {
       Var v = vars.get(name);
       if (v != null) {
           // A unit set on the Var takes priority over one carried by its result.
           if (v.getZe() != null) return v.getZe();
           if (v.getE()  != null && v.getE().getZe() != null) return v.getE().getZe();
       } 
       return null;
   }

   public String getTex(String name) 
   {
     Var v=vars.get(name);
     if (v!=null) return v.toTex();
     else return null;
   }

   public Set<String> keySet() 
   {
      return vars.keySet();
   }   

   public String toString()
   {
      return super.toString();
   }   

   public String toHtml() 
   {
       String ret="";
       Vector<String> keys=new Vector<>();
       for (String name : vars.keySet()) keys.add(name);
       Collections.sort(keys);
       for (String name : keys) {
          String value=getString(name);
          if (value!=null && value.length()>0 && name.length()>0 && !value.contains(";")) {
          	ret+="<span class='varname'>"+name+"</span>: "+value+"; <br/>";
          }   
       }
       return ret;
    }   

   public void remove(String  name)  
   {
      if (vars.containsKey(name)) vars.remove(name);    
   }   
   

  public boolean containsKey(String key)
  {
    if (vars.containsKey(key)) return true;
    return false;
  }
  
  public int size() 
  {
    return vars.size();
  }

  public SymbolVariable addReplaceVariable(CalcErgebnis e) {
     // Uses the first free name rvx1, rvx2, ...; throws after 999999 names are in use.
     for (int i=1; i < 1000000; i++)
     {
         String name="rvx"+i;
         if (!containsKey(name))
         {
            put(name,e);
            return new SymbolVariable(name);
         }   
     }   
     throw new RuntimeException("Fehler! kann Replace-Variable nicht erzeugen!");
  }

  public SymbolVariable addReplaceVariableOhneDoppelte(CalcErgebnis e) 
  {
    String s=e.toString();
    for (int i=1; i < 1000000; i++)
    {
      String name="rvx"+i;
      // Reuses an existing replacement name whose string equals this expression, so equal
      // subexpressions get one variable; only names before the first free slot are checked.
      if (s.equals(getString(name))) return new SymbolVariable(name);
      if (!containsKey(name))
      {
         put(name,e);
         return new SymbolVariable(name);
      }   
    }   
    throw new RuntimeException("Fehler! kann Replace-Variable nicht erzeugen!");
  }

}
