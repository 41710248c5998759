/*
 * Holds one cart row as eight string fields, with a getter and setter for each; the adapter reads
 * name, price, quantity, time and total from it.
 */
package com.valmera.andijon_blis.Korzina;

public class Korzina_list {
    /**
     * Every value, including quantity, price and total, is kept as text; the adapter itself turns
     * an empty price or total into "0".
     */
    String Id, Nomi, Tovar_id, Soni, Narxi, Jami, Qaysi, Vaqti;

    /**
     * Arguments map one-to-one onto the fields in declaration order.
     */
    public Korzina_list(String id, String nomi, String tovar_id, String soni, String narxi, String jami, String qaysi, String vaqti) {
        Id = id;
        Nomi = nomi;
        Tovar_id = tovar_id;
        Soni = soni;
        Narxi = narxi;
        Jami = jami;
        Qaysi = qaysi;
        Vaqti = vaqti;
    }

    public String getId() { return Id; }
    public void setId(String value) { this.Id = value; }

    public String getNomi() { return Nomi; }
    public void setNomi(String value) { this.Nomi = value; }

    public String getTovar_id() { return Tovar_id; }
    public void setTovar_id(String value) { this.Tovar_id = value; }

    public String getSoni() { return Soni; }
    public void setSoni(String value) { this.Soni = value; }

    public String getNarxi() { return Narxi; }
    public void setNarxi(String value) { this.Narxi = value; }

    public String getJami() { return Jami; }
    public void setJami(String value) { this.Jami = value; }

    public String getQaysi() { return Qaysi; }
    public void setQaysi(String value) { this.Qaysi = value; }

    public String getVaqti() { return Vaqti; }
    public void setVaqti(String value) { this.Vaqti = value; }
}
