/*
 * Paints one laid-out page onto a Canvas. It replays the page's commands from top to bottom with
 * the layout engine's own paints, indents and heights, so each line lands where the layout
 * measured it. Text is drawn at the margin plus indent, or centred for headings and credits. Image
 * commands load a bitmap from the book folder and scale it to fit. The page number goes last,
 * centred in the room kept at the page's foot.
 */
package com.sylanix.apps.tamil.reader.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.sylanix.apps.tamil.reader.data.CommandVO;
import com.sylanix.apps.tamil.reader.data.CommandVO.COMMAND_TYPE;
import com.sylanix.apps.tamil.reader.data.PageVO;

/**
 * Draws a page that ChapterProcessingEngine laid out, with that engine's measures: each command
 * one under the other, headings centred, images from the book's folder scaled into their room,
 * and the page number at the foot.
 */
public class PageRenderingEngine {

    private final ChapterProcessingEngine layout;
    private final String bookFolder;

    public PageRenderingEngine(ChapterProcessingEngine layout, String bookFolder) {
        this.layout = layout;
        this.bookFolder = bookFolder;
    }

    public void renderPage(PageVO page, Canvas canvas, Context context, int totalPages, int currentPage) {
        // y starts at the same top padding and grows by the same spaceAbove and heightOf for each
        // command, which keeps the drawing in step with the layout. When a page heading exists it
        // is the page's first command, so it also advances y.
        float y = layout.getTopPadding();
        for (CommandVO command : page.getCommands()) {
            y += layout.spaceAbove(command);
            if (command.commandType == COMMAND_TYPE.IMAGE) {
                drawImage(command.script, canvas, y);
            } else {
                Paint paint = layout.paintFor(command.commandType);
                float x = layout.getMargin() + layout.indentOf(command.commandType);
                if (isCentred(command.commandType)) {
                    x = (layout.getPageWidth() - paint.measureText(command.script)) / 2;
                }
                // y is the top of the line, and ascent is negative, so subtracting it moves the
                // baseline down into the line; for example, an ascent of -18 at y 10 gives a
                // baseline at 28.
                canvas.drawText(command.script, x, y - paint.ascent(), paint);
            }
            y += layout.heightOf(command);
        }
        Paint numberPaint = layout.paintFor(COMMAND_TYPE.IMAGE_CR);
        String number = currentPage + " / " + totalPages;
        canvas.drawText(number, (layout.getPageWidth() - numberPaint.measureText(number)) / 2,
                layout.getPageHeight() - layout.getValleyHeight() / 2 - numberPaint.ascent() / 2, numberPaint);
    }

    private boolean isCentred(COMMAND_TYPE type) {
        return type == COMMAND_TYPE.CHAPTER_TITLE || type == COMMAND_TYPE.CHAPTER_PAGE_HEADING || type == COMMAND_TYPE.HEADER1
                || type == COMMAND_TYPE.HEADER2 || type == COMMAND_TYPE.HEADER3 || type == COMMAND_TYPE.IMAGE_CR;
    }

    /**
     * The zip's sub-folders are flattened when it is unpacked, so "images/a.png" is read as
     * "images_a.png".
     */
    private void drawImage(String name, Canvas canvas, float top) {
        Bitmap bitmap = BitmapFactory.decodeFile(bookFolder + "/" + name.replace('/', '_'));
        if (bitmap == null) {
            return;
        }
        // The smaller ratio lets the whole bitmap fit both the text width and the image room; for
        // example, an 8×6 bitmap with 580 by 400 of room gives min(72.5, 66.7), so it is drawn 533
        // by 400.
        float scale = Math.min(layout.getTextWidth() / bitmap.getWidth(), layout.getImageHeight() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float left = (layout.getPageWidth() - width) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + bitmap.getHeight() * scale), null);
    }
}
