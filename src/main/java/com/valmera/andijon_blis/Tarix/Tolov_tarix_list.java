/*
 * Holds one row of the payment history: the payment id, shop name, amount, time, note, the jonagan
 * value and region name, all kept as strings. The screen that lists payments builds each one from
 * a database row and reads it back through the getters.
 */
package com.valmera.andijon_blis.Tarix;

public class Tolov_tarix_list {
    /**
     * All values are kept as text, so the amount here is the display string already formatted by
     * the loader, not a number to sum.
     */
    String Id, Dokon_nomi, Summa, Vaqti, Izox, Jonagan, Region;

    /**
     * Arguments follow the field order; callers must pass the amount before the time, which
     * differs from the order the query returns them in.
     */
    public Tolov_tarix_list(String id, String dokon_nomi, String summa, String vaqti, String izox, String jonagan, String region) {
        Id = id;
        Dokon_nomi = dokon_nomi;
        Summa = summa;
        Vaqti = vaqti;
        Izox = izox;
        Jonagan = jonagan;
        Region = region;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getDokon_nomi() {
        return Dokon_nomi;
    }

    public void setDokon_nomi(String dokon_nomi) {
        Dokon_nomi = dokon_nomi;
    }

    public String getSumma() {
        return Summa;
    }

    public void setSumma(String summa) {
        Summa = summa;
    }

    public String getVaqti() {
        return Vaqti;
    }

    public void setVaqti(String vaqti) {
        Vaqti = vaqti;
    }

    public String getIzox() {
        return Izox;
    }

    public void setIzox(String izox) {
        Izox = izox;
    }

    public String getJonagan() {
        return Jonagan;
    }

    public void setJonagan(String jonagan) {
        Jonagan = jonagan;
    }

    public String getRegion() {
        return Region;
    }

    public void setRegion(String region) {
        Region = region;
    }
}
