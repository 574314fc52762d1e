/*
 * Holds one search hit inside a book: where it lies (section and chapter) and a short piece of the
 * matching line.
 */
package com.sylanix.apps.tamil.data;

public class BookSearchData {
    public int sectionIndex;
    public String sectionTitle;
    public String lineContent;
    public int chapterIndex;
    public String chapterTitle;

    public BookSearchData(String sectionTitle, String chapterTitle, String content, int sectionIndex, int chapterIndex) {
        this.sectionTitle = sectionTitle;
        this.sectionIndex = sectionIndex;
        // Text longer than 128 characters is cut to its first 127; for example, 200 characters
        // become 127, while exactly 128 are kept whole.
        this.lineContent = content.length() > 128 ? content.substring(0, 127) : content;
        this.chapterTitle = chapterTitle;
        this.chapterIndex = chapterIndex;
    }
}
