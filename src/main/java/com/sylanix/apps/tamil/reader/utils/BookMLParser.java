package com.sylanix.apps.tamil.reader.utils;

import android.content.res.AssetManager;

import com.sylanix.apps.tamil.reader.constants.ReaderConstants;
import com.sylanix.apps.tamil.reader.handler.IBookMLHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads a BookML file from the app assets, or from the file system when no AssetManager is given,
 * and reports the requested chapter to a handler.
 */
public class BookMLParser {

    private String filePath;
    private AssetManager assetManager;

    public BookMLParser(String bookFilePath, AssetManager assetMgr) {
        this.filePath = bookFilePath;
        this.assetManager = assetMgr;
    }

    /**
     * Reading the BookML file with the specified file path.
     */
    public void parse(IBookMLHandler handler, int chapterNo) throws IOException {

        InputStream is;
        // A null AssetManager means filePath is a plain file path rather than an asset name.
        if (assetManager != null)
            is = assetManager.open(filePath);
        else
            is = new FileInputStream(new File(filePath));

        // Uses the platform default charset, so the file's encoding must match it.
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(isr);
        String line;
        String[] tagParts;
        boolean isPara = false;
        boolean isChapter = false;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith(ReaderConstants.MARKER)) {
                // A line "~~title~~Intro" splits into ["", "title", "Intro"]; a tag line with no
                // value after the second ~~ leaves no tagParts[2] and throws.
                tagParts = line.split(ReaderConstants.MARKER);
                // The book tag normally comes before any chapter, so isChapter is still false and
                // startDocument is not reached for it.
                if (tagParts[1].equals(ReaderConstants.BOOK_TAG_NAME)) {
                    // Book Tag, hence process and skip
                    if (isChapter)
                        handler.startDocument(tagParts[2]);
                } else if (tagParts[1].equals(ReaderConstants.CHAPTER_TAG_NAME)) {

                    // Compares the chapter value as text, so "3" matches chapterNo 3 but "03" does
                    // not.
                    if (tagParts[2].equals("" + chapterNo)) { // Required chapter found
                        handler.startChapter(tagParts[2]);
                        isChapter = true;
                    } else if (isChapter) {
                        // One Chapter is completed
                        handler.endChapter();
                        // endChapter fires only when another chapter follows; if the wanted
                        // chapter is last in the file, the loop ends at end of file without it.
                        break;
                    }
                } else if (tagParts[1].equals(ReaderConstants.HEADER1_TAG_NAME)) {
                    // Header 1 Tag, hence process and skip
                    if (isChapter)
                        handler.onHeader1(tagParts[2]);
                } else if (tagParts[1].equals(ReaderConstants.HEADER2_TAG_NAME)) {
                    // Header 2 Tag, hence process and skip
                    if (isChapter)
                        handler.onHeader2(tagParts[2]);
                } else if (tagParts[1].equals(ReaderConstants.HEADER3_TAG_NAME)) {
                    // Header 3 Tag, hence process and skip
                    if (isChapter)
                        handler.onHeader3(tagParts[2]);
                } else if (tagParts[1].equals(ReaderConstants.CHAPTER_TITLE_TAG_NAME)) {
                    // Title Tag, hence process and skip
                    if (isChapter)
                        handler.onTitle(tagParts[2]);
                } else if (tagParts[1].equals(ReaderConstants.CHAPTER_DESC_TAG_NAME)) {
                    // Desc Tag, hence process and skip
                    if (isChapter)
                        handler.onDesc(tagParts[2]);
                } else if (tagParts[1].equals(ReaderConstants.CHAPTER_PAGEHEAD_TAG_NAME)) {
                    // Page Heading Tag, hence process and skip
                    if (isChapter)
                        handler.onPageHeading(tagParts[2]);
                } else if (tagParts[1].equals(ReaderConstants.IMAGE_TAG_NAME)) {
                    // Img Tag, hence process and skip
                    if (isChapter)
                        handler.onImg(tagParts[2]);
                } else if (tagParts[1].equals(ReaderConstants.IMAGE_CR_TAG_NAME)) {
                    // ImgCr Tag, hence process and skip
                    if (isChapter)
                        handler.onImgCr(tagParts[2]);
                } else if (tagParts[1].equals(ReaderConstants.PARA_TAG_NAME)) {
                    // Paragraph Start Tag identified, hence going to next line
                    if (isChapter)
                        isPara = true;
                }
            } else if (isChapter) {

                if (isPara) {
                    // Found Paragraph
                    handler.onPara(line);

                    // Only the first line after the para tag is the paragraph
                    isPara = false;
                } else {
                    // Found New line in Para
                    handler.onParaLine(line);
                }
            }
        }
        // Reached only when no IOException occurs; endDocument is called whether or not the
        // chapter was found.
        reader.close();
        isr.close();
        is.close();
        handler.endDocument();
    }
}
