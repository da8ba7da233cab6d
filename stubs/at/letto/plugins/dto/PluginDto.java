// Stand-in for the maker's DTO at.letto.plugins.dto.PluginDto: what a JavaScript plugin gets in
// the browser to show itself (sent as JSON).
package at.letto.plugins.dto;

import lombok.Data;

@Data
public class PluginDto {
	/** name of the plugin tag, prefix of the ids of its HTML elements */
	private String tagName;
	/** shown as an image (PIG tag) */
	private boolean pig;
	/** shows a result */
	private boolean result;
}
