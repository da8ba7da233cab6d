package at.letto.math.parser;

import java.util.*;
import java.math.BigInteger;
import java.math.BigDecimal;
import java.io.*;
import java.util.regex.*;
import at.letto.*;
import at.letto.globalinterfaces.*;
import at.letto.math.*;
import at.letto.math.algebra.*;
import at.letto.math.analysis.*;
import at.letto.math.awt.*;
import at.letto.math.calculate.*;
import at.letto.math.calculate.functions.*;
import at.letto.math.calculate.functions.gleichungen.*;
import at.letto.math.calculate.params.*;
import at.letto.math.calculate.score.*;
import at.letto.math.calculate.score.parseResult.*;
import at.letto.math.calculate.symbolic.*;
import at.letto.math.calculate.toolbox.*;
import at.letto.math.complex.*;
import at.letto.math.csv.*;
import at.letto.math.dto.*;
import at.letto.math.einheiten.*;
import at.letto.math.enums.*;
import at.letto.math.html.*;
import at.letto.math.interfaces.*;
import at.letto.math.parser.parse.*;
import at.letto.math.plugins.*;
import at.letto.math.score.*;
import at.letto.math.texparser.*;
import at.letto.math.texparser.eatoms.*;
import at.letto.math.vektor.*;
import at.letto.math.vierpoltheorie.*;
import at.letto.plugins.dto.*;
import at.letto.plugins.restclient.*;
import at.letto.tools.*;
import at.letto.tools.dto.*;
import at.letto.tools.enums.*;
import at.letto.tools.html.*;
import at.letto.tools.logging.*;
import at.letto.tools.tex.*;
import at.letto.tools.threads.*;
import uk.ac.ed.ph.jacomax.*;

public class TrieNode {
	public TrieNode[] next;
	public boolean terminal;
	public String token;
	public static void clearTrie(TrieNode p0) { throw new UnsupportedOperationException("SKELETON"); }
	public static void insertTrie(TrieNode p0, String p1, boolean p2) { throw new UnsupportedOperationException("SKELETON"); }
}
