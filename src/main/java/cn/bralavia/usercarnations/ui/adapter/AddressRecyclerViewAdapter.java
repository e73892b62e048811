/*
 * Shows saved address entries as RecyclerView rows, each with one pick-up address and one or more
 * send addresses. The first send address fills fixed text views in the row. Each further send
 * address gets an inflated row appended to receiveContentView, which is emptied at every bind so
 * that reused holders don't accumulate rows. setEnableEdit turns on a mode that reveals edit and
 * delete buttons. Row, edit and delete taps go to an optional OnItemClickListener. setData
 * replaces the list, addMoreItem appends to it, and both redraw every row.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.AddressModel;

import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的地址列表适配器
 *
 */
public class AddressRecyclerViewAdapter extends RecyclerView.Adapter<AddressRecyclerViewAdapter.ViewHolder> {

    private Context context;
    /**
     * This field is never null, since both the constructor and setData swap null for an empty
     * list. addMoreItem appends to this same object, so a list handed in by the caller is itself
     * modified.
     */
    private List<AddressModel> data;
    private OnItemClickListener listener;
    /**
     * True after setData and false after addMoreItem; bound rows drop their previously added send
     * rows either way.
     */
    private boolean isRefresh = false;
    /**
     * When true every bound row shows its edit and delete bar; when false the bar is GONE.
     */
    private boolean isEdit = false;

    public AddressRecyclerViewAdapter(Context context, List<AddressModel> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<AddressModel>() : data;
    }

    public void setData(List<AddressModel> data) {
        this.data = data == null ? new ArrayList<AddressModel>() : data;
        isRefresh = true;
        notifyDataSetChanged();
    }

    /**
     * The argument must not be null, since addAll is called with it directly.
     */
    public void addMoreItem(List<AddressModel> data) {
        isRefresh = false;
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row so the edit bar appears or disappears at once.
     */
    public void setEnableEdit(boolean edit) {
        isEdit = edit;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_address_list_recycler_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Listeners are set only in edit mode. In view mode the bar is GONE, so listeners left
        // from an earlier edit-mode bind can't be tapped.
        if (isEdit) {
            holder.llEditLayout.setVisibility(View.VISIBLE);
            // The position is captured at bind time. Every data change in this adapter calls
            // notifyDataSetChanged, which rebinds all rows, so the captured index stays in step
            // with data.
            holder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEditClick(data.get(position));
                    }
                }
            });
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Only the id is reported. The adapter keeps the item until setData or
                        // addMoreItem changes the list.
                        listener.onDeleteClick(data.get(position).getId());
                    }
                }
            });
        } else {
            holder.llEditLayout.setVisibility(View.GONE);
        }


        // Extra send rows from an earlier bind are removed on every bind, so addViewItem never
        // appends to rows the holder already contains.
        holder.receiveContentView.removeAllViews();

        // A blank name hides the name view entirely instead of showing empty text.
        if (StringUtils.isEmpty(data.get(position).getName())) {
            holder.tvName.setVisibility(View.GONE);
        } else {
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(data.get(position).getName());
        }
        addViewItem(holder, data.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(data.get(position));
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
     * onItemClick and onEditClick receive the whole model; onDeleteClick receives only its id.
     */
    public interface OnItemClickListener {
        void onItemClick(AddressModel data);

        void onEditClick(AddressModel data);

        void onDeleteClick(int id);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View line;
        private TextView btnEdit;
        private TextView btnDelete;
        private TextView tvName;
        private TextView tvTitle;
        private TextView tvSnippet;
        private TextView tvReceiveSnippet;
        private TextView tvReceiveTitle;
        private LinearLayout sendContentView;
        private LinearLayout receiveContentView;
        private LinearLayout llEditLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            line = itemView.findViewById(R.id.line);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            tvName = itemView.findViewById(R.id.tvName);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSnippet = itemView.findViewById(R.id.tvSnippet);
            tvReceiveTitle = itemView.findViewById(R.id.tvReceiveTitle);
            tvReceiveSnippet = itemView.findViewById(R.id.tvReceiveSnippet);
            sendContentView = itemView.findViewById(R.id.sendContentView);
            receiveContentView = itemView.findViewById(R.id.receiveContentView);
            llEditLayout = itemView.findViewById(R.id.llEditLayout);
        }
    }

    /**
     * Fills the row's route from data.getAddress(). In pick_address and in each send_address,
     * index 0 is the title line and index 1 is the snippet line, so each of these lists needs at
     * least two entries. Send address 0 goes into the fixed tvReceiveTitle and tvReceiveSnippet
     * views. Send addresses 1 to SIZE-1 each get an inflated row that also shows send_local.
     * Example: with three send addresses, two rows are appended, and the pointView of the last one
     * (i = 2) is made invisible.
     */
    private void addViewItem(ViewHolder holder, AddressModel data) {
        AddressModel.AddressBean model = data.getAddress();
        List<AddressModel.AddressBean.SendBean> list = model.getSend();
        // With an empty send list the loop doesn't run. The fixed title, snippet and line views
        // then keep whatever an earlier bind of this holder set.
        int SIZE = list.size();
        for (int i = 0; i < SIZE; i++) {
            if (i == 0) {
                holder.tvTitle.setText(model.getPick_address().get(0));
                holder.tvTitle.setTextColor(Color.BLACK);
                holder.tvTitle.setTextSize(14);
                holder.tvSnippet.setText(model.getPick_address().get(1));

                holder.tvReceiveTitle.setText(list.get(0).getSend_address().get(0));
                holder.tvReceiveTitle.setTextColor(Color.BLACK);
                holder.tvReceiveTitle.setTextSize(14);
                holder.tvReceiveSnippet.setText(list.get(0).getSend_address().get(1));
                // The line view is made INVISIBLE, which keeps its space, when there is only one
                // send address. It is shown when extra rows follow below.
                if (SIZE == 1) {
                    holder.line.setVisibility(View.INVISIBLE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }
            } else {
                // The row is inflated without a parent, so the root layout params from its XML are
                // not applied before addView.
                View view = View.inflate(context, R.layout.item_active_add_address_recycler_layout, null);
                view.setEnabled(false);
                TextView tvTitle = view.findViewById(R.id.tvTitle);
                TextView tvSnippet = view.findViewById(R.id.tvSnippet);
                TextView tvLocal = view.findViewById(R.id.tvLocal);
                tvTitle.setTextColor(Color.BLACK);
                tvTitle.setTextSize(14);
                tvTitle.setText(list.get(i).getSend_address().get(0));
                tvSnippet.setVisibility(View.VISIBLE);
                tvSnippet.setText(list.get(i).getSend_address().get(1));
                tvLocal.setText(list.get(i).getSend_local());
                if (SIZE - 1 == i) {
                    view.findViewById(R.id.pointView).setVisibility(View.INVISIBLE);
                }
                holder.receiveContentView.addView(view);
            }
        }
    }
}
