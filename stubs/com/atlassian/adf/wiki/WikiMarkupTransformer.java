/*
 * Stand-in for the wiki-markup to document-format transformer. It does not render wiki formatting:
 * each paragraph of the markup (text between blank lines) becomes a paragraph node holding one text
 * node, and the document is written to JSON and read back through the context's parser.
 */
package com.atlassian.adf.wiki;

import com.atlassian.adf.model.node.Doc;
import com.atlassian.adf.parser.JsonParser;
import com.atlassian.adf.wiki.context.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WikiMarkupTransformer {
    private final Context context;

    private WikiMarkupTransformer(Context context) {
        this.context = context;
    }

    public static WikiMarkupTransformer using(JsonParser jsonParser) {
        return new WikiMarkupTransformer(Context.context(jsonParser));
    }

    public Doc parse(String wikiMarkup) {
        List<Map<String, Object>> paragraphs = new ArrayList<>();
        for (String paragraph : (wikiMarkup == null ? "" : wikiMarkup).split("\\R\\s*\\R")) {
            if (!paragraph.isBlank()) {
                Map<String, Object> text = new LinkedHashMap<>();
                text.put("type", "text");
                text.put("text", paragraph.strip());
                Map<String, Object> node = new LinkedHashMap<>();
                node.put("type", "paragraph");
                node.put("content", List.of(text));
                paragraphs.add(node);
            }
        }
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("type", "doc");
        doc.put("version", 1);
        doc.put("content", paragraphs);
        JsonParser parser = context.jsonParser();
        return new Doc(parser.fromJson(parser.toJson(doc)));
    }
}
