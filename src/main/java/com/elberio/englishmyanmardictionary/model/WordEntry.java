/*
 * Holds one dictionary entry: the word, its definition and a priority set at construction, with
 * translation, synonyms and note added later through setters. The three optional fields stay null
 * until set, and getSynonyms returns the stored list itself.
 */
package com.elberio.englishmyanmardictionary.model;

import java.util.List;

public class WordEntry {
    /**
     * The default of 1 is always replaced by the constructor argument.
     */
    int priority = 1;
    String word;
    String definition;
    String translation;
    List<String> synonyms;
    String note;

    public WordEntry(String word, String definition, int priority) {
        this.word = word;
        this.definition = definition;
        this.priority = priority;
    }

    public String getDefinition() {
        return definition;
    }

    public String getWord() {
        return word;
    }

    public String getTranslation() {
        return translation;
    }

    public List<String> getSynonyms() {
        return synonyms;
    }

    public String getNote() {
        return note;
    }

    public int getPriority() {
        return priority;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setSynonyms(List<String> synonyms) {
        this.synonyms = synonyms;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
