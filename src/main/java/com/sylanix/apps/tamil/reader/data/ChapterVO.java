/*
 * Holds a chapter as an ordered list of pages, empty at first; getPages returns the same list that
 * addPage appends to.
 */
package com.sylanix.apps.tamil.reader.data;

import java.util.ArrayList;
import java.util.List;

public class ChapterVO {

    private List<PageVO> pages = new ArrayList<PageVO>();


    public void addPage(PageVO page){
        pages.add(page);
    }

    public List<PageVO> getPages() {
        return pages;
    }
}
