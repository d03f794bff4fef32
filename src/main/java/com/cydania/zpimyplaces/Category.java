/*
 * Holds one category's name and whether the user has selected it. Only the selected flag can
 * change after construction.
 */
package com.cydania.zpimyplaces;

public class Category {
    private boolean selected;
    private String name;

    public Category(boolean selected, String name) {
        this.selected = selected;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
