/*
 * An ingredient name paired with a mutable flag that records whether its row is selected.
 */
package com.dradalio.cookery.model;

/**
 * A common ingredient name (get_common_ingredients post_title) with the row's selected state.
 */
public class CommonIngredient {

    private String ingredient;
    /**
     * Starts unselected; only setSelected changes it.
     */
    private boolean selected = false;

    public CommonIngredient(String ingredient) {
        this.ingredient = ingredient;
    }

    public String getIngredient() {
        return ingredient;
    }

    public void setIngredient(String ingredient) {
        this.ingredient = ingredient;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
