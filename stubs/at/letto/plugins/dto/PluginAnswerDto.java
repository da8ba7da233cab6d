// Stand-in for the maker's DTO at.letto.plugins.dto.PluginAnswerDto: the answer of a subquestion
// handed to a plugin for scoring. The library only passes it through.
package at.letto.plugins.dto;

public class PluginAnswerDto {
}
