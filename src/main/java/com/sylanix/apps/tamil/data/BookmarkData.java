/*
 * Holds one saved reading position and the display settings that go with it. setData parses it
 * from a "~"-separated string, and setValuesToIntent passes the numeric fields to the reader as
 * Intent extras.
 */
package com.sylanix.apps.tamil.data;

import android.content.Intent;

public class BookmarkData {
    public int bookId;
    public int sectionId;
    public String sectionTitle;
    public int chapterId;
    public String chapterTitle;
    public int pageId;
    public String content;
    public int backgroundId;
    public int fontSize;
    public int fontFace;
    public boolean orientation;

    /**
     * Uses fixed extra keys such as "BOOK_ID" and "PAGE_ID" that the receiving activity must read
     * by the same names.
     */
    public void setValuesToIntent(Intent intent) {
        intent.putExtra("BOOK_ID", this.bookId);
        intent.putExtra("SECTION_ID", this.sectionId);
        intent.putExtra("CHAPTER_ID", this.chapterId);
        intent.putExtra("PAGE_ID", this.pageId);
        intent.putExtra("BACKGROUND_ID", this.backgroundId);
        intent.putExtra("FONT_SIZE", this.fontSize);
        intent.putExtra("FONT_FACE", this.fontFace);
        intent.putExtra("SCREEN_ORIENTATION", this.orientation);
    }

    public void setData(String bookmarkString) {
        // String.split drops trailing empty pieces, so an 11-field string with empty content
        // yields 10 pieces and matches neither branch.
        String[] data = bookmarkString.split("~");
        // The 11-field form includes the section title, chapter title and content; a "~" inside
        // the content gives more pieces, so neither branch runs.
        if (data.length == 11) {
            // parseInt throws NumberFormatException on a non-numeric field, leaving any fields
            // already parsed set.
            bookId = Integer.parseInt(data[0]);
            sectionId = Integer.parseInt(data[1]);
            sectionTitle = data[2];
            chapterId = Integer.parseInt(data[3]);
            chapterTitle = data[4];
            pageId = Integer.parseInt(data[5]);
            backgroundId = Integer.parseInt(data[6]);
            fontSize = Integer.parseInt(data[7]);
            fontFace = Integer.parseInt(data[8]);
            orientation = Boolean.parseBoolean(data[9]);
            content = data[10];
        } else if (data.length == 8) {
            bookId = Integer.parseInt(data[0]);
            sectionId = Integer.parseInt(data[1]);
            chapterId = Integer.parseInt(data[2]);
            pageId = Integer.parseInt(data[3]);
            backgroundId = Integer.parseInt(data[4]);
            fontSize = Integer.parseInt(data[5]);
            fontFace = Integer.parseInt(data[6]);
            orientation = Boolean.parseBoolean(data[7]);
        }
    }
}
