package com.welronia.hkf.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * An agent review.
 */
public class AgentEvaluate {

    private String name; //评价人
    private String content;
    private long createDate;
    /**
     * Image paths as a JSON array string, as WriteEvaluationActivity sends them; empty if none.
     */
    private String images;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    /**
     * The image paths parsed from images; null when images is null or empty.
     */
    public List<String> getImagesList() {
        // Parses again on every call and returns a new list; an images value that is not a JSON
        // array of strings makes Gson throw JsonSyntaxException.
        return new Gson().fromJson(images, new TypeToken<List<String>>() {
        }.getType());
    }
}
