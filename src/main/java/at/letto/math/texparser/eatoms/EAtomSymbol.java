/*
 * Turns a jlatexmath symbol into text for the formula parser. The constructor reads the symbol's
 * name, delimiter flag and Unicode character from the source atom after the superclass constructor
 * has run. toParserString looks the name up in a fixed table of command names and writes the
 * mapped operator, bracket or character. Names outside the table fall back to the stored Unicode
 * character, or to the raw name if that character is zero.
 */
package at.letto.math.texparser.eatoms;

import at.letto.math.texparser.ObjectFieldParser;

import lombok.Getter;

import org.scilab.forge.jlatexmath.SymbolAtom;

public class EAtomSymbol extends EAtomCharSymbol {

    @Getter private boolean delimiter;
    @Getter private String  name;
    @Getter private char    unicode;

    /**
     * The three fields are read from the SymbolAtom by field name, so they mirror whatever that
     * atom carried, and the getters expose them unchanged.
     */
    public EAtomSymbol(SymbolAtom atom) {
        super(atom);
        name = ObjectFieldParser.getStringField(atom,"name");
        delimiter = ObjectFieldParser.getBooleanField(atom,"delimiter");
        unicode = ObjectFieldParser.getCharField(atom,"unicode");
    }

    // bekannte Symbole werden in Parser-Zeichen umgesetzt, sonst Unicode oder Name
    @Override
    public void toParserString(StringBuilder sb) {
        // The name must not be null, since a switch on a null String throws NullPointerException.
        // Matching is case-sensitive, which is why Rightarrow and rightarrow give different
        // arrows.
        switch (name) {
            case "equals":         {sb.append("=");          break;}
            case "comma":          {sb.append(",");          break;}
            case "semicolon":      {sb.append(";");          break;}
            case "colon":          {sb.append(":");          break;}
            case "normaldot":      {sb.append(".");          break;}
            case "dollar":         {sb.append("$");          break;}
            case "textdollar":     {sb.append("$");          break;}
            case "hash":           {sb.append("#");          break;}
            case "textsharp":      {sb.append("#");          break;}
            case "ampersand":      {sb.append("&");          break;}
            case "textampersand":  {sb.append("&");          break;}
            case "underscore":     {sb.append("_");          break;}
            case "textunderscore": {sb.append("_");          break;}
            // The bracket names lbrack and rbrack map onto ordinary parentheses; square brackets
            // come only from lsqbrack and rsqbrack.
            case "lbrack":         {sb.append("(");          break;}
            case "rbrack":         {sb.append(")");          break;}
            case "lbrace":         {sb.append("{");          break;}
            case "rbrace":         {sb.append("}");          break;}
            case "lsqbrack":       {sb.append("[");          break;}
            case "rsqbrack":       {sb.append("]");          break;}
            case "plus":           {sb.append("+");          break;}
            case "minus":          {sb.append("-");          break;}
            // cdot, middot, ast, times and bullet all write the same ASCII star, so the parser
            // sees one multiplication operator whichever glyph was typeset.
            case "cdot":           {sb.append("*");          break;}
            case "middot":         {sb.append("*");          break;}
            case "ast":            {sb.append("*");          break;}
            case "div":            {sb.append("/");          break;}
            case "textpercent":    {sb.append("%");          break;}
            case "times":          {sb.append("*");          break;}
            case "caret":          {sb.append("^");          break;}
            case "tilde":          {sb.append("~");          break;}
            case "textasciitilde": {sb.append("~");          break;}
            case "backslash":      {sb.append("\\");         break;}
            case "bullet":         {sb.append("*");          break;}
            // circ and degree both write the same degree sign, so the parser cannot tell them
            // apart.
            case "circ":           {sb.append("°");          break;}
            case "degree":         {sb.append("°");          break;}
            case "faculty":        {sb.append("!");          break;}
            case "pm":             {sb.append("\u00B1");     break;}
            case "mp":             {sb.append("\u2213");     break;}
            // Relations become two-character ASCII operators: leq and le both give <=, geq and ge
            // give >=, and neq and ne give !=.
            case "leq":            {sb.append("<=");         break;}
            case "le":             {sb.append("<=");         break;}
            case "geq":            {sb.append(">=");         break;}
            case "ge":             {sb.append(">=");         break;}
            case "neq":            {sb.append("!=");         break;}
            case "ne":             {sb.append("!=");         break;}
            case "approx":         {sb.append("\u2248");     break;}
            case "equiv":          {sb.append("\u2261");     break;}
            case "propto":         {sb.append("\u221D");     break;}
            // Unlike the other cases, infty is written as a multi-character token that starts with
            // a percent sign, not as a single character.
            case "infty":          {sb.append("%infty");     break;}
            case "subset":         {sb.append("\u2282");     break;}
            case "subseteq":       {sb.append("\u2286");     break;}
            case "supset":         {sb.append("\u2283");     break;}
            case "supseteq":       {sb.append("\u2287");     break;}
            case "in":             {sb.append("\u2208");     break;}
            case "notin":          {sb.append("\u2209");     break;}
            case "forall":         {sb.append("\u2200");     break;}
            case "exists":         {sb.append("\u2203");     break;}
            case "land":           {sb.append("\u2227");     break;}
            case "wedge":          {sb.append("\u2227");     break;}
            case "lor":            {sb.append("\u2228");     break;}
            case "vee":            {sb.append("\u2228");     break;}
            case "perp":           {sb.append("\u22A5");     break;}
            case "oplus":          {sb.append("\u2295");     break;}
            case "otimes":         {sb.append("\u2297");     break;}
            case "rightarrow":     {sb.append("\u2192");     break;}
            case "to":             {sb.append("\u2192");     break;}
            case "leftarrow":      {sb.append("\u2190");     break;}
            case "leftrightarrow": {sb.append("\u2194");     break;}
            case "Rightarrow":     {sb.append("\u21D2");     break;}
            case "Leftarrow":      {sb.append("\u21D0");     break;}
            case "mapsto":         {sb.append("\u21A6");     break;}
            case "dagger":         {sb.append("\u2020");     break;}
            case "ddagger":        {sb.append("\u2021");     break;}
            case "nabla":          {sb.append("\u2207");     break;}
            case "partial":        {sb.append("\u2202");     break;}
            case "angle":          {sb.append("\u2220");     break;}

            // Any name missing from the table lands here. A Unicode value of zero means the symbol
            // has no character to write back.
            default:
                // Example: a symbol named foo with unicode 0 appends foo. The same name with a
                // nonzero unicode appends that single character instead, and the name is not
                // written.
                if (unicode==0)
                     sb.append(name);  // Ausgabe des Names wenn wir keine unicode-Rückabbildung haben
                else sb.append(unicode);  // schreiben wir den Unicode zurück
        }
    }
}
