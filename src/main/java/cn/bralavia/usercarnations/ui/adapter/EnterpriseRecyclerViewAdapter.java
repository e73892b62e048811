/*
 * Shows enterprise names as radio buttons and keeps at most one of them chosen. map holds the
 * chosen position as its only key, and checkedPosition mirrors it, with -1 meaning none. The
 * choice survives view recycling because each bind sets the button from map rather than trusting
 * the reused view. The onBind flag marks the setChecked call made during a bind, so that callback
 * does not call notifyDataSetChanged while a bind is running.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.IdNameModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnterpriseRecyclerViewAdapter extends RecyclerView.Adapter<EnterpriseRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private List<IdNameModel> data;
    /**
     * True only while onBindViewHolder sets the button state, so the checked listener skips the
     * redraw.
     */
    private boolean onBind;
    private Map<Integer, Boolean> map = new HashMap<>();
    private int checkedPosition=-1;

    public EnterpriseRecyclerViewAdapter(Context context, List<IdNameModel> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<IdNameModel>() : data;
    }

    public void setData(List<IdNameModel> data) {
        this.data = data==null?new ArrayList<IdNameModel>():data;
        // A new list drops the choice made in the old one.
        map.clear();
        checkedPosition = -1;
        notifyDataSetChanged();
    }

    public void addMoreItem(List<IdNameModel> data) {
        // Appending keeps the current choice, since the positions of existing rows do not move.
        this.data.addAll(data);
        notifyDataSetChanged();
    }
    public int getCheckedPosition(){
        return checkedPosition;
    }
    /**
     * Only valid while something is chosen; with checkedPosition -1, data.get(-1) throws.
     */
    public int getCheckedId(){
        return data.get(checkedPosition).getId();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_enterprise_recycle_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.cbName.setText(data.get(position).getName());
        // The listener is set before the setChecked below, so the bind-time call reaches it.
        // Example: map {2=true}; a button reused from row 2 is bound to row 5 and set false, which
        // removes key 5 (absent), so row 2 stays chosen.
        holder.cbName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Clearing first makes the new choice the only one. Example: choosing row 4
                    // while row 1 is chosen leaves map {4=true} and checkedPosition 4, and the
                    // redraw binds row 1 unchecked.
                    map.clear();
                    map.put(position, true);
                    checkedPosition = position;
                } else {
                    map.remove(position);
                    // checkedPosition drops to -1 only when map is empty, so unchecking a row
                    // other than the chosen one keeps the choice.
                    if (map.size() == 0){ checkedPosition =-1;}
                }
                if (!onBind) {
                    notifyDataSetChanged();
                }
            }
        });

        onBind = true;
        if (map != null && map.containsKey(position)) {
            holder.cbName.setChecked(true);
        } else {
            holder.cbName.setChecked(false);
        }
        onBind = false;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RadioButton cbName;
        public ViewHolder(View itemView) {
            super(itemView);
            cbName = itemView.findViewById(R.id.cbName);
        }
    }
}
