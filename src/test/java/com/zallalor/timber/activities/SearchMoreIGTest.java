/*
 * Drives SearchMoreIG under Robolectric through its search buttons, its keyboard action, its
 * related-tags fetch and its back key, and checks the intents and toasts that each one produces.
 * Every test starts from the activity that open() builds, whose field already holds rock. The
 * helpers type into the field and click a button, then pop the recorded started activities and
 * expect exactly one or none. Activity checking stays off until a test calls onlyABrowser or
 * checkActivities, so earlier steps may target any package, while later ones must fall back to the
 * registered browser.
 */
package com.zallalor.timber.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.sun.net.httpserver.HttpServer;
import com.zallalor.timber.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchMoreIGTest {

    /**
     * The distinct tags here are rock, rockband, roll_2 and indie; the colour codes and the &#39;
     * entity must not be read as tags.
     */
    private static final String PAGE = "<p style=\"color:#000000\">#rock on #rock &#39;n #rockband</p>\n"
            + "<p style=\"background:#262626\">#roll_2 #indie-pop</p>\n";

    private SearchMoreIG activity;

    @Before
    public void open() {
        // setup() runs the activity through create, start and resume, so the text1 extra has
        // already been copied into the field when each test begins.
        activity = Robolectric.buildActivity(SearchMoreIG.class, new Intent().putExtra("text1", "rock")).setup().get();
    }

    @Test
    public void opensWithTheStartingTextAndTheBanner() {
        assertEquals("rock", field().getText().toString());
        // The AdView stub keeps the loaded request as its tag, so this check only shows that
        // loadAd was called.
        assertTrue(activity.findViewById(R.id.adView0).getTag() instanceof AdRequest);
        assertTrue(activity.findViewById(R.id.webView1).isShown());
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
                activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        // With no text1 extra, the field starts empty.
        SearchMoreIG plain = Robolectric.setupActivity(SearchMoreIG.class);
        assertEquals("", ((EditText) plain.findViewById(R.id.editUsername)).getText().toString());
    }

    @Test
    public void instagramButtonOpensTheTagPage() {
        // "#rock n'roll!" becomes rocknroll because the hash, the spaces, the apostrophe and the
        // bang are all dropped; Instagram's own package is targeted first.
        search(R.id.btnSearchIG, "#rock n'roll!");
        assertOpened("https://instagram.com/explore/tags/rocknroll", "com.instagram.android");
        onlyABrowser();
        search(R.id.btnSearchIG, "#rock n'roll!");
        // Once activity checking is on, the Instagram intent cannot be resolved, so the app has to
        // resend it with no package, and only that second intent is recorded.
        assertOpened("https://instagram.com/explore/tags/rocknroll", null);
        search(R.id.btnSearchIG, "");
        // An empty field and a full URL are both refused with a toast, and no activity is started.
        assertRefused("Search only hashtags..");
        search(R.id.btnSearchIG, "https://www.instagram.com/explore/tags/rock/");
        assertRefused("Search only hashtags..");
    }

    @Test
    public void keyboardActionOpensTheTagPage() {
        field().setText("#rock n roll");
        // Only the field's own IME action starts the search; the SEND action at the next step
        // opens nothing.
        field().onEditorAction(field().getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertOpened("https://instagram.com/explore/tags/rocknroll", "com.instagram.android");
        field().onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertNull(shadowOf(activity).getNextStartedActivity());
        onlyABrowser();
        field().onEditorAction(field().getImeOptions() & EditorInfo.IME_MASK_ACTION);
        assertOpened("https://instagram.com/explore/tags/rocknroll", null);
    }

    @Test
    public void relatedButtonListsEachTagOfAPastedPageOnce() throws IOException {
        // www.instagram.com is this machine in the test JVM's hosts file.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        // Serves PAGE only for the rock tag path; any other path gets a 404 whose body holds
        // #gone, which must never appear in the results.
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/explore/tags/rock/");
            byte[] page = (found ? PAGE : "<p>#gone</p>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        // The inline executor runs the AsyncTask's background fetch on the calling thread, and the
        // idle() call afterwards delivers its posted result to the WebView.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        try {
            WebView results = activity.findViewById(R.id.webView1);
            search(R.id.btnSearchIGplus, "http://www.instagram.com/explore/tags/rock/");
            assertEquals("Wait please...", ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idle();
            // The expected order is indie, roll_2, rockband, rock: the page's distinct tags in
            // reverse order of first appearance, with #indie-pop cut at the hyphen.
            String links = "<a href=https://www.instagram.com/explore/tags/indie>#indie</a> "
                    + "<a href=https://www.instagram.com/explore/tags/roll_2>#roll_2</a> "
                    + "<a href=https://www.instagram.com/explore/tags/rockband>#rockband</a> "
                    + "<a href=https://www.instagram.com/explore/tags/rock>#rock</a> ";
            assertEquals(links, shadowOf(results).getLastLoadDataWithBaseURL().data);
            // A 404 page leaves the earlier links in place instead of loading #gone.
            search(R.id.btnSearchIGplus, "http://www.instagram.com/explore/tags/gone/");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(links, shadowOf(results).getLastLoadDataWithBaseURL().data);
        } finally {
            // Stopping with no delay frees port 80 even when an assertion above fails.
            server.stop(0);
        }
    }

    @Test
    public void youtubeButtonOpensTheResults() {
        search(R.id.btnSearchYT, "rock n roll #live");
        // Spaces become %20 and the hash is dropped, so "rock n roll #live" gives
        // rock%20n%20roll%20live.
        assertOpened("https://www.youtube.com/results?search_query=rock%20n%20roll%20live", "com.google.android.youtube");
        onlyABrowser();
        search(R.id.btnSearchYT, "rock n roll #live");
        assertOpened("https://www.youtube.com/results?search_query=rock%20n%20roll%20live", null);
        search(R.id.btnSearchYT, "");
        assertRefused("Check your search...");
        search(R.id.btnSearchYT, "https://www.youtube.com/watch?v=x");
        assertRefused("Check your search...");
    }

    @Test
    public void playButtonOpensTheMusicSearch() {
        search(R.id.btnSearchGM, "rock n roll #live");
        // The Play search never names a package, even before any checking is on.
        assertOpened("https://play.google.com/store/search?q=rock%20n%20roll%20live&c=music", null);
        search(R.id.btnSearchGM, "");
        assertRefused("Check your search...");
    }

    @Test
    public void wikipediaButtonOpensTheSearchPage() {
        search(R.id.btnSearchWK, "rock n roll #live");
        assertOpened("https://wikipedia.org/w/index.php?search=rock%20n%20roll%20live&title=Special%3ASearch&go=Go", null);
        search(R.id.btnSearchWK, "");
        assertRefused("Check your search...");
        // With checking on and no handler for the https intent, the app is expected to show the
        // same refusal toast rather than crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        search(R.id.btnSearchWK, "rock");
        assertRefused("Check your search...");
    }

    @Test
    public void backClearsOnceThenLeavesOnASecondPressWithinTwoSeconds() throws InterruptedException {
        WebView results = activity.findViewById(R.id.webView1);
        // The first press clears both the field and the WebView, shows the exit hint, and starts a
        // two-second window.
        activity.onBackPressed();
        assertEquals("", field().getText().toString());
        assertEquals("", shadowOf(results).getLastLoadDataWithBaseURL().data);
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the app reads the wall clock
        activity.onBackPressed();
        // The window has expired, so this press only re-arms it, and the next press, coming within
        // two seconds, finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private EditText field() {
        return activity.findViewById(R.id.editUsername);
    }

    private void search(int button, String text) {
        field().setText(text);
        activity.findViewById(button).performClick();
    }

    /** Leaves no app but a browser to open https links. */
    private void onlyABrowser() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // This component is made up and is registered only in the shadow package manager.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        // The filter has to carry the DEFAULT category and the https scheme to match the app's
        // VIEW intents.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    private void assertOpened(String url, String pkg) {
        // getNextStartedActivity removes the intent from the queue, so the check below makes sure
        // that exactly one was started.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
        assertEquals(pkg, opened.getPackage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void assertRefused(String toast) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Clearing the toasts keeps a later assertRefused from passing on an earlier toast.
        ShadowToast.reset();
    }
}
