/*
 * Binds each BalanceBillModel to a row of three TextViews, which each holder looks up once. The
 * rows show the model's fields as given, with no formatting here: order_type is the label, and
 * create_time and price are the other two texts. setData replaces the list, a null one becoming
 * empty, and addMoreItem appends to the held list for paging; both redraw every row.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.BalanceBillModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the wallet's recharges: how it was paid, when, and the amount.
 */
public class RechargeBillRecyclerViewAdapter extends RecyclerView.Adapter<RechargeBillRecyclerViewAdapter.ViewHolder> {
    /**
     * Used only to get the LayoutInflater in onCreateViewHolder.
     */
    private Context context;
    private List<BalanceBillModel> data;

    public RechargeBillRecyclerViewAdapter(Context context, List<BalanceBillModel> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<BalanceBillModel>() : data;
    }

    public void setData(List<BalanceBillModel> data) {
        this.data = data == null ? new ArrayList<BalanceBillModel>() : data;
        notifyDataSetChanged();
    }

    public void addMoreItem(List<BalanceBillModel> data) {
        // Appends to the very list that is held, which may be the caller's; to start over, call
        // setData instead.
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_recharge_bill_recycle_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The three setText calls overwrite every field a recycled holder carries, so no reset
        // step is needed.
        holder.tvName.setText(data.get(position).getOrder_type());
        holder.tvCreateTime.setText(data.get(position).getCreate_time());
        holder.tvPrice.setText(data.get(position).getPrice());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvCreateTime;
        private TextView tvPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvCreateTime = itemView.findViewById(R.id.tvCreateTime);
            tvPrice = itemView.findViewById(R.id.tvPrice);
        }
    }
}
