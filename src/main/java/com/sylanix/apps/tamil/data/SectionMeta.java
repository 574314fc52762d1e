/*
 * Holds a section's id, title and chapter titles, used inside BookMeta.
 */
package com.sylanix.apps.tamil.data;

public class SectionMeta {

    public int id;
    public String title;
    public String[] chapters;
}
