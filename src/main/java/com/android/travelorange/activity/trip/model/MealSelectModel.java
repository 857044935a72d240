/*
 * Holds one meal kind's name and whether it is selected; MealAdapter shows the name and sets the
 * flag.
 */
package com.android.travelorange.activity.trip.model;

/** One of the meal kinds offered for a meal. */
public class MealSelectModel {

    private String dinnername;
    /**
     * False until MealAdapter.itemClick sets it.
     */
    private boolean selected;

    public String getDinnername() {
        return dinnername;
    }

    public void setDinnername(String dinnername) {
        this.dinnername = dinnername;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
