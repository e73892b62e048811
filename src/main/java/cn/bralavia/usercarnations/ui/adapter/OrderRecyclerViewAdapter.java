/*
 * Shows a list of orders as cards with time, order number, pickup address, one or more drop-off
 * addresses, price and two status icons, and reports taps by order id through an optional
 * listener. onBindViewHolder fills the fixed views from the first drop-off address. It then
 * inflates one extra row for each further drop-off into receiveContentView, clearing it first
 * because holders are reused. setData replaces the list, addMoreItem appends to it, and both
 * redraw every row. Each click handler checks the listener only when the click happens, so the
 * listener can be set at any time.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.OrderListModel;

import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderRecyclerViewAdapter extends RecyclerView.Adapter<OrderRecyclerViewAdapter.ViewHolder> {
    private Context context;
    /**
     * Click handlers read this list at click time using the position captured at bind time.
     */
    private List<OrderListModel> data;
    private OnItemClickListener listener;

    /**
     * Keeps the caller's list itself, so later addMoreItem calls append into that same list
     * object.
     */
    public void setData(List<OrderListModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Appends in place to the held list, so a list handed to the constructor or setData also
     * grows, then redraws all rows rather than just the new range.
     */
    public void addMoreItem(List<OrderListModel> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public OrderRecyclerViewAdapter(Context context, List<OrderListModel> data) {
        this.context = context;
        // Null becomes an empty ArrayList so addMoreItem has a list to append to.
        this.data = data == null ? new ArrayList<>() : data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the RecyclerView's layout params
        // apply and the RecyclerView itself attaches the view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_take_place_order_recycle_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // A reused holder still holds the extra drop-off rows of the order it showed before;
        // without clearing they would pile up.
        holder.receiveContentView.removeAllViews();
        // Hidden only when is_member is exactly 1; any other value shows the price-detail button.
        holder.btnPriceDetail.setVisibility(data.get(position).getIs_member() == 1 ? View.GONE : View.VISIBLE);
        OrderListModel.AddressBean addressBean = data.get(position).getAddress();
        // Each address list must hold at least two strings, title at index 0 and snippet at index
        // 1, and the send list must have at least one entry; otherwise get throws.
        List<String> sendList = addressBean.getPick_address();
        List<OrderListModel.AddressBean.SendBean> receiveList = addressBean.getSend();
        holder.tvOrderTime.setText(data.get(position).getCreate_time());
        // Concatenating an empty string turns the value into text before it reaches setText.
        holder.tvOrderId.setText((data.get(position).getOut_trade_no()) + "");
        holder.tvSendTitle.setText(sendList.get(0));
        holder.tvSendSnippet.setText(sendList.get(1));
        holder.tvReceiveTitle.setText(receiveList.get(0).getSend_address().get(0));
        holder.tvReceiveSnippet.setText(receiveList.get(0).getSend_address().get(1));
        // With several drop-offs the connector line shows and the card's detail button goes
        // INVISIBLE, keeping its space, because the last extra row carries the detail button
        // instead; with one drop-off it is the other way round.
        if (receiveList.size() > 1) {
            holder.line.setVisibility(View.VISIBLE);
            holder.btnOrderDetail.setVisibility(View.INVISIBLE);
        } else {
            holder.line.setVisibility(View.INVISIBLE);
            holder.btnOrderDetail.setVisibility(View.VISIBLE);
            // The position is captured at bind time; the order is looked up from data only when
            // the button is tapped.
            holder.btnOrderDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOrderDetailClick(data.get(position).getId());
                    }
                }
            });
        }

        // Index 0 is already in the fixed views. With three drop-offs, rows are added for indexes
        // 1 and 2, and only row 2 gets the see-details button and a hidden point marker.
        for (int i = 1; i < receiveList.size(); i++) {
            View receiveView = View.inflate(context, R.layout.item_active_add_address_recycler_layout, null);
            TextView tvTitle = receiveView.findViewById(R.id.tvTitle);
            TextView tvSnippet = receiveView.findViewById(R.id.tvSnippet);
            TextView btnSeeDetails = receiveView.findViewById(R.id.btnSeeDetails);
            // Overrides the shared row layout's title styling; the size of 14 is in sp.
            tvTitle.setTextColor(Color.parseColor("#ff333333"));
            tvTitle.setTextSize(14);
            tvTitle.setText(receiveList.get(i).getSend_address().get(0));
            tvSnippet.setVisibility(View.VISIBLE);
            tvSnippet.setText(receiveList.get(i).getSend_address().get(1));
            // The last drop-off row ends the route, so its point marker is hidden and it carries
            // the detail button.
            if (receiveList.size() - 1 == i) {
                receiveView.findViewById(R.id.pointView).setVisibility(View.INVISIBLE);
                btnSeeDetails.setVisibility(View.VISIBLE);
                btnSeeDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onOrderDetailClick(data.get(position).getId());
                        }
                    }
                });
            } else {
                btnSeeDetails.setVisibility(View.GONE);
            }
            holder.receiveContentView.addView(receiveView);

        }
        // The star icon shows for any nonzero order_car value.
        if(data.get(position).getOrder_car()==0){
            holder.ivStar.setVisibility(View.GONE);
        }else{
            holder.ivStar.setVisibility(View.VISIBLE);
        }

        // The reservation icon shows only when start_time is non-empty; null counts as empty.
        if(StringUtils.isEmpty(data.get(position).getStart_time())){
            holder.ivYuYue.setVisibility(View.GONE);
        }else{
            holder.ivYuYue.setVisibility(View.VISIBLE);
        }
        holder.tvPrice.setText(data.get(position).getTotal_fee());
        // Each bind replaces the previous click listener, so a recycled card never reports an id
        // for the order it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(data.get(position).getId());
                }
            }
        });
        holder.btnPriceDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPriceDetailClick(data.get(position).getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list from setData shows no rows.
        return data == null ? 0 : data.size();
    }

    /**
     * Looks up every card view once when the holder is created, so binding never calls
     * findViewById for the fixed views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View line;
        private LinearLayout receiveContentView;
        private TextView tvOrderTime;
        private TextView tvOrderId;
        private TextView tvSendTitle;
        private TextView tvSendSnippet;
        private TextView tvReceiveTitle;
        private TextView tvReceiveSnippet;
        private TextView tvPrice;
        private TextView btnOrderDetail;
        private TextView btnPriceDetail;
        private ImageView ivStar;
        private ImageView ivYuYue;

        public ViewHolder(View itemView) {
            super(itemView);
            line = itemView.findViewById(R.id.line);
            receiveContentView = itemView.findViewById(R.id.receiveContentView);
            tvOrderTime = itemView.findViewById(R.id.tvOrderTime);
            tvOrderId = itemView.findViewById(R.id.tvOrderId);
            tvSendTitle = itemView.findViewById(R.id.tvSendTitle);
            tvSendSnippet = itemView.findViewById(R.id.tvSendSnippet);
            tvReceiveTitle = itemView.findViewById(R.id.tvReceiveTitle);
            tvReceiveSnippet = itemView.findViewById(R.id.tvReceiveSnippet);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            btnOrderDetail = itemView.findViewById(R.id.btnOrderDetail);
            btnPriceDetail = itemView.findViewById(R.id.btnPriceDetail);
            ivStar = itemView.findViewById(R.id.ivStar);
            ivYuYue = itemView.findViewById(R.id.ivYuYue);
        }

    }


    /**
     * May be null; every handler checks before calling it.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * All three callbacks receive the order's getId() value, not the adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(int id);

        void onOrderDetailClick(int id);

        void onPriceDetailClick(int id);
    }
}
