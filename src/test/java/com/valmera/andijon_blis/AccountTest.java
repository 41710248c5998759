package com.valmera.andijon_blis;

import android.content.Intent;
import android.net.Uri;

import com.valmera.andijon_blis.Asosiy.Asosiy_oyna;
import com.valmera.andijon_blis.Asosiy.Yangilash_oyna;
import com.valmera.andijon_blis.D.Dastur_blok;
import com.valmera.andijon_blis.D.Dastur_haqida;
import com.valmera.andijon_blis.Reg.Reg_oyna;
import com.valmera.andijon_blis.Sozlama.Sozlama_oyna;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    @Test
    public void loginStoresTheUserAndTheOrderLetter() {
        Asosiy_oyna home = login();
        assertEquals("7", value("SELECT user_id FROM konstanta"));
        assertEquals("1", value("SELECT holati FROM konstanta"));
        assertEquals("1:2", value("SELECT brend_idlar FROM konstanta"));
        assertEquals(1, count("SELECT * FROM konstanta"));
        assertEquals("C", app.getSharedPreferences(Splash.letter_cons, 0).getString("let", ""));
        assertEquals("Валиев Анвар", text(home.getWindow().getDecorView(), R.id.txt_ism));
    }

    @Test
    public void anAnswerWithoutMenuIdsStillLogsInAndStaysActiveAfterTheRefresh() {
        server.users.get("7")[14] = "";
        loggedInAndSynced();
        assertEquals("7", value("SELECT user_id FROM konstanta"));
        assertEquals("", value("SELECT brend_idlar FROM konstanta"));
        assertEquals("1", value("SELECT holati FROM konstanta"));
    }

    private Reg_oyna loginWith(String password) {
        Reg_oyna reg = (Reg_oyna) launch();
        type(reg, R.id.edt_telefon, "901234567");
        type(reg, R.id.edt_parol, password);
        reg.findViewById(R.id.btn_kirish).performClick();
        return reg;
    }

    @Test
    public void wrongPasswordIsRefused() {
        Reg_oyna reg = loginWith("9999");
        waitForProgress();
        assertTrue(shows(reg.findViewById(R.id.edt_parol), "Киритилган логин ва парол нотўғри!"));
        assertEquals(0, count("SELECT * FROM konstanta"));
    }

    @Test
    public void emptyPasswordSendsNoRequest() {
        Reg_oyna reg = loginWith("  ");
        assertTrue(shows(reg.findViewById(R.id.edt_parol), "Илтимос паролингизни киритинг!"));
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
    }

    @Test
    public void orderLetterRule() {
        Reg_oyna reg = (Reg_oyna) launch();
        assertEquals("A", reg.get_letter(0));
        assertEquals("Z", reg.get_letter(25));
        assertEquals("AW", reg.get_letter(26));
        assertEquals("WA", reg.get_letter(27));
        assertEquals("WY", reg.get_letter(51));
        assertEquals("WZ", reg.get_letter(52));
        assertEquals("WWA", reg.get_letter(53));
    }

    @Test
    public void aNewServerVersionOpensTheUpdateThatInstallsTheDownloadedApk() throws Exception {
        server.version = "2.0";
        Reg_oyna reg = (Reg_oyna) launch();
        Yangilash_oyna update = waitForNext(reg, Yangilash_oyna.class);
        assertTrue(reg.isFinishing());
        update.findViewById(R.id.btn_yuklash).performClick();
        waitUntil(() -> shadowOf(update).peekNextStartedActivity() != null);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri apk = install.getData();
        assertEquals("content", apk.getScheme());
        assertEquals("com.valmera.andijon_blis.provider", apk.getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("/apk/andijon_blis.apk", apk.getPath());
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/andijon_blis.apk")),
                Files.readAllBytes(app.getCacheDir().toPath().resolve("andijon_blis.apk")));
    }

    @Test
    public void blockedScreenReopensHomeOnceTheServerReportsTheUserActive() {
        login();
        exec("UPDATE konstanta SET holati = '0'");
        Dastur_blok blocked = (Dastur_blok) launch();
        blocked.findViewById(R.id.btn_saqlash).performClick();
        waitForNext(blocked, Asosiy_oyna.class);
        assertEquals("1", value("SELECT holati FROM konstanta"));
    }

    @Test
    public void blockedScreenStaysWhileTheServerStillBlocks() {
        login();
        exec("UPDATE konstanta SET holati = '0'");
        server.users.get("7")[6] = "0";
        Dastur_blok blocked = (Dastur_blok) launch();
        blocked.findViewById(R.id.btn_saqlash).performClick();
        waitForProgress();
        assertTrue(shows(blocked.findViewById(R.id.btn_saqlash), "Юкланишда хатолик бўлди!!"));
        assertEquals(null, shadowOf(blocked).getNextStartedActivity());
    }

    @Test
    public void blockedScreenKeepsTheStoredProfileWhenTheServerIsUnreachable() {
        login();
        exec("UPDATE konstanta SET holati = '0'");
        server.stop();
        Dastur_blok blocked = (Dastur_blok) launch();
        blocked.findViewById(R.id.btn_saqlash).performClick();
        waitForProgress();
        assertTrue(shows(blocked.findViewById(R.id.btn_saqlash), "Юкланишда хатолик бўлди!"));
        assertEquals("10:11:20", value("SELECT kontrlar FROM konstanta"));
        assertEquals("1", value("SELECT naqd FROM konstanta"));
        assertEquals("0", value("SELECT holati FROM konstanta"));
    }

    @Test
    public void logOutWipesPreferencesAndDatabase() {
        login();
        app.getSharedPreferences(Splash.shared_by_tl, 0).edit().putString("tlv", "5").commit();
        exec("UPDATE konstanta SET holati = '0'");
        Dastur_blok blocked = (Dastur_blok) launch();
        blocked.findViewById(R.id.btn_log_out).performClick();
        yes();
        next(blocked, Splash.class);
        assertFalse(app.getSharedPreferences(Splash.shared_by_tl, 0).contains("tlv"));
        assertEquals(0, count("SELECT * FROM konstanta"));
    }

    @Test
    public void settingsLeadToTheAboutScreenWithTheVersion() {
        Asosiy_oyna home = login();
        home.findViewById(R.id.btn_sozlama).performClick();
        Sozlama_oyna settings = next(home, Sozlama_oyna.class);
        settings.findViewById(R.id.btn_dastur_haqida).performClick();
        Dastur_haqida about = next(settings, Dastur_haqida.class);
        assertEquals("Versiya: 1.0", text(about.getWindow().getDecorView(), R.id.txt_versiya));
    }
}
