// Stand-in for the maker's interface at.letto.plugins.restclient.PluginManagerService: the client
// of the plugin manager service. The library only hands it on to the subquestions that find their
// plugin with it.
package at.letto.plugins.restclient;

public interface PluginManagerService {
}
