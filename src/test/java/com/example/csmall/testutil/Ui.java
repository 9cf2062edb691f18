package com.example.csmall.testutil;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.csmall.MainActivity;
import com.example.csmall.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests do on a screen: open an Activity and let its requests answer, tap, type and
 * read views, answer the prompt dialog or the popup shown last, get a list's rows or its next
 * page, take the network away, wait for answers that come off the HTTP path.
 */
public final class Ui {
    private Ui() {
    }

    /** Creates, starts and resumes the Activity and lets its requests answer. */
    public static <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    /** The same with this intent; one that names its screen must name this one. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        if (intent != null && intent.getComponent() != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Backend.waitForHttp();
        return activity;
    }

    /** The app's start, then a tap on this bottom tab. */
    public static MainActivity mainTab(int tab) {
        MainActivity main = open(MainActivity.class);
        click(main, tab);
        return main;
    }

    /** The next Activity the app started (from any of its screens), or null. */
    public static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps a view of the screen; returns the Activity that started, or null. */
    public static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps a view under root and lets the requests it sends answer. */
    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        Backend.waitForHttp();
    }

    public static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The text the view shows: "" while it is not visible. */
    public static String shownText(Activity a, int id) {
        TextView t = a.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The message of the prompt dialog shown last, or null when no dialog shows. */
    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? ((TextView) d.findViewById(R.id.alert_main_content)).getText().toString() : null;
    }

    /** Taps a button of the prompt dialog shown last and lets the requests answer; returns its message. */
    public static String clickPrompt(int buttonId) {
        String content = dialogMessage();
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        Backend.waitForHttp();
        return content;
    }

    public static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The list's own adapter, without the header/footer wrapper. */
    public static Adapter adapter(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The row view the list's own adapter makes for a position. */
    public static View row(AdapterView<?> list, int position) {
        return adapter(list).getView(position, null, list);
    }

    /** The list's view at this position (headers included), after laying the list out. */
    public static View shownRow(ListView lv, int position) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 8000);
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    /** Taps an XListView's footer ("load more") and lets its 2 s delay and the request run. */
    public static void loadMore(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Backend.waitForHttp();
    }

    /** Takes the device's network away; returns the one it had, for setNetwork. */
    public static NetworkInfo offline() {
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        setNetwork(null);
        return network;
    }

    public static void setNetwork(NetworkInfo network) {
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    /** Whether the next Activity the screen started (left for getNextStartedActivity) is this one. */
    public static boolean started(Activity a, Class<?> type) {
        Intent next = shadowOf(a).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(type.getName());
    }

    /** Lets answers arrive (also off the HTTP path, e.g. the Alipay client's thread) until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        if (!within(10_000, condition)) {
            throw new AssertionError("condition not met within 10 s");
        }
    }

    /** Lets answers arrive until a log line of the tag holds the text (payments answer on a thread); fails after 5 s. */
    public static void awaitLog(String tag, String text) {
        if (!within(5_000, () -> ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text)))) {
            throw new AssertionError("no " + tag + " log with " + text + ": " + ShadowLog.getLogsForTag(tag));
        }
    }

    private static boolean within(int ms, BooleanSupplier condition) {
        for (int waited = 0; waited < ms; waited += 10) {
            Backend.waitForHttp();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("interrupted while waiting", e);
            }
        }
        return false;
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
