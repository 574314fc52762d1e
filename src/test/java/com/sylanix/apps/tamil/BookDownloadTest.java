/*
 * Exercises BookActivity's download button against an HTTP server inside the test JVM. The JVM's
 * http proxy properties point at that server, so the app keeps its store URL while the answers
 * come from the test. Each test opens a book page, clicks the action button and polls the main
 * looper until ReaderActivity starts or an alert shows. It then checks the unpacked files, the
 * shelf and the retry alert.
 */
package com.sylanix.apps.tamil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The book page and its download, from a local server reached through the proxy settings as the
 * store's host.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDownloadTest {

    private final ReaderApplication application = (ReaderApplication) RuntimeEnvironment.getApplication();
    private HttpServer server;
    private byte[] zip;
    /**
     * Counts how many upcoming found answers are sent cut; the handler decrements it on each found
     * request, so a value of 1 spoils only the first download.
     */
    private int cutAnswers;

    @Before
    public void startStore() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(bytes);
        out.putNextEntry(new ZipEntry("book.json"));
        out.write("{}".getBytes());
        // This nested entry tests the flattening on unpack: the test later expects
        // images_cover.png holding its 3 bytes.
        out.putNextEntry(new ZipEntry("images/cover.png"));
        out.write(new byte[] {1, 2, 3});
        out.close();
        zip = bytes.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Through a proxy the request line carries the absolute URL, so the whole URI is
            // compared. Only book 1's zip is found; other ids get a 404, and the -1 length means
            // no body is sent.
            boolean found = exchange.getRequestURI().toString().equals("http://bookstore.example/store/books/1.zip");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? zip.length : -1);
            if (found) {
                // A cut answer is a corrupt archive: the first entry's data ends early.
                exchange.getResponseBody().write(zip, 0, cutAnswers-- > 0 ? 41 : zip.length);
            }
            exchange.close();
        });
        server.start();
        // These JVM-wide properties send plain http connections to the local server. stopStore
        // clears them so they do not reach other tests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @After
    public void stopStore() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    private BookActivity openBook(int bookId) {
        application.setBookData(bookId);
        return Robolectric.setupActivity(BookActivity.class);
    }

    /**
     * Polls up to 100 times at 50 ms, about 5 s in all, idling the main looper each time so posted
     * callbacks run. It returns null as soon as a showing dialog other than the ProgressDialog
     * appears, which is the failure alert, or when time runs out. Otherwise it returns the first
     * started activity.
     */
    private Intent waitForNextActivity(BookActivity activity) throws InterruptedException {
        for (int wait = 0; wait < 100; wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (!(latest instanceof ProgressDialog) && latest.isShowing()) {
                return null;
            }
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void downloadUnzipsPutsTheBookOnTheShelfAndOpensIt() throws Exception {
        BookActivity activity = openBook(1);
        // Book 1's page must show exactly these title, published and tag texts.
        assertEquals("கிராமத்துக் கதைகள்", ((TextView) activity.findViewById(R.id.txt_book_title)).getText().toString());
        assertEquals("வெளியீடு: 2016", ((TextView) activity.findViewById(R.id.txt_book_published)).getText().toString());
        assertEquals("சிறுகதை, கிராமம்", ((TextView) activity.findViewById(R.id.txt_book_tags)).getText().toString());

        activity.findViewById(R.id.btn_book_action).performClick();
        Intent reader = waitForNextActivity(activity);
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, reader.getIntExtra("BOOK_ID", 0));
        assertEquals(1, reader.getIntExtra("SECTION_ID", 0));
        assertEquals(1, reader.getIntExtra("CHAPTER_ID", 0));
        // Files are unpacked into a folder named after the book id under the app's files
        // directory, with images/cover.png stored flat.
        File folder = new File(application.getFilesDir(), "1");
        assertTrue(new File(folder, "book.json").isFile());
        assertEquals(3, new File(folder, "images_cover.png").length());
        assertEquals(1, application.getShelfBooks().get(0).bookId);

        // Once the book is on the shelf, reopening its page must show this different button label.
        Button read = openBook(1).findViewById(R.id.btn_book_action);
        assertEquals("படி", read.getText().toString());
    }

    @Test
    public void failedDownloadShowsTheRetryAlertAndLeavesTheShelfEmpty() throws Exception {
        BookActivity activity = openBook(2);
        activity.findViewById(R.id.btn_book_action).performClick();
        // Read right after the click, the latest dialog is the download's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNull(waitForNextActivity(activity));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The progress dialog must stay up under the alert; cancelling the alert then closes both.
        assertTrue(progress.isShowing());
        alert.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertFalse(progress.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(application.getShelfBooks().isEmpty());
    }

    @Test
    public void corruptArchiveShowsTheRetryAlertAndRetryDownloadsAgain() throws Exception {
        // Only the first answer is cut, so the retry receives the whole archive.
        cutAnswers = 1;
        BookActivity activity = openBook(1);
        activity.findViewById(R.id.btn_book_action).performClick();
        assertNull(waitForNextActivity(activity));
        assertTrue(application.getShelfBooks().isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent reader = waitForNextActivity(activity);
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(1, application.getShelfBooks().get(0).bookId);
    }
}
