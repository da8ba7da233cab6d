package at.letto.math.parser;

import java.util.Arrays;

/**
 * Knoten des Token-Baums (Trie), mit dem der Parser die bekannten Operatoren, Klammern und
 * Elemente am Anfang eines Textes erkennt (Parser.prepareParser, Parser.matchTrieAnchored).
 * Jeder Knoten hat für jedes ASCII-Zeichen einen möglichen Nachfolger; ein Knoten, an dem ein
 * Token endet, ist terminal und speichert das Token.
 */
public class TrieNode {

	/** Nachfolger je ASCII-Zeichen (Index = Zeichencode 0..127), null wenn es keinen gibt */
	public TrieNode[] next = new TrieNode[128];
	/** true wenn an diesem Knoten ein Token endet */
	public boolean terminal = false;
	/** das Token, das an diesem Knoten endet, sonst null */
	public String token = null;

	/**
	 * Leert den Baum ab root, root selbst bleibt als leerer Knoten erhalten.
	 * @param root Wurzel des Baums
	 */
	public static void clearTrie(TrieNode root) {
		// Clearing the child array detaches the whole subtree. Nodes still referenced elsewhere
		// keep their own children.
		Arrays.fill(root.next, null);
		root.terminal = false;
		root.token = null;
	}

	/**
	 * Fügt ein Token in den Baum ein. Tokens mit Zeichen ab 128 werden nicht eingefügt, da der
	 * Parser beim Suchen an solchen Zeichen abbricht und sie daher nie finden könnte.
	 * @param root     Wurzel des Baums
	 * @param token    einzufügendes Token
	 * @param alphaOp  true bei alphanumerischen Operatoren (and, or, ...); dass danach kein
	 *                 Buchstabe folgt, prüft der Parser selbst, das Token wird gleich gespeichert
	 */
	public static void insertTrie(TrieNode root, String token, boolean alphaOp) {
		// Null and empty tokens are ignored, so the root never becomes terminal.
		if (token == null || token.isEmpty()) return;
		for (int i = 0; i < token.length(); i++) {
			// This check runs before any node is created, so a rejected token leaves no partial
			// path.
			if (token.charAt(i) >= 128) return;
		}
		TrieNode cur = root;
		for (int i = 0; i < token.length(); i++) {
			char ch = token.charAt(i);
			// Shared prefixes share nodes: "<" and "<=" both go through the same "<" node.
			if (cur.next[ch] == null) cur.next[ch] = new TrieNode();
			cur = cur.next[ch];
		}
		cur.terminal = true;
		// Inserting the same token twice just sets the same fields again. alphaOp is never stored.
		cur.token = token;
	}
}
