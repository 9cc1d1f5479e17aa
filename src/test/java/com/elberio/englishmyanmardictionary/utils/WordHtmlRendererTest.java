/*
 * Checks the HTML that WordHtmlRenderer's shared instance builds from a word's JSON record,
 * comparing whole strings made by two helpers that mirror its word links and titled sections.
 */
package com.elberio.englishmyanmardictionary.utils;

import com.elberio.englishmyanmardictionary.AppTestBase;

import org.json.JSONException;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class WordHtmlRendererTest extends AppTestBase {

    /**
     * The word is both the query after sample.engmm? and the link text, so any space kept in it
     * shows in both places.
     */
    private static String link(String word) {
        return "<a href='sample.engmm?" + word + "' class='word-link'>" + word + "</a>";
    }

    private static String section(String title, String body) {
        return "<div class='container'><div class='container-title'>" + title + "</div>" + body + "</div>";
    }

    @Test
    public void keywordsAndExampleWordsBecomeLinksButMarkupStays() throws JSONException {
        String html = WordHtmlRenderer.getInstance().buildHtml("{"
                + "\"d\": \"<b class='pos'>noun</b> a book to read<br> ❏ read again<br><b>verb</b>\","
                + "\"k\": \"read,book,class\","
                + "\"e\": \"- Read books.<br/>- Tom &amp; Ann\"}");
        // Links go only into text, so class inside the b tag stays plain. Each <br> is doubled,
        // every example word is linked (not only keywords), and &amp; stays text.
        assertEquals("<b class='pos'>noun</b> a " + link("book") + " to " + link("read")
                        + "<br><br> ❏ " + link("read") + " again<br><br><b>verb</b>"
                        + section("More Examples", "<div><ul class='example'><li>" + link("Read") + " " + link("books")
                        + ".</li><li> " + link("Tom") + " &amp; " + link("Ann") + "</li></ul></div>"),
                html);
    }

    @Test
    public void imageSynonymsAndAntonymsFollowTheDefinition() throws JSONException {
        String html = WordHtmlRenderer.getInstance().buildHtml(
                "{\"d\": \"zebra\", \"a\": \"cat\", \"s\": \"horse, donkey\", \"p\": \"img/zebra.png\"}");
        // Sections follow the definition as Image, Synonyms, Antonyms, not in key order. Synonyms
        // are split only at commas, so donkey keeps its leading space.
        assertEquals("zebra"
                        + section("Image", "<div><p><img src='img/zebra.png' alt='' class='word-img'/></p></div>")
                        + section("Synonyms", "<div class='word-list'>" + link("horse") + ", " + link(" donkey") + "</div>")
                        + section("Antonyms", "<div class='word-list'>" + link("cat") + "</div>"),
                html);
        // Empty s and e add no section, and with no d the output is empty.
        assertEquals("", WordHtmlRenderer.getInstance().buildHtml("{\"s\": \"\", \"e\": \"\"}"));
    }
}
