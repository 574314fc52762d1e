/*
 * The reader. Opens the downloaded book in the app's files folder under its id (book.json, its
 * BookMeta, and section<N>.bml, one BookML file per section) at the position and with the display
 * settings that the Intent extras carry (BookmarkData.setValuesToIntent), lays the chapter out
 * into pages and shows them in a PaperView. A tap on the page's right half or a swipe to the left
 * turns forward, the other way back, across chapters and sections. The menu has the contents, a
 * bookmark, search in the book and the display settings. Leaving keeps the position on the shelf.
 */
package com.sylanix.apps.tamil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.sylanix.apps.tamil.data.BookMeta;
import com.sylanix.apps.tamil.data.BookSearchData;
import com.sylanix.apps.tamil.data.BookmarkData;
import com.sylanix.apps.tamil.data.SectionMeta;
import com.sylanix.apps.tamil.reader.constants.ReaderConstants;
import com.sylanix.apps.tamil.reader.data.ChapterVO;
import com.sylanix.apps.tamil.reader.data.CommandVO;
import com.sylanix.apps.tamil.reader.engine.ChapterProcessingEngine;
import com.sylanix.apps.tamil.reader.engine.PageRenderingEngine;
import com.sylanix.apps.tamil.reader.utils.BookMLReader;
import com.sylanix.apps.tamil.reader.view.PaperView;
import com.sylanix.apps.tamil.utils.ExpandableListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

public class ReaderActivity extends AppCompatActivity {

    /**
     * Used when the Intent carries no font size or a non-positive one, and by BookActivity for a
     * newly downloaded book.
     */
    public static final int DEFAULT_FONT_SIZE = 18;
    /**
     * BACKGROUNDS and TEXT_COLOURS are parallel arrays indexed by position.backgroundId, so they
     * keep the same length; MENU_BACKGROUND cycles that index modulo BACKGROUNDS.length.
     */
    public static final int[] BACKGROUNDS = {Color.WHITE, 0xFFF4ECD8, 0xFF202020};
    private static final int[] TEXT_COLOURS = {Color.BLACK, 0xFF5B4636, 0xFFE0E0E0};
    /**
     * Indexed by position.fontFace, which MENU_FONT_FACE cycles modulo this array's length.
     */
    public static final Typeface[] FONT_FACES = {Typeface.DEFAULT, Typeface.SERIF, Typeface.SANS_SERIF, Typeface.MONOSPACE};

    /**
     * The first three items open dialogs; the remaining ones change a display setting and then
     * re-lay the chapter.
     */
    public static final int MENU_CONTENTS = 1;
    public static final int MENU_BOOKMARK = 2;
    public static final int MENU_SEARCH = 3;
    public static final int MENU_BACKGROUND = 4;
    public static final int MENU_FONT_BIGGER = 5;
    public static final int MENU_FONT_SMALLER = 6;
    public static final int MENU_FONT_FACE = 7;
    public static final int MENU_ORIENTATION = 8;

