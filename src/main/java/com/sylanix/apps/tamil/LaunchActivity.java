/*
 * The launcher: shows the shelf of downloaded books (when it holds any) and every store category,
 * each as a CategoryFragment in a ViewPager, with search and bookmarks in the toolbar's menu.
 * Started with the "last_read" extra (the daily reminder), it opens the reader at the last read
 * book.
 */
package com.sylanix.apps.tamil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.sylanix.apps.tamil.data.BookData;
import com.sylanix.apps.tamil.data.BookmarkData;
import com.sylanix.apps.tamil.data.CategoryData;
import com.sylanix.apps.tamil.view.CategoryFragment;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends AppCompatActivity {

    /**
     * Item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    public static final int MENU_SEARCH = 1;
    public static final int MENU_BOOKMARKS = 2;

    private ReaderApplication application;
    /**
     * The pager's pages in order: the shelf first when it holds any known book, then every store
     * category in catalogue order.
     */
    private List<CategoryData> categories;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_launch);
        application = (ReaderApplication) getApplication();

        Toolbar appBar = findViewById(R.id.app_toolbar);
        appBar.setTitle(R.string.app_name);
        appBar.setTitleTextColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(appBar);

        // Read once and used twice, for the shelf tab and for the last_read check below, so both
        // see the same order.
        List<BookmarkData> shelfBooks = application.getShelfBooks();
        categories = new ArrayList<CategoryData>();
        CategoryData shelf = new CategoryData();
        shelf.title = "என் புத்தகங்கள்";
        shelf.isShelf = true;
        shelf.books = new ArrayList<BookData>();
        // Only shelf entries that findBook still finds in the store become shelf books; an entry
        // whose id is no longer in the catalogue is skipped without notice.
        for (BookmarkData book : shelfBooks) {
            BookData bookData = application.findBook(book.bookId);
            if (bookData != null) {
                shelf.books.add(bookData);
            }
        }
        // An empty shelf gets no tab, so the first page is then the first store category.
        if (!shelf.books.isEmpty()) {
            categories.add(shelf);
        }
        categories.addAll(application.getStoreData().categories);

        ViewPager pager = findViewById(R.id.pager_categories);
        pager.setAdapter(new CategoriesAdapter());

        // Index 0 is the most recently read book because putShelfBook always inserts at the front;
        // with an empty shelf the extra is ignored and only the launcher shows.
        if (getIntent().hasExtra("last_read") && !shelfBooks.isEmpty()) {
            BookmarkData lastRead = shelfBooks.get(0);
            Intent readerIntent = new Intent(this, ReaderActivity.class);
            lastRead.setValuesToIntent(readerIntent);
            // Also sets application.bookData to this book, which is null if the catalogue no
            // longer has it.
            application.setBookData(lastRead.bookId);
            startActivity(readerIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, "தேடு").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Only search is pinned to the toolbar; bookmarks goes to the overflow menu.
        menu.add(Menu.NONE, MENU_BOOKMARKS, Menu.NONE, "Bookmarks");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SEARCH) {
            final EditText keyword = new EditText(this);
            new AlertDialog.Builder(this, R.style.DialogTheme)
                    .setTitle("புத்தகங்களைத் தேடு")
                    .setView(keyword)
                    .setPositiveButton("தேடு", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(LaunchActivity.this, SearchActivity.class);
                            // The keyword is passed exactly as typed, untrimmed, and an empty
                            // field still opens SearchActivity.
                            intent.putExtra("KEYWORD", keyword.getText().toString());
                            startActivity(intent);
                        }
                    })
                    .show();
            return true;
        } else if (item.getItemId() == MENU_BOOKMARKS) {
            startActivity(new Intent(this, BookmarksActivity.class));
            return true;
        }
        // Unhandled ids go to the framework's default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs only
     * when a page's fragment does not exist yet.
     */
    private class CategoriesAdapter extends FragmentPagerAdapter {

        CategoriesAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new CategoryFragment bound to the category at the same index of
            // categories.
            CategoryFragment fragment = new CategoryFragment();
            fragment.setCategoryData(categories.get(position));
            return fragment;
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).title;
        }
    }
}
