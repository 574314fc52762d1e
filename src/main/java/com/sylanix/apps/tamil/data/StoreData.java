/*
 * Holds the store's version number and its list of categories.
 */
package com.sylanix.apps.tamil.data;

import java.util.List;

public class StoreData {
    public int version;
    public List<CategoryData> categories;
}
