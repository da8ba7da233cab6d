package at.letto.math.plugins;

/**
 * Eine plugin-Javascript ist eine JavascriptLibrary. Diese wird auf eine Frage geladen, wenn die Fragenseite angezeigt wird.
 */
public class JavascriptLibrary {
    private String library;             // Server oder vorangestellter Ordner für die library-datei
    private String name;                // Name der library-datei für das laden vom lokalen Server
    private String globalName;          // Globaler name für das file, falls es sich um eine externe javascript-library handelt
    /**
     * Defaults to true. Only the server-based constructors, the four-argument constructor and
     * setLocal change it.
     */
    boolean local = true;

    /**
     * Es wird der local parameter auf true gesetzt!
     * <br>Path: css/name des css-files / js/name des javascript-files
     */
    public JavascriptLibrary(String path) {
        // Keeps everything before the first slash. For "js/lib/a.js" this gives "js". A path
        // without any slash is kept whole.
        String libPath = path.replaceAll("(^[^\\/]+)(.*)", "$1");
        // libPath is used as a regex and every "libPath/" is removed. So "js/lib/a.js" becomes
        // "lib/a.js", and a path without a slash stays unchanged as name.
        String libName = path.replaceAll(libPath + "/","");
        library = libPath;
        name = libName;
        local = true;
    }

    /**
     * Es wird der local parameter auf false gesetzt!
     * Die Path wird aus server und localFilename(=GlobalName) zusammengesetzt!
     */
    public JavascriptLibrary(String server, String localFileName) {
        // globalName equals the local name here, so loadPath yields library + localFileName.
        local = false;
        library = server;
        name = localFileName;
        globalName = localFileName;
    }

    /**
     * Es wird der local parameter auf false gesetzt!
     * Die Path wird aus server und globalFileName zusammengesetzt!
     */
    public JavascriptLibrary(String server, String localFileName, String globalFileName) {
        local = false;
        library = server;
        name = localFileName;
        globalName = globalFileName;
    }

    /**
     * Liefert den Pfad zum Laden der Datei: lokal localServer + name, sonst library + globalName
     */
    public String loadPath(String localServer) {
        return local ? localServer+""+name : library+globalName;
    }

    public String getLibrary() {
        return library;
    }

    /**
     * Name der Datei auf dem eigenen Server. Dieser unterscheidet sich ggf vom globalen Namen
     * @return Name der Datei auf dem eigenen Server
     */
    public String getName() {
        return name;
    }

    /**
     * Name der Datei auf einem fremden Server. (zB: https://server.example/.../filename.js)
     * Dieser Parameter existiert nur, wenn es sich um ein globales File handelt. Also nicht ein lokales file!
     * In diesem Fall wird der GlobalName zum laden des fremden Skriptes verwendet, wobei
     * ber Pfad zum fremden Skript = library + globalName
     */
    public String getGlobalName() {
        return globalName;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLibrary(String library) {
        this.library = library;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGlobalName(String globalName) {
        this.globalName = globalName;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public JavascriptLibrary(String library, String name, String globalName, boolean local) {
        this.library = library;
        this.name = name;
        this.globalName = globalName;
        this.local = local;
    }
}
