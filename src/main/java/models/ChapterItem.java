/*
 * An immutable holder. The three strings are set once in the constructor and read directly through
 * public final fields, and null is not rejected.
 */
package models;

/**
 * One chapter of the notes: its number as shown ("1."), its title and the name of its pdf.
 */
public class ChapterItem {

    public final String number;
    public final String title;
    public final String pdf;

    public ChapterItem(String number, String title, String pdf) {
        this.number = number;
        this.title = title;
        this.pdf = pdf;
    }
}
