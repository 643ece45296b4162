package com.lorvevik.hidewhats;

/**
 * A stored message: one row of the WhatText table. content is the Photo column (a media path,
 * possibly behind a "!@@" prefix) and mediaPath the voice column.
 */
public class Message {
    public int id;
    public String title;
    public String text;
    public String date;
    public int titleId;
    public String content;
    public String direction;
    public String mediaPath;

    public Message(int id, String title, String text, String date, int titleId, String content,
            String direction, String mediaPath) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.date = date;
        this.titleId = titleId;
        this.content = content;
        this.direction = direction;
        this.mediaPath = mediaPath;
    }
}
