/*
 * Shows one category's books or apps as a list and routes a tap to the right screen.
 * setCategoryData must be called before the view is created, because onCreateView and the adapter
 * read categoryData directly. onCreateView first sets up the shared image loader and the display
 * options, then attaches BookPreviewAdapter. The adapter builds each row from categoryData.books
 * and reuses row views through a ViewHolder kept in the view's tag. A tap passes the row position
 * to bookClicked, which indexes the same books list.
 */
package com.sylanix.apps.tamil.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.sylanix.apps.tamil.BookActivity;
import com.sylanix.apps.tamil.R;
import com.sylanix.apps.tamil.ReaderActivity;
import com.sylanix.apps.tamil.ReaderApplication;
import com.sylanix.apps.tamil.data.BookData;
import com.sylanix.apps.tamil.data.BookmarkData;
import com.sylanix.apps.tamil.data.CategoryData;

public class CategoryFragment extends Fragment {

  /**
   * Decides the row layout, the fallback image and the tap behaviour; it is never null once
   * setCategoryData has run.
   */
  private CategoryData categoryData;
  private DisplayImageOptions imageOptions;
  private ImageLoader imageLoader;

  public CategoryFragment() {}

  public void setCategoryData(final CategoryData categoryData) {
    this.categoryData = categoryData;
  }

  @Nullable
  @Override
  public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, final Bundle savedInstanceState) {
    // Must run before the adapter's getView, which uses imageLoader and imageOptions.
    initImageLoader();

    final View rootView = inflater.inflate(R.layout.fragment_category, container, false);
    final ListView lstView = rootView.findViewById(R.id.lst_view_categ);
    lstView.setAdapter(new BookPreviewAdapter());
    lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        bookClicked(position);
      }
    });

    return rootView;
  }

  /**
   * pos indexes categoryData.books the same way the adapter does, so a row maps to its own entry.
   */
  private void bookClicked(final int pos) {
    if (categoryData.isAppsCategory) {
      final BookData bookData = categoryData.books.get(pos);
      // App entries open the store listing for appId instead of an in-app screen.
      final Intent playStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + bookData.appId));
      startActivity(playStore);
    } else {
      final ReaderApplication application = (ReaderApplication) getActivity().getApplication();
      // Stored on the application object, so the next activity reads the selected book from there
      // rather than from the intent.
      application.bookData = categoryData.books.get(pos);
      if (categoryData.isShelf) {
        final int bookId = categoryData.books.get(pos).id;
        // Every bookmark whose bookId matches starts its own ReaderActivity, and a book with no
        // matching bookmark starts nothing.
        for (BookmarkData book : application.getShelfBooks()) {
          if (bookId == book.bookId) {
            Intent intent = new Intent(getActivity(), ReaderActivity.class);
            book.setValuesToIntent(intent);
            startActivity(intent);
          }
        }
      } else {
        final Intent intent = new Intent(getActivity(), BookActivity.class);
        startActivity(intent);
      }
    }
  }

  private void initImageLoader() {
    final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext()).build();

    imageLoader = ImageLoader.getInstance();
    // ImageLoader is a process-wide singleton, so only the first fragment to get here configures
    // it.
    if (!imageLoader.isInited()) {
      imageLoader.init(config);
    }

    // Apps and books get different placeholder images when a download fails.
    final int drawable = categoryData.isAppsCategory ? R.drawable.no_app : R.drawable.no_image;

    imageOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.ARGB_8888)
        .showImageOnFail(drawable)
        .build();
  }


  /**
   * The base ArrayAdapter holds no items; getCount and getView both work from categoryData.books
   * instead.
   */
  private class BookPreviewAdapter extends ArrayAdapter<String> {

    public BookPreviewAdapter() {
      super(CategoryFragment.this.getContext(), R.layout.view_book_preview);
    }

    @Override
    public int getCount() {
      return categoryData.books.size();
    }

    @Override
    @NonNull
    public View getView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
      final BookData book = categoryData.books.get(position);

      final View view;
      final ViewHolder viewHolder;

      // A fragment's category type never changes, so a recycled view always has the layout this
      // branch would inflate. readNowTextView stays null for app rows, which is why only the book
      // branch below touches it.
      if (convertView == null) {
        viewHolder = new ViewHolder();

        if (categoryData.isAppsCategory) {
          view = getLayoutInflater().inflate(R.layout.view_app_preview, parent, false);

          viewHolder.thumbnail = view.findViewById(R.id.img_app_thumbnail);
          viewHolder.titleTextView = view.findViewById(R.id.txt_app_title);
          viewHolder.authorTextView = view.findViewById(R.id.txt_app_author);
          viewHolder.descTextView = view.findViewById(R.id.txt_app_desc);

        } else {
          view = getLayoutInflater().inflate(R.layout.view_book_preview, parent, false);

          viewHolder.thumbnail = view.findViewById(R.id.img_book_thumbnail);
          viewHolder.titleTextView = view.findViewById(R.id.txt_book_title);
          viewHolder.authorTextView = view.findViewById(R.id.txt_book_author);
          viewHolder.descTextView = view.findViewById(R.id.txt_book_desc);
          viewHolder.readNowTextView = view.findViewById(R.id.txt_read_now);
        }

        view.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
        // Clears the previous row's picture, so it does not show while the new image loads.
        viewHolder.thumbnail.setImageResource(R.drawable.no_image);
        view = convertView;
      }

      viewHolder.titleTextView.setText(book.title);
      viewHolder.descTextView.setText(book.desc);

      if (!categoryData.isAppsCategory) {
        imageLoader.displayImage("http://media.example/store/books/" + book.id + ".png", viewHolder.thumbnail, imageOptions);
        viewHolder.authorTextView.setText(book.author);
        // Shelf books show the read-now label; other book rows hide it, because a recycled view
        // may still have it visible.
        if (categoryData.isShelf) {
          viewHolder.readNowTextView.setVisibility(View.VISIBLE);
        } else {
          viewHolder.readNowTextView.setVisibility(View.GONE);
        }
      } else {
        // App rows build the image path from appImgURL instead of the book id and leave the author
        // field unset.
        imageLoader.displayImage("http://media.example/promo/images/" + book.appImgURL, viewHolder.thumbnail, imageOptions);
      }

      return view;
    }
  }

  /**
   * Caches the row's child views so recycled rows skip findViewById.
   */
  private class ViewHolder {
    ImageView thumbnail;
    TextView titleTextView;
    TextView descTextView;
    TextView authorTextView;
    TextView readNowTextView;
  }
}
