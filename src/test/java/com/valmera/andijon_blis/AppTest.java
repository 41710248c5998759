package com.valmera.andijon_blis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.Reg.Reg_oyna;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dealer.DealerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the dealer stand-in on 127.0.0.1:80, which
 * -Djdk.net.hosts.file=stubs/hosts makes the server's address. Robolectric plays Android's part:
 * it creates each activity the app starts and the user taps Allow for the permissions.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected DealerServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new DealerServer(Path.of("stubs/seed.txt")).start(80);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Reg_oyna.permissions);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; the app's AsyncTasks work on real threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity the given one started, created as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Waits until the activity starts another one, then creates it. */
    protected static <T extends Activity> T waitForNext(Activity from, Class<T> expected) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, expected);
    }

    /** Fresh install: Splash makes the tables and, after its second, routes by the stored user. */
    protected Activity launch() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertNotNull(intent);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs user 7 in on the login screen, as the agent does. */
    protected Asosiy_oyna login() {
        Reg_oyna reg = (Reg_oyna) launch();
        type(reg, R.id.edt_telefon, "901234567");
        type(reg, R.id.edt_parol, "1234");
        reg.findViewById(R.id.btn_kirish).performClick();
        return waitForNext(reg, Asosiy_oyna.class);
    }

    /** Logs in and answers yes to the full refresh the home screen offers. */
    protected Asosiy_oyna loggedInAndSynced() {
        Asosiy_oyna home = login();
        yes();
        waitUntil(() -> count("SELECT * FROM " + Splash.tb_dokon) > 0 && !progressShowing());
        return home;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static AlertDialog alert() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Taps "Ха" on the latest confirmation. */
    protected static void yes() {
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the latest list dialog. */
    protected static void choose(int item) {
        shadowOf(alert()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    protected static boolean progressShowing() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof android.app.ProgressDialog && latest.isShowing();
    }

    protected static void waitForProgress() {
        waitUntil(() -> !progressShowing());
    }

    protected static void clickRow(AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Whether some TextView under the root shows text containing the given one (a Snackbar's, say). */
    protected static boolean shows(View root, String wanted) {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = new ArrayList<>();
        views.add(root.getRootView());
        while (!views.isEmpty()) {
            View v = views.remove(0);
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(wanted)) return true;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return false;
    }

    /** Picks a shop in the shop picker that the form's combo_dokon opens, after searching for it. */
    protected static void pickShop(Dialog form, String search) {
        form.findViewById(R.id.combo_dokon).performClick();
        Dialog picker = dialog();
        AdapterView<?> list = picker.findViewById(R.id.listView);
        type(picker, R.id.edt_search, search);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        clickRow(list, 0);
    }

    /** Sends a request to the dealer stand-in as the app does (test data, such as an order of another day). */
    protected static String send(String endpointAndQuery) {
        return Reg_oyna.downloadText(Splash.getBaseUrl() + endpointAndQuery);
    }

    protected static String today(String pattern) {
        return new java.text.SimpleDateFormat(pattern).format(new java.util.Date());
    }

    protected static void exec(String sql) {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), Splash.data_name, null, 1);
        helper.queryData(sql);
        helper.close();
    }

    /** Reads the app's database through a helper of the test's own, so the app's Mal_uzish can't close it. */
    protected static int count(String sql) {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), Splash.data_name, null, 1);
        try (Cursor cursor = helper.getData(sql)) {
            return cursor.getCount();
        } finally {
            helper.close();
        }
    }

    /** The first column of the first row. */
    protected static String value(String sql) {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication(), Splash.data_name, null, 1);
        try (Cursor cursor = helper.getData(sql)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            helper.close();
        }
    }
}
