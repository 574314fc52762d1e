/*
 * Holds one parsed chapter. The chapter number is fixed when the object is built. Title,
 * description and page heading stay null until set. Content tags are added by callers through the
 * live list that getContents returns, because the class has no add method of its own.
 */
package com.sylanix.apps.tamil.reader.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One chapter as BookMLHandler collects it: its title, description and page heading, and its
 * content tags in document order.
 */
public class BMLChapter {

    private int chapterNo;
    private String title;
    private String description;
    private String pageHeading;
    private List<BMLTag> contents = new ArrayList<BMLTag>();

    public BMLChapter(int chapterNo) {
        this.chapterNo = chapterNo;
    }

    public int getChapterNo() {
        return chapterNo;
    }

    public List<BMLTag> getContents() {
        return contents;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPageHeading() {
        return pageHeading;
    }

    public void setPageHeading(String pageHeading) {
        this.pageHeading = pageHeading;
    }
}
