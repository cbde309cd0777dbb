/*
 * Appends a new ChapterItem built from the three strings to the given list, so chapters end up in
 * call order.
 */
package helpers;

import models.ChapterItem;

import java.util.ArrayList;

public class ChapterListBuilder {

    public static void addChapter(String number, String title, String pdf, ArrayList<ChapterItem> chapters) {
        chapters.add(new ChapterItem(number, title, pdf));
    }
}
