/*
 * A ChapterItem subtype with no added state, used as the element type of the chapters-package
 * adapter.
 */
package app.notes.chapters;

import models.ChapterItem;

/**
 * A chapter as Main2Activity names it; the same item the dashboard lists.
 */
public class Chapter extends ChapterItem {

    public Chapter(String number, String title, String pdf) {
        super(number, title, pdf);
    }
}
