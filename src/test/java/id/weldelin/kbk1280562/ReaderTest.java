/*
 * Robolectric tests that open the reading screen through ReaderModule.startReader, as JavaScript
 * would, against a local BookServer that serves a four-page PDF which PDFBox writes into a
 * temporary folder. setUp writes the PDF, starts the server, publishes its address as the
 * books.api system property, builds FakeJs and grants the stub viewer licence. open merges request
 * overrides into BOOK, launches the captured intent and waits until the document is open or the
 * screen is closing. The helpers drive touches, menus and dialogs while idling the main looper,
 * and server.received(name) lists the fields each service call carried.
 */
package id.weldelin.kbk1280562;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import bookservice.BookServer;

import com.epapyrus.plugpdf.core.PlugPDF;
import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay.PageDisplayMode;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reader's jobs, run as the app runs them: ReaderModule starts the screen, the book service stand-in answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArguments.class)
public class ReaderTest {
  /**
   * id '7' names the 7.pdf that setUp writes; USERID '9' and id_baca '55' are values the tests
   * later find in the server traffic.
   */
  static final String BOOK = "{id:'7',judul:'Buku Kucing',tahun_terbit:'2020',halaman_romawi:2,isbn:'978-1',eisbn:'978-2',"
      + "mla_style:'mla',chicago_style:'chicago',harvard_style:'harvard',turabian_style:'turabian',apa_style:'apa',"
      + "ieee_style:'ieee',penulis:'Ani',penerbit:'Pustaka',settings:{primaryColor:'#2c3e50'},"
      + "headers:{CLIENTID:'c',UUID:'u',USERID:'9',KEY:'k'},request:{page_index:0,bacakan:1,bahasa:'id',"
      + "nama_anotasi:'0',file_anotasi:'',mode:'baca',id_baca:'55'}}";
  /**
   * Passphrase the server starts with; serveUndecryptableBook restarts it with a different one.
   */
  static final String KEY = "YOUR_CONTENT_KEY_PASSPHRASE";

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  Application app = RuntimeEnvironment.getApplication();
  File books;
  BookServer server;
  String api;
  FakeJs js;
  ActivityController<ReadingActivity> controller;
  ReadingActivity reader;

  @Before
  public void setUp() throws Exception {
    books = tmp.newFolder();
    try (PDDocument pdf = new PDDocument()) {
      // The page texts fix the search results: kucing is on pages 1 and 2 (zero-based), and apel
      // is on pages 0 and 3.
      for (String text : new String[] {"satu apel", "dua kucing", "tiga kucing", "empat apel"}) {
        PDPage page = new PDPage();
        pdf.addPage(page);
        try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
          content.beginText();
          content.setFont(PDType1Font.HELVETICA, 12);
          content.newLineAtOffset(72, 700);
          content.showText(text);
          content.endText();
        }
      }
      pdf.save(new File(books, "7.pdf"));
    }
    serve(KEY);
    js = new FakeJs(app);
    // Without this, the stub PlugPDF.init throws and the reader finishes at once, as
    // withoutALicenceTheReaderClosesAtOnce checks.
    PlugPDF.licenseForTests(true);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  void serve(String passphrase) throws Exception {
    // Stops the earlier server first, so a restart under another passphrase leaves only one
    // running.
    if (server != null) server.stop();
    server = new BookServer(books, passphrase, 2);
    api = server.start();
    // Each restart republishes the new address under books.api.
    System.setProperty("books.api", api);
  }

  void serveUndecryptableBook() throws Exception {
    // Replaces the book with bytes that are not a valid encrypted PDF and serves it under another
    // passphrase, so the content fails to open.
    Files.write(new File(books, "7.pdf").toPath(), "%PDF-1.4 rusak".getBytes("UTF-8"));
    serve("another key");
  }

