/*
 * Drives a photo picker grid. list holds the chosen LocalMedia, getItemCount adds one extra cell
 * while there is room, and that last position is the add cell. Only deletion changes the list
 * here. Added photos come back through setList from the caller, which also refreshes the adapter,
 * since setList and setSelectMax do not.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bralavia.usercarnations.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of chosen photos followed by an "add" cell while fewer than selectMax are chosen. The add
 * cell calls onAddPicClick; a photo reports its position; a photo's delete mark removes it from
 * the list the adapter was given.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {
    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;
    private Context context;
    /**
     * Starts empty, so the grid shows just the add cell before any setList call.
     */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Nine by default; once that many photos are chosen, the add cell disappears.
     */
    private int selectMax = 9;
    private onAddPicClickListener addPicClickListener;
    private OnItemClickListener listener;

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener) {
        this.context = context;
        this.addPicClickListener = addPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setList(List<LocalMedia> list) {
        // The caller's list is kept as is, so deletions here change that same list; null becomes
        // an empty one.
        this.list = list == null ? new ArrayList<LocalMedia>() : list;
    }

    public List<LocalMedia> getList() {
        return list;
    }

    @Override
    public int getItemCount() {
        // With selectMax 9, three photos give 4 cells, the fourth being the add cell, and nine
        // photos give 9 cells with no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position list.size() exists only while there is room, so this never marks a photo; with
        // 3 photos, position 3 is the add cell.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_grid_image_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // Hides the delete mark as well, because a recycled holder may come from a photo cell.
            holder.ivImage.setImageResource(R.mipmap.addphoto);
            holder.tvDelete.setVisibility(View.GONE);
            holder.ivImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Called without a null check, so the constructor needs a non-null listener.
                    addPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        // centerCropTransform fills the cell, cropping the photo to its shape.
        Glide.with(context).load(list.get(position).getPath())
                .apply(RequestOptions.centerCropTransform()).into(holder.ivImage);
        holder.tvDelete.setVisibility(View.VISIBLE);
        // The position is read at click time, as removals shift the rows after the removed one.
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                // The bounds check skips a tap on a cell that is being removed or lies past the
                // end. notifyDataSetChanged then rebinds every cell, so the add cell returns once
                // the count drops below selectMax.
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    list.remove(index);
                    notifyDataSetChanged();
                }
            }
        });
        holder.ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the cell's current position, for example 0 for the first photo, along
                    // with the tapped image view.
                    listener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    /**
     * Both kinds use the same layout and differ only in what onBindViewHolder sets.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;
        private View tvDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvDelete = itemView.findViewById(R.id.tvDelete);
        }
    }
}
