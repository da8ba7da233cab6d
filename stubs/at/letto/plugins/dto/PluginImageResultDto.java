// Stand-in for the maker's DTO at.letto.plugins.dto.PluginImageResultDto: the drawing data a
// plugin hands between LettoPlugin.parseDrawParams and paint. The library only passes it through.
package at.letto.plugins.dto;

public class PluginImageResultDto {
}
