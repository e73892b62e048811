/*
 * Shows photo paths in a grid, loading each with Glide as a device file or as a URL, depending on
 * one flag fixed at construction. Taps are passed back with the total photo count. The list the
 * caller passed is kept by reference unless it was null.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of goods photos. A tap reports the photo's position, the number of photos and the tapped
 * image view, which carries the shared-element name "sharedView" for the full-screen viewer.
 */
public class GoodsPhotoRecyclerViewAdapter extends RecyclerView.Adapter<GoodsPhotoRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private List<String> data;
    private boolean isLocal;
    private OnItemClickListener listener;

    /**
     * @param isLocal true when the paths are files on this device, false when they are URLs
     */
    public GoodsPhotoRecyclerViewAdapter(Context context, List<String> data, boolean isLocal) {
        this.context = context;
        // A null list becomes empty, so getItemCount returns 0 instead of failing.
        this.data = data == null ? new ArrayList<String>() : data;
        this.isLocal = isLocal;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_goods_photo_recycle_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        String path = data.get(position);
        // For a device path Glide is given a File; the plain string is loaded as a URL.
        if (isLocal) {
            Glide.with(context).load(new File(path)).into(holder.ivPhoto);
        } else {
            Glide.with(context).load(path).into(holder.ivPhoto);
        }
        // The handler reads the final holder and position captured at bind.
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // data.size() is read at click time, so it counts the photos held then, for
                    // example 4 in a grid of four.
                    listener.onItemClick(position, data.size(), holder.ivPhoto);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, int length, View v);
    }

    /**
     * Holds the one image view, found once per holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            ivPhoto = itemView.findViewById(R.id.ivPhoto);
        }
    }
}
