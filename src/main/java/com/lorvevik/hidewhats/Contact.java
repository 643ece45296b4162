package com.lorvevik.hidewhats;

/**
 * A saved contact: one row of the Contacts table, ordered by name.
 */
public class Contact implements Comparable<Contact> {
    public int id;
    public String name;
    public String number;

    public Contact(int id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    @Override
    public int compareTo(Contact other) {
        return name.compareTo(other.name);
    }
}
