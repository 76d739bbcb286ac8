/*
 * Serializable holder for a name, description, path, url and count. The copy method builds a new
 * instance field by field from the source it is given.
 */
package com.velradex.diary.exitpage_new.s;

import java.io.Serializable;

public class ExitPageData implements Serializable{
    private String    name;
    private String    description;
    private String    path;
    private String    url;
    private int       count;
    /**
     * Reads only from source and never from the receiver, so any instance can copy any other. The
     * strings are shared references rather than duplicates, and a null source throws
     * NullPointerException.
     */
    public  ExitPageData copy(ExitPageData source) {
        ExitPageData exitPageData = new ExitPageData();
        exitPageData.setName(source.name);
        exitPageData.setDescription(source.description);
        exitPageData.setPath(source.path);
        exitPageData.setUrl(source.url);
        exitPageData.setCount(source.count);
        return exitPageData;
    }
    public String getDescription() {
        return description;
    }
    public String getName() {
        return name;
    }
    public String getPath() {
        return path;
    }
    public String getUrl() {
        return url;
    }
    public int getCount() {
        return count;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPath(String path) {
        this.path = path;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setCount(int count) {
        this.count = count;
    }
}
