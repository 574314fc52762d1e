package com.sylanix.apps.tamil;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app as its launcher does and saves a PNG of the window in target/start.png; with
 * -Dstart.book=ID it then opens that book's page, presses its download (or read) button, and saves
 * the reader's first page in target/reader.png. Kept out of the ordinary test run: run it with
 * mvn -B test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        LaunchActivity launch = Robolectric.setupActivity(LaunchActivity.class);
        save(launch, "target/start.png");
        String book = System.getProperty("start.book");
        if (book == null) {
            return;
        }
        ((ReaderApplication) launch.getApplication()).setBookData(Integer.parseInt(book));
        BookActivity bookPage = Robolectric.setupActivity(BookActivity.class);
        save(bookPage, "target/book.png");
        bookPage.findViewById(R.id.btn_book_action).performClick();
        Intent reader = null;
        for (int wait = 0; wait < 300 && reader == null; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            reader = shadowOf(bookPage).getNextStartedActivity();
        }
        System.out.println("shelf: " + ((ReaderApplication) launch.getApplication()).getShelfBooks().size() + " book(s)");
        save(Robolectric.buildActivity(ReaderActivity.class, reader).setup().get(), "target/reader.png");
    }

    static void save(Activity activity, String file) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + file);
    }
}
