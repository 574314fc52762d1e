/*
 * Shows the store book that the application's bookData holds. A book not yet on the shelf gets a
 * download action: ZipFileDownloader fetches and unzips it into the app's files folder under its
 * id, then the book goes on the shelf and opens in the reader. A book on the shelf gets a read
 * action instead.
 */
package com.sylanix.apps.tamil;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sylanix.apps.tamil.data.BookData;
import com.sylanix.apps.tamil.data.BookmarkData;
import com.sylanix.apps.tamil.utils.IZipFileDownloader;
import com.sylanix.apps.tamil.utils.ZipFileDownloader;

public class BookActivity extends AppCompatActivity implements IZipFileDownloader {

    private ReaderApplication application;
    /**
     * Taken from the application in onCreate, so the screen shows whatever book the previous
     * screen stored there; every later use dereferences it without a null check.
     */
    private BookData bookData;
    /**
     * Created anew by each downloadBook call and dismissed by both IZipFileDownloader callbacks,
     * which assume a download has already started.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_book);
        application = (ReaderApplication) getApplication();
        bookData = application.bookData;

        Toolbar appBar = findViewById(R.id.app_toolbar);
        appBar.setTitle(bookData.title);
        appBar.setTitleTextColor(getResources().getColor(R.color.colorPrimary));
        Drawable back = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        back.setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        appBar.setNavigationIcon(back);
        setSupportActionBar(appBar);
        appBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is configured only if no earlier screen
        // has initialised it.
        if (!imageLoader.isInited()) {
            imageLoader.init(new ImageLoaderConfiguration.Builder(this).build());
        }
        // Covers are cached in memory and on disk, so reopening the same book does not fetch the
        // image again; a failed load shows no_image instead.
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .showImageOnFail(R.drawable.no_image)
                .build();
        imageLoader.displayImage("http://media.example/store/books/" + bookData.id + ".png",
                (ImageView) findViewById(R.id.img_book_thumbnail), imageOptions);

        ((TextView) findViewById(R.id.txt_book_title)).setText(bookData.title);
        ((TextView) findViewById(R.id.txt_book_author)).setText(bookData.author);
        ((TextView) findViewById(R.id.txt_book_desc)).setText(bookData.desc);
        ((TextView) findViewById(R.id.txt_book_published)).setText("வெளியீடு: " + bookData.published);
        ((TextView) findViewById(R.id.txt_book_price)).setText("விலை: " + bookData.price);
        ((TextView) findViewById(R.id.txt_book_size)).setText("அளவு: " + bookData.downloadSize / 1024 + " KB");
        ((TextView) findViewById(R.id.txt_book_tags)).setText(TextUtils.join(", ", bookData.tags));
        ((TextView) findViewById(R.id.txt_book_comments)).setText(TextUtils.join("\n", bookData.comments));

        Button action = findViewById(R.id.btn_book_action);
        // The shelf is checked once, at creation; the variable is final so the listener can
        // capture it, which fixes both the label and the action for this screen's lifetime.
        final BookmarkData shelfBook = findShelfBook();
        action.setText(shelfBook == null ? "பதிவிறக்கு" : "படி");
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shelfBook == null) {
                    downloadBook();
                } else {
                    openReader(shelfBook);
                }
            }
        });
    }

    /**
     * Scans the shelf list read from preferences for an entry with this book's id and returns the
     * first match, or null when the book has not been downloaded.
     */
    private BookmarkData findShelfBook() {
        for (BookmarkData book : application.getShelfBooks()) {
            if (book.bookId == bookData.id) {
                return book;
            }
        }
        return null;
    }

    private void downloadBook() {
        // Max 100 with the horizontal style makes a percentage bar; it is not cancellable, so the
        // screen stays in place until one of the two callbacks dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setMessage(bookData.title);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Passes the zip's file name, the expected size and the book id as text (the folder name
        // that ReaderActivity later builds its bookFolder from), plus the dialog for progress;
        // this activity receives the outcome.
        new ZipFileDownloader(this, bookData.id + ".zip", bookData.downloadSize, "" + bookData.id,
                progressDialog, this).execute("http://bookstore.example/store/books/" + bookData.id + ".zip");
    }

    /**
     * setValuesToIntent copies the position and display settings into the extras that
     * ReaderActivity.onCreate reads.
     */
    private void openReader(BookmarkData position) {
        Intent intent = new Intent(this, ReaderActivity.class);
        position.setValuesToIntent(intent);
        startActivity(intent);
    }

    @Override
    public void zipFileDownloadCompleted() {
        progressDialog.dismiss();
        // A new shelf entry starts at section 1, chapter 1, with the default font size; pageId and
        // the other settings stay as the new BookmarkData has them.
        BookmarkData firstPage = new BookmarkData();
        firstPage.bookId = bookData.id;
        firstPage.sectionId = 1;
        firstPage.chapterId = 1;
        firstPage.fontSize = ReaderActivity.DEFAULT_FONT_SIZE;
        // The book goes on the shelf before the reader opens, so putShelfBook from
        // ReaderActivity.onPause replaces this entry instead of adding a second one.
        application.putShelfBook(firstPage);
        openReader(firstPage);
        // Finishing here means Back from the reader skips this screen, which would still show the
        // download action it chose at creation.
        finish();
    }

    @Override
    public void zipFileFailed() {
        // Only the dialog goes on failure; the action button still downloads, so the user can try
        // again.
        progressDialog.dismiss();
    }
}
