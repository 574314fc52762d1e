/*
 * Tests the rules the reader depends on under Robolectric: parsing a single chapter, laying it
 * into pages at chosen sizes, drawing an image from a book folder, cutting long search hits and
 * placing the contents bullet. Each parse or layout writes a fresh temp file of BOOK. The page
 * size is static, so layout sets it before each load, and that size carries over to engines built
 * afterwards in the same test.
 */
package com.sylanix.apps.tamil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import com.sylanix.apps.tamil.data.BookSearchData;
import com.sylanix.apps.tamil.reader.data.BMLImg;
import com.sylanix.apps.tamil.reader.data.BMLPara;
import com.sylanix.apps.tamil.reader.data.BMLParaNewLine;
import com.sylanix.apps.tamil.reader.data.BMLTag;
import com.sylanix.apps.tamil.reader.data.ChapterVO;
import com.sylanix.apps.tamil.reader.data.CommandVO;
import com.sylanix.apps.tamil.reader.data.CommandVO.COMMAND_TYPE;
import com.sylanix.apps.tamil.reader.data.PageVO;
import com.sylanix.apps.tamil.reader.engine.ChapterProcessingEngine;
import com.sylanix.apps.tamil.reader.engine.PageRenderingEngine;
import com.sylanix.apps.tamil.reader.handler.BookMLHandler;
import com.sylanix.apps.tamil.reader.utils.BookMLParser;
import com.sylanix.apps.tamil.reader.utils.BookMLReader;
import com.sylanix.apps.tamil.utils.ExpandableListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The rules the reader rests on: the BookML parser, the layout into pages, a search hit's cut and
 * the contents' bullet.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderRulesTest {

    /**
     * Holds three chapters. Chapter 2 has a title, a description, a paragraph of two lines, an
     * image and its credit. Chapter 3 has no title, so layout falls back to the known title.
     */
    private static final String BOOK = "~~book~~B\n~~chapter~~1\n~~title~~one\n~~para~~\nfirst\n"
            + "~~chapter~~2\n~~title~~two\n~~desc~~d\n~~para~~\nstarts here\ngoes on\n~~img~~images/a.png\n~~imgcr~~by x\n"
            + "~~chapter~~3\n~~para~~\nlast chapter\n";

    private String bookFile() throws Exception {
        File file = File.createTempFile("book", ".bml");
        FileOutputStream out = new FileOutputStream(file);
        out.write(BOOK.getBytes("UTF-8"));
        out.close();
        return file.getPath();
    }

    /**
     * The chapter number goes to both the handler and the parser; the test below expects only that
     * chapter's tags to be collected.
     */
    private BookMLHandler parse(int chapter) throws Exception {
        BookMLHandler handler = new BookMLHandler(chapter);
        new BookMLParser(bookFile(), null).parse(handler, chapter);
        return handler;
    }

    @Test
    public void parserReadsTheAskedChapterOnly() throws Exception {
        BookMLHandler two = parse(2);
        assertEquals("two", two.bmlChapter.getTitle());
        assertEquals("d", two.bmlChapter.getDescription());
        List<BMLTag> contents = two.bmlChapter.getContents();
        // The two text lines become a BMLPara and then a BMLParaNewLine, and the image makes 3
        // tags.
        assertEquals(3, contents.size());
        assertTrue(contents.get(0) instanceof BMLPara && !(contents.get(0) instanceof BMLParaNewLine));
        assertEquals("starts here", contents.get(0).getValue());
        assertTrue(contents.get(1) instanceof BMLParaNewLine);
        assertEquals("by x", ((BMLImg) contents.get(2)).getCopyRightReference());

        List<BMLTag> last = parse(3).bmlChapter.getContents();
        assertEquals(1, last.size());
        assertEquals("last chapter", last.get(0).getValue());
    }

    /**
     * The seven numbers match those the tests give ChapterProcessingEngine directly, so measures
     * computed there agree with this layout.
     */
    private ChapterVO layout(int chapter, int width, int height) throws Exception {
        ChapterProcessingEngine.setPageSize(width, height);
        Paint paint = new Paint();
        paint.setTextSize(20);
        BookMLReader reader = new BookMLReader();
        reader.init(bookFile());
        return reader.loadChapter(chapter, null, paint, 10, 20, 4, 30, 10, 20, 8, "known");
    }

    @Test
    public void layoutWrapsTextIntoLinesAndPages() throws Exception {
        // At 600×800 chapter 2 fits on one page: title, description, the paragraph's two lines,
        // then the image and its credit at indexes 4 and 5.
        List<PageVO> roomy = layout(2, 600, 800).getPages();
        assertEquals(1, roomy.size());
        List<CommandVO> commands = roomy.get(0).getCommands();
        assertEquals(COMMAND_TYPE.CHAPTER_TITLE, commands.get(0).commandType);
        assertEquals(COMMAND_TYPE.PARAGRAPH, commands.get(2).commandType);
        assertEquals(COMMAND_TYPE.IMAGE, commands.get(4).commandType);
        assertEquals(COMMAND_TYPE.IMAGE_CR, commands.get(5).commandType);

        // At width 120 the text width is 120 - 2×10 = 100, the bound the loop checks each line
        // against, indent included.
        ChapterVO narrow = layout(2, 120, 150);
        assertTrue(narrow.getPages().size() > 1);
        Paint paint = new Paint();
        paint.setTextSize(20);
        ChapterProcessingEngine engine = new ChapterProcessingEngine(paint, 10, 20, 4, 30, 10, 20, 8);
        for (PageVO page : narrow.getPages()) {
            for (CommandVO command : page.getCommands()) {
                assertTrue(command.commandType == COMMAND_TYPE.IMAGE
                        || engine.paintFor(command.commandType).measureText(command.script) + engine.indentOf(command.commandType) <= 100);
            }
        }
        // Chapter 3 has no title, so its first command is the fallback title passed to
        // loadChapter.
        assertEquals("known", layout(3, 600, 800).getPages().get(0).getCommands().get(0).script);
    }

    @Test
    public void anImageTakesItsRoomOnTheNextPage() throws Exception {
        // The image needs min(280×3/4, 240/2) + 8 = 128 px of the 200 px between the top padding
        // and the foot room, so it cannot follow the text and begins the last page.
        List<PageVO> pages = layout(2, 300, 240).getPages();
        assertEquals(COMMAND_TYPE.IMAGE, pages.get(pages.size() - 1).getCommands().get(0).commandType);
    }

    @Test
    public void anImageIsDrawnFromTheBooksFolder() throws Exception {
        // Folder 7 is only a file location; the renderer reads images/a.png from it as
        // images_a.png.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "7");
        folder.mkdirs();
        Bitmap red = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(new File(folder, "images_a.png"));
        red.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        PageVO page = layout(2, 600, 800).getPages().get(0);
        Paint paint = new Paint();
        paint.setTextSize(20);
        Bitmap drawn = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        new PageRenderingEngine(new ChapterProcessingEngine(paint, 10, 20, 4, 30, 10, 20, 8), folder.getPath())
                .renderPage(page, new Canvas(drawn), RuntimeEnvironment.getApplication(), 1, 1);
        int redPixels = 0;
        // Samples every 4th row of the centre column. The image, scaled to 400 px tall, covers
        // about 100 of the 200 samples, far above the 20 needed.
        for (int y = 0; y < 800; y += 4) {
            redPixels += drawn.getPixel(300, y) == Color.RED ? 1 : 0;
        }
        assertTrue(redPixels > 20);
    }

    @Test
    public void searchHitCutsLongLines() {
        // A line of 200 copies of one Tamil letter comes back at 127 characters, while a
        // 128-character line is kept whole.
        String line = new String(new char[200]).replace('\0', 'அ');
        assertEquals(127, new BookSearchData("s", "c", line, 1, 1).lineContent.length());
        assertEquals(128, new BookSearchData("s", "c", line.substring(0, 128), 1, 1).lineContent.length());
    }

    @Test
    public void contentsBulletMarksTheOneBasedCurrentChapter() {
        HashMap<Integer, List<String>> chapters = new HashMap<Integer, List<String>>();
        chapters.put(0, Arrays.asList("a", "b"));
        chapters.put(1, Collections.singletonList("c"));
        // With 2 and 1 as the current position, the bullet is expected at zero-based group 1,
        // child 0.
        ExpandableListAdapter adapter = new ExpandableListAdapter(RuntimeEnvironment.getApplication(), Arrays.asList("one", "two"), chapters, 2, 1);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        assertEquals(View.VISIBLE, adapter.getChildView(1, 0, true, null, parent).findViewById(R.id.img_bullet).getVisibility());
        assertEquals(View.INVISIBLE, adapter.getChildView(0, 0, false, null, parent).findViewById(R.id.img_bullet).getVisibility());
    }
}
