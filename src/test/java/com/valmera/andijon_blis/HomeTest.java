/*
 * Checks the Asosiy_oyna home screen: the refresh that follows login, which uploads queued
 * payments and orders and then stores the server's data; the send and today's-totals buttons; the
 * blocked-account path; and the payment dialog. finishedOrder and refusedOrder put two orders in
 * zakaz_jonatishga, one the server accepts and one it rejects, so the tests can check that only
 * the accepted order leaves the queue. State is read back from the database tables, from shared
 * preferences and from the inherited server object, whose recorded payments, orders and users the
 * tests read and change directly.
 */
package com.valmera.andijon_blis;

import android.app.Dialog;
import android.content.SharedPreferences;

import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.D.Dastur_blok;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {

    /** A finished order queued for sending, as Korzina_oyna leaves it. */
    private void finishedOrder() {
        exec("INSERT INTO zakaz (region_id, dokon_id, dok_nomi, tovar_id, nomi, soni, narxi, qaysi, vaqti, summa, saqlandi, zakaz_raqam)"
                + " VALUES ('1', '10', 'Нур савдо', '101', 'Кола 1л', '2.0', '9000.0', '0', '" + today("HH:mm:ss dd.MM.yyyy") + "', '18000', '1', '5_C')");
        exec("INSERT INTO zakaz_jonatishga (zakaz_id, zakaz_raqam, dok_id, zakaz_txt) VALUES ('5', '5_C', '10', '5_C^7^10^1~101^2.0^9000.0@')");
    }

    /** A queued order after it that the server refuses: its good is unknown there. */
    private void refusedOrder() {
        exec("INSERT INTO zakaz_jonatishga (zakaz_id, zakaz_raqam, dok_id, zakaz_txt) VALUES ('6', '6_C', '10', '6_C^7^10^1~999^1.0^100.0@')");
    }

    @Test
    public void fullRefreshSendsPaymentsAndOrdersThenStoresTheServersData() {
        Asosiy_oyna home = login();
        exec("INSERT INTO tolov (region_id, dokon_id, summa, vaqti, izox) VALUES ('1', '10', '5000', '" + today("HH:mm:ss dd.MM.yyyy") + "', 'чек')");
        finishedOrder();
        refusedOrder();
        // login leaves a confirmation open, and answering yes starts the full refresh; the payment
        // and orders are inserted before that, so the refresh finds them waiting to be sent.
        yes();
        waitForProgress();

        // Only the accepted 5_C reaches the server. The tolov and zakaz rows are marked jonagan 1
        // afterwards, and only the refused 6_C remains queued.
        assertEquals(1, server.payments.size());
        assertEquals(new BigDecimal("5000"), server.payments.get(0).sum);
        assertEquals(1, server.orders.size());
        assertEquals("5_C", server.orders.get(0).key);
        assertEquals("1", value("SELECT jonagan FROM tolov"));
        assertEquals("1", value("SELECT jonagan FROM zakaz"));
        assertEquals("6_C", value("SELECT group_concat(zakaz_raqam) FROM zakaz_jonatishga"));
        assertEquals(4, count("SELECT * FROM tovar"));
        assertEquals(3, count("SELECT * FROM menu"));
        assertEquals(3, count("SELECT * FROM region"));
        assertEquals(3, count("SELECT * FROM dokon"));
        // 163000 is the seeded debt of 150000, plus the 18000 order, minus the 5000 payment.
        assertEquals("163000", value("SELECT qarzi FROM dokon WHERE dokon_id = '10'"));
        assertEquals("10:11:20", value("SELECT kontrlar FROM konstanta"));
        // After the refresh, the order counter stored under "zakaz" in the zakaz_raqam_cons
        // preferences is 1.
        assertEquals(1, app.getSharedPreferences(Splash.zakaz_raqam_cons, 0).getInt("zakaz", 0));
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.txt_tolov_soni));
        assertEquals("1", text(home.getWindow().getDecorView(), R.id.txt_buyurtma_soni));
        assertTrue(shows(home.findViewById(R.id.btn_buyurtma), "Муваффақиятли юкланди!"));
    }

    @Test
    public void sendUploadsTheFinishedOrder() {
        Asosiy_oyna home = loggedInAndSynced();
        finishedOrder();
        refusedOrder();
        home.findViewById(R.id.btn_jonatish).performClick();
        yes();
        waitForProgress();
        assertEquals(1, server.orders.size());
        assertEquals("7", server.orders.get(0).user);
        assertEquals("1", value("SELECT jonagan FROM zakaz"));
        assertEquals("6_C", value("SELECT group_concat(zakaz_raqam) FROM zakaz_jonatishga"));
    }

    @Test
    public void aRefreshWithoutTheServerKeepsTheStoredDataAndProfile() {
        Asosiy_oyna home = loggedInAndSynced();
        // With the server stopped, the refresh fails. The assertions that follow check that the
        // earlier download, the phone number, kontrlar and holati are all kept rather than
        // cleared.
        server.stop();
        home.findViewById(R.id.btn_yangilash).performClick();
        yes();
        waitForProgress();
        assertTrue(shows(home.findViewById(R.id.btn_buyurtma), "Юкланишда хатолик бўлди!"));
        assertEquals(4, count("SELECT * FROM tovar"));
        assertEquals(3, count("SELECT * FROM menu"));
        assertEquals(3, count("SELECT * FROM region"));
        assertEquals(3, count("SELECT * FROM dokon"));
        assertEquals("998901234567", value("SELECT telefon FROM konstanta"));
        assertEquals("10:11:20", value("SELECT kontrlar FROM konstanta"));
        assertEquals("1", value("SELECT holati FROM konstanta"));
    }

    @Test
    public void refreshOfABlockedAccountOpensTheBlockedScreen() {
        Asosiy_oyna home = login();
        // The seventh field of user 7's server record is set to "0" before the refresh; after the
        // refresh, holati holds that value and Dastur_blok opens.
        server.users.get("7")[6] = "0";
        yes();
        waitForNext(home, Dastur_blok.class);
        assertEquals("0", value("SELECT holati FROM konstanta"));
    }

    @Test
    public void todaysTotalsAreShownAndKept() {
        Asosiy_oyna home = loggedInAndSynced();
        // A payment of 5000 and an order of 2 × 9000 = 18000 are posted straight to the server,
        // and btn_pul_olish then fetches them as today's totals.
        send("in_tlv.php?&us_id=7&reg_id=1&dok_id=10&summa=5000&vaqti=" + today("HH:mm:ss%20dd.MM.yyyy") + "&izox=");
        send("in_zakaz.php?&us_id=7&dok_id=10&malumot=1_C%5E7%5E10%5E1~101%5E2%5E9000@");
        home.findViewById(R.id.btn_pul_olish).performClick();
        yes();
        waitForProgress();
        assertEquals("5 000", text(home.getWindow().getDecorView(), R.id.txt_bugungi_tolov));
        assertEquals("18 000", text(home.getWindow().getDecorView(), R.id.txt_bugungi_buyurtma));

        // A newly built Asosiy_oyna still shows 18 000 and today's date, so the totals are kept
        // outside the first screen.
        Asosiy_oyna again = Robolectric.buildActivity(Asosiy_oyna.class).setup().get();
        assertEquals("18 000", text(again.getWindow().getDecorView(), R.id.txt_bugungi_buyurtma));
        assertTrue(text(again.getWindow().getDecorView(), R.id.txt_vaqti).startsWith(today("dd.MM.yyyy")));
    }

    @Test
    public void totalsOfAnotherDayAreNotShown() {
        loggedInAndSynced();
        // Totals saved under a vaqti that is not today are ignored: the new screen shows 0 instead
        // of 900, and the prompt text instead of a time.
        app.getSharedPreferences(Splash.shared_by_tl, 0).edit().putString("byrtm", "900").putString("tlv", "100")
                .putString("vaqti", "01.01.2020 10:00:00").commit();
        Asosiy_oyna home = Robolectric.buildActivity(Asosiy_oyna.class).setup().get();
        assertEquals("0", text(home.getWindow().getDecorView(), R.id.txt_bugungi_buyurtma));
        assertEquals("Янгиланг", text(home.getWindow().getDecorView(), R.id.txt_vaqti));
    }

    @Test
    public void paymentPicksAShopRefreshesItsDebtAndIsSaved() {
        Asosiy_oyna home = loggedInAndSynced();
        // Another order of 1 × 9000 for shop 10 reaches the server, so the debt refresh below
        // gives 150000 + 9000 = 159000.
        send("in_zakaz.php?&us_id=7&dok_id=10&malumot=1_C%5E7%5E10%5E1~101%5E1%5E9000@");
        home.findViewById(R.id.btn_tolov).performClick();
        Dialog form = dialog();
        // The shop is picked by a lower-case fragment of its name.
        pickShop(form, "нур");
        assertEquals("Нур савдо", text(form, R.id.combo_dokon));
        assertEquals("150 000", text(form, R.id.txt_qarzi));

        form.findViewById(R.id.btn_update).performClick();
        yes();
        waitForProgress();
        assertEquals("159 000", text(form, R.id.txt_qarzi));
        // The refreshed debt is written back to dokon as well as shown in the dialog.
        assertEquals("159000", value("SELECT qarzi FROM dokon WHERE dokon_id = '10'"));

        form.findViewById(R.id.btn_saqlash).performClick();
        // With the sum field empty, saving is refused and no tolov row is written.
        assertTrue(shows(form.findViewById(R.id.btn_chiqish), "Илтимос сумма киритинг!"));
        assertEquals(0, count("SELECT * FROM tolov"));

        type(form, R.id.edt_summa, "25000");
        type(form, R.id.edt_izox, "чек 12");
        form.findViewById(R.id.btn_saqlash).performClick();
        // The saved row and the home counter are waited for rather than checked at once.
        waitUntil(() -> count("SELECT * FROM tolov") == 1);
        assertEquals("25000", value("SELECT summa FROM tolov"));
        assertEquals("10", value("SELECT dokon_id FROM tolov"));
        waitUntil(() -> text(home.getWindow().getDecorView(), R.id.txt_tolov_soni).equals("1"));
    }

    @Test
    public void paymentWithoutAShopIsRefused() {
        Asosiy_oyna home = loggedInAndSynced();
        home.findViewById(R.id.btn_tolov).performClick();
        Dialog form = dialog();
        type(form, R.id.edt_summa, "25000");
        form.findViewById(R.id.btn_saqlash).performClick();
        assertTrue(shows(form.findViewById(R.id.btn_chiqish), "Илтимос регион ва дўкон номини танланг!"));
        assertEquals(0, count("SELECT * FROM tolov"));
    }
}