  void open(String request) throws Exception {
    JSONObject data = new JSONObject(BOOK);
    JSONObject changes = new JSONObject(request);
    // Each override key replaces or adds that key inside request only; top-level book fields stay
    // as they are. For example, {page_index:2} changes only request.page_index, from 0 to 2.
    for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
      String key = keys.next();
      data.getJSONObject("request").put(key, changes.get(key));
    }
    js.module.startReader(data.toString());
    // setup() takes the started intent through create, start and resume, so the reader is fully on
    // screen.
    controller = Robolectric.buildActivity(ReadingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    reader = controller.get();
    // Opening finishes asynchronously, so this polls; it also stops when a load failure makes the
    // reader finish.
    await(() -> reader.documentOpened && !reader.initialLoadPending || reader.isFinishing());
  }

  static void await(BooleanSupplier done) throws InterruptedException {
    // Polls for up to 10 seconds, running pending main-looper tasks about every 5 ms; the final
    // assertTrue checks once more and turns a timeout into a failure.
    long end = System.currentTimeMillis() + 10000;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(5);
    }
    assertTrue("timed out", done.getAsBoolean());
  }

  static void click(View view) {
    view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Down and up at one point; tests pass 1000 ms for a long press and 0 for a tap, then idle 500
   * ms so that follow-up handlers run before the asserts.
   */
  void touch(float x, float y, long holdMillis) {
    long down = SystemClock.uptimeMillis();
    reader.readerView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
    reader.readerView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  void menu(int row) {
    click(reader.menuButton);
    click(reader.settingsSheet.findViewById(row));
  }

  /**
   * Finds a view in the most recently shown dialog; tests use a null result to tell that the
   * expected dialog did not open.
   */
  static <T extends View> T dialog(int id) {
    return ShadowDialog.getLatestDialog().findViewById(id);
  }

  String clipboard() {
    return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
  }

  String xfdf() throws Exception {
    File file = tmp.newFile();
    // Exports the current annotations to a new temporary file and returns the text, so the tests
    // can look for annotation tags and colours.
    reader.readerView.exportAnnotToXFDF(file.getPath());
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  @Test
  public void opensTheServedBookOnTheRequestedPage() throws Exception {
    open("{page_index:2}");
    assertEquals(4, reader.readerView.getPageCount());
    assertEquals(2, reader.readerView.getPageIdx());
    // page_index 2 is zero-based: the label reads 3 / 4, while the seek bar progress stays
    // zero-based.
    assertEquals("3 / 4", reader.pageNumberView.getText().toString());
    assertEquals(2, reader.pageSeekBar.getProgress());
    // The content request carried USERID from BOOK's headers.
    assertEquals("9", server.received("requestKonten").get(0).get("USERID"));
  }

  @Test
  public void aKeywordOpensTheFirstPageHoldingIt() throws Exception {
    // KUCING in capitals still finds page 1, dua kucing, the first page holding the word.
    open("{keyword:'KUCING'}");
    assertEquals(1, reader.readerView.getPageIdx());
  }

  @Test
  public void withoutALicenceTheReaderClosesAtOnce() throws Exception {
    PlugPDF.licenseForTests(false);
    js.module.startReader(BOOK);
    // Only create() runs, because the activity finishes inside onCreate; contentUrl is still null,
    // so it was never set.
    reader = Robolectric.buildActivity(ReadingActivity.class, shadowOf(app).getNextStartedActivity()).create().get();
    assertTrue(reader.isFinishing());
    assertNull(reader.contentUrl);
  }

  @Test
  public void contentThatDoesNotDecryptReturnsTheBorrowedBook() throws Exception {
    serveUndecryptableBook();
    open("{}");
    assertEquals("Load Error", ShadowToast.getTextOfLatestToast());
    assertTrue(reader.isFinishing());
    // In the default mode, the failure is reported to the server through bookReturnError, carrying
    // id_baca.
    assertEquals("55", server.received("bookReturnError").get(0).get("id_baca"));
  }

  @Test
  public void contentThatDoesNotDecryptHandsJsTheReturnCode() throws Exception {
    serveUndecryptableBook();
    open("{mode:'pinjam',kode_baca:'K-1'}");
    assertTrue(reader.isFinishing());
    // In pinjam mode with a kode_baca, the return code goes to JS instead, and the server gets no
    // bookReturnError.
    assertTrue(js.calls.contains("emit[BookReturn, {kodeBaca=K-1}]"));
    assertTrue(server.received("bookReturnError").isEmpty());
  }

  @Test
  public void contentTheServiceRefusesClosesTheReaderWithAnError() throws Exception {
    // With the PDF gone the service refuses the content, and the reader shows the same Load Error
    // and closes.
    new File(books, "7.pdf").delete();
    open("{}");
    assertEquals("Load Error", ShadowToast.getTextOfLatestToast());
    assertTrue(reader.isFinishing());
  }

  @Test
  public void theBookOpensWhenItsAnnotationsCannotBeFetched() throws Exception {
    // The server's anotasi path has nothing saved yet for this book, so page 0 has no annotations.
    open("{nama_anotasi:'97.xfdf',file_anotasi:'" + api + "anotasi/7'}");
    assertEquals(0, reader.readerView.getDocument().getAnnotCount(0));
    // A port is bound and released again, so nothing listens on it; the book must still open, with
    // all four pages.
    int port;
    try (ServerSocket closed = new ServerSocket(0)) {
      port = closed.getLocalPort();
    }
    open("{nama_anotasi:'97.xfdf',file_anotasi:'http://127.0.0.1:" + port + "/anotasi/7'}");
    assertEquals(4, reader.readerView.getPageCount());
  }

  @Test
  public void pageButtonsSeekBarAndTapNavigate() throws Exception {
    open("{}");
    click(reader.prevButton);
    assertEquals(0, reader.readerView.getPageIdx());
    // Prev is disabled on the first page and next on the last; pressing next on page 3 leaves the
    // page unchanged.
    assertFalse(reader.prevButton.isEnabled());
    click(reader.nextButton);
    assertEquals(1, reader.readerView.getPageIdx());
    assertEquals("2 / 4", reader.pageNumberView.getText().toString());
    reader.pageSeekBar.setProgress(3);
    // The page change comes from calling onStopTrackingTouch, as when a finger lifts off the bar.
    shadowOf(reader.pageSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(reader.pageSeekBar);
    assertEquals(3, reader.readerView.getPageIdx());
    assertEquals("4 / 4", reader.pageNumberView.getText().toString());
    assertFalse(reader.nextButton.isEnabled());
    click(reader.nextButton);
    assertEquals(3, reader.readerView.getPageIdx());

    // A tap on the page hides the bottom toolbar, and the next tap shows it again.
    touch(100, 100, 0);
    assertEquals(View.GONE, reader.bottomToolbar.getVisibility());
    touch(100, 100, 0);
    assertEquals(View.VISIBLE, reader.bottomToolbar.getVisibility());
  }

  @Test
  public void nightButtonTogglesNightMode() throws Exception {
    open("{}");
    click(reader.nightButton);
    assertTrue(reader.readerView.isNightMode());
    click(reader.nightButton);
    assertFalse(reader.readerView.isNightMode());
  }

  @Test
  public void searchFindsThePagesHoldingTheWord() throws Exception {
    open("{}");
    click(reader.searchButton);
    // Search mode swaps the page navigation row for the search row, and closing the search swaps
    // them back.
    assertEquals(View.GONE, reader.pageNavContainer.getVisibility());
    assertEquals(View.VISIBLE, reader.searchNavContainer.getVisibility());
    reader.searchBox.setText("kucing");
    reader.searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    // The hits are pages 1 and 2; next on the last hit stays on page 2 without wrapping, and prev
    // goes back to page 1.
    assertEquals(1, reader.readerView.getPageIdx());
    click(reader.searchNextButton);
    assertEquals(2, reader.readerView.getPageIdx());
    click(reader.searchNextButton);
    assertEquals(2, reader.readerView.getPageIdx());
    click(reader.searchPrevButton);
    assertEquals(1, reader.readerView.getPageIdx());
    click(reader.closeSearchButton);
    assertEquals(View.VISIBLE, reader.pageNavContainer.getVisibility());
    assertEquals(View.GONE, reader.searchNavContainer.getVisibility());
  }

  @Test
  public void settingsTabsShowTheirPanel() throws Exception {
    open("{}");
    click(reader.menuButton);
    assertTrue(reader.settingsSheet.isShowing());
    // Tabs and panels are paired by index: each tab shows its own panel and hides the other two.
    int[] tabs = {R.id.menuDisplay, R.id.menuSitasi, R.id.menuAnotasi};
    int[] panels = {R.id.displayTools, R.id.citationTools, R.id.annotationTools};
    for (int i = 0; i < tabs.length; i++) {
      click(reader.settingsSheet.findViewById(tabs[i]));
      for (int j = 0; j < panels.length; j++) {
        assertEquals(i == j ? View.VISIBLE : View.GONE, reader.settingsSheet.findViewById(panels[j]).getVisibility());
      }
    }
  }

  @Test
  public void annotationToolsMarkWithTheirColourThenReturnToViewMode() throws Exception {
    open("{}");
    // Each tool marks one tap at a different height on page 0; the exported XFDF must then hold
    // each annotation type with its own colour.
    menu(R.id.highlightTool);
    touch(50, 50, 0);
    menu(R.id.underlineTool);
    touch(50, 90, 0);
    menu(R.id.strikeTool);
    touch(50, 130, 0);
    menu(R.id.inkTool);
    touch(50, 170, 0);
    String xfdf = xfdf();
    assertTrue(xfdf, xfdf.contains("<highlight color=\"#FFF200\""));
    assertTrue(xfdf.contains("<underline color=\"#7D5FFF\""));
    assertTrue(xfdf.contains("<strikeout color=\"#FF6348\""));
    assertTrue(xfdf.contains("<ink color=\"#5352ED\""));
    // This tap adds no mark, since the tools went back to view mode; it only hides the toolbar,
    // and the count stays at 4.
    touch(50, 210, 0);
    assertEquals(4, reader.readerView.getDocument().getAnnotCount(0));
    assertEquals(View.GONE, reader.bottomToolbar.getVisibility());
  }

  @Test
  public void displayRowsSetTheDisplayMode() throws Exception {
    open("{}");
    menu(R.id.displayVert);
    assertEquals(PageDisplayMode.VERTICAL, reader.readerView.getPageDisplayMode());
    menu(R.id.displayThumb);
    assertEquals(PageDisplayMode.THUMBNAIL, reader.readerView.getPageDisplayMode());
    menu(R.id.displayHorz);
    assertEquals(PageDisplayMode.HORIZONTAL, reader.readerView.getPageDisplayMode());
  }

  @Test
  public void citationRowsCopyTheBooksCitation() throws Exception {
    open("{}");
    // Rows and styles are paired by index, with APA before IEEE and Turabian last, unlike the
    // order of the fields in BOOK.
    int[] rows = {R.id.citeMLA, R.id.citeCHG, R.id.citeHRV, R.id.citeAPA, R.id.citeIEE, R.id.citeTRB};
    String[] styles = {"mla", "chicago", "harvard", "apa", "ieee", "turabian"};
    for (int i = 0; i < rows.length; i++) {
      click(reader.menuButton);
      click(reader.settingsSheet.findViewById(R.id.menuSitasi));
      click(reader.settingsSheet.findViewById(rows[i]));
      assertEquals(styles[i], clipboard());
      assertEquals("Sitasi tersalin", ShadowToast.getTextOfLatestToast());
    }
  }

  void selectText() {
    menu(R.id.selectTool);
    touch(50, 50, 0);
  }

  /**
   * Counts toasts first, so the wait ends either when the copy dialog opens or when a new toast,
   * such as the network error, appears.
   */
  void copySelection() throws Exception {
    int toasts = ShadowToast.shownToastCount();
    selectText();
    click(dialog(R.id.btnSelectCopy));
    await(() -> dialog(R.id.btnCopy) != null || ShadowToast.shownToastCount() > toasts);
  }

  @Test
  public void copiedTextCarriesTheBookDetailsWhileCopiesAreLeft() throws Exception {
    open("{}");
    copySelection();
    // The first copy shows 2 Kali left and the text from page 0, satu apel.
    assertEquals("2 Kali", this.<TextView>dialog(R.id.totalAllowed).getText().toString());
    assertEquals("satu apel", this.<TextView>dialog(R.id.textToCopy).getText().toString());
    click(dialog(R.id.btnCopy));
    // Each confirmed copy makes two copyTextInfo calls, so the second copy's input call sits at
    // index 3.
    await(() -> server.received("copyTextInfo").size() == 2 && ShadowToast.shownToastCount() == 1);
    assertEquals("satu apel\n\nJudul Buku : Buku Kucing\nHalaman : I\nPenulis : Ani\nPenerbit : Pustaka"
        + "\nTahun : 2020\nISBN : 978-1", clipboard());
    Map<String, String> input = server.received("copyTextInfo").get(1);
    assertEquals("input", input.get("type"));
    // With halaman_romawi 2, page index 0 is sent as I, and index 3 is later sent as 2.
    assertEquals("I", input.get("page"));

    reader.readerView.goToPage(3);
    copySelection();
    assertEquals("1 Kali", this.<TextView>dialog(R.id.totalAllowed).getText().toString());
    click(dialog(R.id.btnCopy));
    await(() -> ShadowToast.shownToastCount() == 2);
    assertEquals("2", server.received("copyTextInfo").get(3).get("page"));

    // The third attempt ends with the network error toast, and no copy dialog opens.
    copySelection();
    assertEquals("A network error occurred", ShadowToast.getTextOfLatestToast());
    assertNull(dialog(R.id.btnCopy));
  }

  @Test
  public void readSpeaksTheSelectionOnlyWhenReadingAloudIsOn() throws Exception {
    open("{}");
    selectText();
    click(dialog(R.id.btnSelectRead));
    // With bacakan 1 the selection is spoken through the reader's TextToSpeech; after reopening
    // with bacakan 0, the new reader's engine says nothing.
    assertEquals("satu apel", shadowOf(reader.tts).getLastSpokenText());
    open("{bacakan:0}");
    selectText();
    click(dialog(R.id.btnSelectRead));
    assertNull(shadowOf(reader.tts).getLastSpokenText());
  }

  void noteDialog() {
    menu(R.id.noteTool);
    touch(60, 60, 0);
  }

  @Test
  public void notesAreAddedUpdatedAndDeleted() throws Exception {
    open("{}");
    noteDialog();
    this.<EditText>dialog(R.id.noteTitle).setText("Judul");
    this.<EditText>dialog(R.id.noteText).setText("Isi");
    click(dialog(R.id.btnSave));
    // Saving adds one note annotation on page 0.
    assertEquals(1, reader.readerView.getDocument().getAnnotCount(0));

    // Tapping the same spot opens the existing note with its text; saving edits it in place, so
    // the count stays at 1.
    noteDialog();
    assertEquals("Isi", this.<EditText>dialog(R.id.noteText).getText().toString());
    this.<EditText>dialog(R.id.noteText).setText("Baru");
    click(dialog(R.id.btnSave));
    assertEquals(1, reader.readerView.getDocument().getAnnotCount(0));
    assertTrue(xfdf().contains("Baru"));

    noteDialog();
    click(dialog(R.id.btnDelete));
    assertEquals(0, reader.readerView.getDocument().getAnnotCount(0));
  }

  @Test
  public void longPressOnAnAnnotationSharesOrDeletesIt() throws Exception {
    open("{}");
    menu(R.id.highlightTool);
    touch(50, 50, 0);
    // A 1000 ms hold on the highlight opens its menu; share only shows a toast, while delete
    // removes the annotation.
    touch(50, 50, 1000);
    click(dialog(R.id.btnAnnotationShare));
    assertEquals("Under Construction", ShadowToast.getTextOfLatestToast());
    touch(50, 50, 1000);
    click(dialog(R.id.btnAnnotationDelete));
    assertEquals(0, reader.readerView.getDocument().getAnnotCount(0));
  }

  @Test
  public void readingStatusGoesOutEachMinuteAndTheBookReturnsAfterHalfAnHour() throws Exception {
    open("{}");
    // The looper clock is virtual: one minute of it sends one updateReadStatus with status 1, and
    // 29 more, 30 in all, make the reader return the book and finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    await(() -> server.received("updateReadStatus").size() == 1);
    assertEquals("1", server.received("updateReadStatus").get(0).get("status"));
    assertEquals("55", server.received("updateReadStatus").get(0).get("id_baca"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
    await(() -> reader.isFinishing());
    assertEquals("7", server.received("bookReturn").get(0).get("id_konten"));
  }

  @Test
  public void backAsksThenReturnsTheBookAndSyncs() throws Exception {
    open("{}");
    reader.onBackPressed();
    assertEquals("Selesai membaca buku ini?", this.<TextView>dialog(R.id.confirmText).getText().toString());
    // Cancel keeps the reader open.
    click(dialog(R.id.btnCancel));
    assertFalse(reader.isFinishing());
    reader.readerView.goToPage(2);
    reader.onBackPressed();
    click(dialog(R.id.btnOK));
    await(() -> reader.isFinishing());
    Map<String, String> returned = server.received("bookReturn").get(0);
    assertEquals("55", returned.get("id_baca"));
    assertEquals("7", returned.get("id_konten"));
    // OK returns the book with the current zero-based page 2, and the user's annotations are
    // deleted once.
    assertEquals("2", returned.get("page_index"));
    assertEquals(1, server.received("userAnotasiDelete").size());

    open("{mode:'pinjam',kode_baca:'K-1'}");
    // In pinjam mode with a kode_baca, back emits BookReturn to JS without a confirm click and
    // adds no second bookReturn call.
    reader.onBackPressed();
    assertTrue(js.calls.contains("emit[BookReturn, {kodeBaca=K-1}]"));
    await(() -> reader.isFinishing());
    assertEquals(1, server.received("bookReturn").size());
  }

  @Test
  public void leavingUploadsTheAnnotationsThatAReopenedBookShows() throws Exception {
    open("{mode:'pinjam'}");
    menu(R.id.highlightTool);
    touch(50, 50, 0);
    reader.onBackPressed();
    // Leaving uploads the annotations as XFDF while a loading dialog shows; the dialog closes
    // before the reader finishes.
    assertTrue(reader.loadingDialog.isShowing());
    await(() -> reader.isFinishing());
    assertFalse(reader.loadingDialog.isShowing());
    assertTrue(server.received("saveAnotasiUpload").get(0).get("file_anotasi").contains("<highlight"));

    // Reopening with file_anotasi pointing at the server's anotasi path loads the uploaded
    // highlight back.
    open("{mode:'pinjam',nama_anotasi:'97.xfdf',file_anotasi:'" + api + "anotasi/7'}");
    assertEquals(1, reader.readerView.getDocument().getAnnotCount(0));
  }

  @Test
  public void pausingMidReadHandsTheStockBack() throws Exception {
    open("{}");
    reader.readerView.goToPage(1);
    // Pausing while reading emits return_stock to JS with id_baca and the current page, and stops
    // status updates: after two minutes none were sent.
    controller.pause();
    String calls = js.calls.toString();
    assertTrue(calls, calls.contains("emit[reader, {") && calls.contains("action=return_stock")
        && calls.contains("id_baca=55") && calls.contains("page_index=1"));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
    assertTrue(server.received("updateReadStatus").isEmpty());

    open("{}");
    js.calls.clear();
    reader.onBackPressed();
    click(dialog(R.id.btnOK));
    await(() -> reader.isFinishing());
    // After a confirmed return, pausing emits nothing more to JS.
    controller.pause();
    assertTrue(js.calls.isEmpty());
  }
}
