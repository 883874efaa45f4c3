/*
 * Hosts a PDF reading screen opened from a React Native app. onCreate parses the JSON "data"
 * intent extra into book details, request options, colours and the HTTP headers that every server
 * call sends. On the first onStart the activity may download an XFDF annotation file, then always
 * fetches the encrypted content with Ion, decrypts it in a background AsyncTask and opens the
 * bytes in a PlugPDF ReaderView. After that, setupControls wires up navigation, search, annotation
 * tools, text-to-speech, the settings sheet and, in "baca" mode only, the read-status timers.
 * Shared fields such as mode, readId, contentId, requestHeaders, loadFailed, hasAnnotations and
 * returned decide which exit path runs: returnBook, syncAnnotations, a React event from onPause,
 * or a plain finish.
 */
package id.weldelin.kbk1280562;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.epapyrus.plugpdf.core.PlugPDF;
import com.epapyrus.plugpdf.core.PropertyManager;
import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.AnnotNote;
import com.epapyrus.plugpdf.core.annotation.AnnotToolEventListener;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;
import com.epapyrus.plugpdf.core.annotation.tool.AnnotSetting;
import com.epapyrus.plugpdf.core.annotation.tool.AnnotToolSelect;
import com.epapyrus.plugpdf.core.annotation.tool.BaseAnnotTool;
import com.epapyrus.plugpdf.core.gesture.BaseGestureProcessor;
import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.epapyrus.plugpdf.core.viewer.DocumentState;
import com.epapyrus.plugpdf.core.viewer.PageViewListener;
import com.epapyrus.plugpdf.core.viewer.ReaderListener;
import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.facebook.react.ReactActivity;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.BasicNameValuePair;
import com.koushikdutta.async.http.NameValuePair;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingActivity extends ReactActivity {
    /**
     * The activity itself, kept as a Context so that anonymous listeners and Ion callbacks can
     * pass it to dialogs, toasts and requests without qualifying this.
     */
    Context context = this;
    Typeface mediumTypeface, regularTypeface;

    Window window;
    /**
     * React context captured in onCreate; emitEvent uses it to send "BookReturn" and "reader"
     * events to JavaScript.
     */
    ReactContext reactContext;
    int primaryColor, lightColor;
    int highlightColor, underlineColor, inkColor, strikeColor;
    /**
     * Six headers built by loadHeaders and attached to every Ion request; syncAnnotations relies
     * on index 4 holding USERID when it builds the XFDF file name.
     */
    NameValuePair[] requestHeaders;
    /**
     * mode is compared with "baca" in setupControls, loadContent, onBackPressed and onPause to
     * choose between the timed reading flow and the plain flow; readId is set only in "baca" mode.
     */
    String mode, contentId, readId, contentUrl, bookTitle, publicationYear;
    String isbn, eisbn;
    String mlaCitation, chicagoCitation, turabianCitation, harvardCitation, ieeeCitation, apaCitation;
    String author, publisher;
    /**
     * Read from the optional "kode_baca" request field and sent as "kodeBaca" in the "BookReturn"
     * event when hasReturnCode is true.
     */
    String readCode;
    /**
     * Base for every endpoint; each request appends a path such as "bookReturn" directly, so the
     * value must end with a separator.
     */
    String apiUrl;
    /**
     * Starts as the optional request keyword for the first-page search and is then overwritten
     * with the search box text on each search action.
     */
    String searchKeyword = ""; boolean hasKeyword;
    /**
     * annotationName "0" means the book has no stored annotation file; otherwise the file at
     * annotationUrl is downloaded into annotationFile before the content loads.
     */
    String annotationName, annotationUrl;
    File annotationFile;
    /**
     * Count of leading pages labelled with Roman numerals; showCopyDialog uses it to turn a page
     * index into the printed page label.
     */
    int romanOffset;

    /**
     * loading brackets the content request; nightMode is toggled by nightButton and pushed to
     * PropertyManager.
     */
    boolean loading = false, hasReturnCode = false, nightMode = false;
    /**
     * firstStart limits loading to the first onStart; initialLoadPending limits the jump, keyword
     * search and annotation import to the first onGoToPage; loadFailed records that decryption
     * produced zero bytes.
     */
    boolean documentOpened = false, loadFailed; boolean firstStart = true, initialLoadPending = true;
    /**
     * Set from annotationName, cleared when the annotation download fails, and set again by
     * syncAnnotations if any page holds an annotation.
     */
    boolean hasAnnotations = false;
    boolean annotationEditing;

    int initialPage = 0;
    /**
     * readStatus becomes 1 on any page change or scroll and is reset to 0 only when the session
     * timer ends. returned is set by returnBook so that onPause no longer emits its "reader"
     * event.
     */
    int readStatus = 0; boolean returned = false;
    /**
     * Created only by startTimers, which runs only in "baca" mode after the document opens, so
     * both can still be null in returnBook and onPause.
     */
    CountDownTimer readStatusTimer, sessionTimer;
    BottomSheetDialog settingsSheet;

    /**
     * Created once in onCreate, then shown and dismissed around the return and annotation-sync
     * requests.
     */
    androidx.appcompat.app.AlertDialog loadingDialog;

    /**
     * Created in initTts after the document opens; onScroll stops it and onDestroy shuts it down.
     */
    TextToSpeech tts;
    String language;
    /**
     * True when the request field "bacakan" equals 1; only then does the "read" action of the text
     * selection dialog speak the text.
     */
    boolean readAloud = false;

    ReaderView readerView;
    RelativeLayout bottomToolbar, progressContainer;
    Toolbar toolbar;
    ImageButton backButton, nextButton, prevButton, nightButton, searchButton, menuButton, closeSearchButton;
    ImageButton searchPrevButton, searchNextButton;
    ProgressBar progressBar;
    TextView progressTitle, pageNumberView;
    EditText searchBox;
    SeekBar pageSeekBar;
    RelativeLayout pageNavContainer, searchNavContainer;

    /**
     * Binds every view and parses the intent data, but starts no network work; loading begins in
     * onStart, after the headers and URLs set here are ready. Any exception during parsing or
     * colour setup, such as a missing JSON key, is logged and finishes the activity.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reading_activity);

        reactContext = getReactInstanceManager().getCurrentReactContext();
        readerView = findViewById(R.id.readerView);
        bottomToolbar = findViewById(R.id.bottomToolbar);
        toolbar = findViewById(R.id.toolbar);

        backButton = findViewById(R.id.btnBack);

        progressContainer = findViewById(R.id.progressContainer);
        progressTitle = findViewById(R.id.progressTitle);
        progressBar = findViewById(R.id.progressBar);

        pageNumberView = findViewById(R.id.pageNumber);
        prevButton = findViewById(R.id.btnPrev);
        nextButton = findViewById(R.id.btnNext);

        nightButton = findViewById(R.id.btnNight);
        searchButton = findViewById(R.id.btnSearch);
        menuButton = findViewById(R.id.btnMenu);

        pageSeekBar = findViewById(R.id.seekBar);
        pageNavContainer = findViewById(R.id.pageNavigationContainer);
        searchNavContainer = findViewById(R.id.searchNavigationContainer);

        closeSearchButton = findViewById(R.id.closeSearch);
        searchNextButton = findViewById(R.id.btnSearchNext);
        searchPrevButton = findViewById(R.id.btnSearchPrev);
        searchBox = findViewById(R.id.searchBox);

        // The dialog is created here but shown only later, by returnBook and syncAnnotations.
        loadingDialog = new LoadingDialog(context).create();

        try {
            // PlugPDF must be initialised before readerView opens data, which happens much later,
            // in the loadContent callback.
            PlugPDF.init(context, "YOUR_PLUGPDF_LICENSE_KEY");
            PlugPDF.setUpdateCheckEnabled(false);
            // The whole launch payload arrives as one JSON string extra; parseBookInfo throws
            // JSONException for any missing field, which the catch below turns into finish().
            JSONObject data = new JSONObject(getIntent().getStringExtra("data"));
            parseBookInfo(data);

            apiUrl = System.getProperty("books.api", "https://books.example/api/wl/");
            // Example: with id "42" the content is fetched from apiUrl + "requestKonten/42".
            contentUrl = apiUrl + "requestKonten/" + data.getString("id");
            // Zero-based page index; the first onGoToPage callback jumps to it once the document
            // is open.
            initialPage = data.getJSONObject("request").getInt("page_index");

            hasKeyword = data.getJSONObject("request").has("keyword");
            // The keyword search runs only once, from the first onGoToPage, starting at
            // initialPage.
            if (hasKeyword) searchKeyword = data.getJSONObject("request").getString("keyword");

            readAloud = data.getJSONObject("request").getInt("bacakan") == 1;
            language = data.getJSONObject("request").getString("bahasa");
            // Color.parseColor throws IllegalArgumentException for an unrecognised colour string,
            // which the surrounding catch also turns into finish().
            primaryColor = Color.parseColor(data.getJSONObject("settings").getString("primaryColor"));
            lightColor = Color.parseColor("#ecf0f1");

            toolbar.setBackgroundColor(primaryColor);
            bottomToolbar.setBackgroundColor(primaryColor);
            setStatusBarColor(primaryColor);

            mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Medium.ttf");
            regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");
            progressTitle.setTypeface(mediumTypeface);
            // MULTIPLY tints the track and SRC_ATOP recolours the thumb, both with lightColor, so
            // that they show against the primaryColor bar.
            pageSeekBar.getProgressDrawable().setColorFilter(lightColor, PorterDuff.Mode.MULTIPLY);
            pageSeekBar.getThumb().setColorFilter(lightColor, PorterDuff.Mode.SRC_ATOP);
            pageNumberView.setTypeface(mediumTypeface);
            pageNumberView.setTextColor(lightColor);

            // Headers must be built here, before onStart issues the first request, because every
            // call reads requestHeaders.
            loadHeaders(data.getJSONObject("headers"));

            // Routes the toolbar back button through onBackPressed, so it takes the same return or
            // sync path as the system back key.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            Log.d("ReaderModule", e.getMessage());
            finish();
        }
    }

    /**
     * Downloads the user's XFDF annotations into the app's files directory and then always
     * continues with loadContent, whether or not the download succeeds. On any failure
     * hasAnnotations is cleared, so onGoToPage skips the import. Because loadContent only queues
     * an asynchronous request, the output stream is closed when the try block exits, before the
     * file is read.
     */
    private void downloadAnnotations() {
        annotationFile = new File(context.getFilesDir(), "/" + annotationName);

        // Removes any earlier copy so that a failed download cannot leave a stale file to be
        // imported.
        if (annotationFile.exists()) annotationFile.delete();

        Ion.with(context).load("GET", annotationUrl)
                .setHeader(requestHeaders)
                .asInputStream()
                .withResponse()
                .setCallback(new FutureCallback<Response<InputStream>>() {
                    @Override
                    public void onCompleted(Exception e, final Response<InputStream> result) {
                        // Check response code
                        int statusCode = e == null ? result.getHeaders().code() : 0;
                        // Only an HTTP 200 writes the file; any other status skips annotations for
                        // this session.
                        if (statusCode == 200) {
                            try (OutputStream outputStream = new FileOutputStream(annotationFile)) {
                                InputStream inputStream = result.getResult();
                                copyStream(inputStream, outputStream);
                                loadContent();
                            } catch (FileNotFoundException e1) {
                                hasAnnotations = false;
                                loadContent();
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                hasAnnotations = false;
                                loadContent();
                                e1.printStackTrace();
                            }
                        } else {
                            hasAnnotations = false;
                            loadContent();
                        }
                    }
                });
    }

    /**
     * Copies the required book fields from the payload. getString and getInt throw JSONException
     * for any absent key, and that exception propagates to onCreate, so every key read here must
     * be present. The request object decides mode, annotation handling and which return identifier
     * is used.
     */
    private void parseBookInfo(JSONObject data) throws JSONException {
        contentId = data.getString("id");
        bookTitle = data.getString("judul");
        publicationYear = data.getString("tahun_terbit");
        romanOffset = data.getInt("halaman_romawi");
        isbn = data.getString("isbn");
        eisbn = data.getString("eisbn");
        mlaCitation = data.getString("mla_style");
        chicagoCitation = data.getString("chicago_style");
        harvardCitation = data.getString("harvard_style");
        turabianCitation = data.getString("turabian_style");
        apaCitation = data.getString("apa_style");
        ieeeCitation = data.getString("ieee_style");
        author = data.getString("penulis");
        publisher = data.getString("penerbit");
        annotationName = data.getJSONObject("request").getString("nama_anotasi");
        annotationUrl = data.getJSONObject("request").getString("file_anotasi");

        // Worked example: nama_anotasi "0" gives false, so onStart goes straight to loadContent;
        // any other value triggers downloadAnnotations first.
        hasAnnotations = !annotationName.equals("0");

        mode = data.getJSONObject("request").getString("mode");
        // "baca" mode requires id_baca, which the return, status and error endpoints use; other
        // modes may instead carry kode_baca for the "BookReturn" event.
        if (mode.equals("baca")) {
            readId = data.getJSONObject("request").getString("id_baca");
        } else {
            if (data.getJSONObject("request").has("kode_baca")) {
                hasReturnCode = true;
                readCode = data.getJSONObject("request").getString("kode_baca");
            }
        }
    }

    /**
     * Builds the fixed six-entry header array. The order matters because syncAnnotations reads
     * index 4 as USERID. OS and VERSIONCODE are constants, and the other four must exist in the
     * headers object, otherwise JSONException reaches onCreate.
     */
    private void loadHeaders(JSONObject headers) throws JSONException {
        requestHeaders = new NameValuePair[6];
        requestHeaders[0] = new BasicNameValuePair("CLIENTID", headers.getString("CLIENTID"));
        requestHeaders[1] = new BasicNameValuePair("UUID", headers.getString("UUID"));
        requestHeaders[2] = new BasicNameValuePair("OS", "ANDROID");
        requestHeaders[3] = new BasicNameValuePair("VERSIONCODE", "1");
        requestHeaders[4] = new BasicNameValuePair("USERID", headers.getString("USERID"));
        requestHeaders[5] = new BasicNameValuePair("KEY", headers.getString("KEY"));
    }

    /**
     * Reports a failed load for the current id_baca, then finishes the activity whatever the
     * response or error, so the screen always closes.
     */
    private void returnBookError() {
        Ion.with(context).load(apiUrl + "bookReturnError").setHeader(requestHeaders).setBodyParameter("id_baca", readId)
        .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                finish();
            }
        });
    }

    /**
     * Fetches the content with Ion, tying the progress bar to the download, and decrypts the
     * response stream off the main thread. Outcomes: a transport error finishes silently; a
     * non-200 status shows a toast and finishes; an empty decryption result is treated as a load
     * failure; any exception while opening is logged and finishes.
     */
    private void loadContent() {
        loading = true;

        Ion.with(context).load("GET", contentUrl)
                .setHeader(requestHeaders)
                .progressBar(progressBar)
                .asInputStream()
                .withResponse()
                .setCallback(new FutureCallback<Response<InputStream>>() {
                    @Override
                    public void onCompleted(Exception e, final Response<InputStream> result) {
                        loading = false;
                        if (e == null) {
                            // The progress container hides as soon as the request completes
                            // without an exception, before the status code is checked.
                            progressContainer.setVisibility(View.GONE);
                            final int statusCode = result.getHeaders().code();
                            if (statusCode == 200) { // HTTP OK
                                InputStream inputStream = result.getResult();
                                // DecryptTask reads the whole response stream in the background
                                // and hands the bytes back on the main thread, where readerView
                                // can be touched.
                                new DecryptTask(context, new DecryptTask.DecryptCallback() {
                                    @Override
                                    public void onDecrypted(byte[] dataFile) {
                                        try {
                                            // DecryptTask returns an empty array on any caught
                                            // crypto or IO error, so length 0 is the failure
                                            // signal; loadFailed later keeps onBackPressed from
                                            // syncing annotations for a document that never
                                            // opened.
                                            loadFailed = dataFile.length == 0;
                                            if (!loadFailed) {
                                                // Opens the in-memory bytes with an empty password;
                                                // the page count becomes available afterwards, which
                                                // setupSeekBar inside setupControls depends on.
                                                readerView.openData(dataFile, dataFile.length, "");
                                                // Must run before setupControls, because
                                                // configureAnnotSettings reads these colour fields;
                                                // otherwise each tool would get colour 0.
                                                initHighlightColors();
                                                setupControls();
                                            } else {
                                                Toast.makeText(context, "Load Error", Toast.LENGTH_SHORT).show();

                                                // In "baca" mode the failure is reported to the
                                                // server and returnBookError finishes the activity;
                                                // in other modes the return code, if any, is sent to
                                                // JavaScript before finishing.
                                                if (mode.equals("baca")) {
                                                    returnBookError();
                                                } else {
                                                    if (hasReturnCode) {
                                                        WritableMap params = Arguments.createMap();
                                                        params.putString("kodeBaca", readCode);
                                                        emitEvent("BookReturn", params);
                                                    }
                                                    finish();
                                                }
                                            }
                                        } catch (Exception e) {
                                            Log.e("ReaderModule", e.getMessage());
                                            Toast.makeText(context, "Load Error", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }
                                }).execute(inputStream);
                            } else {
                                Toast.makeText(context, "Load Error", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                });
    }

    /**
     * Decrypts an InputStream into a byte array on a background thread. Being a static nested
     * class, it holds no implicit reference to ReadingActivity; the activity is reached only
     * through the callback.
     */
    private static class DecryptTask extends AsyncTask<InputStream, Void, byte[]> {
        private DecryptCallback callback;

        public interface DecryptCallback {
            void onDecrypted(byte[] result);
        }

        public DecryptTask(Context context, DecryptCallback callback) {
            this.callback = callback;
        }

        /**
         * Derives a 128-bit AES key by hashing the passphrase bytes with SHA-1, which yields 20
         * bytes, and keeping the first 16. The stream is then decrypted with the provider's
         * default transformation for "AES". The full plaintext is buffered in memory, and any
         * caught exception produces an empty array instead of throwing.
         */
        @Override
        protected byte[] doInBackground(InputStream... params) {
            byte[] encryptionBytes = "YOUR_CONTENT_KEY_PASSPHRASE".getBytes();
            CipherInputStream inputStream;
            ByteArrayOutputStream data;
            try {
                MessageDigest sha = MessageDigest.getInstance("SHA-1");
                byte[] key = sha.digest(encryptionBytes);
                key = Arrays.copyOf(key, 16);
                SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
                inputStream = new CipherInputStream(params[0], cipher);
                data = new ByteArrayOutputStream();
                // Reads through the CipherInputStream in 8-byte chunks until it returns -1; the
                // ByteArrayOutputStream grows to hold the whole document.
                byte[] buffer = new byte[8];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    data.write(buffer, 0, read);
                }
                byte[] decryptedBytes = data.toByteArray();
                inputStream.close();
                return decryptedBytes;
            } catch (NoSuchAlgorithmException | IOException | NoSuchPaddingException | InvalidKeyException e) {
                e.printStackTrace();
            }
            return new byte[0];
        }

        /**
         * Runs on the main thread, so the callback may open the document and touch views directly.
         */
        @Override
        protected void onPostExecute(byte[] bytes) {
            callback.onDecrypted(bytes);
        }
    }

    /**
     * Wires all reader controls once the document is open. The order matters: setupSeekBar needs
     * the page count, configureAnnotSettings needs the colours from initHighlightColors, and
     * setupSettingsSheet must create settingsSheet before menuButton can show it. Timers start
     * only in "baca" mode.
     */
    private void setupControls() {
        setupSeekBar();

        configureAnnotSettings();
        initAnnotEventListener();
        initAnnotToolListener();
        setupPageViewListener();

        initTts();
        setupTextSelectListener();
        setupReaderListener();
        setupSettingsSheet();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int page = readerView.getPageIdx();
                // The last valid index is pageCount - 1; for example, with 10 pages nothing
                // happens on index 9. The seek bar is updated because its progress mirrors the
                // zero-based page index.
                if (page != readerView.getPageCount()-1) {
                    readerView.goToPage(++page);
                    pageSeekBar.setProgress(page);
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int page = readerView.getPageIdx();
                // Stops at index 0. onGoToPage also disables the button there, but this check
                // still guards against a stale click.
                if (page != 0) {
                    readerView.goToPage(--page);
                    pageSeekBar.setProgress(page);
                }
            }
        });

        nightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Night mode is a global PropertyManager setting; refreshLayout makes the reader
                // redraw its pages with the new value.
                nightMode = !nightMode;
                PropertyManager.setEnableNightMode(nightMode);
                readerView.refreshLayout();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page navigation and search bars share one slot, and this click shows
                // whichever is hidden.
                if (pageNavContainer.getVisibility() == View.VISIBLE) {
                    pageNavContainer.setVisibility(View.GONE);
                    searchNavContainer.setVisibility(View.VISIBLE);
                } else {
                    pageNavContainer.setVisibility(View.VISIBLE);
                    searchNavContainer.setVisibility(View.GONE);
                }
            }
        });

        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNavContainer.setVisibility(View.VISIBLE);
                searchNavContainer.setVisibility(View.GONE);
            }
        });

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled. It is consumed even when the box is
                // empty, in which case no search runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchKeyword = searchBox.getText().toString();
                    if (searchKeyword.length() > 0) search(1);
                    return true;
                }
                return false;
            }
        });

        searchPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button re-reads the box text so that an edited keyword is used; direction
                // -1 searches backwards and 1 forwards.
                searchKeyword = searchBox.getText().toString();
                if (searchKeyword.length() > 0) search(-1);
            }
        });

        searchNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKeyword = searchBox.getText().toString();
                if (searchKeyword.length() > 0) search(1);
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsSheet.show();
            }
        });

        if (mode.equals("baca")) {
            startTimers();
        }
    }

    /**
     * Of the PlugPDF page callbacks, only annotation edits are handled; the others are left empty.
     */
    private void setupPageViewListener() {
        readerView.setPageViewListener(new PageViewListener() {
            @Override
            public void onPageLoadFinish(int idx) {

            }

            @Override
            public void onFieldList(int pageNumber, List<BaseField> baseFieldList) {

            }

            @Override
            public void onAnnotationEdited(int idx, List<BaseAnnot> baseAnnotList, int type) {
                // When the reported edit type is 0, the activity leaves editing and returns the
                // reader to VIEW gestures, so taps navigate again instead of drawing.
                if (type == 0) {
                    annotationEditing = false;
                    readerView.changeGestureType(BaseGestureProcessor.GestureType.VIEW);
                }
            }

            @Override
            public void onAnnotationList(int pageNumber, List<BaseAnnot> baseAnnotList) {

            }

            @Override
            public void cachePageBitmap(int idx, Bitmap bitmap) {

            }
        });
    }

    /**
     * Handles taps, page changes, display mode changes, scrolling and load completion from the
     * reader. onGoToPage is also where the one-time work after opening runs.
     */
    private void setupReaderListener() {
        readerView.setReaderListener(new ReaderListener() {
            @Override
            public void onSingleTapUp(MotionEvent e) {
                // A single tap toggles the bottom toolbar with the slide animations from hideView
                // and showView.
                if (bottomToolbar.getVisibility() == View.VISIBLE) {
                    hideView(bottomToolbar);
                } else {
                    showView(bottomToolbar);
                }
            }

            @Override
            public void onDoubleTapUp(MotionEvent e) {

            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            // Keeps the label, seek bar and arrow buttons in step with the reader. Example: idx 4
            // of 10 pages shows "5 / 10", and both arrows are enabled.
            @Override
            public void onGoToPage(int idx, int pageCount) {
                pageNumberView.setText("" + (idx + 1) + " / " + pageCount);
                pageSeekBar.setProgress(idx);
                prevButton.setEnabled(idx > 0);
                nextButton.setEnabled(idx < pageCount - 1);

                // Marks the reader as active, so the next readStatusTimer expiry reports status 1.
                readStatus = 1;
                // Runs once, on the first page callback after the document opens: it jumps to
                // initialPage, runs the keyword search if one was given, and imports the
                // downloaded annotations.
                if (initialLoadPending) {
                    initialLoadPending = false;

                    if (hasKeyword) {
                        // With a keyword, the jump happens even for page 0 so that the search
                        // starts from the requested page.
                        readerView.goToPage(initialPage);
                        readerView.search(searchKeyword, 1);
                    } else {
                        if (initialPage > 0) readerView.goToPage(initialPage);
                    }

                    if (hasAnnotations) {
                        // The file can be missing even when hasAnnotations is true, so the import
                        // is skipped if it does not exist.
                        if (annotationFile.exists()) readerView.getDocument().importAnnotFromXFDF(annotationFile.getPath());
                    }
                }
            }

            @Override
            public void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode, int pageIdx) {
                // Applies the mode the reader asked for and returns to the same page, so switching
                // modes does not lose the reading position.
                readerView.setPageDisplayMode(mode);
                readerView.goToPage(pageIdx);
            }

            @Override
            public void onSearchFinish(boolean isSuccess) {

            }

            @Override
            public void onScroll(int state, int newPos) {
                // Scrolling counts as reading activity and stops any text being spoken, so the
                // speech does not run on after the user moves away.
                readStatus = 1;
                if (tts != null) tts.stop();
            }

            @Override
            public void onChangeZoom(double zoomLevel) {

            }

            @Override
            public void onLoadFinish(DocumentState.OPEN success) {
                // Recorded when PlugPDF reports the load result; no other code shown here reads
                // it.
                documentOpened = true;
            }
        });
    }

    /**
     * Builds the bottom sheet with three tabs (annotation tools, display modes and citations).
     * Every tool or option click applies its setting and then dismisses the sheet. The tab
     * handlers keep exactly one tools layout visible and mark the active tab with a drawable
     * background and white text.
     */
    private void setupSettingsSheet() {
        settingsSheet = new BottomSheetDialog(context);
        settingsSheet.setContentView(R.layout.bottom_settings);

        final TextView annotTab = settingsSheet.findViewById(R.id.menuAnotasi);
        final TextView displayTab = settingsSheet.findViewById(R.id.menuDisplay);
        final TextView citeTab = settingsSheet.findViewById(R.id.menuSitasi);
        annotTab.setTypeface(regularTypeface);
        displayTab.setTypeface(regularTypeface);
        citeTab.setTypeface(regularTypeface);

        TextView annotationSelect = settingsSheet.findViewById(R.id.annotationSelect);
        TextView annotationHighlight = settingsSheet.findViewById(R.id.annotationHighlight);
        TextView annotationStrike = settingsSheet.findViewById(R.id.annotationStrike);
        TextView annotationUnderline = settingsSheet.findViewById(R.id.annotationUnderline);
        TextView annotationInk = settingsSheet.findViewById(R.id.annotationInk);
        TextView annotationNote = settingsSheet.findViewById(R.id.annotationNote);

        TextView captionHorz = settingsSheet.findViewById(R.id.captionHorz);
        TextView captionVert = settingsSheet.findViewById(R.id.captionVert);
        TextView captionThumb = settingsSheet.findViewById(R.id.captionThumb);

        TextView captionMLA = settingsSheet.findViewById(R.id.captionMLA);
        TextView captionCHG = settingsSheet.findViewById(R.id.captionCHG);
        TextView captionHRV = settingsSheet.findViewById(R.id.captionHRV);
        TextView captionAPA = settingsSheet.findViewById(R.id.captionAPA);

        annotationSelect.setTypeface(mediumTypeface);
        annotationHighlight.setTypeface(mediumTypeface);
        annotationStrike.setTypeface(mediumTypeface);
        annotationUnderline.setTypeface(mediumTypeface);
        annotationInk.setTypeface(mediumTypeface);
        annotationNote.setTypeface(mediumTypeface);

        // White marks the selected tab's text and blue the others; these are final so that the tab
        // listeners can capture them.
        final int whiteColor, blueColor;
        whiteColor = Color.parseColor("#FFFFFF");
        blueColor = Color.parseColor("#3498db");

        captionHorz.setTypeface(mediumTypeface);
        captionVert.setTypeface(mediumTypeface);
        captionThumb.setTypeface(mediumTypeface);

        captionMLA.setTypeface(mediumTypeface);
        captionCHG.setTypeface(mediumTypeface);
        captionHRV.setTypeface(mediumTypeface);
        captionAPA.setTypeface(mediumTypeface);

        final LinearLayout annotationTools = settingsSheet.findViewById(R.id.annotationTools);
        final LinearLayout displayTools = settingsSheet.findViewById(R.id.displayTools);
        final LinearLayout citationTools = settingsSheet.findViewById(R.id.citationTools);

        // Annotation
        LinearLayout selectTool = settingsSheet.findViewById(R.id.selectTool);
        selectTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each annotation tool first switches the reader to EDIT gestures so that touches
                // create annotations; onAnnotationEdited, the note dialog and the text selection
                // handler later switch back to VIEW.
                readerView.changeGestureType(BaseGestureProcessor.GestureType.EDIT);
                readerView.setAnnotationTool(BaseAnnotTool.AnnotToolType.TEXT_SELECT);
                settingsSheet.dismiss();
            }
        });
        LinearLayout highlightTool = settingsSheet.findViewById(R.id.highlightTool);
        highlightTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerView.changeGestureType(BaseGestureProcessor.GestureType.EDIT);
                readerView.setAnnotationTool(BaseAnnotTool.AnnotToolType.HIGHLIGHT);
                settingsSheet.dismiss();
            }
        });
        LinearLayout underlineTool = settingsSheet.findViewById(R.id.underlineTool);
        underlineTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerView.changeGestureType(BaseGestureProcessor.GestureType.EDIT);
                readerView.setAnnotationTool(BaseAnnotTool.AnnotToolType.UNDERLINE);
                settingsSheet.dismiss();
            }
        });
        LinearLayout strikeTool = settingsSheet.findViewById(R.id.strikeTool);
        strikeTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerView.changeGestureType(BaseGestureProcessor.GestureType.EDIT);
                readerView.setAnnotationTool(BaseAnnotTool.AnnotToolType.STRIKEOUT);
                settingsSheet.dismiss();
            }
        });
        LinearLayout inkTool = settingsSheet.findViewById(R.id.inkTool);
        inkTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerView.changeGestureType(BaseGestureProcessor.GestureType.EDIT);
                readerView.setAnnotationTool(BaseAnnotTool.AnnotToolType.INK);
                settingsSheet.dismiss();
            }
        });
        LinearLayout noteTool = settingsSheet.findViewById(R.id.noteTool);
        noteTool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerView.changeGestureType(BaseGestureProcessor.GestureType.EDIT);
                readerView.setAnnotationTool(BaseAnnotTool.AnnotToolType.NOTE);
                settingsSheet.dismiss();
            }
        });

        // Display
        LinearLayout displayHorz = settingsSheet.findViewById(R.id.displayHorz);
        displayHorz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Horizontal and vertical are also stored as the mode to use after leaving
                // thumbnail view; the thumbnail option below does not store anything.
                readerView.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL);
                PropertyManager.setPageDisplayModeAfterThumbnail(BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL);
                settingsSheet.dismiss();
            }
        });
        LinearLayout displayVert = settingsSheet.findViewById(R.id.displayVert);
        displayVert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerView.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.VERTICAL);
                PropertyManager.setPageDisplayModeAfterThumbnail(BasePlugPDFDisplay.PageDisplayMode.VERTICAL);
                settingsSheet.dismiss();
            }
        });
        LinearLayout displayThumb = settingsSheet.findViewById(R.id.displayThumb);
        displayThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readerView.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.THUMBNAIL);
                settingsSheet.dismiss();
            }
        });

        // Citation
        LinearLayout citeMLA = settingsSheet.findViewById(R.id.citeMLA);
        LinearLayout citeCHG = settingsSheet.findViewById(R.id.citeCHG);
        LinearLayout citeHRV = settingsSheet.findViewById(R.id.citeHRV);
        LinearLayout citeAPA = settingsSheet.findViewById(R.id.citeAPA);
        LinearLayout citeIEE = settingsSheet.findViewById(R.id.citeIEE);
        LinearLayout citeTRB = settingsSheet.findViewById(R.id.citeTRB);

        // One listener serves all six citation rows, copying the citation string that matches the
        // clicked view id to the clipboard. An unmatched id leaves clip null, which skips the copy
        // and toast but still closes the sheet.
        final View.OnClickListener citeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = null;
                switch (v.getId()) {
                    case R.id.citeMLA:
                        clip = ClipData.newPlainText("Reader", mlaCitation);
                        break;
                    case R.id.citeCHG:
                        clip = ClipData.newPlainText("Reader", chicagoCitation);
                        break;
                    case R.id.citeHRV:
                        clip = ClipData.newPlainText("Reader", harvardCitation);
                        break;
                    case R.id.citeAPA:
                        clip = ClipData.newPlainText("Reader", apaCitation);
                        break;
                    case R.id.citeIEE:
                        clip = ClipData.newPlainText("Reader", ieeeCitation);
                        break;
                    case R.id.citeTRB:
                        clip = ClipData.newPlainText("Reader", turabianCitation);
                        break;
                }
                if (clip != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Sitasi tersalin", Toast.LENGTH_SHORT).show();
                }
                settingsSheet.dismiss();
            }
        };

        citeMLA.setOnClickListener(citeClick);
        citeCHG.setOnClickListener(citeClick);
        citeHRV.setOnClickListener(citeClick);
        citeAPA.setOnClickListener(citeClick);
        citeIEE.setOnClickListener(citeClick);
        citeTRB.setOnClickListener(citeClick);

        annotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                annotTab.setBackground(getDrawable(R.drawable.tab_button_background));
                displayTab.setBackgroundResource(0);
                citeTab.setBackgroundResource(0);

                annotTab.setTextColor(whiteColor);
                displayTab.setTextColor(blueColor);
                citeTab.setTextColor(blueColor);

                annotationTools.setVisibility(View.VISIBLE);
                displayTools.setVisibility(View.GONE);
                citationTools.setVisibility(View.GONE);
            }
        });

        displayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayTab.setBackground(getDrawable(R.drawable.tab_button_background));
                annotTab.setBackgroundResource(0);
                citeTab.setBackgroundResource(0);

                annotTab.setTextColor(blueColor);
                displayTab.setTextColor(whiteColor);
                citeTab.setTextColor(blueColor);

                annotationTools.setVisibility(View.GONE);
                displayTools.setVisibility(View.VISIBLE);
                citationTools.setVisibility(View.GONE);
            }
        });

        citeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                citeTab.setBackground(getDrawable(R.drawable.tab_button_background));
                annotTab.setBackgroundResource(0);
                displayTab.setBackgroundResource(0);

                annotTab.setTextColor(blueColor);
                displayTab.setTextColor(blueColor);
                citeTab.setTextColor(whiteColor);

                annotationTools.setVisibility(View.GONE);
                displayTools.setVisibility(View.GONE);
                citationTools.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Creates the speech engine. Once initialisation succeeds, the language is set to Indonesian
     * ("in", "ID") and replaced by English when the request's "bahasa" is "en-us". The result of
     * setLanguage is not checked.
     */
    private void initTts() {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    tts.setLanguage(new Locale("in", "ID"));
                    if (language.equals("en-us")) tts.setLanguage(Locale.ENGLISH);
                }
            }
        });
    }

    /**
     * On each text selection a dialog offers copy and read actions, and the reader returns to VIEW
     * gestures. Copy first asks the server, with type "check", whether copying is allowed for this
     * content and page total. A code of 200 passes the response, with the selected text added as
     * "teks", to showCopyDialog; other codes and errors show a toast.
     */
    private void setupTextSelectListener() {
        readerView.setTextSelectListener(new AnnotToolSelect.TextSelectListener() {
            @Override
            public boolean onSelectedText(List<RectF> list, final String text) {
                TextSelectDialog textSelectDialog = new TextSelectDialog(context, text, new TextSelectDialog.TextSelectListener() {
                    @Override
                    public void onCopy(final String text) {
                        Ion.with(context).load(apiUrl + "copyTextInfo").setHeader(requestHeaders)
                                .setBodyParameter("type", "check").setBodyParameter("id_konten", contentId).setBodyParameter("total", String.valueOf(readerView.getPageCount()))
                                .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
                            @Override
                            public void onCompleted(final Exception e, Response<JsonObject> result) {
                                if (e == null) {
                                    try {
                                        final JsonObject response = result.getResult();
                                        int code = response.get("code").getAsInt();
                                        if (code == 200) {
                                            // The text is added to the server's JSON so that
                                            // showCopyDialog can read both the server fields and
                                            // the selection from one object.
                                            response.addProperty("teks", text);
                                            showCopyDialog(response);
                                        } else {
                                            Toast.makeText(context, "A network error occurred", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(context, "A network error occurred", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }

                    @Override
                    public void onRead(String text) {
                        if (readAloud) {
                            // QUEUE_FLUSH replaces anything still being spoken with the new
                            // selection.
                            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                        }
                    }
                });
                textSelectDialog.create().show();

                readerView.changeGestureType(BaseGestureProcessor.GestureType.VIEW);
                // Returning false leaves further handling of the selection to PlugPDF's default
                // behaviour.
                return false;
            }
        });
    }

    /**
     * The seek bar range is 0 to pageCount - 1, so progress equals the page index; for example,
     * 120 pages give max 119, and progress 0 shows "1 / 120". The label follows the drag live, but
     * the reader changes page only when the touch is released.
     */
    private void setupSeekBar() {
        pageSeekBar.setMax(readerView.getPageCount()-1);
        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pageNumberView.setText("" + (progress+1) + " / " + readerView.getPageCount());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pageIdx = seekBar.getProgress();
                readerView.goToPage(pageIdx);
            }
        });
    }

    /**
     * Sets line width 1 and the colours from initHighlightColors on the shared AnnotSetting
     * instance for the highlight, underline, strikeout and ink tools; the values apply to
     * annotations created afterwards.
     */
    private void configureAnnotSettings() {
        AnnotSetting annotSetting = AnnotSetting.instance();
        annotSetting.setLineWidth(1, BaseAnnotTool.AnnotToolType.HIGHLIGHT);
        annotSetting.setLineColor(highlightColor, BaseAnnotTool.AnnotToolType.HIGHLIGHT);
        annotSetting.setLineWidth(1, BaseAnnotTool.AnnotToolType.UNDERLINE);
        annotSetting.setLineColor(underlineColor, BaseAnnotTool.AnnotToolType.UNDERLINE);
        annotSetting.setLineWidth(1, BaseAnnotTool.AnnotToolType.STRIKEOUT);
        annotSetting.setLineColor(strikeColor, BaseAnnotTool.AnnotToolType.STRIKEOUT);
        annotSetting.setLineWidth(1, BaseAnnotTool.AnnotToolType.INK);
        annotSetting.setLineColor(inkColor, BaseAnnotTool.AnnotToolType.INK);
    }

    /**
     * Fixed colours for the four markup tools; this must run before configureAnnotSettings reads
     * them.
     */
    private void initHighlightColors() {
        highlightColor = Color.parseColor("#fff200");
        underlineColor = Color.parseColor("#7d5fff");
        inkColor = Color.parseColor("#5352ed");
        strikeColor = Color.parseColor("#ff6348");
    }

    /**
     * Only the note contents box is handled. It opens a CommentDialog in which saving either adds
     * or updates a note, and deleting removes the note from the PDF; both actions return the
     * reader to VIEW gestures.
     */
    private void initAnnotToolListener() {
        readerView.setAnnotToolListener(new AnnotToolEventListener() {
            @Override
            public void onTouchBegin(int x, int y, BaseAnnotTool baseAnnotTool) {

            }

            @Override
            public void onTouchMove(int x, int y, BaseAnnotTool baseAnnotTool) {

            }

            @Override
            public void onTouchEnd(int x, int y, BaseAnnotTool baseAnnotTool) {

            }

            @Override
            public boolean onShowContentsBox(final AnnotNote annotNote) {
                CommentDialog commentDialog = new CommentDialog(context, annotNote.getObjID(), new CommentDialog.CommentListener() {
                    @Override
                    public void onSave(String title, String contentText) {
                        // objID -1 is treated as a note that does not yet exist in the PDF, so it
                        // is created on the current page at the note's position; any other id
                        // updates the existing note in place.
                        if (annotNote.getObjID() == -1) {
                            readerView.getPlugPDFDisplay().getPageView(readerView.getPageIdx()).addNoteAnnot(annotNote.getPos(), title, contentText);
                        } else {
                            annotNote.setTitle(title);
                            annotNote.setContents(contentText);
                        }
                        readerView.changeGestureType(BaseGestureProcessor.GestureType.VIEW);
                    }

                    @Override
                    public void onDelete(int objID) {
                        readerView.getPlugPDFDisplay().getPageView().removeAnnotFromPDF(objID);
                        readerView.changeGestureType(BaseGestureProcessor.GestureType.VIEW);
                    }
                });
                commentDialog.setNote(annotNote.getTitle(), annotNote.getContents());
                commentDialog.create().show();
                // Returning true tells PlugPDF that the contents box was handled here.
                return true;
            }
        });
    }

    /**
     * A long press on an annotation opens AnnotationDialog, whose delete action removes the
     * annotation from the PDF by object id; taps and edit menu events are passed on unhandled by
     * returning false.
     */
    private void initAnnotEventListener() {
        readerView.setAnnotEventListener(new AnnotEventListener() {
            @Override
            public boolean onLongPressDown(BaseAnnot baseAnnot) {
                AnnotationDialog annotationDialog = new AnnotationDialog(context, new AnnotationDialog.AnnotationListener() {
                    @Override
                    public void onDelete(BaseAnnot baseAnnot) {
                        readerView.getPlugPDFDisplay().getPageView().removeAnnotFromPDF(baseAnnot.getObjID());
                    }

                    @Override
                    public void onShare(BaseAnnot annot) {
                        Toast.makeText(context, "Under Construction", Toast.LENGTH_SHORT).show();
                    }
                }, baseAnnot);
                annotationDialog.create().show();
                return false;
            }

            @Override
            public boolean onTapUp(BaseAnnot baseAnnot) {
                return false;
            }

            @Override
            public boolean onDoEditMenu(BaseAnnot baseAnnot, int i, int i2) {
                return false;
            }
        });
    }

    /**
     * Slides the view down by its own height over 100 ms and sets it GONE when the animation ends.
     * With fillAfter false the view is not kept at the shifted position, which is fine because it
     * is hidden by then.
     */
    private void hideView(final View view) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, view.getHeight());
        anim.setDuration(100);
        anim.setFillAfter(false);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Slides the view up from one view height below its place over 100 ms and marks it VISIBLE
     * when the animation ends.
     */
    private void showView(final View view) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, view.getHeight(), 0);
        anim.setDuration(100);
        anim.setFillAfter(false);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(anim);
    }

    /**
     * Shows the copy confirmation with the remaining copy count "sisa" from the server and the
     * selected text "teks". Confirming registers the copy with type "input" and, on code 200, puts
     * the text plus book details on the clipboard. Missing or malformed fields are caught and
     * logged, so the dialog does not appear.
     */
    private void showCopyDialog(JsonObject response) {
        try {
            final String copiedText = response.get("teks").getAsString();
            final String copiesLeft = response.get("sisa").getAsString();

            TextCopyDialog textCopyDialog = new TextCopyDialog(context, new TextCopyDialog.TextCopyListener() {
                @Override
                public void onCopy(String text) {
                    String copiedPage;
                    int pageIdx = readerView.getPageIdx();
                    // Pages before romanOffset are labelled with Roman numerals. Example: with
                    // romanOffset 12, index 3 becomes "IV" and index 12 becomes "1".
                    if (pageIdx < romanOffset) {
                        copiedPage = toRoman(pageIdx + 1);
                    } else {
                        copiedPage = "" + (pageIdx + 1 - romanOffset);
                    }

                    Ion.with(context).load(apiUrl + "copyTextInfo").setHeader(requestHeaders)
                            .setBodyParameter("id_konten", contentId)
                            .setBodyParameter("type", "input")
                            .setBodyParameter("total", String.valueOf(readerView.getPageCount()))
                            .setBodyParameter("page", copiedPage)
                            .setBodyParameter("teks", copiedText)
                            .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(final Exception e, Response<JsonObject> result) {
                            // A transport error leaves result unusable, so the catch below also
                            // covers that case and shows the same toast.
                            try {
                                final JsonObject response = result.getResult();
                                int code = response.get("code").getAsInt();
                                if (code == 200) {
                                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    // The clipboard text carries the book title, page label,
                                    // author, publisher, year and ISBN below the copied passage.
                                    ClipData clip = ClipData.newPlainText("Reader", copiedText +
                                        "\n\nJudul Buku : " + bookTitle +
                                        "\nHalaman : " + copiedPage +
                                        "\nPenulis : " + author +
                                        "\nPenerbit : " + publisher +
                                        "\nTahun : " + publicationYear +
                                        "\nISBN : " + isbn
                                    );
                                    clipboard.setPrimaryClip(clip);

                                    Toast.makeText(context, "Disalin kedalam clipboard", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

            textCopyDialog.setInfo(copiesLeft, copiedText);
            textCopyDialog.create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a number to Roman numerals greedily. LinkedHashMap keeps the values in descending
     * insertion order, including subtractive pairs such as "CM" and "IV". Example: 14 takes "X" to
     * leave 4, then "IV", giving "XIV". Zero or a negative number gives an empty string, because
     * no division yields a positive count.
     */
    public static String toRoman(int number) {
        LinkedHashMap<String, Integer> roman_numerals = new LinkedHashMap<String, Integer>();
        roman_numerals.put("M", 1000);
        roman_numerals.put("CM", 900);
        roman_numerals.put("D", 500);
        roman_numerals.put("CD", 400);
        roman_numerals.put("C", 100);
        roman_numerals.put("XC", 90);
        roman_numerals.put("L", 50);
        roman_numerals.put("XL", 40);
        roman_numerals.put("X", 10);
        roman_numerals.put("IX", 9);
        roman_numerals.put("V", 5);
        roman_numerals.put("IV", 4);
        roman_numerals.put("I", 1);
        String res = "";
        for(Map.Entry<String, Integer> entry : roman_numerals.entrySet()){
            int matches = number/entry.getValue();
            res += repeat(entry.getKey(), matches);
            number = number % entry.getValue();
        }
        return res;
    }

    /**
     * Returns s repeated n times; null input gives null, and n of zero or less gives an empty
     * string.
     */
    public static String repeat(String s, int n) {
        if(s == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        for(int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * Starts two countdowns in "baca" mode. The one-minute timer reports readStatus and restarts
     * itself after each response; the 30-minute session timer ends the session. The onTick
     * handlers are empty, so only the finish events matter.
     */
    private void startTimers() {
        readStatusTimer = new CountDownTimer(1*60*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // If readStatus is not 1 when the minute ends, no request is sent and the timer is
                // not restarted, which ends periodic reporting.
                if (readStatus == 1) {
                    Ion.with(context).load(apiUrl + "updateReadStatus").setHeader(requestHeaders)
                            .setBodyParameter("id_baca", readId).setBodyParameter("status", String.valueOf(readStatus))
                            .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
                        @Override
                        public void onCompleted(Exception e, Response<JsonObject> result) {
                            if (e == null) {
                                try {
                                    readStatusTimer.start();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else readStatusTimer.start();
                        }
                    });
                }
            }
        };

        sessionTimer = new CountDownTimer(30*60*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // When the session ends, status 0 is sent and the status timer is cancelled so
                // that it cannot report 1 afterwards. Once the request completes, successfully or
                // not, the book is returned without confirmation.
                readStatus = 0;
                readStatusTimer.cancel();
                Ion.with(context).load(apiUrl + "updateReadStatus").setHeader(requestHeaders)
                        .setBodyParameter("id_baca", readId).setBodyParameter("status", String.valueOf(readStatus))
                        .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        showFinishDialog(true);
                    }
                });
            }
        };

        readStatusTimer.start();
        sessionTimer.start();
    }

    /**
     * Final step of leaving: emits the return code if there is one, then uploads the exported XFDF
     * if any page has annotations, or otherwise asks the server to delete the user's annotations.
     * Every branch finishes the activity, whether the request succeeds or fails.
     */
    private void syncAnnotations() {
        if (hasReturnCode) {
            WritableMap params = Arguments.createMap();
            params.putString("kodeBaca", readCode);
            emitEvent("BookReturn", params);
        }

        // Stops at the first page that has at least one annotation; hasAnnotations is never
        // cleared here, so an earlier true value also selects the upload branch.
        for (int i=0; i<readerView.getPageCount(); i++) {
            if (readerView.getDocument().getAnnotCount(i) > 0) {
                hasAnnotations = true;
                break;
            }
        }

        if (hasAnnotations) {
            try {
                // Example: USERID "7" and content id "42" give "742.xfdf" in the files directory.
                String fileName = requestHeaders[4].getValue() + "" + contentId + ".xfdf"; // 4 = USERID
                File xfdfFile = new File(context.getFilesDir() + "/" + fileName);
                if (xfdfFile.exists()) xfdfFile.delete();
                readerView.exportAnnotToXFDF(xfdfFile.getPath());

                loadingDialog.show();
                // The window size can be set only after show(), because the dialog's window is set
                // up when it is first shown.
                loadingDialog.getWindow().setLayout(500, 500);
                Ion.with(context)
                        .load(apiUrl + "saveAnotasiUpload")
                        .setHeader(requestHeaders)
                        .setMultipartParameter("id_konten", contentId)
                        .setMultipartFile("file_anotasi", "application/vnd.adobe.xfdf", xfdfFile)
                        .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        loadingDialog.dismiss();
                        finish();
                    }
                });
            } catch (Exception e) {
                loadingDialog.dismiss();
                finish();
            }
        } else {
            loadingDialog.show();
            loadingDialog.getWindow().setLayout(500, 500);
            Ion.with(context).load(apiUrl + "userAnotasiDelete").setHeader(requestHeaders)
                    .setBodyParameter("id_konten", contentId).asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
                @Override
                public void onCompleted(Exception e, Response<JsonObject> result) {
                    loadingDialog.dismiss();
                    finish();
                }
            });
        }
    }

    /**
     * A direction of 1 searches forward from the current position and -1 searches backward.
     */
    private void search(int direction) {
        readerView.search(searchKeyword, direction);
    }

    /**
     * With force set, the book is returned immediately without asking; otherwise a confirmation
     * dialog is shown whose OK button returns it, and Cancel leaves the reader open.
     */
    private void showFinishDialog(boolean force) {
        ConfirmDialog confirmDialog = new ConfirmDialog(context, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onOk() {
                returnBook();
            }

            @Override
            public void onCancel() {

            }
        });
        if (!force) {
            confirmDialog.setMessage("Selesai membaca buku ini?");
            confirmDialog.create().show();
        } else {
            returnBook();
        }
    }

    /**
     * Ends a "baca" session: it marks the book returned so that onPause stays silent, stops both
     * timers, and sends the current page index with id_baca and id_konten. A successful request
     * continues to syncAnnotations, which finishes the activity; a failed one finishes
     * immediately.
     */
    private void returnBook() {
        returned = true;
        // Timers only exist once the document has been opened
        if (readStatusTimer != null) readStatusTimer.cancel();
        if (sessionTimer != null) sessionTimer.cancel();

        loadingDialog.show();
        loadingDialog.getWindow().setLayout(500, 500);

        Ion.with(context)
                .load(apiUrl + "bookReturn")
                .setHeader(requestHeaders)
                .setBodyParameter("id_baca", readId)
                .setBodyParameter("id_konten", contentId)
                .setBodyParameter("page_index", String.valueOf(readerView.getPageIdx()))
                .asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(Exception e, Response<JsonObject> result) {
                loadingDialog.dismiss();
                if (e == null) syncAnnotations();
                else finish();
            }
        });
    }

    /**
     * super is never called, so back never closes the screen directly. "baca" mode asks for
     * confirmation before returning the book, other modes sync annotations, and a failed load just
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (mode.equals("baca")) {
            showFinishDialog(false);
        } else {
            if (!loadFailed) {
                syncAnnotations();
            } else {
                finish();
            }
        }
    }

    /**
     * onStart runs on every return to the foreground, so firstStart limits the download and
     * content load to the first call.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (firstStart) {
            firstStart = false;
            if (hasAnnotations) {
                downloadAnnotations();
            } else {
                loadContent();
            }
        }
    }

    /**
     * Releases the speech engine; tts is null when the document never opened, because initTts runs
     * only from setupControls.
     */
    @Override
    protected void onDestroy() {
        try {
            if (tts != null) {
                tts.stop();
                tts.shutdown();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window
     * paint the status bar itself, which setStatusBarColor needs to take effect.
     */
    private void setStatusBarColor(int color){
        window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * In "baca" mode, before the book is returned, leaving the foreground cancels both timers and
     * emits a "reader" event with action "return_stock", id_baca and the current page index, so
     * the JavaScript side can act on it.
     */
    @Override
    protected void onPause() {
        if (mode.equals("baca") && !returned) {
            if (readStatusTimer != null) readStatusTimer.cancel();
            if (sessionTimer != null) sessionTimer.cancel();

            WritableMap params = Arguments.createMap();
            params.putString("action", "return_stock");
            params.putString("id_baca", readId);
            params.putString("page_index", String.valueOf(readerView.getPageIdx()));
            emitEvent("reader", params);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sends a named event with its map to JavaScript listeners through RCTDeviceEventEmitter; it
     * depends on the reactContext captured in onCreate.
     */
    private void emitEvent(String eventName, WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Copies in 1 KB chunks until read returns -1 and closes neither stream; downloadAnnotations
     * closes the output through try-with-resources.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }
}
