/*
 * Collects the markup's element names as shared string constants: book and chapter, plus the
 * chapter content tags for titles, page headings, descriptions, paragraphs, three header levels,
 * images and imgcr.
 */
package com.sylanix.apps.tamil.reader.constants;

public class ReaderConstants {

    public static final String BOOK_TAG_NAME = "book";
    public static final String CHAPTER_TAG_NAME = "chapter";

    /**
     * Each content tag here has a matching CommandVO.COMMAND_TYPE value; NEW_LINE is the only type
     * with no tag name.
     */
    public static final String CHAPTER_TITLE_TAG_NAME = "title";
    public static final String CHAPTER_PAGEHEAD_TAG_NAME = "page_heading";
    public static final String CHAPTER_DESC_TAG_NAME = "desc";
    public static final String PARA_TAG_NAME = "para";
    public static final String HEADER1_TAG_NAME = "header1";
    public static final String HEADER2_TAG_NAME = "header2";
    public static final String HEADER3_TAG_NAME = "header3";

    public static final String IMAGE_TAG_NAME = "img";
    public static final String IMAGE_CR_TAG_NAME = "imgcr";
    /**
     * MARKER is a two-character string, not a tag name.
     */
    public static final String MARKER ="~~";

}
