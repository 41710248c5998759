/*
 * Plain holder for one menu row: an id, a name and a count, all kept as strings.
 */
package com.valmera.andijon_blis.Buyurtma;

public class Menu_list {
    String Id;
    String Nomi;
    String Soni;

    /**
     * The third argument is stored as Soni, the value Menu_adapter shows as the count.
     */
    public Menu_list(String id, String nomi, String qoldiq) {
        Id = id;
        Nomi = nomi;
        Soni = qoldiq;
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

    public String getSoni() {
        return Soni;
    }

    public void setSoni(String qoldiq) {
        Soni = qoldiq;
    }
}
