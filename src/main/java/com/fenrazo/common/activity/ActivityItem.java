/*
 * Holds the settings for one element of an Activity page: its width and height, a title, a url, a
 * list of strings, a path and which kind of view it is. Each field has a plain getter and setter,
 * and ItemType maps each view kind to a fixed int code.
 */
package com.fenrazo.common.activity;

import java.util.List;

/**
 * Activity页面中一个Item的配置
 */
public class ActivityItem {


    /**
     * Item的组件类型
     */
    public enum ItemType{
        /**
         * The codes are text view 1, image view 2 and layout 3, and getValue returns them.
         */
        TYPE_TextVIew(1),TYPE_ImageVIew(2),TYPE_LAYOUT(3);

        private int value;

        ItemType(int value){
            this.value = value;
        }

        public int getValue(){
            return this.value;
        }
    }

    private int width;

    private  int height;

    private String title;

    private String url;

    private List<String> items;

    private String path;

    /**
     * This stays null until setType is called, because no default is assigned.
     */
    private ItemType type;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ItemType getType() {
        return type;
    }

    public void setType(ItemType type) {
        this.type = type;
    }
}
