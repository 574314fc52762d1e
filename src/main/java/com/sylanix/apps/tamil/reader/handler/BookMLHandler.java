/*
 * Builds one chapter's model from the parser callbacks. Each content callback appends a tag to
 * bmlChapter's content list in arrival order. Title, description and page heading are kept as
 * single fields, so a later tag of the same kind overwrites the earlier one. The start and end
 * callbacks do nothing, because the constructor already creates the chapter object. All three
 * header levels become the same BMLHeader type, so the level is not kept.
 */
package com.sylanix.apps.tamil.reader.handler;

import com.sylanix.apps.tamil.reader.data.BMLChapter;
import com.sylanix.apps.tamil.reader.data.BMLHeader;
import com.sylanix.apps.tamil.reader.data.BMLImg;
import com.sylanix.apps.tamil.reader.data.BMLPara;
import com.sylanix.apps.tamil.reader.data.BMLParaNewLine;
import com.sylanix.apps.tamil.reader.data.BMLTag;

public class BookMLHandler implements IBookMLHandler {

    /**
     * Public so the caller can hand the filled chapter to layout once parsing returns.
     */
    public BMLChapter bmlChapter;

    public BookMLHandler(int chapterNo) {
        bmlChapter = new BMLChapter(chapterNo);
    }

    @Override
    public void startDocument(String bookTitle) {

    }

    @Override
    public void startChapter(String dataLine) {

    }

    @Override
    public void endDocument() {

    }

    @Override
    public void endChapter() {

    }

    @Override
    public void onHeader1(String dataLine) {

        bmlChapter.getContents().add(new BMLHeader(dataLine));
    }

    @Override
    public void onHeader2(String dataLine) {

        bmlChapter.getContents().add(new BMLHeader(dataLine));
    }

    @Override
    public void onHeader3(String dataLine) {

        bmlChapter.getContents().add(new BMLHeader(dataLine));
    }

    @Override
    public void onPara(String dataLine) {

        bmlChapter.getContents().add(new BMLPara(dataLine));
    }

    @Override
    public void onParaLine(String dataLine) {

        bmlChapter.getContents().add(new BMLParaNewLine(dataLine));
    }

    @Override
    public void onTitle(String dataLine) {
        bmlChapter.setTitle(dataLine);
    }

    @Override
    public void onDesc(String dataLine) {

        bmlChapter.setDescription(dataLine);
    }

    @Override
    public void onPageHeading(String dataLine) {

        bmlChapter.setPageHeading(dataLine);
    }

    @Override
    public void onImg(String dataLine) {

        // NOTE: Considering there will not be multiple images adjacent
        bmlChapter.getContents().add(new BMLImg(dataLine));
    }

    @Override
    public void onImgCr(String dataLine) {

        BMLTag tag = bmlChapter.getContents().get(bmlChapter.getContents().size() - 1);
        if (tag instanceof BMLImg) {
            ((BMLImg) tag).setCopyRightReference(dataLine);
        }
    }
}
