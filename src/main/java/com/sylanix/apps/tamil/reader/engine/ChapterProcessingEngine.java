package com.sylanix.apps.tamil.reader.engine;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.sylanix.apps.tamil.reader.data.BMLChapter;
import com.sylanix.apps.tamil.reader.data.BMLHeader;
import com.sylanix.apps.tamil.reader.data.BMLImg;
import com.sylanix.apps.tamil.reader.data.BMLPara;
import com.sylanix.apps.tamil.reader.data.BMLParaNewLine;
import com.sylanix.apps.tamil.reader.data.BMLTag;
import com.sylanix.apps.tamil.reader.data.ChapterVO;
import com.sylanix.apps.tamil.reader.data.CommandVO;
import com.sylanix.apps.tamil.reader.data.CommandVO.COMMAND_TYPE;
import com.sylanix.apps.tamil.reader.data.PageVO;

import java.util.EnumMap;
import java.util.Map;

/**
 * Lays a chapter out into pages of the size set by setPageSize (the view's): one CommandVO per
 * line of wrapped text or per image, a new page when the next piece does not fit. All values are
 * pixels: charStdSpace is the page's left and right margin, spaceCharToWord the indent of a
 * paragraph's first line, lineSpacing the gap under each line, valleyHeightWidth the room kept at
 * the page's foot (where the page number goes), topPadding the room above the first line,
 * pageTitleTopPadding the extra room above the chapter's title and imgBottomSpacing the gap under
 * an image. PageRenderingEngine draws the pages with the same measures.
 */
public class ChapterProcessingEngine {

    private static int pageWidth;
    private static int pageHeight;

    private final Paint paint;
    private final float charStdSpace;
    private final float spaceCharToWord;
    private final float lineSpacing;
    private final float valleyHeightWidth;
    private final float topPadding;
    private final float pageTitleTopPadding;
    private final float imgBottomSpacing;

    private final Map<COMMAND_TYPE, Paint> paints = new EnumMap<COMMAND_TYPE, Paint>(COMMAND_TYPE.class);
    private ChapterVO chapterVO;
    private PageVO page;
    private String pageHeading;
    private float y;

    public ChapterProcessingEngine(Paint paint, float charStdSpace, float spaceCharToWord, float lineSpacing, float valleyHeightWidth,
                                   float topPadding, float pageTitleTopPadding, float imgBottomSpacing) {
        this.paint = paint;
        this.charStdSpace = charStdSpace;
        this.spaceCharToWord = spaceCharToWord;
        this.lineSpacing = lineSpacing;
        this.valleyHeightWidth = valleyHeightWidth;
        this.topPadding = topPadding;
        this.pageTitleTopPadding = pageTitleTopPadding;
        this.imgBottomSpacing = imgBottomSpacing;
    }

    public static void setPageSize(int width, int height) {
        pageWidth = width;
        pageHeight = height;
    }

    public ChapterVO processChapter(BMLChapter chapter, String knownTitle) {
        chapterVO = new ChapterVO();
        pageHeading = chapter.getPageHeading();
        newPage();
        addText(chapter.getTitle() != null ? chapter.getTitle() : knownTitle, COMMAND_TYPE.CHAPTER_TITLE, COMMAND_TYPE.CHAPTER_TITLE);
        addText(chapter.getDescription(), COMMAND_TYPE.CHAPTER_DESC, COMMAND_TYPE.CHAPTER_DESC);
        for (BMLTag tag : chapter.getContents()) {
            if (tag instanceof BMLImg) {
                add(new CommandVO(tag.getValue(), COMMAND_TYPE.IMAGE));
                addText(((BMLImg) tag).getCopyRightReference(), COMMAND_TYPE.IMAGE_CR, COMMAND_TYPE.IMAGE_CR);
            } else if (tag instanceof BMLHeader) {
                addText(tag.getValue(), COMMAND_TYPE.HEADER1, COMMAND_TYPE.HEADER1);
            } else if (tag instanceof BMLParaNewLine) {
                addText(tag.getValue(), COMMAND_TYPE.NEW_LINE, COMMAND_TYPE.NEW_LINE);
            } else if (tag instanceof BMLPara) {
                addText(tag.getValue(), COMMAND_TYPE.PARAGRAPH, COMMAND_TYPE.NEW_LINE);
            }
        }
        return chapterVO;
    }

