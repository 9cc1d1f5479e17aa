/*
 * Holds one search query and its results: the query text, a mode that decides whether it searches
 * by word or by definition, and the headword and gloss that follow from that mode. The result list
 * starts empty and is returned as the live list, and the answer index stays 0 until set.
 */
package com.elberio.englishmyanmardictionary.model;

import java.util.ArrayList;
import java.util.List;

public class SearchQuery {
    String gloss;
    String headword;
    int answerIndex;
    List<String> entries = new ArrayList<>();
    String kind, text;
    int mode;

    public SearchQuery(String text, String def, int mode) {
        this.mode = mode;
        this.text = text;

        // Mode 1 searches by word; any other mode searches by definition
        if (mode == 1) {
            kind = "word";
            headword = def;
            gloss = text;
        } else {
            kind = "definition";
            headword = text;
            gloss = def;
        }
    }

    public List<String> getEntries() {
        return entries;
    }

    public String getGloss() {
        return gloss;
    }

    public int getAnswerIndex() {
        return answerIndex;
    }

    public String getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }

    public String getHeadword() {
        return headword;
    }

    public void setAnswerIndex(int answerIndex) {
        this.answerIndex = answerIndex;
    }

}
