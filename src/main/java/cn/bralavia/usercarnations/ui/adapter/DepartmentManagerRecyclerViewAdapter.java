/*
 * Lists department members with name, id number and mobile. Each row also has a switch for the
 * allow state, a spinner for choosing the member's department and a delete icon. The spinner's
 * choices come from spinnerModelList, whose names are copied in the same order into spinnerData,
 * so a spinner index maps back to an IdNameModel by index. Every listener is set on bind and
 * reports member ids, not positions, through OnItemClickListener. departmentId picks which spinner
 * entry starts out selected in every row.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.DepartmentMemberModel;
import cn.bralavia.usercarnations.model.IdNameModel;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;

public class DepartmentManagerRecyclerViewAdapter extends RecyclerView.Adapter<DepartmentManagerRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private List<DepartmentMemberModel> data;
    private OnItemClickListener listener;
    /**
     * Names from spinnerModelList in the same order; rebuilt whenever that list changes, so the
     * indices of the two lists stay aligned.
     */
    private List<String> spinnerData;
    private List<IdNameModel> spinnerModelList;
    /**
     * Id of the department preselected in each row's spinner; set only at construction.
     */
    private int departmentId;

    public DepartmentManagerRecyclerViewAdapter(Context context, List<DepartmentMemberModel> data,List<IdNameModel> spinnerModelList,int departmentId) {
        this.context = context;
        this.data = data == null ? new ArrayList<DepartmentMemberModel>() : data;
        // spinnerModelList must not be null, because the loop below iterates it directly.
        this.spinnerModelList = spinnerModelList;
        this.spinnerData = new ArrayList<>();
        for (IdNameModel bean: spinnerModelList) {
            spinnerData.add(bean.getName());
        }
        this.departmentId = departmentId;
    }

    public void setIdNameModelData(List<IdNameModel> data) {
        // Replaces the choices and rebuilds the name list so both stay index-aligned; the redraw
        // attaches the new names to every row's spinner.
        spinnerModelList = data;
        spinnerData = new ArrayList<>();
        for (IdNameModel bean: spinnerModelList) {
            spinnerData.add(bean.getName());
        }
        notifyDataSetChanged();
    }

    public void setData(List<DepartmentMemberModel> data) {
        // Stored as given; getItemCount calls data.size() with no null check, so null must not be
        // passed here.
        this.data = data;
        notifyDataSetChanged();
    }

    public void addMoreItem(List<DepartmentMemberModel> data) {
        // Appends in place to the held list and redraws every row.
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DepartmentManagerRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_department_manager_recycle_layout, parent, false);
        return new DepartmentManagerRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final DepartmentManagerRecyclerViewAdapter.ViewHolder holder, final int position) {
        holder.tvName.setText(data.get(position).getName());
        holder.tvCardNumber.setText(data.get(position).getId_number());
        holder.tvMobile.setText(data.get(position).getMobile());
        // Only is_allow == 1 shows the switch on. Every other value shows it off. A reused row's
        // listener still reports its previous member, so it is dropped before the state is set.
        holder.switchState.setOnCheckedChangeListener(null);
        if (data.get(position).getIs_allow()==1){
            holder.switchState.setChecked(true);
            holder.switchState.setText("允许发货");
        }
        else{
            holder.switchState.setChecked(false);
            holder.switchState.setText("禁止发货");
        }

        // Sets the spinner's choices on each bind, before the selection below is applied.
        holder.departSpinner.attachDataSource(spinnerData);
        // Scans every choice and selects the one whose id equals departmentId; if several match,
        // the last one wins, and if none does, no index is set here. Example: with choice ids 3, 7
        // and 9 and departmentId 7, index 1 is selected.
        for (int i = 0; i< spinnerModelList.size(); i++) {
            if(spinnerModelList.get(i).getId() == departmentId){
                holder.departSpinner.setSelectedIndex(i);
            }
        }

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The member is resolved from the position captured at this bind.
                    listener.onDeleteClick(data.get(position).getId());
                }
            }
        });
        // The label is kept in step with the switch using the same two texts as on bind.
        holder.switchState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    buttonView.setText("允许发货");
                } else {
                    buttonView.setText("禁止发货");
                }
                if (listener != null) {
                    // isChecked true is the allowed state, matching is_allow == 1 on bind.
                    listener.onCheckedChanged(data.get(position).getId(),isChecked);
                }
            }
        });
        // spinnerIndex is the spinner index, turned into a department id through spinnerModelList.
        // position is the adapter row of the member.
        holder.departSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int spinnerIndex, long id) {
                if (listener!= null){
                    // Example: with choice ids 3, 7 and 9, picking index 2 reports department 9
                    // for this member.
                    listener.onSpinnerClick(data.get(position).getId(),spinnerModelList.get(spinnerIndex).getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A tap anywhere on the row reports the member id, not the position.
                    listener.onItemClick(data.get(position).getId());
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
     * Every callback takes a member id; the second argument of onSpinnerClick is a department id
     * taken from spinnerModelList.
     */
    public interface OnItemClickListener{
        void onDeleteClick(int memberId);
        void onCheckedChanged(int memberId,boolean isAllow);
        void onSpinnerClick(int memberId,int departmentId);
        void onItemClick(int id);
    }

    /**
     * Caches the row's views, including the switch and spinner whose listeners are replaced on
     * each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvMobile;
        private TextView tvCardNumber;
        private Switch switchState;
        private ImageView ivDelete;
        private NiceSpinner departSpinner;
        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvMobile = itemView.findViewById(R.id.tvMobile);
            tvCardNumber = itemView.findViewById(R.id.tvCardNumber);
            switchState = itemView.findViewById(R.id.switchState);
            ivDelete = itemView.findViewById(R.id.ivDelete);
            departSpinner = itemView.findViewById(R.id.departSpinner);
        }
    }
}
