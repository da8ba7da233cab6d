package at.letto.math;

import at.letto.math.calculate.CalcErgebnis;
import at.letto.math.calculate.CalcString;
import at.letto.math.calculate.Calculate;
import at.letto.math.calculate.params.CalcParams;
import at.letto.math.dto.CalcErgebnisDto;
import at.letto.math.dto.VarDto;
import at.letto.math.einheiten.PrintPrecision;
import at.letto.math.einheiten.ZielEinheit;
import at.letto.math.enums.CALCERGEBNISTYPE;
import at.letto.math.enums.CALCMODE;
import at.letto.tools.JSON;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/** 
  <p><b>Klasse zur Speicherung einer Variable. Eine Variable ist eine Definition vom Typ { Name=Ergebnis }</b></p>

  <p>Es koennen Variablen verwendet werden, die enweder nur im String gespeichert 
     werden, oder bereits berechnet wurden (quasi als Macro => die Definition ersetzt Vorkommen von
     Variablenname). Es gibt zusaetzlich provisorische Variablen, die in anderen Variablen 
     enthalten sind (und quasi beim Berechnen der Endvariablen eingesetzt werden).<br>
     Dieses Objekt Var ist die Speicherklasse fuer diese Variablen.
  </p>
  <p>Es ersetzt mit rz=quotient(ax,b) und ax=3 beim Einsetzen folgende Definition ein:<br>
         rz = quotient(3,b)
  </p>
  
 *  @see VarHash 
 *  @see CalcErgebnis 
 *  @see Calculate
*/
@Getter
@Setter
@NoArgsConstructor
public class Var 
{
   private String s;                     // Speichert den String mit dem Befehl, der bei der naechsten Berechnung ausgewertet wird
   private CalcErgebnis e;               // Speichert das berechnete Ergebnis trotz eines moeglichen Strings
   private String tex;                   // Speichert einen bereits fertig geparsten Tex-String
   private ZielEinheit ze= null;         // Optional ZielEinheit dabei
   
   // Folgende Elemente sind nur bei zuzuweisenden Expressionen gefuellt, da hier die Zuordnungen zu den
   // innererliegenden Variablen noch nicht ersetzt wurde
   private VarHash    vars=null;           // Unterliegende Variablen (falls nicht bereits berechnet)
   private CalcParams cp=null;             // CalcParams aus denen gerechnet wird

   protected Var(String s) {
      this.s = s;
      e=null;
      tex=null;
   }
   protected Var(CalcErgebnis e) {
      tex=null;
      this.e = e;
      s=null;
   }
   protected Var(CalcErgebnis e, ZielEinheit ze) {
      tex=null;
      this.e = e;
      s=null;
      this.ze=ze;
   }
   protected Var(String s, CalcErgebnis e) {
      this.s = s;
      this.e = e;
      tex=null;
   }
   protected Var(String s, CalcErgebnis e, ZielEinheit ze) {
      this.ze=ze;
      this.s = s;
      this.e = e;
      tex=null;
   }
   private Var(String s, VarHash vars, CalcParams cp, ZielEinheit ze) {
      this.s = s;
      this.vars=vars;
      this.cp=cp;
      this.ze=ze;
      tex=null;
      e=null;
   }
   public Var(VarDto dto) {
	   // Each part of the DTO is optional; an empty ZielEinheit string counts as absent.
	   if (dto.getCp()!=null) cp=new CalcParams(dto.getCp());
	   if (dto.getZe()!=null && dto.getZe().length()>0) ze=new ZielEinheit(dto.getZe());
	   CalcErgebnisDto e=dto.getCalcErgebnisDto();
	   if (e.getString()!=null && e.getString().length()>0) { s=e.getString(); }
	   if (e.getJson()!=null && e.getJson().length()>0) {
		   try {
			   // If the JSON cannot be read, e stays null and the variable falls back to the infix
			   // string s.
			   this.e=(CalcErgebnis)JSON.jsonToObj(e.getJson(), CalcErgebnis.class);
			   if (this.e!=null && this.e.getCalcErgebnisParseResult()!=null)
				   this.e.getCalcErgebnisParseResult().setE(this.e);
		   } catch (Exception ex) { } // Variable arbeitet dann lieber ueber Infix-String
	   }
   }
   /** liefert Dto mit allen Calculateergebnis Infos
    * @param allowJson wird ignoriert, es wird immer der String uebernommen
    * @return VarDto Result
    */
   public VarDto toVarDto(boolean allowJson) {
	   // The parameter is overwritten, so this method always emits the infix string and never
	   // JSON; the else branch below is never reached.
	   allowJson=false; // immer den String verwenden
	   CalcErgebnisDto calcErgebnisDto=null;
	   if (!allowJson) calcErgebnisDto=new CalcErgebnisDto(string(),null,e==null?CALCERGEBNISTYPE.CALCULATE:e.calcErgebnisType());
	   else {
		   if (e!=null) {
			   calcErgebnisDto=new CalcErgebnisDto(null,JSON.objToJson(e),e.calcErgebnisType());
		   } else {
			   calcErgebnisDto=new CalcErgebnisDto(s,null,CALCERGEBNISTYPE.CALCULATE);
		   }  
	   }
	   VarDto dto=new VarDto(calcErgebnisDto,ze==null?null:ze.toString(),cp==null?null:cp.toCalcParamsDto());
	   return dto;
   }
   /** liefert Dto mit allen Calculateergebnis Infos
    * @return VarDto Result
    */
   public VarDto toVarDto() {
	   // Fills s from e first so the DTO always carries a string form whenever a result exists,
	   // alongside the JSON.
	   if (s==null && e!=null) s=e.toString();  
	   CalcErgebnisDto calcErgebnisDto;
	   if (e!=null) {
		   calcErgebnisDto=new CalcErgebnisDto(s,JSON.objToJson(e),e.calcErgebnisType());
	   } else {
		   calcErgebnisDto=new CalcErgebnisDto(s,null,CALCERGEBNISTYPE.CALCULATE);
	   }  
	   VarDto dto=new VarDto(calcErgebnisDto,ze==null?null:ze.toString(),cp==null?null:cp.toCalcParamsDto());
	   return dto;
   }
   
