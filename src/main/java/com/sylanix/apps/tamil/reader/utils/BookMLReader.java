/*
 * Loads one chapter by parsing the whole book file with a fresh handler, then passes the collected
 * chapter and the spacing and padding settings to the layout engine and returns its result. init
 * must set the book path before loadChapter is called, and each call parses the file again.
 */
package com.sylanix.apps.tamil.reader.utils;

import android.content.res.AssetManager;
import android.graphics.Paint;

import com.sylanix.apps.tamil.reader.data.ChapterVO;
import com.sylanix.apps.tamil.reader.engine.ChapterProcessingEngine;
import com.sylanix.apps.tamil.reader.handler.BookMLHandler;

import java.io.IOException;

public class BookMLReader {

    private String bookURI;

    public BookMLReader() {
    }

    public void init(String bookURI) {
        this.bookURI = bookURI;
    }

    public ChapterVO loadChapter(int chapterNo, AssetManager assetManager, Paint paint, float charStdSpace, float spaceCharToWord,
                                 float lineSpacing, float valleyHeightWidth, float topPadding, float pageTitleTopPadding, float imgBottomSpacing, String knownTitle) throws IOException {

        // A null AssetManager makes the parser read bookURI as a plain file path instead of an
        // asset.
        BookMLParser parser = new BookMLParser(bookURI, assetManager);
        BookMLHandler handler = new BookMLHandler(chapterNo);
        parser.parse(handler, chapterNo);

        ChapterProcessingEngine cpe = new ChapterProcessingEngine(paint, charStdSpace, spaceCharToWord, lineSpacing,
                valleyHeightWidth, topPadding, pageTitleTopPadding, imgBottomSpacing);
        return cpe.processChapter(handler.bmlChapter, knownTitle);
    }
}
