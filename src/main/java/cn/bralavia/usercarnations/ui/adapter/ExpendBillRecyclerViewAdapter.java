/*
 * Lists balance expense entries with price, order type and creation time, plus a department line
 * when one is present. Taps on a row reach OnItemClickListener with the position the row was last
 * bound at. A null list given to the constructor or to setData is replaced by an empty one, so the
 * held list is never null after either call.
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

import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpendBillRecyclerViewAdapter extends RecyclerView.Adapter<ExpendBillRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private List<BalanceBillModel> data;
    private OnItemClickListener listener;

    public ExpendBillRecyclerViewAdapter(Context context, List<BalanceBillModel> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<BalanceBillModel>() : data;
    }

    public void setData(List<BalanceBillModel> data) {
        this.data = data == null ? new ArrayList<BalanceBillModel>() : data;
        notifyDataSetChanged();
    }

    public void addMoreItem(List<BalanceBillModel> data) {
        // Appends in place to the held list and redraws every row; the argument must not be null,
        // because addAll needs a collection.
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ExpendBillRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_expend_bill_recycle_layout, parent, false);
        return new ExpendBillRecyclerViewAdapter.ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Price, order type and time come straight from the model on each bind, with no
        // formatting.
        holder.tvPrice.setText(data.get(position).getPrice());
        holder.tvName.setText(data.get(position).getOrder_type());
        holder.tvCreateTime.setText(data.get(position).getCreate_time());
        // GONE takes the line out of the layout, so a recycled row that showed a department keeps
        // neither its text nor its space.
        if(!StringUtils.isEmpty(data.get(position).getDepart())){
            holder.tvDepart.setText(data.get(position).getDepart());
            holder.tvDepart.setVisibility(View.VISIBLE);
        }else{
            holder.tvDepart.setVisibility(View.GONE);
        }
        // A new listener on each bind captures this position, so the callback gets the index from
        // the most recent bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnItemClick(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the bound position of a tapped row; implementers must match the method name
     * exactly, including its capital O.
     */
    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    /**
     * Caches the four text views that each bind fills.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvPrice;
        private TextView tvName;
        private TextView tvDepart;
        private TextView tvCreateTime;

        public ViewHolder(View itemView) {
            super(itemView);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvName = itemView.findViewById(R.id.tvName);
            tvDepart = itemView.findViewById(R.id.tvDepart);
            tvCreateTime = itemView.findViewById(R.id.tvCreateTime);
        }
    }
}
