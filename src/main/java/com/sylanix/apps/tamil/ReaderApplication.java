/*
 * The application: loads the store catalogue from assets/store.json, holds the book the screens
 * pass on to each other, keeps the bookmarks and the shelf in SharedPreferences, and schedules the
 * daily reminder.
 */
package com.sylanix.apps.tamil;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evernote.android.job.JobManager;
import com.sylanix.apps.tamil.data.BookData;
import com.sylanix.apps.tamil.data.BookmarkData;
import com.sylanix.apps.tamil.data.CategoryData;
import com.sylanix.apps.tamil.data.StoreData;
import com.sylanix.apps.tamil.notif.DailyNotificationJob;
import com.sylanix.apps.tamil.notif.DailyNotificationJobCreator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class ReaderApplication extends Application {

    /**
     * Preference keys; each value is a newline-joined list of '~'-separated entries.
     */
    private static final String BOOKMARKS = "bookmarks";
    private static final String SHELF = "shelf";

    /**
     * The book the next screen shows; set by a tap in a category, in search results or on a
     * bookmark.
     */
    public BookData bookData;
    /**
     * Loaded once in onCreate and kept for the process's lifetime.
     */
    private StoreData storeData;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            storeData = loadStoreData();
        } catch (IOException | JSONException e) {
            // A missing or malformed store.json stops the app at start-up, since the screens read
            // storeData without checks.
            throw new IllegalStateException("store.json cannot be read", e);
        }
        // The job creator is registered before scheduling, so JobManager can build
        // DailyNotificationJob when it is due.
        JobManager.create(this).addJobCreator(new DailyNotificationJobCreator());
        DailyNotificationJob.scheduleJob();
    }

    private StoreData loadStoreData() throws IOException, JSONException {
        InputStream input = getAssets().open("store.json");
        JSONObject json = new JSONObject(new Scanner(input, "UTF-8").useDelimiter("\\A").next());
        input.close();
        StoreData store = new StoreData();
        store.version = json.getInt("version");
        store.categories = new ArrayList<CategoryData>();
        JSONArray jsonCategories = json.getJSONArray("categories");
        for (int index = 0; index < jsonCategories.length(); index++) {
            JSONObject jsonCategory = jsonCategories.getJSONObject(index);
            CategoryData category = new CategoryData();
            category.title = jsonCategory.getString("title");
            category.desc = jsonCategory.getString("desc");
            // A missing "apps" flag reads as false; entries in app categories are parsed with
            // setAppData, all others with setData.
            category.isAppsCategory = jsonCategory.optBoolean("apps");
            category.books = new ArrayList<BookData>();
            JSONArray jsonBooks = jsonCategory.getJSONArray("books");
            for (int bookIndex = 0; bookIndex < jsonBooks.length(); bookIndex++) {
                BookData book = new BookData();
                if (category.isAppsCategory) {
                    book.setAppData(jsonBooks.getJSONObject(bookIndex));
                } else {
                    book.setData(jsonBooks.getJSONObject(bookIndex));
                }
                category.books.add(book);
            }
            store.categories.add(category);
        }
        return store;
    }

    public StoreData getStoreData() {
        return storeData;
    }

    /**
     * The catalogue's book with this id, or null when the store has none.
     */
    public BookData findBook(int bookId) {
        for (CategoryData category : storeData.categories) {
            for (BookData book : category.books) {
                // Entries in app categories never match, even with an equal id; categories are
                // searched in store order and the first match wins.
                if (!category.isAppsCategory && book.id == bookId) {
                    return book;
                }
            }
        }
        return null;
    }

    public void setBookData(int bookId) {
        bookData = findBook(bookId);
    }

    /**
     * The store's books whose title, author, description or tags hold the keyword, ignoring case.
     */
    public List<BookData> searchStoreData(Context context, String keyword) {
        List<BookData> found = new ArrayList<BookData>();
        // A null, empty or blank keyword returns an empty list.
        if (keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        String key = keyword.trim().toLowerCase();
        for (CategoryData category : storeData.categories) {
            for (BookData book : category.books) {
                // Title, author, description and tags are joined with spaces into one string; null
                // tags add nothing.
                String text = book.title + " " + book.author + " " + book.desc + " "
                        + (book.tags == null ? "" : TextUtils.join(" ", book.tags));
                if (!category.isAppsCategory && text.toLowerCase().contains(key)) {
                    found.add(book);
                }
            }
        }
        return found;
    }

    public List<BookmarkData> getBookmarks() {
        return readList(BOOKMARKS);
    }

    public void addBookmark(BookmarkData bookmark) {
        // Eleven '~'-separated fields: book id, section id, section title, chapter id, chapter
        // title, page id, the four settings, then the content; readList passes this string to
        // BookmarkData.setData.
        String entry = bookmark.bookId + "~" + bookmark.sectionId + "~" + bookmark.sectionTitle + "~"
                + bookmark.chapterId + "~" + bookmark.chapterTitle + "~" + bookmark.pageId + "~"
                + settingsOf(bookmark) + "~" + bookmark.content;
        List<String> entries = readEntries(BOOKMARKS);
        // New bookmarks are appended with no duplicate check, so bookmarking the same page twice
        // stores two entries.
        entries.add(entry);
        writeEntries(BOOKMARKS, entries);
    }

    /**
     * The downloaded books with their last reading position, the last read first.
     */
    public List<BookmarkData> getShelfBooks() {
        return readList(SHELF);
    }

    /**
     * Puts the book's position first on the shelf, in place of the one it had.
     */
    public void putShelfBook(BookmarkData position) {
        List<String> entries = readEntries(SHELF);
        List<BookmarkData> books = getShelfBooks();
        // entries and books come from the same preference and are parsed one-to-one, so index i
        // names the same entry in both; walking from the end keeps the remaining indexes valid
        // while removing, and every entry with this id is removed.
        for (int index = books.size() - 1; index >= 0; index--) {
            if (books.get(index).bookId == position.bookId) {
                entries.remove(index);
            }
        }
        // A shelf entry has eight fields, the four position ids and then the four settings, with
        // no titles or content.
        entries.add(0, position.bookId + "~" + position.sectionId + "~" + position.chapterId + "~"
                + position.pageId + "~" + settingsOf(position));
        writeEntries(SHELF, entries);
    }

    private String settingsOf(BookmarkData data) {
        // The four display settings in order; orientation is written as "true" or "false".
        return data.backgroundId + "~" + data.fontSize + "~" + data.fontFace + "~" + data.orientation;
    }

    private List<BookmarkData> readList(String key) {
        List<BookmarkData> list = new ArrayList<BookmarkData>();
        for (String entry : readEntries(key)) {
            BookmarkData data = new BookmarkData();
            data.setData(entry);
            list.add(data);
        }
        return list;
    }

    private List<String> readEntries(String key) {
        List<String> entries = new ArrayList<String>();
        // An unset key gives "" and splits into one empty string, which the isEmpty check drops,
        // so the result is an empty list.
        for (String entry : getPreferences().getString(key, "").split("\n")) {
            if (!entry.isEmpty()) {
                entries.add(entry);
            }
        }
        return entries;
    }

    private void writeEntries(String key, List<String> entries) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // the next readEntries sees the new list.
        getPreferences().edit().putString(key, TextUtils.join("\n", entries)).apply();
    }

    private SharedPreferences getPreferences() {
        // Both lists share the one private preference file named "reader".
        return getSharedPreferences("reader", Context.MODE_PRIVATE);
    }
}