    private ReaderApplication application;
    /**
     * The current position and display settings, as the shelf and bookmarks keep them.
     */
    private BookmarkData position = new BookmarkData();
    /**
     * Parsed from book.json in onCreate; it stays null when that fails, which onPause checks
     * before saving.
     */
    private BookMeta bookMeta;
    /**
     * Folder named after the book id inside getFilesDir, holding book.json and the sectionN.bml
     * files.
     */
    private String bookFolder;
    private PaperView paperView;
    /**
     * The current chapter split into pages; replaced by every showChapter and read by page turns,
     * showPage and addBookmark.
     */
    private ChapterVO chapterVO;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reader);
        application = (ReaderApplication) getApplication();

        Intent intent = getIntent();
        position.bookId = intent.getIntExtra("BOOK_ID", -1);
        // Section and chapter are clamped to at least 1 because both serve as 1-based indexes into
        // bookMeta's arrays.
        position.sectionId = Math.max(1, intent.getIntExtra("SECTION_ID", 1));
        position.chapterId = Math.max(1, intent.getIntExtra("CHAPTER_ID", 1));
        // pageId is not clamped here; showChapter clamps it once the chapter's page count is
        // known.
        position.pageId = intent.getIntExtra("PAGE_ID", 0);
        position.backgroundId = intent.getIntExtra("BACKGROUND_ID", 0);
        position.fontSize = intent.getIntExtra("FONT_SIZE", DEFAULT_FONT_SIZE);
        position.fontFace = intent.getIntExtra("FONT_FACE", 0);
        position.orientation = intent.getBooleanExtra("SCREEN_ORIENTATION", false);
        if (position.fontSize <= 0) {
            position.fontSize = DEFAULT_FONT_SIZE;
        }

        bookFolder = getFilesDir().getAbsolutePath() + "/" + position.bookId;
        // When book.json cannot be read or parsed, a toast shows and the activity finishes; the
        // return keeps the rest of the setup from running with a null bookMeta.
        try {
            bookMeta = readBookMeta();
        } catch (IOException | JSONException e) {
            Toast.makeText(this, "புத்தகத்தைத் திறக்க முடியவில்லை", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        Toolbar appBar = findViewById(R.id.app_toolbar);
        appBar.setTitle(bookMeta.title);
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

        applyOrientation();
        paperView = findViewById(R.id.paper_view);
        // The view's size is known only after layout, so the first layout lays the chapter out;
        // the check re-runs it only when width or height change, for example after rotation, not
        // on every layout pass.
        paperView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    showChapter();
                }
            }
        });
        paperView.setOnTouchListener(new View.OnTouchListener() {
            // The x position at finger down, compared with the one at finger up.
            private float downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float moved = event.getX() - downX;
                    // Movement over an eighth of the width is a swipe, forward when leftward;
                    // anything shorter is a tap, forward on the right half. With width 800 the
                    // limit is 100: a 150 px move to the left turns forward, and a 50 px move
                    // ending at x 300 is a tap that turns back.
                    boolean forward = Math.abs(moved) > v.getWidth() / 8 ? moved < 0 : event.getX() > v.getWidth() / 2;
                    if (forward) {
                        nextPage();
                    } else {
                        previousPage();
                    }
                }
                // Every event is consumed, so this listener also receives the ACTION_UP that
                // follows its ACTION_DOWN.
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves only when the book opened; putShelfBook moves this book to the front of the shelf
        // with the current page and settings.
        if (bookMeta != null) {
            application.putShelfBook(position);
        }
    }

    private void applyOrientation() {
        setRequestedOrientation(position.orientation ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private BookMeta readBookMeta() throws IOException, JSONException {
        Scanner scanner = new Scanner(new File(bookFolder, "book.json"), "UTF-8");
        // The \A delimiter makes next() return the whole file as one token.
        JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
        scanner.close();
        BookMeta meta = new BookMeta();
        meta.id = json.getInt("id");
        meta.title = json.getString("title");
        meta.hasImages = json.optBoolean("hasImages");
        // Sections are kept in file order, and currentSection reaches section N at index N - 1, so
        // the file's order decides which section each id opens.
        JSONArray jsonSections = json.getJSONArray("sections");
        meta.sections = new SectionMeta[jsonSections.length()];
        for (int index = 0; index < meta.sections.length; index++) {
            JSONObject jsonSection = jsonSections.getJSONObject(index);
            SectionMeta section = new SectionMeta();
            section.id = jsonSection.getInt("id");
            section.title = jsonSection.getString("title");
            JSONArray jsonChapters = jsonSection.getJSONArray("chapters");
            // Only the chapter titles are kept; chapter N's title sits at index N - 1.
            section.chapters = new String[jsonChapters.length()];
            for (int chapter = 0; chapter < section.chapters.length; chapter++) {
                section.chapters[chapter] = jsonChapters.getString(chapter);
            }
            meta.sections[index] = section;
        }
        return meta;
    }

    private String sectionFile(int sectionId) {
        // For example, section 2 of book 7 is section2.bml inside the folder named 7.
        return bookFolder + "/section" + sectionId + ".bml";
    }

    private SectionMeta currentSection() {
        return bookMeta.sections[position.sectionId - 1];
    }

    /**
     * Lays the current chapter out for the view's size and the current settings, then shows the
     * current page (the last one when pageId lies past the end).
     */
    private void showChapter() {
        // A width of 0 means the view has not been laid out yet; the layout listener calls again
        // once it has a size.
        if (paperView.getWidth() == 0) {
            return;
        }
        // The page size is set through a static call on ChapterProcessingEngine before the chapter
        // is paged, so paging uses this view's current size.
        ChapterProcessingEngine.setPageSize(paperView.getWidth(), paperView.getHeight());
        float dp = getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The font size is in sp, so scaledDensity follows the user's text size setting, while the
        // spacing values below use density; 18 at a scaledDensity of 2 gives 36 px.
        paint.setTextSize(position.fontSize * getResources().getDisplayMetrics().scaledDensity);
        paint.setTypeface(FONT_FACES[position.fontFace]);
        paint.setColor(TEXT_COLOURS[position.backgroundId]);
        BookMLReader reader = new BookMLReader();
        reader.init(sectionFile(position.sectionId));
        try {
            // These seven dp values match the ones given to the ChapterProcessingEngine below, so
            // pages are drawn with the measurements they were split with.
            chapterVO = reader.loadChapter(position.chapterId, null, paint, 16 * dp, 24 * dp, 4 * dp, 32 * dp, 16 * dp, 24 * dp, 12 * dp,
                    currentSection().chapters[position.chapterId - 1]);
        } catch (IOException e) {
            // On a read failure only the toast appears, and the view keeps the page it already
            // had.
            Toast.makeText(this, "அத்தியாயத்தைத் திறக்க முடியவில்லை", Toast.LENGTH_LONG).show();
            return;
        }
        paperView.setRenderingEngine(new PageRenderingEngine(
                new ChapterProcessingEngine(paint, 16 * dp, 24 * dp, 4 * dp, 32 * dp, 16 * dp, 24 * dp, 12 * dp), bookFolder));
        paperView.setBackgroundColor(BACKGROUNDS[position.backgroundId]);
        // Clamps pageId into the chapter's page range: previousPage passes Integer.MAX_VALUE,
        // which lands on the last page, e.g. index 4 of 5 pages.
        position.pageId = Math.max(0, Math.min(position.pageId, chapterVO.getPages().size() - 1));
        showPage();
    }

    private void showPage() {
        paperView.setPageVO(chapterVO.getPages().get(position.pageId));
        paperView.setTotalPages(chapterVO.getPages().size());
        // PaperView gets a 1-based page number, while pageId is 0-based.
        paperView.setCurrentPage(position.pageId + 1);
        paperView.invalidate();
    }

    /**
     * Forward order: the next page in this chapter, else page 0 of the next chapter, else page 0
     * of the next section's first chapter; on the book's last page nothing happens.
     */
    private void nextPage() {
        if (position.pageId + 1 < chapterVO.getPages().size()) {
            position.pageId++;
            showPage();
        } else if (position.chapterId < currentSection().chapters.length) {
            openChapter(position.sectionId, position.chapterId + 1, 0);
        } else if (position.sectionId < bookMeta.sections.length) {
            openChapter(position.sectionId + 1, 1, 0);
        }
    }

    /**
     * Backward order mirrors nextPage but opens the earlier chapter at Integer.MAX_VALUE so
     * showChapter clamps to its last page; from a section's first chapter it goes to the last
     * chapter of section S - 1, stored at index S - 2.
     */
    private void previousPage() {
        if (position.pageId > 0) {
            position.pageId--;
            showPage();
        } else if (position.chapterId > 1) {
            openChapter(position.sectionId, position.chapterId - 1, Integer.MAX_VALUE);
        } else if (position.sectionId > 1) {
            openChapter(position.sectionId - 1, bookMeta.sections[position.sectionId - 2].chapters.length, Integer.MAX_VALUE);
        }
    }

    /**
     * Only moves the position and re-lays the chapter; the position is saved in onPause, not here.
     */
    private void openChapter(int sectionId, int chapterId, int pageId) {
        position.sectionId = sectionId;
        position.chapterId = chapterId;
        position.pageId = pageId;
        showChapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_CONTENTS, Menu.NONE, "பொருளடக்கம்").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, MENU_BOOKMARK, Menu.NONE, "புத்தகக்குறி");
        menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, "தேடு");
        menu.add(Menu.NONE, MENU_BACKGROUND, Menu.NONE, "பின்னணி");
        menu.add(Menu.NONE, MENU_FONT_BIGGER, Menu.NONE, "எழுத்து பெரிதாக");
        menu.add(Menu.NONE, MENU_FONT_SMALLER, Menu.NONE, "எழுத்து சிறிதாக");
        menu.add(Menu.NONE, MENU_FONT_FACE, Menu.NONE, "எழுத்துரு");
        menu.add(Menu.NONE, MENU_ORIENTATION, Menu.NONE, "திரை திருப்பு");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_CONTENTS:
                showContents();
                return true;
            case MENU_BOOKMARK:
                addBookmark();
                return true;
            case MENU_SEARCH:
                askSearchKeyword();
                return true;
            case MENU_BACKGROUND:
                // Each setting change breaks out to showChapter below, which re-lays the chapter
                // with the new paint; pageId is kept and clamped, so the same page number shows,
                // not necessarily the same text.
                position.backgroundId = (position.backgroundId + 1) % BACKGROUNDS.length;
                break;
            case MENU_FONT_BIGGER:
                // Growing has no upper limit; shrinking stops at 10, e.g. 11 becomes max(10, 9) =
                // 10.
                position.fontSize += 2;
                break;
            case MENU_FONT_SMALLER:
                position.fontSize = Math.max(10, position.fontSize - 2);
                break;
            case MENU_FONT_FACE:
                position.fontFace = (position.fontFace + 1) % FONT_FACES.length;
                break;
            case MENU_ORIENTATION:
                // The orientation request is applied at once, and a resulting size change also
                // re-lays the chapter through the layout listener.
                position.orientation = !position.orientation;
                applyOrientation();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        showChapter();
        return true;
    }

    private void showContents() {
        List<String> sectionTitles = new ArrayList<String>();
        // Keys are 0-based section indexes matching the positions in sectionTitles.
        HashMap<Integer, List<String>> chapterTitles = new HashMap<Integer, List<String>>();
        for (int index = 0; index < bookMeta.sections.length; index++) {
            sectionTitles.add(bookMeta.sections[index].title);
            chapterTitles.put(index, Arrays.asList(bookMeta.sections[index].chapters));
        }
        ExpandableListView contents = new ExpandableListView(this);
        contents.setAdapter(new ExpandableListAdapter(this, sectionTitles, chapterTitles, position.sectionId, position.chapterId));
        // Groups are 0-based, so the current section's group is sectionId - 1.
        contents.expandGroup(position.sectionId - 1);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.DialogTheme)
                .setTitle("பொருளடக்கம்")
                .setView(contents)
                .show();
        contents.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                dialog.dismiss();
                // Group and child positions are 0-based, so one is added to each to get the
                // section and chapter ids openChapter takes.
                openChapter(groupPosition + 1, childPosition + 1, 0);
                return true;
            }
        });
    }

    /**
     * Bookmarks the current page, with the page's first line of text as its content.
     */
    private void addBookmark() {
        // The titles and content are written into position itself before it is stored.
        position.sectionTitle = currentSection().title;
        position.chapterTitle = currentSection().chapters[position.chapterId - 1];
        // The chapter title is kept as the content when the page holds only headings and images.
        position.content = position.chapterTitle;
        for (CommandVO command : chapterVO.getPages().get(position.pageId).getCommands()) {
            if (command.commandType != CommandVO.COMMAND_TYPE.CHAPTER_PAGE_HEADING && command.commandType != CommandVO.COMMAND_TYPE.IMAGE) {
                position.content = command.script;
                break;
            }
        }
        // '~' separates the fields of a stored bookmark in ReaderApplication.addBookmark, so it is
        // replaced in the content.
        position.content = position.content.replace('~', '-');
        application.addBookmark(position);
        Toast.makeText(this, "புத்தகக்குறி சேர்க்கப்பட்டது", Toast.LENGTH_SHORT).show();
    }

    private void askSearchKeyword() {
        final EditText keyword = new EditText(this);
        new AlertDialog.Builder(this, R.style.DialogTheme)
                .setTitle("புத்தகத்தில் தேடு")
                .setView(keyword)
                .setPositiveButton("தேடு", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSearchResults(searchBook(keyword.getText().toString()));
                    }
                })
                .show();
    }

    /**
     * Every line of the book's text that holds the keyword, ignoring case, with its section and
     * chapter.
     */
    private List<BookSearchData> searchBook(String keyword) {
        List<BookSearchData> hits = new ArrayList<BookSearchData>();
        // The keyword is trimmed and lowercased once, and each line is lowercased before the
        // contains test; a blank keyword returns an empty list without opening any file.
        String key = keyword.trim().toLowerCase();
        if (key.isEmpty()) {
            return hits;
        }
        for (SectionMeta section : bookMeta.sections) {
            try {
                // Each section's file is found by the section's id.
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(sectionFile(section.id)), "UTF-8"));
                int chapter = 0;
                String line;
                while ((line = reader.readLine()) != null) {
                    // Tag lines start with MARKER, so splitting gives an empty first part, the tag
                    // name at index 1 and its value at index 2.
                    String[] tagParts = line.split(ReaderConstants.MARKER);
                    if (line.startsWith(ReaderConstants.MARKER + ReaderConstants.CHAPTER_TAG_NAME + ReaderConstants.MARKER)) {
                        // A chapter tag sets the current chapter number; lines before the first
                        // one keep chapter at 0 and are not searched.
                        chapter = Integer.parseInt(tagParts[2].trim());
                    } else if (chapter > 0 && !line.startsWith(ReaderConstants.MARKER + ReaderConstants.IMAGE_TAG_NAME + ReaderConstants.MARKER)) {
                        // Image tags are skipped; other tag lines contribute their value at index
                        // 2, or nothing when it is missing, and plain lines contribute the whole
                        // line.
                        String text = line.startsWith(ReaderConstants.MARKER) ? (tagParts.length > 2 ? tagParts[2] : "") : line;
                        if (text.toLowerCase().contains(key)) {
                            // The chapter number is 1-based, so its title is at index chapter - 1;
                            // each hit records the section id and chapter number.
                            hits.add(new BookSearchData(section.title, section.chapters[chapter - 1], text, section.id, chapter));
                        }
                    }
                }
                reader.close();
            } catch (IOException e) {
                // A section that cannot be read is logged and skipped, so the results come from
                // the sections that could be read.
                e.printStackTrace();
            }
        }
        return hits;
    }

    private void showSearchResults(final List<BookSearchData> hits) {
        List<String> rows = new ArrayList<String>();
        for (BookSearchData hit : hits) {
            // Each row has the section and chapter titles on its first line and the matching text
            // below.
            rows.add(hit.sectionTitle + " - " + hit.chapterTitle + "\n" + hit.lineContent);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme).setTitle("தேடல் முடிவுகள்");
        if (hits.isEmpty()) {
            builder.setMessage("எதுவும் கிடைக்கவில்லை");
        } else {
            builder.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the hit's section and chapter at page 0, not at the page holding the
                    // match.
                    openChapter(hits.get(which).sectionIndex, hits.get(which).chapterIndex, 0);
                }
            });
        }
        builder.show();
    }
}
