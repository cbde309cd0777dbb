/*
 * Binds a list of chapter items to RecyclerView rows inflated from the chapter row layout, copying
 * each item's number and title into the row's two text views on every bind. The list is kept by
 * reference, so the item count and contents are read from it afresh each time. Taps go to whatever
 * clickListener holds when they happen, and nothing is reported while it is null.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tornerel.chemnotes.R;

import models.ChapterItem;

import java.util.List;

/**
 * Shows one row a chapter, its number and title, and reports a tapped row to clickListener.
 */
public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterViewHolder> {

    public interface ChapterClickListener {
        void onItemClick(View v, int position);
    }

    public final List<? extends ChapterItem> chapters;
    public ChapterClickListener clickListener;

    public ChapterAdapter(List<? extends ChapterItem> chapters) {
        this.chapters = chapters;
    }

    @NonNull
    @Override
    public ChapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter, parent, false);
        ChapterViewHolder holder = new ChapterViewHolder(row);
        // The handler is set once per holder, not once per bind. It reads clickListener and the
        // holder's position only when the tap happens, so a listener set after the rows exist
        // still gets the taps, and a reused row reports its new position.
        row.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ChapterViewHolder holder, int position) {
        ChapterItem chapter = chapters.get(position);
        holder.number.setText(chapter.number);
        holder.title.setText(chapter.title);
    }

    @Override
    public int getItemCount() {
        return chapters.size();
    }

    public static class ChapterViewHolder extends RecyclerView.ViewHolder {
        final TextView number;
        final TextView title;

        ChapterViewHolder(View row) {
            super(row);
            number = row.findViewById(R.id.chapter_number);
            title = row.findViewById(R.id.chapter_title);
        }
    }
}
