/*
 * Checks the order and payment history screens opened from Asosiy_oyna, using rows written
 * straight into the zakaz, zakaz_jonatishga and tolov tables. The order tests share
 * openOrderHistory, which seeds two orders for shop 10, checks that the home counter reads 2 and
 * opens Buyurtma_tarix_royh. A long press on a row then offers two choices, and the tests assert
 * what each choice does to the tables. markerOfRowReusingTheFirst draws a later row into the view
 * built for row 0, so a marker colour left behind by view recycling would show up. The payment and
 * empty-history tests each start from their own home screen.
 */
package com.valmera.andijon_blis;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.Tarix.Buyurtma_tarix_royh;
import com.valmera.andijon_blis.Tarix.Buyurtma_tarixlari;
import com.valmera.andijon_blis.Tarix.Tolov_tarix_oyna;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTest {

    /**
     * Kept in a field so the delete test can press the send button on the same home screen that
     * opened the history.
     */
    private Asosiy_oyna home;

    /** The marker colour of the given row when it is drawn in the row view the first one left. */
    private static int markerOfRowReusingTheFirst(ListView list, int row, int marker) {
        // Row 0 is drawn first, with no view to recycle; its view is then passed as convertView
        // for the requested row, so the adapter must reset the marker rather than keep row 0's
        // colour.
        View first = list.getAdapter().getView(0, null, list);
        View reused = list.getAdapter().getView(row, first, list);
        // The cast assumes the marker's background is a plain ColorDrawable; any other drawable
        // would fail the test with a ClassCastException.
        return ((ColorDrawable) reused.findViewById(marker).getBackground()).getColor();
    }

    /** Two finished orders of shop 10: 1_C unsent and queued as Korzina_oyna leaves it, 2_C sent. */
    private void savedOrders() {
        exec("INSERT INTO zakaz (region_id, dokon_id, dok_nomi, tovar_id, nomi, soni, narxi, qaysi, vaqti, summa, saqlandi, zakaz_raqam, jonagan) VALUES"
                + " ('1', '10', 'Нур савдо', '101', 'Кола 1л', '2.0', '9000.0', '0', '10:00:00 01.12.2026', '18000', '1', '1_C', '0'),"
                + " ('1', '10', 'Нур савдо', '201', 'Шоколад Nut', '1.0', '7000.0', '0', '10:00:00 01.12.2026', '7000', '1', '1_C', '0'),"
                + " ('1', '10', 'Нур савдо', '102', 'Сок олма 1л', '1.0', '12000.0', '0', '11:00:00 01.12.2026', '12000', '1', '2_C', '1')");
        exec("INSERT INTO zakaz_jonatishga (zakaz_id, zakaz_raqam, dok_id, zakaz_txt) VALUES ('1', '1_C', '10', '1_C^7^10^1~101^2.0^9000.0@201^1.0^7000.0@')");
    }

    private Buyurtma_tarix_royh openOrderHistory() {
        home = loggedInAndSynced();
        savedOrders();
        // The counter reads 2 although zakaz holds three rows, because 1_C contributes two lines.
        Asosiy_oyna.get_kor_soni(home);
        assertEquals("2", text(home.getWindow().getDecorView(), R.id.txt_buyurtma_soni));
        home.findViewById(R.id.btn_buyurtma_tarix).performClick();
        Buyurtma_tarix_royh history = next(home, Buyurtma_tarix_royh.class);
        waitForProgress();
        return history;
    }

    @Test
    public void orderHistoryListsOrdersAndTheirLines() {
        Buyurtma_tarix_royh history = openOrderHistory();
        ListView list = history.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is 2_C, the order with jonagan 1 (the delete test gets a toast when it
        // long-presses it), and its marker must come out transparent.
        assertEquals(Color.TRANSPARENT, markerOfRowReusingTheFirst(list, 1, R.id.image_rasmi));
        clickRow(list, 0);
        Buyurtma_tarixlari lines = next(history, Buyurtma_tarixlari.class);
        waitForProgress();
        assertEquals(2, ((ListView) lines.findViewById(R.id.listView)).getAdapter().getCount());
        // 25 000 is 18000 + 7000, the two lines of 1_C, printed with a space between the
        // thousands.
        assertEquals("25 000", text(lines.getWindow().getDecorView(), R.id.txt_summa));
        assertEquals("Нур савдо", text(lines.getWindow().getDecorView(), R.id.txt_oyna_nomi));
    }

    @Test
    public void anUnsentOrderGoesBackIntoTheCart() {
        Buyurtma_tarix_royh history = openOrderHistory();
        ListView list = history.findViewById(R.id.listView);
        // The listener is called directly with a null view; position 0 is 1_C, the order that is
        // still queued.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        choose(0);
        yes();
        // Choice 0 returns both 1_C lines to the cart, with saqlandi 0 and zakaz_raqam '0', and
        // removes the queued text.
        assertEquals(2, count("SELECT * FROM zakaz WHERE saqlandi = 0 AND zakaz_raqam = '0'"));
        assertEquals(0, count("SELECT * FROM zakaz_jonatishga"));
        assertTrue(history.isFinishing());
    }

    @Test
    public void anUnsentOrderIsDeletedAndASentOneIsKept() {
        Buyurtma_tarix_royh history = openOrderHistory();
        ListView list = history.findViewById(R.id.listView);
        // Position 1 is 2_C, whose jonagan is 1, so the long press only shows a toast and opens no
        // choice list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertEquals("Ушбу заказ жўнатилган.", ShadowToast.getTextOfLatestToast());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Choice 1 deletes the rows and the queue entry of 1_C, while 2_C stays in zakaz.
        choose(1);
        yes();
        assertEquals(0, count("SELECT * FROM zakaz WHERE zakaz_raqam = '1_C'"));
        assertEquals(1, count("SELECT * FROM zakaz WHERE zakaz_raqam = '2_C'"));
        assertEquals(0, count("SELECT * FROM zakaz_jonatishga"));
        // Sending afterwards uploads nothing, because zakaz_jonatishga is now empty.
        home.findViewById(R.id.btn_jonatish).performClick();
        yes();
        waitForProgress();
        assertEquals(0, server.orders.size());
    }

    @Test
    public void paymentHistoryListsPaymentsWithTotalAndNote() {
        Asosiy_oyna home = loggedInAndSynced();
        exec("INSERT INTO tolov (region_id, dokon_id, summa, vaqti, izox, jonagan) VALUES ('1', '11', NULL, '09:00:00 01.12.2026', '', '1'),"
                + " ('1', '10', '25000', '10:00:00 01.12.2026', 'чек 12', '1'), ('1', '11', '5000.5', '11:00:00 01.12.2026', '', '0')");
        Asosiy_oyna.get_kor_soni(home);
        home.findViewById(R.id.btn_tolov_tarix).performClick();
        Tolov_tarix_oyna payments = next(home, Tolov_tarix_oyna.class);
        waitForProgress();
        ListView list = payments.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // 30 000.5 is 0 + 25000 + 5000.5: the NULL sum adds nothing and the fractional part is
        // kept.
        assertEquals("30 000.5", text(payments.getWindow().getDecorView(), R.id.txt_summa));
        assertEquals(Color.TRANSPARENT, markerOfRowReusingTheFirst(list, 1, R.id.image_jonagan));
        clickRow(list, 1);
        // Tapping a row shows its izox; row 0 has an empty izox, so a fixed text is shown instead.
        assertEquals("чек 12", shadowOf(alert()).getMessage().toString());
        clickRow(list, 0);
        assertEquals("Изох ёзилмаган", shadowOf(alert()).getMessage().toString());
    }

    @Test
    public void emptyHistoriesDoNotOpen() {
        Asosiy_oyna home = loggedInAndSynced();
        home.findViewById(R.id.btn_tolov_tarix).performClick();
        home.findViewById(R.id.btn_buyurtma_tarix).performClick();
        // With no orders or payments stored, neither button starts an activity, and the no-orders
        // message is shown.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertTrue(shows(home.findViewById(R.id.btn_buyurtma), "Хозирда буюртмалар йўқ!"));
    }
}