   protected String string()
   {
      // Pending sub-variables must be substituted before s is read, otherwise the string would
      // still hold the unreplaced names.
      if (vars!=null) ergebnis();
      if (s!=null) return s;
      if (e!=null) 
      {
         // Caches the string form; later calls return s without converting e again.
         s=e.toString(); 
         return s;
      }
      return null;
   }

   public CalcErgebnis ergebnis() 
   {
      if (e!=null)
      {   
         if (vars!=null)
         {  
            // Substitution happens once: vars, cp and s are cleared afterwards so the next call
            // returns e directly and the old string no longer matches the substituted result.
            e=e.insertVars(vars,cp);
            vars=null;
            cp=null;
            s=null;
         }
         return e;
      }   
      if (s!=null)
      {
         try
         {
            // The string is parsed without unit optimisation in MAXIMA mode; any parameters stored
            // in cp are used only for the substitution that follows.
            e=Calculate.calculate(s,null,new CalcParams(ZielEinheit.OPTMODE.NONE, CALCMODE.MAXIMA));
            if (vars!=null)
            {
               e=e.insertVars(vars,cp);
               vars=null;
               cp=null;
               s=null;
            }
         } catch (Exception ex) {
            // Versuch nicht berechenbaren Ausdruck zu berechnen => dann wahrscheinlich String!!
            e=new CalcString(s);
         }   
         // If parsing throws, s is kept as a plain text result (CalcString), so ergebnis returns
         // non-null whenever s is non-null.
         return e;
      }   
      return null;
   }

   protected String toTex() 
   {
      if (tex!=null) return tex;
      CalcErgebnis x=ergebnis();
      if (x!=null)
      {  
    	 // Uses the stored target unit when present, else default precision; the result is cached
    	 // in tex and not rebuilt when e changes later.
    	 if (ze!=null) tex=e.toTex(ze); else tex=e.toTex(new PrintPrecision());
         return tex;
      }   
      return null;
   }

   public String toString() 
   {
      return string();
   }


   protected Var insertVars(VarHash vars, CalcParams cp) 
   {
      if (vars==null) return this;
      if (e!=null) 
      {
         // A computed result is substituted at once and optimised, giving a new Var; this object
         // is not changed.
         Var ret=new Var(e.insertVars(vars,cp).optimize(cp),ze); 
         return ret;
      }
   
      if (s!=null) 
      {
         // Variable enthaelt Unterausdruecke => Ueberlagern in einer zweiten Variablenliste
         // die dann mitgespeichert wird und aufgeraeumt werden muss
       
         VarHash v=new VarHash();
         // Existing pending variables come first, so entries in the new vars with the same name
         // override them.
         if (this.vars!=null) v.addHashtableCalcErgebnis(this.vars);
         v.addHashtableCalcErgebnis(vars);
         Var ret=new Var(s,v,cp,ze);
           
         return ret;
      }
     
      // Reached only when both s and e are null.
      throw new RuntimeException("Variable hat weder CalcErgebnis noch String als Inhalt!!");
   
   }

}
