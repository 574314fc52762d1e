/*
 * Shows store books that match a search keyword and opens the chosen book's page. onCreate reads
 * the keyword from the launching Intent's "KEYWORD" extra and asks the ReaderApplication for
 * matching BookData. It sets up the shared image loader and the toolbar, then shows the results
 * through an adapter that reads the books list by position. A tap records the book id in the
 * application and starts BookActivity.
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
import com.sylanix.apps.tamil.data.BookData;

import java.util.List;

public class SearchActivity extends AppCompatActivity {

    private ImageLoader imageLoader;
    /**
     * Set once from the search result; adapter rows and click positions both index into this list.
     */
    private List<BookData> books;
    private ReaderApplication application;
    private DisplayImageOptions imageOptions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_search);
        application = (ReaderApplication) getApplication();

        // Must precede setAdapter, since getView relies on imageLoader and imageOptions.
        initImageLoader();

        Toolbar appBar = findViewById(R.id.app_toolbar);
        appBar.setTitle("தேடல் முடிவுகள்");
        Drawable back = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        appBar.setTitleTextColor(getResources().getColor(R.color.colorPrimary));
        // Tints the back arrow with colorPrimary while keeping its shape.
        back.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        appBar.setNavigationIcon(back);
        setSupportActionBar(appBar);
        appBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView lstStoreSearch = findViewById(R.id.lst_store_search);
        // Null when the launching Intent carries no "KEYWORD" extra; the value is passed on to
        // searchStoreData unchanged.
        String keyword = getIntent().getStringExtra("KEYWORD");

        books = application.searchStoreData(this, keyword);
        lstStoreSearch.setAdapter(new SearchResultsAdapter());
        lstStoreSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bookClicked(position);
            }
        });
        // Shown instead of rows when the search returns no books.
        lstStoreSearch.setEmptyView(findViewById(R.id.txt_empty_list));
    }

    private void bookClicked(int position) {
        // The Intent carries no extras: BookActivity learns which book to show from the
        // application, which the next line sets.
        Intent intent = new Intent(this, BookActivity.class);
        application.setBookData(books.get(position).id);
        startActivity(intent);
    }

    /**
     * Counts and binds from the books field instead of the ArrayAdapter's own item storage.
     */
    private class SearchResultsAdapter extends ArrayAdapter<String> {

        public SearchResultsAdapter() {
            super(SearchActivity.this, R.layout.view_bookmark);
        }

        @Override
        public int getCount() {
            return books.size();
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            BookData book = books.get(position);
            ViewHolder holder;
            // Rows are inflated from view_book_preview only when there is no view to recycle;
            // recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.view_book_preview, parent, false);
                holder.thumbnail = view.findViewById(R.id.img_book_thumbnail);
                holder.titleTextView = view.findViewById(R.id.txt_book_title);
                holder.authorTextView = view.findViewById(R.id.txt_book_author);
                holder.descTextView = view.findViewById(R.id.txt_book_desc);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The cover address is built from the book's id with a .png suffix.
            String imgURL = "http://bookstore.example/store/books/" + book.id + ".png";
            // Loads asynchronously and falls back to the no_image drawable on failure.
            imageLoader.displayImage(imgURL, holder.thumbnail, imageOptions);
            holder.titleTextView.setText(book.title);
            holder.authorTextView.setText(book.author);
            holder.descTextView.setText(book.desc);

            return view;
        }
    }

    private class ViewHolder {
        ImageView thumbnail;
        TextView titleTextView;
        TextView authorTextView;
        TextView descTextView;
    }

    /**
     * Only the first caller in the process initialises the singleton ImageLoader; the display
     * options cache to memory and disk in ARGB_8888.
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
