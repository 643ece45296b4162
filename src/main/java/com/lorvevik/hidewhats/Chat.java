/*
 * Holds the values of one stored chat as public fields, with no checks on them.
 */
package com.lorvevik.hidewhats;

/**
 * A stored chat: one row of the WhatTitle table.
 */
public class Chat {
    public int id;
    public String title;
    public byte[] photo;
    public int unreadCount;
    /**
     * The date is kept as text such as "dd MM yyyy, hh:mm a". The chat list shows only the part
     * after the comma.
     */
    public String date;
    public String number;

    public Chat(int id, String title, byte[] photo, int unreadCount, String date, String number) {
        this.id = id;
        this.title = title;
        this.photo = photo;
        this.unreadCount = unreadCount;
        this.date = date;
        this.number = number;
    }
}
