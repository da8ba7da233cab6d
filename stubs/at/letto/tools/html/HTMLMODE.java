// Stand-in for the maker's enum at.letto.tools.html.HTMLMODE: the output forms into which the
// question text classes (at.letto.math.html) write themselves.
package at.letto.tools.html;

public enum HTMLMODE {
	/** text as typed in the editor */
	GUI,
	/** stored XML text */
	XML,
	/** text with its markup as stored, e.g. {=formula} */
	TEXT,
	/** HTML page */
	HTML,
	/** XHTML */
	XHTML,
	/** inside a formula */
	FORMEL,
	/** plain text without markup */
	PLAINTEXT,
	/** inside a formula of XML text */
	FORMELXML,
	/** LaTeX, the TEX* forms are variants for the different LaTeX documents */
	TEXD,
	/** values in the notation of the calculator */
	CALC,
	TEXA,
	TEXF,
	TEXI,
	TEXS,
	TEXSE,
	TEXEN,
	TEXN,
	/** LaTeX inside a verbatim listing */
	TEXLIST,
	/** XHTML inside a listing */
	XHTMLLIST,
	/** XML inside a listing */
	XMLLIST;

	/** where the output is made, null: no context known */
	public Context context;

	/** the context in which the output is made */
	public interface Context {
		/** true when running in the question service, where files are not on the local disk */
		boolean isQuestionService();
	}
}
