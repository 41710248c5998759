/*
 * Plain holder for one product, with every field, prices and stock included, kept as a String.
 */
package com.valmera.andijon_blis.Buyurtma;

public class Tovar_list {
    String Id;
    String Nomi;
    String Menu_id;
    /**
     * Adapters treat "" as no price and show "0"; any other value is passed through
     * Decimal_formatter.
     */
    String Narxi_naqd;
    String Narxi_per;
    /**
     * Shown as the stock count text in the product rows.
     */
    String Qoldiq;
    String Qoldiq_vaqti;
    String Blok_soni;
    String Narxi_optom;
    String Narxi_nasiya;

    /**
     * All ten parameters are Strings, so the compiler cannot catch swapped arguments; the order
     * here must match every caller.
     */
    public Tovar_list(String id, String nomi, String menu_id, String narxi_naqd, String narxi_per, String qoldiq, String qoldiq_vaqti, String blok_soni, String narxi_optom, String narxi_nasiya) {
        Id = id;
        Nomi = nomi;
        Menu_id = menu_id;
        Narxi_naqd = narxi_naqd;
        Narxi_per = narxi_per;
        Qoldiq = qoldiq;
        Qoldiq_vaqti = qoldiq_vaqti;
        Blok_soni = blok_soni;
        Narxi_optom = narxi_optom;
        Narxi_nasiya = narxi_nasiya;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getNomi() {
        return Nomi;
    }

    public void setNomi(String nomi) {
        Nomi = nomi;
    }

    public String getMenu_id() {
        return Menu_id;
    }

    public void setMenu_id(String menu_id) {
        Menu_id = menu_id;
    }

    public String getNarxi_naqd() {
        return Narxi_naqd;
    }

    public void setNarxi_naqd(String narxi_naqd) {
        Narxi_naqd = narxi_naqd;
    }

    public String getNarxi_per() {
        return Narxi_per;
    }

    public void setNarxi_per(String narxi_per) {
        Narxi_per = narxi_per;
    }

    public String getQoldiq() {
        return Qoldiq;
    }

    public void setQoldiq(String qoldiq) {
        Qoldiq = qoldiq;
    }

    public String getQoldiq_vaqti() {
        return Qoldiq_vaqti;
    }

    public void setQoldiq_vaqti(String qoldiq_vaqti) {
        Qoldiq_vaqti = qoldiq_vaqti;
    }

    public String getBlok_soni() {
        return Blok_soni;
    }

    public void setBlok_soni(String blok_soni) {
        Blok_soni = blok_soni;
    }

    public String getNarxi_optom() {
        return Narxi_optom;
    }

    public void setNarxi_optom(String narxi_optom) {
        Narxi_optom = narxi_optom;
    }

    public String getNarxi_nasiya() {
        return Narxi_nasiya;
    }

    public void setNarxi_nasiya(String narxi_nasiya) {
        Narxi_nasiya = narxi_nasiya;
    }
}
