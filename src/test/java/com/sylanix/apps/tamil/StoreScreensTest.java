/*
 * Checks the store screens through Robolectric: the launch pager with the shelf and categories,
 * the store search, app entries that open the market, and the bookmarks list, plus parsing in
 * BookData and BookmarkData. Tests share the application object, whose shelf, bookmarks and
 * bookData fields carry state between an activity and the screen it starts. position builds a
 * BookmarkData from either tilde-separated form.
 */
package com.sylanix.apps.tamil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylanix.apps.tamil.data.BookData;
import com.sylanix.apps.tamil.data.BookmarkData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The store's screens: the start with the shelf and the categories, the store search, an app's
 * store page and the bookmarks list, through the app as it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {

    private final ReaderApplication application = (ReaderApplication) RuntimeEnvironment.getApplication();

    /**
     * Parses either the eight-field shelf form or the eleven-field bookmark form.
     */
    static BookmarkData position(String data) {
        BookmarkData bookmark = new BookmarkData();
        bookmark.setData(data);
        return bookmark;
    }

    @Test
    public void startShowsTheShelfFirstThenEveryCategory() {
        // Puts book 3 on the shelf before the activity is created, so the shelf page has a row to
        // show.
        application.putShelfBook(position("3~1~1~0~0~18~0~false"));
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager_categories);
        // Four pages: the shelf first, then the categories.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("என் புத்தகங்கள்", pager.getAdapter().getPageTitle(0));
        ListView shelf = pager.getChildAt(1).findViewById(R.id.lst_view_categ);
        View row = shelf.getAdapter().getView(0, null, shelf);
        assertEquals("பஞ்சதந்திரக் கதைகள்", ((TextView) row.findViewById(R.id.txt_book_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_read_now).getVisibility());

        // Tapping a shelf row starts the reader with the book id as BOOK_ID, 3 here.
        shelf.performItemClick(row, 0, 0);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(3, reader.getIntExtra("BOOK_ID", 0));
    }

    @Test
    public void appsCategoryOpensTheStorePage() {
        LaunchActivity activity = Robolectric.setupActivity(LaunchActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager_categories);
        // Page 2 is the apps category; idling lets the pager create its fragment before it is
        // looked up by index.
        pager.setCurrentItem(2);
        shadowOf(activity.getMainLooper()).idle();
        ListView apps = activity.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.lst_view_categ);
        View row = apps.getAdapter().getView(0, null, apps);
        assertEquals("தமிழ் அகராதி", ((TextView) row.findViewById(R.id.txt_app_title)).getText().toString());
        apps.performItemClick(row, 0, 0);
        // An app row opens the market page for its app id rather than a book page.
        assertEquals("market://details?id=com.sylanix.apps.dictionary",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchFromTheMenuListsMatchesAndOpensTheBookPage() {
        LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        shadowOf(launch).clickMenuItem(LaunchActivity.MENU_SEARCH);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("சிறுகதை");
        // The positive button does not list results itself but starts SearchActivity with the
        // keyword as KEYWORD.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(launch.getMainLooper()).idle();
        Intent search = shadowOf(launch).getNextStartedActivity();
        assertEquals("சிறுகதை", search.getStringExtra("KEYWORD"));

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ListView results = activity.findViewById(R.id.lst_store_search);
        assertEquals(2, results.getAdapter().getCount());
        // The chosen result is checked through the shared application.bookData, which holds book 2
        // after the tap.
        results.performItemClick(null, 1, 1);
        assertEquals(BookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, application.bookData.id);
    }

    @Test
    public void searchWithoutMatchesShowsTheEmptyText() {
        // Starts SearchActivity directly with a KEYWORD extra, as the launch search does.
        Intent search = new Intent(application, SearchActivity.class).putExtra("KEYWORD", "இல்லாதது");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.lst_store_search)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_empty_list).getVisibility());
    }

    @Test
    public void bookmarksListShowsTheEmptyTextThenOpensTheReaderAtATappedOne() {
        BookmarksActivity empty = Robolectric.setupActivity(BookmarksActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txt_empty_list).getVisibility());

        // The eleven-field form: book 1, section 2 and its title, chapter 3 and its title, page 4,
        // then further fields including font size 20 and landscape true, and last the bookmarked
        // line.
        application.addBookmark(position("1~2~பகுதி இரண்டு~3~மூன்றாம் கதை~4~1~20~2~true~அன்று மழை"));
        // A new activity is built so its list includes the bookmark just added.
        BookmarksActivity activity = Robolectric.setupActivity(BookmarksActivity.class);
        ListView list = activity.findViewById(R.id.lst_bookmarks);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("மூன்றாம் கதை", ((TextView) row.findViewById(R.id.txt_chapter_title)).getText().toString());
        assertEquals("அன்று மழை", ((TextView) row.findViewById(R.id.txt_book_content)).getText().toString());
        // The tap starts the reader with section, page and orientation as extras and sets
        // application.bookData to book 1.
        list.performItemClick(row, 0, 0);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, reader.getIntExtra("SECTION_ID", 0));
        assertEquals(4, reader.getIntExtra("PAGE_ID", 0));
        assertTrue(reader.getBooleanExtra("SCREEN_ORIENTATION", false));
        assertEquals(1, application.bookData.id);
    }

    @Test
    public void bookDataReadsBooksAndApps() throws Exception {
        BookData book = new BookData();
        // Keys are unquoted, which org.json accepts; an empty tags array reads as a zero-length
        // array.
        book.setData(new JSONObject("{id: 7, size: 10, title: t, desc: d, published: p, price: x, author: a, tags: [], comments: [c1, c2]}"));
        assertEquals(0, book.tags.length);
        assertEquals("c2", book.comments[1]);
        BookData app = new BookData();
        // App entries have no id key and read as id -1, with app_id kept as appId.
        app.setAppData(new JSONObject("{title: t, desc: d, app_id: com.x, img: i.png}"));
        assertEquals(-1, app.id);
        assertEquals("com.x", app.appId);
        try {
            // The title is missing here, so setData must throw JSONException.
            new BookData().setData(new JSONObject("{id: 7, size: 10}"));
            throw new AssertionError("a book without its title was read");
        } catch (org.json.JSONException expected) {
            // every key is required
        }
    }

    @Test
    public void bookmarkDataReadsItsTwoForms() {
        BookmarkData bookmark = position("1~2~s~3~c~4~1~20~2~true~line");
        assertEquals("s", bookmark.sectionTitle);
        assertEquals(20, bookmark.fontSize);
        assertEquals("line", bookmark.content);
        // Shelf form: book, section, chapter, page, background, font size, font face, orientation;
        // so chapterId is 7 and fontSize 22.
        BookmarkData shelf = position("5~6~7~8~2~22~3~true");
        assertEquals(7, shelf.chapterId);
        assertEquals(22, shelf.fontSize);
        assertTrue(shelf.orientation);
        // An empty last field is expected to reject the whole string, leaving bookId 0 and content
        // null.
        BookmarkData broken = position("1~2~s~3~c~4~1~20~2~true~");
        assertEquals(0, broken.bookId);
        assertNull(broken.content);
    }
}
