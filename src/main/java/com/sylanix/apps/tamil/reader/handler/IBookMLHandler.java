package com.sylanix.apps.tamil.reader.handler;

/**
 * Callbacks fired by BookMLParser while it reads a BookML file line by line; dataLine is the text
 * after the tag on a ~~tag~~text line.
 */
public interface IBookMLHandler {

    /**
     * Called when Book is started
     */
    public void startDocument(String bookTitle);

    /**
     * Called when a Chapter is started.
     */
    public void startChapter(String dataLine);

    /**
     * Called when Book is ended.
     */
    public void endDocument();

    /**
     * Called when a Chapter is ended.
     */
    public void endChapter();

    /**
     * Called when Header 1 is encountered. ie ~~header1~~
     */
    public void onHeader1(String dataLine);

    /**
     * Called when Header 2 is encountered. ie ~~header2~~
     */
    public void onHeader2(String dataLine);

    /**
     * Called when Header 3 is encountered. ie ~~header3~~
     */
    public void onHeader3(String dataLine);

    /**
     * Called when Paragraph is encountered. ie ~~para~~
     */
    public void onPara(String dataLine);

    /**
     * Called when a plain text line is encountered outside a ~~para~~ paragraph.
     */
    public void onParaLine(String dataLine);

    /**
     * Called when Title is encountered. ie ~~title~~
     */
    public void onTitle(String dataLine);

    /**
     * Called when Description is encountered. ie ~~desc~~
     */
    public void onDesc(String dataLine);

    /**
     * Called when Page Heading is encountered. ie ~~page_heading~~
     */
    public void onPageHeading(String dataLine);

    /**
     * Called when Image file name is encountered. ie ~~img~~
     */
    public void onImg(String dataLine);

    /**
     * Called when Image Copyright reference is encountered. ie ~~imgcr~~
     */
    public void onImgCr(String dataLine);

}
