/*
 * Lists car lengths as radio buttons and allows one selection. The selected index is kept both as
 * the single key of map and in checkedPosition. The first item is preselected when the initial
 * list is non-empty. A tap on an unselected row replaces the selection, reports the item to the
 * listener and redraws all rows, so the previously checked button is cleared on rebind.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.CarLengthTypeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车长列表适配器
 *
 */
public class CarLengthRecyclerViewAdapter extends RecyclerView.Adapter<CarLengthRecyclerViewAdapter.ViewHolder> {

    private Context context;
    private List<CarLengthTypeModel> data;
    private OnItemClickListener listener;

    /**
     * Holds at most one key, the selected position, because every new selection clears the map
     * first. An empty map means nothing is selected.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    /**
     * -1 when nothing is selected; otherwise equal to the map's single key.
     */
    private int checkedPosition = -1;
    private boolean onBind;

    public CarLengthRecyclerViewAdapter(Context context, List<CarLengthTypeModel> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<CarLengthTypeModel>() : data;
        if (this.data.size() > 0) {
            //默认选择第一项
            map.put(0, true);
            checkedPosition = 0;
        }
    }

    public void setData(List<CarLengthTypeModel> data) {
        // The selection map and checkedPosition are kept as they are; clearCheckedPosition drops
        // them.
        this.data = data;
        notifyDataSetChanged();
    }

    public void addMoreItem(List<CarLengthTypeModel> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public int getCheckedPosition() {
        return checkedPosition;
    }

    /**
     * Leaves no row checked, the first one included, and redraws.
     */
    public void clearCheckedPosition() {
        map.clear();
        checkedPosition = -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_car_length_recycler_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.rbLength.setText(data.get(position).getLongX() + " m");
        holder.rbLength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected doesn't report it again; its button is
                // made unclickable instead.
                if (map != null && map.containsKey(position)) {
                    holder.rbLength.setClickable(false);
                } else {
                    // Example: with row 2 selected, a tap on row 4 clears the map, stores
                    // {4=true}, sets checkedPosition to 4 and checks row 4. The redraw then binds
                    // row 2 unchecked.
                    map.clear();
                    map.put(position, true);
                    checkedPosition = position;
                    holder.rbLength.setChecked(true);
                    if (listener != null) {
                        listener.onItemClick(data.get(position));
                    }
                }
                // The redraw is skipped while onBind is true. Outside a bind it runs on every tap,
                // whether or not the row was already selected.
                if (!onBind) {
                    notifyDataSetChanged();
                }
            }
        });

        onBind = true;
        // The checked state is always reset from the map because holders are reused. Without the
        // else branch, a recycled button would stay checked for a different row.
        if (map != null && map.containsKey(position)) {
            holder.rbLength.setChecked(true);
        } else {
            holder.rbLength.setChecked(false);
        }
        onBind = false;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(CarLengthTypeModel data);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private RadioButton rbLength;

        public ViewHolder(View itemView) {
            super(itemView);
            rbLength = itemView.findViewById(R.id.rbLength);
        }
    }
}
