/*
 * Turns a dictionary entry's JSON into an HTML fragment. The definition under "d" comes first,
 * followed by sections for examples "e", an image "p", synonyms "s" and antonyms "a", each added
 * only when its value is present and not empty. Words listed under "k", and each bare word in the
 * examples, become links made by buildLink; synonyms and antonyms become comma-separated lists of
 * links. getInstance hands out one shared instance, which holds no other state.
 */
package com.elberio.englishmyanmardictionary.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WordHtmlRenderer {
    private static WordHtmlRenderer instance;

    /**
     * Items are not trimmed, so "big, large" gives a link whose text starts with a space. A value
     * made only of commas splits into no items and returns "".
     */
    private String buildLinkSection(String commaList, String sectionName) {
        String[] items = commaList.split(",");
        if (items.length > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("<div class='container'>");
            sb.append(buildTitle(sectionName));
            sb.append("<div class='word-list'>");
            for (int i = 0; i < items.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(buildLink(items[i]));
            }
            sb.append("</div></div>");
            return sb.toString();
        }
        return "";
    }

    public static synchronized WordHtmlRenderer getInstance() {
        if (instance == null) {
            instance = new WordHtmlRenderer();
        }
        return instance;
    }

    private String buildLink(String linkWord) {
        // The word is inserted as is, both after the "?" of the href and as the link text.
        return "<a href='sample.engmm?" + linkWord + "' class='word-link'>" + linkWord + "</a>";
    }

    private String buildTitle(String title) {
        return "<div class='container-title'>" + title + "</div>";
    }

    public String buildHtml(String json) throws JSONException {
        StringBuilder sb = new StringBuilder();
        JSONObject wordJson = new JSONObject(json);
        String defData = wordJson.optString("d", "");
        // A missing key gives null, and each optional section below is skipped for both null and
        // "".
        String syns = wordJson.optString("s", null);
        String ants = wordJson.optString("a", null);
        String examples = wordJson.optString("e", null);
        String keywords = wordJson.optString("k", null);
        String image = wordJson.optString("p", null);

        // The keywords title, class and desc become "#", so those words are not linked where they
        // appear in the markup, such as in class attributes.
        if (keywords != null && !keywords.isEmpty()) {
            //search keywords to highlight
            keywords = keywords.replaceAll("(title|class|desc)([,]{1}|\\b)", "#$2");
            // The keywords are joined into one alternation and are not quoted as a regex. For
            // example, "run,walk" gives \b(run|walk)\b, and $0 puts each matched word into both
            // the href and the link text.
            defData = defData.replaceAll("\\b(" + keywords.replaceAll(",", "|") + ")\\b", buildLink("$0"));
        }

        // Doubles the line break before each ❏ marker and before each bold line, leaving a blank
        // line ahead of them.
        defData = defData.replaceAll("<br> ❏", "<br><br> ❏");
        defData = defData.replaceAll("<br><b>", "<br><br><b>");
        sb.append(defData);

        if (examples != null && !examples.isEmpty()) {
            // Captures an optional tag or entity prefix and suffix around each word, so that
            // markup pieces such as "<br/>" or "&amp;" are not recognised as bare words.
            Matcher wordMatcher = Pattern.compile("(<{1}|&{1}|<\\/?)?\\b([a-zA-Z]+)\\b([\\/]?>{1}|;{1})?").matcher(examples);
            StringBuffer results = new StringBuffer();
            while (wordMatcher.find()) {
                String prefix = wordMatcher.group(1);
                String word = wordMatcher.group(2);
                String suffix = wordMatcher.group(3);

                // Only words with neither a prefix nor a suffix are linked. Skipped matches such
                // as "br" in "<br/>" or "amp" in "&amp;" are copied unchanged by the next
                // appendReplacement or by appendTail.
                if (prefix == null && suffix == null) {
                    wordMatcher.appendReplacement(results, wordMatcher.group(0).replaceFirst(Pattern.quote(word), buildLink(word)));
                }
            }

            examples = wordMatcher.appendTail(results).toString();

            sb.append("<div class='container'>");
            sb.append(buildTitle("More Examples"));
            sb.append("<div>");
            sb.append("<ul class='example'>");
            sb.append("<li>");
            // Drops the dash of the first example only; each later dash goes with the "<br/>"
            // before it. Leaving links aside, "- Go.<br/>- Stop." ends up as "<li>Go.</li><li>
            // Stop.</li>".
            examples = examples.replaceFirst("- ", "");
            examples = examples.replaceAll("<br\\/>-|<br\\/>", "</li>" + "<li>");
            sb.append(examples);
            sb.append("</li>");
            sb.append("</ul>");
            sb.append("</div>");
            sb.append("</div>");
        }

        if (image != null && !image.isEmpty()) {
            sb.append("<div class='container'>");
            sb.append(buildTitle("Image"));
            sb.append("<div>");
            sb.append("<p>");
            sb.append("<img src='");
            sb.append(image);
            sb.append("' alt='' class='word-img'/>");
            sb.append("</p>");
            sb.append("</div>");
            sb.append("</div>");
        }


        if (syns != null && !syns.isEmpty()) {
            sb.append(buildLinkSection(syns, "Synonyms"));
        }

        if (ants != null && !ants.isEmpty()) {
            sb.append(buildLinkSection(ants, "Antonyms"));
        }

        return sb.toString();
    }
}
