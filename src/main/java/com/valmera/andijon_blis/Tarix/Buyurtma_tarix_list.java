/*
 * Holds one order summary row as read from the database, with every field kept as a String exactly
 * as given, including the already formatted sum. Nothing is parsed or checked here, so a null
 * jonagan passes through and only fails later where it is compared with "0".
 */
package com.valmera.andijon_blis.Tarix;

public class Buyurtma_tarix_list {
    /**
     * Id carries the order number (zakaz_raqam column) that the row shows and that the other
     * screens use to find the order's lines.
     */
    String Id,Dokon_nomi,Summasi,Vaqti,Jonagan,Region;

    public Buyurtma_tarix_list(String id, String dokon_nomi, String summasi, String vaqti, String jonagan, String region) {
        Id = id;
        Dokon_nomi = dokon_nomi;
        Summasi = summasi;
        Vaqti = vaqti;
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

    public String getSummasi() {
        return Summasi;
    }

    public void setSummasi(String summasi) {
        Summasi = summasi;
    }

    public String getVaqti() {
        return Vaqti;
    }

    public void setVaqti(String vaqti) {
        Vaqti = vaqti;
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
