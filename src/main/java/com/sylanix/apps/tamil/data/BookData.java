/*
 * Holds one store entry filled from a JSON object. setData fills a full book record, including its
 * tag and comment arrays. setAppData fills an app entry with a title, description, app id and
 * image, and marks its numeric fields as -1.
 */
package com.sylanix.apps.tamil.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookData {

    public int id;
    public String title;
    public String desc;

    public String appId;
    public String appImgURL;

    public String published;
    public String author;
    public int downloadSize;
    public String price;

    public String[] tags;
    public String[] comments;

    /**
     * Id and downloadSize are set to -1 so callers can tell an app entry apart from a book;
     * published, author, price, tags and comments are left unchanged.
     */
    public void setAppData(JSONObject json) throws JSONException {
        this.id = -1;
        this.downloadSize = -1;
        this.title = json.getString("title");
        this.desc = json.getString("desc");
        this.appId = json.getString("app_id");
        this.appImgURL = json.getString("img");
    }

    /**
     * Every key is required: getInt, getString or getJSONArray throws JSONException on a missing
     * key, and fields read before the failure keep their new values.
     */
    public void setData(JSONObject json) throws JSONException {
        this.id = json.getInt("id");
        this.downloadSize = json.getInt("size");
        this.title = json.getString("title");
        this.desc = json.getString("desc");
        this.published = json.getString("published");
        this.price = json.getString("price");
        this.author = json.getString("author");

        JSONArray jsonTags = json.getJSONArray("tags");
        // Sized to the JSON array, so an empty "tags" array gives an empty array, not null.
        this.tags = new String[jsonTags.length()];
        for (int index = 0; index < tags.length; index++) {
            tags[index] = jsonTags.getString(index);
        }

        JSONArray jsonComments = json.getJSONArray("comments");
        this.comments = new String[jsonComments.length()];
        for (int index = 0; index < comments.length; index++) {
            this.comments[index] = jsonComments.getString(index);
        }
    }
}
