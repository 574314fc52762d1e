/*
 * Holds a book's id, title, image flag and its sections' metadata.
 */
package com.sylanix.apps.tamil.data;

public class BookMeta {

    public int id;
    public String title;
    public boolean hasImages;
    public SectionMeta[] sections;

    public BookMeta() {
        // -1 marks a book whose id has not been set yet.
        id = -1;
    }
}
