/*
 * Checks the order flow, from the home screen's shop dialog to Tab_layout, whose menu tab, cart
 * fragment and all-goods search all lead to a product dialog that writes lines into zakaz. The
 * tests vary the price type chosen in the dialog and the konstanta flags naqd and perech, then
 * read narxi and qaysi of the saved line to see which price was used. Stock changes are made by
 * posting another user's order to the server and pressing the dialog's update button. The cart
 * test covers editing and deleting lines, then finishing: the cart shop's lines get an order key,
 * and their text is queued in zakaz_jonatishga.
 */
package com.valmera.andijon_blis;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.Buyurtma.Barcha_tovarlar;
import com.valmera.andijon_blis.Buyurtma.Tab_layout;
import com.valmera.andijon_blis.Buyurtma.Tovar_list;
import com.valmera.andijon_blis.Buyurtma.Tovar_qidirish_adapter;
import com.valmera.andijon_blis.Buyurtma.Tovarlar_royhat;
import com.valmera.andijon_blis.Korzina.Korzina_oyna;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderTest extends AppTest {

    /** Home → order: the shop and the price type (radio_naqt cash, radio_perech transfer, 0 none), then the two-tab order screen. */
    private Tab_layout startOrder(int priceType) {
        Asosiy_oyna home = loggedInAndSynced();
        home.findViewById(R.id.btn_buyurtma).performClick();
        Dialog form = dialog();
        pickShop(form, "нур");
        // priceType is the id of the radio button to check; 0 leaves both buttons as the dialog
        // opened them.
        if (priceType != 0) ((RadioButton) form.findViewById(priceType)).setChecked(true);
        form.findViewById(R.id.btn_saqlash).performClick();
        Tab_layout tabs = next(home, Tab_layout.class);
        waitForProgress();
        return tabs;
    }

    private static <T extends Fragment> T fragment(Tab_layout tabs, Class<T> type) {
        // Searches the fragments currently added to the activity, and fails the test if none is of
        // the asked type.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The goods of the first menu, opened from the menu tab. */
    private static Tovarlar_royhat firstMenu(Tab_layout tabs) {
        GridView grid = fragment(tabs, com.valmera.andijon_blis.Buyurtma.Tovarlar_menu.class).getView().findViewById(R.id.grid_view);
        // Waits until the grid shows its 2 menus before tapping the first one.
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        clickRow(grid, 0);
        Tovarlar_royhat goods = next(tabs, Tovarlar_royhat.class);
        waitForProgress();
        return goods;
    }

    /** Every product, opened by tapping the search field. */
    private static Barcha_tovarlar allGoods(Tab_layout tabs) {
        tabs.findViewById(R.id.edt_qidirish).performClick();
        Barcha_tovarlar all = next(tabs, Barcha_tovarlar.class);
        waitForProgress();
        return all;
    }

    /** Cart lines of shop 10, as the goods screens save them. */
    private void cartLines() {
        String now = today("HH:mm:ss dd.MM.yyyy");
        exec("INSERT INTO zakaz (region_id, dokon_id, dok_nomi, tovar_id, nomi, soni, narxi, qaysi, vaqti, summa) VALUES"
                + " ('1', '10', 'Нур савдо', '101', 'Кола 1л', '2.0', '9000.0', '0', '" + now + "', '18000'),"
                + " ('1', '10', 'Нур савдо', '201', 'Шоколад Nut', '1.0', '7000.0', '0', '" + now + "', '7000')");
    }

    @Test
    public void orderFromAMenuAddsALineWithinTheStock() {
        Tab_layout tabs = startOrder(R.id.radio_naqt);
        // The title joins the shop's name and its region's name in brackets.
        assertEquals("Нур савдо ( Андижон шаҳар )", text(tabs.getWindow().getDecorView(), R.id.txt_oyna_nomi));
        Tovarlar_royhat goods = firstMenu(tabs);
        ListView list = goods.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ичимликлар бўлими", text(goods.getWindow().getDecorView(), R.id.txt_oyna_nomi));

        clickRow(list, 0);
        Dialog info = dialog();
        assertEquals("Кола 1л", text(info, R.id.txt_nomi));
        type(info, R.id.edt_miqdor_soni, "500");
        info.findViewById(R.id.btn_saqlash).performClick();
        // 500 exceeds the product's stock, so saving is refused with a message and no line is
        // written.
        assertTrue(shows(info.findViewById(R.id.btn_saqlash), "Товар миқдорини остаткадан кўп киритдингиз!"));

        // User 8 orders 10 of good 101 for shop 20. The update then shows 120 − 10 = 110, both in
        // the dialog and in tovar.qoldiq.
        send("in_zakaz.php?&us_id=8&dok_id=20&malumot=1_F%5E8%5E20%5E1~101%5E10%5E9000@");
        info.findViewById(R.id.btn_update).performClick();
        yes();
        waitForProgress();
        assertEquals("110", text(info, R.id.txt_qoldiq));
        assertEquals("110", value("SELECT qoldiq FROM tovar WHERE tovar_id = '101'"));

        type(info, R.id.edt_miqdor_blok, "2");
        assertEquals("24.0", text(info, R.id.edt_miqdor_soni));
        // Entering 2 blocks fills the piece count with 24.0, so one block holds 12 pieces here;
        // the sum is 24 × 9000 = 216 000.
        assertEquals("216 000", text(info, R.id.txt_summa));
        info.findViewById(R.id.btn_saqlash).performClick();
        waitUntil(() -> count("SELECT * FROM zakaz") == 1);
        assertEquals("24.0", value("SELECT soni FROM zakaz"));
        assertEquals("9000.0", value("SELECT narxi FROM zakaz"));
        // A line saved from a goods screen keeps saqlandi 0 until the cart is finished.
        assertEquals("0", value("SELECT saqlandi FROM zakaz"));
    }

    @Test
    public void aTransferOnlyUserOrdersTheTappedProductAtItsOwnTransferPrice() {
        Tab_layout tabs = startOrder(0);
        exec("UPDATE konstanta SET naqd = '0'");
        // The transfer price is stored as '12 500,5', with a space and a decimal comma, and the
        // saved narxi is 12500.5; qaysi 1 goes with that price.
        exec("UPDATE tovar SET narxi_per = '12 500,5' WHERE tovar_id = '102'");
        ListView list = firstMenu(tabs).findViewById(R.id.listView);
        clickRow(list, 0);
        // The first product's dialog is closed without saving, so the save below must come from
        // the second tap.
        dialog().findViewById(R.id.btn_chiqish).performClick();
        clickRow(list, 1);
        Dialog info = dialog();
        assertEquals("Сок олма 1л", text(info, R.id.txt_nomi));
        info.findViewById(R.id.btn_saqlash).performClick();
        waitUntil(() -> count("SELECT * FROM zakaz") == 1);
        assertEquals("12500.5", value("SELECT narxi FROM zakaz"));
        assertEquals("1", value("SELECT qaysi FROM zakaz"));
    }

    @Test
    public void aWholesaleOnlyUserFindsAnyProductAndOrdersItAtItsOwnWholesalePrice() {
        Tab_layout tabs = startOrder(0);
        // With naqd and perech both 0, the wholesale price is used; the empty narxi_optom of good
        // 201 is saved as 0.0, with qaysi 2.
        exec("UPDATE konstanta SET naqd = '0', perech = '0'");
        exec("UPDATE tovar SET narxi_optom = '' WHERE tovar_id = '201'");
        Barcha_tovarlar all = allGoods(tabs);
        ListView list = all.findViewById(R.id.listView);
        // The search "кола 1" leaves exactly one product, and clearing the field brings all 4
        // back.
        type(all, R.id.edt_qidirish, "кола 1");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        clickRow(list, 0);
        Dialog cola = dialog();
        assertEquals("Кола 1л", text(cola, R.id.txt_nomi));
        cola.findViewById(R.id.btn_chiqish).performClick();
        type(all, R.id.edt_qidirish, "");
        waitUntil(() -> list.getAdapter().getCount() == 4);

        // With the full list shown again, position 2 is the chocolate.
        clickRow(list, 2);
        Dialog info = dialog();
        assertEquals("Шоколад Nut", text(info, R.id.txt_nomi));
        info.findViewById(R.id.btn_saqlash).performClick();
        waitUntil(() -> count("SELECT * FROM zakaz") == 1);
        assertEquals("0.0", value("SELECT narxi FROM zakaz"));
        assertEquals("2", value("SELECT qaysi FROM zakaz"));
    }

    @Test
    public void searchAllGoodsRefreshesTheStockOfTheFoundProductAtTheTransferPrice() {
        Barcha_tovarlar all = allGoods(startOrder(R.id.radio_perech));
        ListView list = all.findViewById(R.id.listView);
        assertEquals(4, list.getAdapter().getCount());
        type(all, R.id.edt_qidirish, "шок");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // The adapter and the found item are kept so the test can see the stock refresh reach the
        // item object itself.
        Tovar_qidirish_adapter found = (Tovar_qidirish_adapter) list.getAdapter();
        Tovar_list chocolate = found.getItem(0);

        clickRow(list, 0);
        Dialog info = dialog();
        assertEquals("Шоколад Nut", text(info, R.id.txt_nomi));
        // User 8 orders 5 of good 201, and after the update both the dialog and the kept item show
        // 195.
        send("in_zakaz.php?&us_id=8&dok_id=20&malumot=1_F%5E8%5E20%5E1~201%5E5%5E7000@");
        info.findViewById(R.id.btn_update).performClick();
        yes();
        waitForProgress();
        assertEquals("195", text(info, R.id.txt_qoldiq));
        assertEquals("195", chocolate.getQoldiq());
        type(all, R.id.edt_qidirish, "кола 1");
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Cola's stock stays 120, so the refresh changed only the opened product.
        assertEquals("120", found.getItem(0).getQoldiq());

        type(info, R.id.edt_miqdor_soni, "3");
        info.findViewById(R.id.btn_saqlash).performClick();
        waitUntil(() -> count("SELECT * FROM zakaz") == 1);
        assertEquals("201", value("SELECT tovar_id FROM zakaz"));
        assertEquals("10", value("SELECT dokon_id FROM zakaz"));
        // radio_perech selects the transfer price of 7300; 3 × 7300 = 21900.
        assertEquals("7300.0", value("SELECT narxi FROM zakaz"));
        assertEquals("21900", value("SELECT summa FROM zakaz"));
    }

    @Test
    public void cartEditsDeletesAndFinishesTheOrder() {
        Asosiy_oyna home = loggedInAndSynced();
        // Sets the price type by hand, because this flow bypasses the shop dialog where the other
        // tests choose it.
        app.getSharedPreferences("naqtperech", 0).edit().putString("chek", "naqt").commit();
        cartLines();
        // An open cart skips the shop dialog: the order goes on for the cart's shop.
        home.findViewById(R.id.btn_buyurtma).performClick();
        Tab_layout tabs = next(home, Tab_layout.class);
        waitForProgress();
        Korzina_oyna cart = fragment(tabs, Korzina_oyna.class);
        ListView list = cart.getView().findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // 25 000 is 2 × 9000 + 7000.
        assertEquals("25 000", text(cart.getView(), R.id.txt_summa));

        clickRow(list, 0);
        // On a cart row, choice 0 opens the edit dialog and choice 1 deletes the line after a
        // confirmation.
        choose(0);
        Dialog edit = dialog();
        assertEquals("Буюртма бериш (Ўзгартириш)", text(edit, R.id.txt_oyna_nomi));
        type(edit, R.id.edt_miqdor_soni, "3");
        edit.findViewById(R.id.btn_saqlash).performClick();
        waitUntil(() -> "3.0".equals(value("SELECT soni FROM zakaz WHERE tovar_id = '101'")));
        // 3 × 9000 + 7000 = 34 000.
        waitUntil(() -> text(cart.getView(), R.id.txt_summa).equals("34 000"));

        // The chocolate line is switched to the wholesale price, which is empty, so its narxi
        // becomes 0.0 and the total drops to 27 000.
        exec("UPDATE tovar SET narxi_optom = '' WHERE tovar_id = '201'");
        clickRow(list, 1);
        choose(0);
        edit = dialog();
        ((RadioButton) edit.findViewById(R.id.radio_optom)).setChecked(true);
        edit.findViewById(R.id.btn_saqlash).performClick();
        waitUntil(() -> "0.0".equals(value("SELECT narxi FROM zakaz WHERE tovar_id = '201'")));
        waitUntil(() -> text(cart.getView(), R.id.txt_summa).equals("27 000"));

        clickRow(list, 1);
        choose(1);
        yes();
        assertEquals(1, count("SELECT * FROM zakaz"));
        assertEquals("27 000", text(cart.getView(), R.id.txt_summa));

        // A line for shop 11 is added before finishing; it must stay out of shop 10's order.
        exec("INSERT INTO zakaz (region_id, dokon_id, dok_nomi, tovar_id, nomi, soni, narxi, qaysi, vaqti, summa) VALUES"
                + " ('1', '11', 'Барака маркет', '102', 'Сок олма 1л', '1.0', '12000.0', '0', '" + today("HH:mm:ss dd.MM.yyyy") + "', '12000')");
        cart.getView().findViewById(R.id.btn_tugatish).performClick();
        yes();
        // Only shop 10's remaining line is written to the queued text. The shop 11 line keeps
        // saqlandi 0 and zakaz_raqam 0, which concatenate to "00", while the shop 10 line gets 1_C
        // and saqlandi 1.
        assertEquals("1_C^7^10^1~101^3.0^9000.0@", value("SELECT zakaz_txt FROM zakaz_jonatishga"));
        assertEquals("00", value("SELECT saqlandi || zakaz_raqam FROM zakaz WHERE dokon_id = '11'"));
        assertEquals("1_C", value("SELECT zakaz_raqam FROM zakaz"));
        assertEquals("1", value("SELECT saqlandi FROM zakaz"));
        // Key 1_C used counter value 1, and the stored counter is now 2.
        assertEquals(2, app.getSharedPreferences(Splash.zakaz_raqam_cons, 0).getInt("zakaz", 0));
        assertTrue(tabs.isFinishing());
    }
}
