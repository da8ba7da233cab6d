// Stand-in for the maker's enum at.letto.tools.enums.QuestionType: the Moodle question types.
package at.letto.tools.enums;

public enum QuestionType {
	MoodleCloze, MoodleCalculated_Multi, MoodleCalculated, MoodleClozeCalc, MoodleCalculated_Simple, MoodleEssay, MoodleMultichoice, MoodleMatching;
}
