/*
 * Binds FindLogisticsModel rows and keeps the single pick as one id rather than a flag per row, so
 * each bind recomputes its box from that id. Box taps set or clear the id, redraw every row, and
 * then tell the listener whether any company is picked. Row taps only hand the row's id to
 * onItemClick. clearCheckedId lets the caller drop the pick from outside. Data is held by
 * reference, as in the other list adapters, and a null list becomes an empty one.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.FindLogisticsModel;
import cn.bralavia.usercarnations.widget.RoundImageView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists logistics companies. A tap on a row reports that company's id; each row's box picks the
 * company for the order, one at most. checkedId is the picked company's id, 0 while none is.
 */
public class LogisticsRecyclerViewAdapter extends RecyclerView.Adapter<LogisticsRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private List<FindLogisticsModel> data;
    private OnItemClickListener listener;
    /**
     * Neither setData nor addMoreItem resets this, so a pick survives a reload and shows again if
     * the same id comes back.
     */
    private int checkedId;

    public LogisticsRecyclerViewAdapter(Context context, List<FindLogisticsModel> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<FindLogisticsModel>() : data;
    }

    public void setData(List<FindLogisticsModel> data) {
        this.data = data == null ? new ArrayList<FindLogisticsModel>() : data;
        notifyDataSetChanged();
    }

    public void addMoreItem(List<FindLogisticsModel> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public int getCheckedId() {
        return checkedId;
    }

    public void clearCheckedId() {
        // The redraw is what unticks the box on screen; the listener is not told of this change.
        checkedId = 0;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_logistics_recycle_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final FindLogisticsModel model = data.get(position);
        holder.tvName.setText(model.getName());
        holder.tvAddress.setText(model.getAddress());
        // Example: a service count of 12 shows as 服务12次.
        holder.tvService.setText("服务" + model.getService() + "次");
        holder.rbStar.setRating(model.getStar());
        if (!StringUtils.isEmpty(model.getAvatar())) {
            Glide.with(context).load(model.getAvatar()).into(holder.ivAvatar);
        } else {
            holder.ivAvatar.setImageDrawable(null);
        }
        // This is set on every bind, ticked or not, because a recycled holder keeps the box state
        // of the row it showed before.
        holder.cbSelect.setChecked(model.getId() == checkedId);
        // A tap on the box picks this company, or drops it when it was the picked one; the other
        // rows are redrawn so their boxes clear.
        holder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself when onClick runs, so isChecked is the
                // new state. Ticking the row of company 7 sets checkedId to 7, and unticking that
                // same box sets it back to 0.
                checkedId = holder.cbSelect.isChecked() ? model.getId() : 0;
                notifyDataSetChanged();
                if (listener != null) {
                    // Reports true after a pick and false after the pick is dropped.
                    listener.onSelectChange(checkedId != 0);
                }
            }
        });
        // A tap on the row outside the box reports the id and leaves checkedId as it is.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(model.getId());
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

    /**
     * Both callbacks go through the one listener given to setOnItemClickListener. With none set,
     * box taps still change the pick, but nothing is reported.
     */
    public interface OnItemClickListener {
        void onItemClick(int id);

        void onSelectChange(boolean isSelected);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView ivAvatar;
        private TextView tvName;
        private TextView tvAddress;
        private TextView tvService;
        private RatingBar rbStar;
        private CheckBox cbSelect;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            tvName = itemView.findViewById(R.id.tvName);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            tvService = itemView.findViewById(R.id.tvService);
            rbStar = itemView.findViewById(R.id.rbStar);
            cbSelect = itemView.findViewById(R.id.cbSelect);
        }
    }
}
