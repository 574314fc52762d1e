/*
 * Shows the saved bookmarks in a list and opens the reader at the one the user taps. onCreate
 * takes the bookmark list from the ReaderApplication once and sets up the shared image loader. It
 * then builds the toolbar and wires the list to an adapter that reads that same list by position.
 * A tap copies the bookmark's reading position and display settings into an Intent, sets the
 * application's current book, and starts ReaderActivity.
 */
package com.sylanix.apps.tamil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sylanix.apps.tamil.data.BookmarkData;

import java.util.List;

public class BookmarksActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate; both the adapter and bookClicked index into it by list position, so
     * row order and tap order always match.
     */
    private List<BookmarkData> bookmarks;
    private ReaderApplication application;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bookmarks);
        application = (ReaderApplication) getApplication();

        // Must run before the adapter is attached, because getView uses imageLoader and
        // imageOptions.
        initImageLoader();

        Toolbar appBar = findViewById(R.id.app_toolbar);
        appBar.setTitle("Bookmarks");
        appBar.setTitleTextColor(getResources().getColor(R.color.colorPrimary));
        Drawable back = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        // SRC_ATOP keeps the arrow's shape from its alpha and replaces its colour with
        // colorPrimary, matching the title text.
        back.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        appBar.setNavigationIcon(back);
        setSupportActionBar(appBar);
        appBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView lstBookmarks = findViewById(R.id.lst_bookmarks);
        bookmarks = application.getBookmarks();
        lstBookmarks.setAdapter(new BookmarksAdapter());
        lstBookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bookClicked(position);
            }
        });
        // ListView shows this view instead of rows whenever getCount returns 0, that is, when
        // there are no bookmarks.
        lstBookmarks.setEmptyView(findViewById(R.id.txt_empty_list));
    }

    /**
     * Position comes from the list click and is assumed to be a valid index into bookmarks.
     */
    private void bookClicked(int position) {
        Intent readerIntent = new Intent(this, ReaderActivity.class);
        BookmarkData data = bookmarks.get(position);
        // Only ids, page and display settings go into the Intent; the section title, chapter title
        // and content stay behind.
        data.setValuesToIntent(readerIntent);
        // The reader is given the current book through the application, not through the Intent, so
        // this must happen before startActivity.
        application.setBookData(bookmarks.get(position).bookId);
        startActivity(readerIntent);
    }

    /**
     * Declared over String but holds no strings itself: getCount and getView are overridden to
     * read the bookmarks field directly.
     */
    private class BookmarksAdapter extends ArrayAdapter<String> {

        public BookmarksAdapter() {
            super(BookmarksActivity.this, R.layout.view_bookmark);
        }

        @Override
        public int getCount() {
            return bookmarks.size();
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            BookmarkData bookmark = bookmarks.get(position);
            ViewHolder holder;
            // A new row is inflated only when the ListView has none to recycle; the holder saved
            // in the tag skips repeated findViewById calls on reused rows.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.view_bookmark, parent, false);
                holder.thumbnail = view.findViewById(R.id.img_book_thumbnail);
                holder.sectionTextView = view.findViewById(R.id.txt_section_title);
                holder.chapterTextView = view.findViewById(R.id.txt_chapter_title);
                holder.contentTextView = view.findViewById(R.id.txt_book_content);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The thumbnail address is derived from bookId with a .png suffix, so every bookmark
            // in the same book shows the same image.
            String imgURL = "http://bookstore.example/store/books/" + bookmark.bookId + ".png";
            // Loads in the background into the reused ImageView; if the load fails, the no_image
            // drawable is shown.
            imageLoader.displayImage(imgURL, holder.thumbnail, imageOptions);
            holder.sectionTextView.setText(bookmark.sectionTitle);
            holder.chapterTextView.setText(bookmark.chapterTitle);
            holder.contentTextView.setText(bookmark.content);

            return view;
        }
    }

    private class ViewHolder {
        ImageView thumbnail;
        TextView sectionTextView;
        TextView chapterTextView;
        TextView contentTextView;
    }

    /**
     * ImageLoader is a process-wide singleton, so only the first activity to get here applies a
     * configuration and later calls reuse it. The options cache images in memory and on disk and
     * decode them as ARGB_8888.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(config);
        }
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnFail(R.drawable.no_image)
                .build();
    }
}
