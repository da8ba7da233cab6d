// Stand-in for the host server's configuration class at.letto.ServerConfiguration: gives the
// library its settings (system property, else environment variable), its resource texts (from
// ServerConfiguration.properties next to this class), a log line and the plugin image service.
package at.letto;

import at.letto.globalinterfaces.ImageService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ServerConfiguration {

	/** the configuration the library reads */
	public static Service service = new Service();

	public static class Service {

		private Properties resources;

		/**
		 * Setting of the given name, e.g. "maximaPath": the system property of that name, else the
		 * environment variable of that name, else null.
		 */
		public String Get(String name) {
			String value = System.getProperty(name);
			if (value == null) value = System.getenv(name);
			return value;
		}

		/** writes a log line */
		public void Msg1(String msg) {
			System.out.println(msg);
		}

		/** resource text of the key, or the key itself when there is no text for it */
		public synchronized String Res(String key) {
			if (resources == null) {
				resources = new Properties();
				try (InputStream in = ServerConfiguration.class.getResourceAsStream("ServerConfiguration.properties")) {
					if (in != null) resources.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				} catch (IOException e) {
					Msg1("ServerConfiguration.properties cannot be read: " + e.getMessage());
				}
			}
			return resources.getProperty(key, key);
		}

		/** image service that shows a plugin's image inline as a data: URI */
		public ImageService getPluginImageService() {
			return (file, dblClick) -> {
				if (file == null) return "";
				String name = file.getName() == null ? "" : file.getName();
				String type = URLConnection.guessContentTypeFromName(name);
				if (type == null) type = "image/png";
				return "<img src=\"data:" + type + ";base64," + file.getData() + "\" alt=\"" + name + "\""
						+ (dblClick ? " ondblclick=\"window.open(this.src)\"" : "") + "/>";
			};
		}
	}
}
