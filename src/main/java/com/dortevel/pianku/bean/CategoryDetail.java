/*
 * Carries one category listing: four lists of Category filter options (categories, years, areas
 * and languages) plus one PageResult page of Movie items.
 */
package com.dortevel.pianku.bean;

import java.util.List;

public class CategoryDetail {
    private List<Category> categories;
    private List<Category> years;
    private List<Category> areas;
    private List<Category> languages;
    /**
     * Declared with its type argument, so Gson, reading the field's generic type, can fill the
     * page with Movie objects.
     */
    private PageResult<Movie> items;

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public List<Category> getYears() {
        return years;
    }

    public void setYears(List<Category> years) {
        this.years = years;
    }

    public List<Category> getAreas() {
        return areas;
    }

    public void setAreas(List<Category> areas) {
        this.areas = areas;
    }

    public List<Category> getLanguages() {
        return languages;
    }

    public void setLanguages(List<Category> languages) {
        this.languages = languages;
    }

    public PageResult<Movie> getItems() {
        return items;
    }

    public void setItems(PageResult<Movie> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        // Builds a debug string from each field's own toString; a field never set prints as null.
        return "CategoryDetail{" +
                "categories=" + categories +
                ", years=" + years +
                ", areas=" + areas +
                ", languages=" + languages +
                ", items=" + items +
                '}';
    }
}
