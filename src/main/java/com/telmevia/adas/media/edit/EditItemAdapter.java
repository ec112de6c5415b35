/*
 * Shows DefaultDataEntity items as rows of image and name. setList swaps the data and redraws
 * every row. Each bind paints one row and sets a click handler that stores the clicked position in
 * selected and passes it to the listener. The markSelection flag is fixed at construction.
 */
package com.telmevia.adas.media.edit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmevia.adas.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of DefaultDataEntity items (thumbnail and name) shared by the filter, music, edit and
 * scene tabs. A click reports the position; when marking is on, the clicked item is highlighted.
 */
public class EditItemAdapter extends RecyclerView.Adapter<EditItemAdapter.Holder> {
    private final Context context;
    private final boolean markSelection;
    private List<DefaultDataEntity> list;
    private OnItemClickListener listener;
    /**
     * Index of the highlighted row; it starts at 0, so the first row is drawn blue on its first
     * bind when marking is on.
     */
    private int selected = 0;

    EditItemAdapter(Context context, List<DefaultDataEntity> list, boolean markSelection) {
        this.context = context;
        this.markSelection = markSelection;
        setList(list);
    }

    public void setList(List<DefaultDataEntity> list) {
        // A null list becomes an empty one, so getItemCount returns 0 and no bind ever reads null.
        this.list = list == null ? new ArrayList<DefaultDataEntity>() : list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // the layout params.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_video_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        DefaultDataEntity entity = list.get(position);
        holder.image.setImageBitmap(entity.getBitmap());
        holder.name.setText(entity.getName());
        // Every row sets its colour on each bind because holders are reused; without the white
        // branch a recycled row could stay blue.
        holder.name.setTextColor(context.getResources().getColor(
                markSelection && position == selected ? R.color.blue : R.color.white));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured from position, which can
                // be stale once rows move.
                int at = holder.getAdapterPosition();
                selected = at;
                if (listener != null) {
                    listener.onItemClick(v, at);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_video_edit_iv);
            name = (TextView) itemView.findViewById(R.id.item_video_edit_tv);
        }
    }
}
