/*
 * Lists coupons with name, validity range and sale price, and greys out a row when its coupon is
 * overdue. Taps on a row reach OnItemClickListener as the position the row was last bound at.
 * setData and addMoreItem replace or extend the list and redraw every row.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.CouponModel;

import java.util.ArrayList;
import java.util.List;

public class CouponRecyclerViewAdapter extends RecyclerView.Adapter<CouponRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private List<CouponModel> data;
    private OnItemClickListener listener;

    public CouponRecyclerViewAdapter(Context context, List<CouponModel> data) {
        this.context = context;
        // A null list becomes empty here; setData stores whatever it is given.
        this.data = data == null ? new ArrayList<CouponModel>() : data;
    }

    public void setData(List<CouponModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addMoreItem(List<CouponModel> data) {
        // Appends in place to the held list, which may be the caller's own list, then redraws
        // every row.
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CouponRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_coupon_recycle_layout, parent, false);
        return new CouponRecyclerViewAdapter.ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.tvName.setText(data.get(position).getName());
        // Start and deadline are joined by a single '-' with no spaces.
        holder.tvDeadline.setText(data.get(position).getStart()+"-"+data.get(position).getDeadline());
        holder.tvSalePrice.setText(data.get(position).getSale_price());
        // Only is_overdue == 1 applies the grey background and text colors. Any other value puts
        // back the layout's own style, so a recycled row does not keep the grey.
        if(data.get(position).getIs_overdue()==1){
            // Expired rows use an image background and active rows a solid color, so each bind
            // overwrites the background the row had before.
            holder.llBg.setBackground(context.getResources().getDrawable(R.mipmap.dis2));
            // The main lines (name, price, tag) get #AAAAAA and the secondary lines get the
            // lighter #CCCCCC, so the secondary lines stay fainter than the main ones.
            holder.tvName.setTextColor(Color.parseColor("#AAAAAA"));
            holder.tvSalePrice.setTextColor(Color.parseColor("#AAAAAA"));
            holder.tvTag.setTextColor(Color.parseColor("#AAAAAA"));
            holder.tvDeadline.setTextColor(Color.parseColor("#CCCCCC"));
            holder.tvTagText.setTextColor(Color.parseColor("#CCCCCC"));
        } else {
            holder.llBg.setBackgroundColor(Color.parseColor("#FFF3E0"));
            holder.tvName.setTextColor(context.getResources().getColor(R.color.text_dark));
            holder.tvSalePrice.setTextColor(context.getResources().getColor(R.color.colorAccent));
            holder.tvTag.setTextColor(context.getResources().getColor(R.color.colorAccent));
            holder.tvDeadline.setTextColor(context.getResources().getColor(R.color.text_gray));
            holder.tvTagText.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
        // position is captured from this bind, so the callback reports the index the row had when
        // it was last bound.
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
        return data == null ? 0 : data.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the bound position of a tapped coupon row.
     */
    public interface OnItemClickListener{

        void onItemClick(int position);
    }

    /**
     * Holds the row's views; llBg is the background container that is restyled on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvDeadline;
        private TextView tvSalePrice;
        private TextView tvTag;
        private TextView tvTagText;
        private RelativeLayout llBg;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvDeadline = itemView.findViewById(R.id.tvDeadline);
            tvSalePrice = itemView.findViewById(R.id.tvSalePrice);
            tvTag = itemView.findViewById(R.id.tvTag);
            tvTagText = itemView.findViewById(R.id.tvTagText);
            llBg = itemView.findViewById(R.id.llBg);
        }
    }
}
