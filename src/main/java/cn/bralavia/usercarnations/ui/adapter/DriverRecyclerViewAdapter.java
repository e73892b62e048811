/*
 * Binds each FindCarDriverModel to a row and passes back only the tapped position, so the caller
 * looks the driver up in its own list. That is the list given to the constructor, which the
 * adapter keeps by reference unless it was null. The type label is fixed for each adapter, so
 * another type needs another adapter.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.FindCarDriverModel;
import cn.bralavia.usercarnations.widget.RoundImageView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cars and drivers offered for one car type, each row labelled with that type's name. A
 * tap on a row reports its position to the listener.
 */
public class DriverRecyclerViewAdapter extends RecyclerView.Adapter<DriverRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private List<FindCarDriverModel> data;
    private String typeName;
    private OnItemClickListener listener;

    public DriverRecyclerViewAdapter(Context context, List<FindCarDriverModel> data, String typeName) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and binding never see null. Otherwise
        // the caller's list is shared, and changes to it show only after a notify call.
        this.data = data == null ? new ArrayList<FindCarDriverModel>() : data;
        this.typeName = typeName;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_driver_recycle_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        FindCarDriverModel model = data.get(position);
        holder.tvNumber.setText(model.getNumber());
        holder.tvTrueName.setText(model.getTruename());
        // Every row shows the same typeName given at construction, not a field of the model.
        holder.tvType.setText(typeName);
        // The float star goes straight to the bar; for example, 4.5 fills four and a half stars,
        // subject to the bar's step.
        holder.rbStar.setRating(model.getStar());
        // Clears the image in the else branch, since a recycled holder would otherwise keep the
        // previous driver's avatar on a row that has none.
        if (!StringUtils.isEmpty(model.getAvatar())) {
            Glide.with(context).load(model.getAvatar()).into(holder.ivAvatar);
        } else {
            holder.ivAvatar.setImageDrawable(null);
        }
        // The listener is read at click time, so it may be set after the adapter is attached.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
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
        void onItemClick(int position);
    }

    /**
     * Finds the row views once per holder, so binding only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView ivAvatar;
        private TextView tvNumber;
        private TextView tvTrueName;
        private TextView tvType;
        private RatingBar rbStar;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvTrueName = itemView.findViewById(R.id.tvTrueName);
            tvType = itemView.findViewById(R.id.tvType);
            rbStar = itemView.findViewById(R.id.rbStar);
        }
    }
}
