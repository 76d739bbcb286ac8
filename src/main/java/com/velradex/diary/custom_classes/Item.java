/*
 * Serializable record of one diary entry, made of date strings, title, message, expression text,
 * id, sticker position and a list of path strings. Because it is Serializable, Java object
 * serialization can write it as a whole object, as ObjectStorage does.
 */
package com.velradex.diary.custom_classes;

import java.io.Serializable;
import java.util.ArrayList;

public class Item implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized entries readable after compatible class
     * changes. Changing the value makes old files fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    public Item(){}

    private String date;
    private String title;
    private String message;
    private String expressionMessage;
    private int uniqueItemId;
    private String date_with_month_numeric;
    private int sticker_position;
    private ArrayList<String> paths_list;

    /**
     * Copies the fields of the argument, not of this object, into a new Item. The paths list
     * reference is shared, so changing the list through either item affects both.
     */
    public Item clone(Item item){
        Item new_item = new Item();
        new_item.setDate(item.date);
        new_item.setTitle(item.title);
        new_item.setMessage(item.message);
        new_item.setExpressionMessage(item.expressionMessage);
        new_item.setUniqueItemId(item.uniqueItemId);
        new_item.setDate_with_month_numeric(item.date_with_month_numeric);
        new_item.setSticker_position(item.sticker_position);
        new_item.setPaths_list(item.paths_list);
        return new_item;
    }

    public String getDate() {
        return date;
    }

    public String getDate_with_month_numeric() {
        return date_with_month_numeric;
    }

    public String getExpressionMessage() {
        return expressionMessage;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<String> getPaths_list() {
        return paths_list;
    }

    /**
     * Returns message unchanged when it has 30 characters or fewer. A longer message is cut to its
     * first 29 characters, so a 40-character message yields 29. Throws NullPointerException if
     * message was never set.
     */
    public String getShortMsg() {
        String short_msg = message;
        if (message.length() > 30)
            short_msg = message.substring(0, 29);

        return short_msg;
    }

    public int getSticker_position() {
        return sticker_position;
    }

    public String getTitle() {
        return title;
    }

    public int getUniqueItemId() {
        return uniqueItemId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDate_with_month_numeric(String date_with_month_numeric) {
        this.date_with_month_numeric = date_with_month_numeric;
    }

    public void setExpressionMessage(String expressionMessage) {
        this.expressionMessage = expressionMessage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPaths_list(ArrayList<String> paths_list) {
        this.paths_list = paths_list;
    }

    public void setSticker_position(int sticker_position) {
        this.sticker_position = sticker_position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUniqueItemId(int uniqueItemId) {
        this.uniqueItemId = uniqueItemId;
    }

}
