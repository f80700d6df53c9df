/*
 * Holds a category's id, name and selection flag. The flag is the only field that changes after
 * construction, and it is what AppState.buildCategoriesFilter reads.
 */
package br.usp.entreartes.model;

import br.usp.entreartes.R;

public class Category implements Cloneable{

    private String id;
    private String name;
    private boolean selected;

    public Category(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    /**
     * Maps the id text to a drawable. The ids "1" to "12" each have their own icon; any other id
     * falls to the default, so "13" returns icone_ciencia_e_tecnologia, the same icon as "3".
     */
    public int getIconResId() {
        switch (id) {
            case "1":
                return R.drawable.icone_artes_integradas;
            case "2":
                return R.drawable.icone_artes_visuais;
            case "3":
                return R.drawable.icone_ciencia_e_tecnologia;
            case "4":
                return R.drawable.icone_cinema;
            case "5":
                return R.drawable.icone_danca;
            case "6":
                return R.drawable.icone_literatura;
            case "7":
                return R.drawable.icone_museus_e_colecoes;
            case "8":
                return R.drawable.icone_musica;
            case "9":
                return R.drawable.icone_patrimonio_historico;
            case "10":
                return R.drawable.icone_roteiros_culturais;
            case "11":
                return R.drawable.icone_teatro;
            case "12":
                return R.drawable.icone_outros;
            default:
                return R.drawable.icone_ciencia_e_tecnologia;
        }
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Changing the flag changes what AppState.buildCategoriesFilter returns for any list that
     * holds this object.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
