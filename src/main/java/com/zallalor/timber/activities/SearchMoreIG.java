/*
 * Activity that takes a search text, either typed or passed in through the "text1" intent extra,
 * and opens it as a search on Instagram, YouTube, Google Play or Wikipedia. Each of these searches
 * tries a specific app first, where one is set, and otherwise falls back to any handler for the
 * URL. One button instead downloads an Instagram tag page, or a pasted instagram.com URL, on a
 * background task. It pulls every #word out of that page and renders them as links in the embedded
 * WebView. The first back press clears the field and the view, and a second one within two seconds
 * leaves.
 */
package com.zallalor.timber.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zallalor.timber.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * Every button is wired in onCreate with its own anonymous listener, so the activity-level onClick
 * below is never reached through those buttons.
 */
public class SearchMoreIG extends AppCompatActivity implements View.OnClickListener {

    private EditText editUsername;
    public String[] myResArray;
    public String[] myResArray2;
    private Button btnSearchTag;
    private Button btnSearchGM;
    private Button btnSearchWK;
    private NumberPicker np1;
    private NumberPicker np2;
    private Button btnSave;
    private AdView mAdView1;
    private Button btnDownFollowers;
    private Button btnDownLinks;
    private Button btnDownTags;
    private Button btnAddHashtag;
    private Button btnSearchIG;
    private Button btnSearchYT;
    private Button btnSearchIGplus;
    private Button btnCopy;
    private Button btnPaste;
    private Button btnNew;
    private LinearLayout main2;
    private ToggleButton toggle;
    private WebView wv;
    private ToggleButton toggle1;
    boolean onoff = false;
    public boolean LeftToRight = true;

    public String searchItem;
    public String textfromSongListAdapter;
    String string1 = "sexyblonde";
    String string2 = "woman";

    int val1 = 0;
    int val2 = 0;
    public int i = 2;
    boolean doubleBackToExitPressedOnce = false;
    static final int DIJALOG_DELETEALL = 2;
    static final int DIJALOG_S_LISTOM = 1;
    private static final String TAG = "Activity2";
    public static final String nettype = "TG";
    /**
     * Static, so it is shared by all instances and outlives a recreated activity in the same
     * process. It starts at 0, so the very first back press always takes the clearing branch.
     */
    private static long lastBackPressTime;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before the findViewById calls, which would otherwise return null.
        setContentView(R.layout.fragment_search_ig);

        // Keeps the soft keyboard closed when the screen opens, even though the text field can
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mAdView1 = findViewById(R.id.adView0);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView1.loadAd(adRequest1);
        editUsername = findViewById(R.id.editUsername);
        btnSearchIG = findViewById(R.id.btnSearchIG);

        btnSearchIGplus = findViewById(R.id.btnSearchIGplus);
        btnSearchYT = findViewById(R.id.btnSearchYT);
        btnSearchGM = findViewById(R.id.btnSearchGM);
        btnSearchWK = findViewById(R.id.btnSearchWK);

        wv = findViewById(R.id.webView1);


        // The Done action set here is the one the editor listener below reacts to.
        editUsername.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editUsername.setRawInputType(InputType.TYPE_CLASS_TEXT);
        Intent intent = getIntent();
        // With no extra, getStringExtra gives null, and setText(null) leaves the field empty.
        textfromSongListAdapter = intent.getStringExtra("text1");
        editUsername.setText(textfromSongListAdapter);

        editUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the field's own DONE action is handled; anything else returns false so the
                // default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Open the typed text as an Instagram hashtag; a raw '#' would start a URL fragment.
                    Uri uri = Uri.parse("https://instagram.com/explore/tags/" + editUsername.getText().toString().replace(" ", "").replace("#", ""));
                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // Restricting the intent to the Instagram app makes startActivity throw
                    // ActivityNotFoundException when that app is missing, which sends control to
                    // the catch.
                    launchIntent.setPackage("com.instagram.android");
                    try {
                        startActivity(launchIntent);
                    } catch (ActivityNotFoundException e) {
                        // Fallback with the same URI but no package, so a browser or any other
                        // viewer can open it.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                    handled = true;
                }
                return handled;
            }
        });


        btnSearchIG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and full Instagram URLs are refused here; a pasted URL is only
                // handled by the plus button.
                if (editUsername.getText().toString().isEmpty() || editUsername.getText().toString().contains("instagram.com/")) {
                    Toast.makeText(SearchMoreIG.this, "Search only hashtags..", Toast.LENGTH_LONG).show();
                } else {
                    // Strips spaces and common punctuation so only the bare tag reaches the URL.
                    // For example, "#sun set!" becomes "sunset", and "my_tag" becomes "mytag".
                    String tag = editUsername.getText().toString().replace(" ", "").replace("#", "").replace("_", "").replace("-", "").replace("'", "").replace(":", "").replace("?", "")
                            .replace("`", "").replace("&", "").replace("%", "").replace("!", "")
                            .replace("~", "").replace(".", "").replace(",", "")
                            .replace(":", "").replace(";", "").replace(",", "").replace("*", "");
                    Uri uri = Uri.parse("https://instagram.com/explore/tags/" + tag);
                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
                    launchIntent.setPackage("com.instagram.android");
                    try {
                        startActivity(launchIntent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/explore/tags/" + tag)));
                    }
                }
            }
        });

        btnSearchIGplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown up front because the download below runs asynchronously and can take up to
                // the five-second connect and read timeouts.
                Toast.makeText(SearchMoreIG.this, "Wait please...", Toast.LENGTH_LONG).show();

                // The regex forms of " " and "#" match those characters literally, so this gives
                // the same result as the cleaning in the plain search button.
                String tag = editUsername.getText().toString().replaceAll(" ", "").replaceAll("#", "").replace("_", "").replace("-", "").replace("'", "").replace(":", "").replace("?", "")
                        .replace("`", "").replace("&", "").replace("%", "").replace("!", "")
                        .replace("~", "").replace(".", "").replace(",", "")
                        .replace(":", "").replace(";", "").replace(",", "").replace("*", "");

                try {
                    if (editUsername.getText().toString().contains("instagram.com/")) {
                        // create a request task object and execute it.
                        RequestTask task = new RequestTask();
                        // A fresh task is created on every click, since an AsyncTask instance can
                        // be executed only once.
                        task.execute(editUsername.getText().toString());
                    } else {
                        String SearchString = "https://www.instagram.com/explore/tags/" + tag;
                        // create a request task object and execute it.
                        RequestTask task = new RequestTask();
                        task.execute(SearchString);

                    }
                } catch (ActivityNotFoundException e) {

                }

            }

        });

        btnSearchYT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editUsername.getText().toString().isEmpty() || editUsername.getText().toString().contains("youtube.com/")) {
                    Toast.makeText(SearchMoreIG.this, "Check your search...", Toast.LENGTH_LONG).show();
                } else {
                    // Only spaces are percent-encoded; "lo fi" becomes search_query=lo%20fi, and
                    // other characters go to Uri.parse unchanged.
                    Uri uri = Uri.parse("https://www.youtube.com/results?search_query=" + editUsername.getText().toString().replace(" ", "%20").replace("#", ""));
                    Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
                    launchIntent.setPackage("com.google.android.youtube");

                    try {
                        startActivity(launchIntent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                }
            }
        });

        btnSearchGM.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same validation as the YouTube button, including its youtube.com/
                // check.
                if (editUsername.getText().toString().isEmpty() || editUsername.getText().toString().contains("youtube.com/")) {
                    Toast.makeText(SearchMoreIG.this, "Check your search...", Toast.LENGTH_LONG).show();
                } else {
                // No package is set here, so the first attempt already opens any handler, and the
                // catch repeats the same intent.
                Uri uri = Uri.parse("https://play.google.com/store/search?q=" + editUsername.getText().toString().replace(" ", "%20").replace("#", "") + "&c=music");
                    try {
                        Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(launchIntent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                }
            }
        });

        btnSearchWK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editUsername.getText().toString().isEmpty() || editUsername.getText().toString().contains("instagram.com/")) {
                    Toast.makeText(SearchMoreIG.this, "Check your search...", Toast.LENGTH_LONG).show();
                } else {
                    // The trailing title=Special%3ASearch is the encoded Special:Search page name.
                    Uri uri = Uri.parse("https://wikipedia.org/w/index.php?search=" + editUsername.getText().toString().replace(" ", "%20").replace("#", "")
                            + "&title=Special%3ASearch&go=Go");

                    try {
                        Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(launchIntent);
                    } catch (ActivityNotFoundException e) {
                        // Unlike the other buttons, a missing viewer here ends in a toast rather
                        // than a second launch attempt.
                        Toast.makeText(SearchMoreIG.this, "Check your search...", Toast.LENGTH_LONG)
                                .show();
                    }

                }
            }
        });
    }


    // Downloads a page and shows the hashtags found in it as links.
    class RequestTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... uri) {
            // Stays null on a non-200 status, and the catch returns null on any exception;
            // onPostExecute treats null as a failed download.
            String responseString = null;
            try {

                // Setup timeouts
                BasicHttpParams httpParameters = new BasicHttpParams();
                // Both the connect and read timeouts are 5000 ms.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
                HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                // Only the first URL passed to execute is fetched.
                HttpResponse response = httpclient.execute(new HttpGet(uri[0]));
                StatusLine statusLine = response.getStatusLine();

                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(entity.getContent()));
                    // Convert response to string using String Builder
                    StringBuilder sBuilder = new StringBuilder();
                    String bufferedStrChunk = null;

                    // readLine drops line breaks, so the page's lines are joined together with no
                    // separator between them.
                    while ((bufferedStrChunk = rd.readLine()) != null) {
                        sBuilder.append(bufferedStrChunk);
                    }
                    rd.close();
                    responseString = sBuilder.toString();
                } else {
                    Log.w("MyApp", "Download Error: " + statusLine.getStatusCode() + "| for URL: " + uri);
                }
            } catch (Exception e) {
                return null;
            }
            return responseString;
        }

        /**
         * Runs on the UI thread after doInBackground, which is why it may update the WebView
         * directly.
         */
        protected void onPostExecute(String result) {
            String sInput = "";
            try {
                // On a null result this call throws, and the RuntimeException catch below swallows
                // it, so the WebView keeps its previous content. The two colour codes are removed
                // so the hashtag pattern does not pick them up.
                sInput = result.replaceAll("#000000", "");
                sInput = sInput.replaceAll("#262626", "");

                // Create the Pattern of the regex

                String sPattern = "#(\\w+)";
                Pattern MY_PATTERN = Pattern.compile(sPattern);
                // check all occurance
                Matcher mat = MY_PATTERN.matcher(sInput);
                String sGroup = "";
                String tag = "";
                while (mat.find()) {
                    // Skips a repeated tag by looking for "#tag</a> " in the HTML built so far. A
                    // longer tag such as "#sunset</a> " does not match "#set", because "sun" sits
                    // between "#" and "set".
                    boolean containsLink = sGroup.contains(mat.group() + "</a> ");
                    // "#39" comes from the numeric apostrophe entity &#39;, which would otherwise
                    // show up as a tag named 39.
                    boolean isApostropheCode = mat.group().equals("#39");

                    if (containsLink || isApostropheCode) {

                    } else {
                        tag = mat.group().replaceAll("#", "");
                        // Each new link is prepended, so links appear in reverse order of first
                        // sighting; a page containing #a, #b, #a renders as "#b #a".
                        sGroup = "<a href=https://www.instagram.com/explore/tags/" + tag + ">" + "#" + tag + "</a> " + sGroup;
                    }


                }
                WebSettings settings = wv.getSettings();
                settings.setJavaScriptEnabled(true);

                // The base URL can be null because every generated link is absolute.
                wv.loadDataWithBaseURL(null, sGroup, "text/html", "utf-8", null);


            } catch (RuntimeException ex) {
            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Exits only if this press comes within 2000 ms of the previous one. With a press at time
        // t, a second press at t+1500 exits, while one at t+2500 clears the screen again and
        // restarts the window.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            Uri uri = Uri.parse("https://instagram.com");
            Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
            launchIntent.setPackage("com.instagram.android");
            super.onBackPressed(); // Simply call the superclass's method
        } else {
            // On the first press the search text and the rendered tag links are cleared before the
            // prompt is shown.
            editUsername.setText("");
            wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            Toast.makeText(this, "Press once again to exit!", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }


    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
