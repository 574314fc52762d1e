/*
 * Holds a store category: its title, description, books and two flags for shelf and app
 * categories.
 */
package com.sylanix.apps.tamil.data;

import java.util.List;

public class CategoryData {
    public String title;
    public String desc;
    public List<BookData> books;
    public boolean isShelf;
    public boolean isAppsCategory;

    public CategoryData() {
        // Both flags start false, so a category counts as an ordinary book category until set
        // otherwise.
        isShelf = false;
        isAppsCategory = false;
    }
}
