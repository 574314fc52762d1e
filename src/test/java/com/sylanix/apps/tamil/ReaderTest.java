/*
 * Drives the reader through Robolectric on a two-section, three-chapter book that writeBook writes
 * into the app's files folder before each test. Each test opens the reader at a position string
 * and acts on it with taps or menu items. It then checks the page through firstLine, or the saved
 * shelf entry through leaveAndReadShelf. open sets the controller and paper fields these helpers
 * use, so it must run first.
 */
package com.sylanix.apps.tamil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylanix.apps.tamil.data.BookmarkData;
import com.sylanix.apps.tamil.reader.data.CommandVO;
import com.sylanix.apps.tamil.reader.view.PaperView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The reader, its contents, display settings, shelf position, bookmarks and search in the book,
 * on a small book written where the download leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * new char[40] is forty NUL characters, so replace repeats the phrase forty times; two such
     * paragraphs make chapter 1 longer than one page.
     */
    private static final String LONG_PARA = "~~para~~\n" + new String(new char[40]).replace("\0", "மழை பெய்தது ") + "\n";

    private final ReaderApplication application = (ReaderApplication) RuntimeEnvironment.getApplication();
    private ActivityController<ReaderActivity> controller;
    private PaperView paper;

    @Before
    public void writeBook() throws Exception {
        // Named by book id 5, the id that every position string in these tests starts with.
        File folder = new File(application.getFilesDir(), "5");
        folder.mkdirs();
        write(new File(folder, "book.json"), "{id: 5, title: 'கதைகள்', sections: ["
                + "{id: 1, title: 'முதல் பகுதி', chapters: ['ஆறு', 'மழை']}, {id: 2, title: 'இரண்டாம் பகுதி', chapters: ['விழா']}]}");
        // Chapter 2 of section 1 is one short paragraph and so one page, which the page-turning
        // test relies on when a single tap leaves it.
        write(new File(folder, "section1.bml"), "~~chapter~~1\n~~title~~ஆறு\n~~page_heading~~கதைகள்\n"
                + LONG_PARA + LONG_PARA + "~~chapter~~2\n~~title~~மழை\n~~para~~\nகுடை எங்கே\n");
        write(new File(folder, "section2.bml"), "~~chapter~~1\n~~title~~விழா\n~~para~~\nதேர் ஓடியது\n");
    }

    /**
     * FileOutputStream truncates an existing file, so each run of writeBook replaces the book
     * rather than adding to it.
     */
    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * BookmarkData turns the position string into intent extras; setup runs the activity through
     * resume so the paper view is paginated before the test reads it.
     */
    private ReaderActivity open(String position) {
        BookmarkData data = new BookmarkData();
        data.setData(position);
        Intent intent = new Intent(application, ReaderActivity.class);
        data.setValuesToIntent(intent);
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        paper = controller.get().findViewById(R.id.paper_view);
        return controller.get();
    }

    /**
     * A down then an up at one x make a tap; the tests turn forward near the right edge (width
     * minus 10) and back near the left (x 10).
     */
    private void tap(float x) {
        paper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
        paper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 100, 0));
    }

    /**
     * Skips page-heading commands, so on a chapter's first page the result is its title; returns
     * null when the page holds nothing else.
     */
    private String firstLine() {
        for (CommandVO command : paper.getPageVO().getCommands()) {
            if (command.commandType != CommandVO.COMMAND_TYPE.CHAPTER_PAGE_HEADING) {
                return command.script;
            }
        }
        return null;
    }

    /**
     * Pausing is what saves the position and settings to the shelf; the book is then read back as
     * the first shelf entry.
     */
    private BookmarkData leaveAndReadShelf() {
        controller.pause();
        return application.getShelfBooks().get(0);
    }

    @Test
    public void pagesAreDrawnAndTurnAcrossChaptersAndSections() {
        // Read as book 5, section 1, chapter 1, page 0, background 0, font size 18, font face 0,
        // portrait; the settings test reads these same fields back from the shelf.
        open("5~1~1~0~0~18~0~false");
        assertTrue(paper.getTotalPages() > 1);
        assertEquals("ஆறு", firstLine());
        // Counts pixels on a row a third of the way down that differ from the top-left corner,
        // which is nonzero once any text is drawn.
        Bitmap bitmap = Bitmap.createBitmap(paper.getWidth(), paper.getHeight(), Bitmap.Config.ARGB_8888);
        paper.draw(new Canvas(bitmap));
        int inked = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            inked += bitmap.getPixel(x, bitmap.getHeight() / 3) != bitmap.getPixel(0, 0) ? 1 : 0;
        }
        assertTrue(inked > 0);

        // Pages count from 1, so totalPages minus 1 forward taps reach the last page; with 3
        // pages, two taps go from page 1 to page 3.
        for (int page = 1; page < paper.getTotalPages(); page++) {
            tap(paper.getWidth() - 10);
        }
        assertEquals(paper.getTotalPages(), paper.getCurrentPage());
        tap(paper.getWidth() - 10);
        assertEquals("மழை", firstLine());
        // Chapter 2 has one page, so this tap crosses into section 2.
        tap(paper.getWidth() - 10);
        assertEquals("விழா", firstLine());
        tap(10);
        assertEquals("மழை", firstLine());
        // Going back into chapter 1 lands on its last page, not its first.
        tap(10);
        assertEquals(paper.getTotalPages(), paper.getCurrentPage());
        BookmarkData shelf = leaveAndReadShelf();
        assertEquals(1, shelf.chapterId);
        // The shelf keeps pages from 0: current page 3 of 3 is saved as pageId 2.
        assertEquals(paper.getTotalPages() - 1, shelf.pageId);
    }

    @Test
    public void contentsMarkTheCurrentChapterAndOpenATappedOne() {
        ReaderActivity activity = open("5~1~1~0~0~18~0~false");
        shadowOf(activity).clickMenuItem(ReaderActivity.MENU_CONTENTS);
        ExpandableListView contents = (ExpandableListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        View first = contents.getExpandableListAdapter().getChildView(0, 0, false, null, contents);
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_bullet).getVisibility());
        // The test expects flat position 2 to open the second chapter of section 1.
        contents.performItemClick(null, 2, 1);
        assertEquals("மழை", firstLine());
        assertEquals(2, leaveAndReadShelf().chapterId);
    }

    @Test
    public void settingsAreAppliedAndKeptOnTheShelf() {
        ReaderActivity activity = open("5~1~1~0~0~18~0~false");
        int pages = paper.getTotalPages();
        shadowOf(activity).clickMenuItem(ReaderActivity.MENU_BACKGROUND);
        shadowOf(activity).clickMenuItem(ReaderActivity.MENU_FONT_BIGGER);
        shadowOf(activity).clickMenuItem(ReaderActivity.MENU_FONT_FACE);
        shadowOf(activity).clickMenuItem(ReaderActivity.MENU_ORIENTATION);
        assertEquals(ReaderActivity.BACKGROUNDS[1], ((ColorDrawable) paper.getBackground()).getColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertNotEquals(pages, paper.getTotalPages());
        BookmarkData shelf = leaveAndReadShelf();
        assertEquals(1, shelf.backgroundId);
        // One bigger-font step raises the size from 18 to 20.
        assertEquals(20, shelf.fontSize);
        assertEquals(1, shelf.fontFace);
        assertTrue(shelf.orientation);
    }

    @Test
    public void anAddedBookmarkIsListed() {
        ReaderActivity activity = open("5~1~2~0~2~18~0~false");
        shadowOf(activity).clickMenuItem(ReaderActivity.MENU_BOOKMARK);
        BookmarksActivity bookmarks = Robolectric.setupActivity(BookmarksActivity.class);
        ListView list = bookmarks.findViewById(R.id.lst_bookmarks);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("முதல் பகுதி", ((TextView) row.findViewById(R.id.txt_section_title)).getText().toString());
        assertEquals("மழை", ((TextView) row.findViewById(R.id.txt_chapter_title)).getText().toString());
        // The saved content is the page's first line, which here is the chapter title.
        assertEquals("மழை", ((TextView) row.findViewById(R.id.txt_book_content)).getText().toString());
        assertEquals(2, application.getBookmarks().get(0).backgroundId);
    }

    @Test
    public void aSearchHitOpensItsChapter() {
        ReaderActivity activity = open("5~1~1~0~0~18~0~false");
        shadowOf(activity).clickMenuItem(ReaderActivity.MENU_SEARCH);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("தேர்");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so anything the search queued has run before the results dialog is
        // read.
        shadowOf(activity.getMainLooper()).idle();
        ListView hits = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(1, hits.getAdapter().getCount());
        assertTrue(hits.getAdapter().getItem(0).toString().startsWith("இரண்டாம் பகுதி - விழா"));
        hits.performItemClick(null, 0, 0);
        assertEquals("விழா", firstLine());
    }
}
