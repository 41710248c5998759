package com.valmera.andijon_blis;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.Hisob.Kunlik;
import com.valmera.andijon_blis.Hisob.Menu_xisob;
import com.valmera.andijon_blis.Xisobot.Debit.Debitor_oyna;
import com.valmera.andijon_blis.Xisobot.Xisob_akt_sverka;
import com.valmera.andijon_blis.Xisobot.Xisobot_Web.XisobotFragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportTest extends AppTest {
    /**
     * Null unless dealerAnswering ran in this test.
     */
    private HttpServer dealer;

    /**
     * Stops the stand-in and answers in its place: each request with id 1, then each poll with the
     * next of the given answers ("500" is that error status), the last one over and over.
     */
    private void dealerAnswering(String... polls) throws IOException {
        // Tables are created first, since none of the tests that use this helper log in.
        Splash.createTables(app);
        // The usual server is stopped before binding, so the new one can take the address.
        server.stop();
        AtomicInteger next = new AtomicInteger();
        // A backlog of 0 leaves the queue length to the system default.
        dealer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        dealer.createContext("/andijon_blis/", exchange -> {
            // For ("500", "<html>акт</html>"), the first poll gets index 0, the second index 1,
            // and every later poll min(n, 1) = 1, the page again.
            String answer = exchange.getRequestURI().getPath().endsWith("in_svl.php") ? "1"
                    : polls[Math.min(next.getAndIncrement(), polls.length - 1)];
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // Only the literal answer "500" gets status 500; its body is still the three
            // characters.
            exchange.sendResponseHeaders(answer.equals("500") ? 500 : 200, body.length);
            // Closing the response body ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        dealer.start();
    }

    @After
    public void stopDealer() {
        if (dealer != null) dealer.stop(0);
    }

    /** Logs in, syncs, and gives shop 10 an order of 18 000 and a payment of 5 000 today. */
    private Asosiy_oyna homeWithATradingDay() {
        // The order is 2 × 9000 = 18000, and the payment is 5000.
        Asosiy_oyna home = loggedInAndSynced();
        send("in_zakaz.php?&us_id=7&dok_id=10&malumot=1_C%5E7%5E10%5E1~101%5E2%5E9000@");
        send("in_tlv.php?&us_id=7&reg_id=1&dok_id=10&summa=5000&vaqti=" + today("HH:mm:ss%20dd.MM.yyyy") + "&izox=");
        return home;
    }

    private static Dialog report(Asosiy_oyna home, int which) {
        home.findViewById(R.id.btn_xisobot).performClick();
        // Index 0 of the report list is the act, 1 is the daily or menu form, and 2 is the debtors
        // report.
        choose(which);
        return dialog();
    }

    @Test
    public void reconciliationActIsShownInTheWebView() {
        Asosiy_oyna home = homeWithATradingDay();
        Dialog form = report(home, 0);
        pickShop(form, "нур");
        form.findViewById(R.id.btn_xis_saqlash).performClick();
        XisobotFragment act = next(home, XisobotFragment.class);
        WebView web = act.findViewById(R.id.webview);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Акт сверка: Нур савдо"));
        // The order row shows key 1_C with today's date and 18000; the closing line is 150000 +
        // 18000 − 5000 = 163000.
        assertTrue(page, page.contains("<td>Буюртма 1_C " + today("dd.MM.yyyy") + "</td><td>18000</td>"));
        assertTrue(page, page.contains("<td>Охирги қолдиқ</td><td>163000</td>"));
        assertTrue(page, page.contains("border=\"1\""));
    }

    @Test
    public void actPageIsAskedForAgainAfterAFailedPoll() throws IOException {
        // The first poll fails with 500 and the second returns the page, so the page only loads if
        // the screen polls again after the failure.
        dealerAnswering("500", "<html>акт</html>");
        XisobotFragment act = Robolectric.buildActivity(XisobotFragment.class).setup().get();
        WebView web = act.findViewById(R.id.webview);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("<html>акт</html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void dailyAndMenuReportsComeFromTheReportList() {
        Asosiy_oyna home = homeWithATradingDay();
        report(home, 1).findViewById(R.id.btn_saqlash).performClick();
        Kunlik daily = next(home, Kunlik.class);
        waitForProgress();
        // The day has two rows, the order and the payment.
        assertEquals(2, ((ListView) daily.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("18 000", text(daily.getWindow().getDecorView(), R.id.txt_buyurtma_summa));
        assertEquals("5 000", text(daily.getWindow().getDecorView(), R.id.txt_tolov_summa));
        assertEquals(today("dd.MM.yyyy"), text(daily.getWindow().getDecorView(), R.id.txt_oyna_sana));

        // A second order of 3 × 7000 = 21000 for shop 11 gives menu totals of 18000 + 21000 = 39
        // 000, with a maximum of 21 000 and a minimum of 18 000.
        send("in_zakaz.php?&us_id=7&dok_id=11&malumot=2_C%5E7%5E11%5E1~201%5E3%5E7000@");
        Dialog form = report(home, 1);
        ((RadioButton) form.findViewById(R.id.radio_xisobot_menu)).setChecked(true);
        form.findViewById(R.id.btn_saqlash).performClick();
        Menu_xisob menus = next(home, Menu_xisob.class);
        waitForProgress();
        assertEquals(2, ((ListView) menus.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("39 000", text(menus.getWindow().getDecorView(), R.id.txt_jami_summa));
        assertEquals("21 000", text(menus.getWindow().getDecorView(), R.id.txt_max_summa));
        assertEquals("18 000", text(menus.getWindow().getDecorView(), R.id.txt_min_summa));
    }

    @Test
    public void menuReportMinimumPassesOverAZeroSum() throws IOException {
        // Three menus with sums 300, 0 and 500; the minimum shown is 300, not 0.
        dealerAnswering("1^Ичимликлар^300~2^Ширинликлар^0~3^Маиший^500");
        Menu_xisob menus = Robolectric.buildActivity(Menu_xisob.class).setup().get();
        waitForProgress();
        assertEquals(3, ((ListView) menus.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("300", text(menus.getWindow().getDecorView(), R.id.txt_min_summa));
        assertEquals("500", text(menus.getWindow().getDecorView(), R.id.txt_max_summa));
    }

    @Test
    public void debtorsRowsAreShownWhenTheTotalsPartIsEmpty() throws IOException {
        // One debtor row, followed by "~" and nothing after it.
        dealerAnswering("Нур савдо|150000|18000|0|0|0|0|5000|163000~");
        Debitor_oyna debtors = Robolectric.buildActivity(Debitor_oyna.class).setup().get();
        waitForProgress();
        ListView info = debtors.findViewById(R.id.lv_good_info);
        // Two rows appear even though the totals part is empty, and the name list starts at "1".
        assertEquals(2, info.getAdapter().getCount());
        assertEquals("Нур савдо", text(info.getAdapter().getView(0, null, info), R.id.txt_klent));
        assertEquals("1", ((ListView) debtors.findViewById(R.id.lv_goods_name)).getAdapter().getItem(0));
    }

    @Test
    public void debtorsReportComesFromTheReportList() {
        Asosiy_oyna home = homeWithATradingDay();
        report(home, 2).findViewById(R.id.btn_saqlash).performClick();
        Debitor_oyna debtors = next(home, Debitor_oyna.class);
        waitForProgress();
        ListView info = debtors.findViewById(R.id.lv_good_info);
        ListView names = debtors.findViewById(R.id.lv_goods_name);
        // Four rows, the last one at index 3 being the total row; the name list numbers the rows,
        // so item 1 is "2".
        assertEquals(4, info.getAdapter().getCount());
        assertEquals(4, names.getAdapter().getCount());
        assertEquals("2", names.getAdapter().getItem(1));
        android.view.View first = info.getAdapter().getView(0, null, info);
        assertEquals("Нур савдо", text(first, R.id.txt_klent));
        assertEquals("150000", text(first, R.id.txt_nach_saldo));
        assertEquals("18000", text(first, R.id.txt_prodaja));
        assertEquals("163000", text(first, R.id.txt_kon_saldo));
        assertEquals("Жами", text(info.getAdapter().getView(3, null, info), R.id.txt_klent));
        assertTrue(text(debtors.getWindow().getDecorView(), R.id.txt_oyna_nomi).contains("Андижон шаҳар"));
    }

    private Xisob_akt_sverka actAsText(String from) {
        login();
        // The period and the shop reach Xisob_akt_sverka through the shared_akt_sverka preferences
        // before it starts.
        app.getSharedPreferences(Splash.shared_akt_sverka, 0).edit().putString("sana1", from).putString("sana2", today("dd.MM.yyyy"))
                .putString("dok_id", "10").putString("dok_nomi", "Нур савдо").commit();
        Xisob_akt_sverka act = Robolectric.buildActivity(Xisob_akt_sverka.class).setup().get();
        waitForProgress();
        return act;
    }

    @Test
    public void actStartedOnItsOwnShowsTheTextForm() {
        send("in_zakaz.php?&us_id=7&dok_id=10&malumot=1_C%5E7%5E10%5E1~101%5E2%5E9000@");
        send("in_tlv.php?&us_id=7&reg_id=1&dok_id=10&summa=5000&vaqti=" + today("HH:mm:ss%20dd.MM.yyyy") + "&izox=");
        Xisob_akt_sverka act = actAsText("01.01.2026");
        assertEquals(2, ((ListView) act.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("150000", text(act.getWindow().getDecorView(), R.id.txt_bosh_debit));
        assertEquals("18000", text(act.getWindow().getDecorView(), R.id.txt_oborot_debit));
        assertEquals("5000", text(act.getWindow().getDecorView(), R.id.txt_oborot_kredit));
        assertEquals("163000", text(act.getWindow().getDecorView(), R.id.txt_oxirgi_debit));
        assertEquals("Нур савдо дўкон бўйича", text(act.getWindow().getDecorView(), R.id.txt_dokon_nomi));
    }

    @Test
    public void actWithoutRowsSaysNothingWasFound() {
        // A period that covers only today, with nothing posted, returns no rows, and the
        // empty-result message is shown.
        Xisob_akt_sverka act = actAsText(today("dd.MM.yyyy"));
        assertEquals(0, ((ListView) act.findViewById(R.id.listView)).getAdapter().getCount());
        assertTrue(shows(act.findViewById(R.id.listView), "Маълумотлар топилмади!"));
    }
}
