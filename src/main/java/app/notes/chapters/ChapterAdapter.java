/*
 * Narrows the shared chapter adapter to an ArrayList of Chapter. It turns row taps into a callback
 * carrying the tapped chapter's pdf name, looked up by position at tap time.
 */
package app.notes.chapters;

import java.util.ArrayList;

/**
 * Main2Activity's chapter list: the dashboard's adapter, handing a tapped chapter's pdf name on.
 */
public class ChapterAdapter extends adapters.ChapterAdapter {

    public interface OnItemClickListener {
        void onItemClicked(String pdfid);
    }

    public ChapterAdapter(ArrayList<Chapter> chapters) {
        super(chapters);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = (v, position) -> listener.onItemClicked(chapters.get(position).pdf);
    }
}