    private void newPage() {
        page = new PageVO();
        chapterVO.addPage(page);
        y = topPadding;
        if (pageHeading != null) {
            CommandVO heading = new CommandVO(pageHeading, COMMAND_TYPE.CHAPTER_PAGE_HEADING);
            page.addCommand(heading);
            y += heightOf(heading);
        }
    }

    private void add(CommandVO command) {
        float height = spaceAbove(command) + heightOf(command);
        boolean pageHasContent = page.getCommands().size() > (pageHeading != null ? 1 : 0);
        if (pageHasContent && y + height > pageHeight - valleyHeightWidth) {
            newPage();
        }
        page.addCommand(command);
        y += height;
    }

    /**
     * Wraps the text at spaces to the page's width; the first line gets firstType, the rest
     * nextType. A word wider than a whole line is broken where the line ends.
     */
    private void addText(String text, COMMAND_TYPE firstType, COMMAND_TYPE nextType) {
        if (text == null || text.trim().isEmpty()) {
            return;
        }
        COMMAND_TYPE type = firstType;
        String rest = text.trim();
        while (!rest.isEmpty()) {
            Paint typePaint = paintFor(type);
            float width = getTextWidth() - indentOf(type);
            int end = typePaint.breakText(rest, true, width, null);
            if (end < rest.length()) {
                int space = rest.lastIndexOf(' ', end);
                end = space > 0 ? space : Math.max(end, 1);
            }
            add(new CommandVO(rest.substring(0, end).trim(), type));
            rest = rest.substring(end).trim();
            type = nextType;
        }
    }

    public Paint paintFor(COMMAND_TYPE type) {
        Paint typePaint = paints.get(type);
        if (typePaint != null) {
            return typePaint;
        }
        typePaint = new Paint(paint);
        float scale = 1f;
        switch (type) {
            case CHAPTER_TITLE:
                scale = 1.5f;
                typePaint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
                break;
            case HEADER1:
            case HEADER2:
            case HEADER3:
                scale = 1.2f;
                typePaint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
                break;
            case CHAPTER_DESC:
                typePaint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.ITALIC));
                break;
            case CHAPTER_PAGE_HEADING:
            case IMAGE_CR:
                scale = 0.75f;
                break;
            default:
                break;
        }
        typePaint.setTextSize(paint.getTextSize() * scale);
        paints.put(type, typePaint);
        return typePaint;
    }

    public float indentOf(COMMAND_TYPE type) {
        return type == COMMAND_TYPE.PARAGRAPH ? spaceCharToWord : 0;
    }

    public float spaceAbove(CommandVO command) {
        return command.commandType == COMMAND_TYPE.CHAPTER_TITLE ? pageTitleTopPadding : 0;
    }

    public float heightOf(CommandVO command) {
        if (command.commandType == COMMAND_TYPE.IMAGE) {
            return getImageHeight() + imgBottomSpacing;
        }
        return paintFor(command.commandType).getFontSpacing() + lineSpacing;
    }

    /**
     * An image takes the text's width and three quarters of it in height, no more than half the
     * page.
     */
    public float getImageHeight() {
        return Math.min(getTextWidth() * 3 / 4, pageHeight / 2f);
    }

    public float getTextWidth() {
        return pageWidth - 2 * charStdSpace;
    }

    public float getMargin() {
        return charStdSpace;
    }

    public float getTopPadding() {
        return topPadding;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public float getValleyHeight() {
        return valleyHeightWidth;
    }
}
