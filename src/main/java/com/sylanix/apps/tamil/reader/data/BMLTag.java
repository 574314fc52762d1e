package com.sylanix.apps.tamil.reader.data;

/**
 * One piece of a chapter's content as BookMLHandler collects it; value is the text after the tag.
 */
public class BMLTag {

    private String value;

    public BMLTag(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
