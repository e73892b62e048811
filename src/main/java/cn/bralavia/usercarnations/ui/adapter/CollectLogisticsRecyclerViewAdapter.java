/*
 * Shows collected logistics entries as rows with name, click count, address, phone and an optional
 * avatar, each with a delete button. The delete button's touch listener treats a press as a tap
 * when it moves less than 10 pixels on both axes between down and up. On a tap it runs the click
 * listener set on that button, then reports the row's adapter position and company id through
 * OnItemClickListener. The x and y fields hold the coordinates of the last press and are shared by
 * the touch listener of every row. The list passed in is held rather than copied, so addMoreItem
 * and deleteItem change it in place.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.CollectModel;
import cn.bralavia.usercarnations.widget.RoundImageView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CollectLogisticsRecyclerViewAdapter extends RecyclerView.Adapter<CollectLogisticsRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private List<CollectModel> data;
    /**
     * Receives delete events; while it is null, a tap on delete reports nothing.
     */
    private OnItemClickListener listener;
    /**
     * Raw screen coordinates of the most recent ACTION_DOWN on any row's delete button; ACTION_UP
     * measures the finger's travel against them.
     */
    private float x;
    private float y;

    public CollectLogisticsRecyclerViewAdapter(Context context, List<CollectModel> data) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and addMoreItem work before setData is
        // called.
        this.data = data == null ? new ArrayList<CollectModel>() : data;
    }

    public void setData(List<CollectModel> data) {
        // Unlike the constructor, this stores the list as given; getItemCount returns 0 when it is
        // null.
        this.data = data;
        notifyDataSetChanged();
    }

    public void addMoreItem(List<CollectModel> data) {
        // Appends to the held list in place and redraws every row rather than notifying an
        // inserted range.
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void deleteItem(int position){
        // notifyItemRemoved animates just this row and does not rebind the rows after it, so their
        // listeners look up the current index through holder.getAdapterPosition().
        data.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public CollectLogisticsRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates against parent for its layout params but leaves attaching the view to
        // RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_collect_logistics_recycle_layout, parent, false);
        return new CollectLogisticsRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvLogisticsName.setText(data.get(position).getNickname());
        // Appending an empty string turns the click count into a String, so setText never treats
        // it as a resource id.
        holder.tvClick.setText(data.get(position).getClick()+"");
        holder.tvAddress.setText(data.get(position).getAddress());
        holder.tvMobile.setText(data.get(position).getTelephone());
        // Glide loads only a non-empty avatar URL; with an empty or null one the image view is
        // left as it is.
        if(!StringUtils.isEmpty(data.get(position).getAvatar())){
            Glide.with(context).load(data.get(position).getAvatar()).into(holder.ivLogisticsPhoto);
        }

       // A new touch listener replaces the old one on every bind; returning true consumes every
       // event, so the button's own click handling never runs and a tap is detected here instead.
       holder.btnDelete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Log.d("mandroid.cn", "button按下");
                        x = motionEvent.getRawX();
                        y = motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Log.d("mandroid.cn", "button移动");
                        break;
                    case MotionEvent.ACTION_UP:
                        // Example: down at (100, 200) and up at (108, 195) give distances 8 and 5,
                        // both under 10, so this is a tap; up at (112, 200) gives 12 and is logged
                        // as a move.
                        if(Math.abs(motionEvent.getRawX() - x) < 10 && Math.abs(motionEvent.getRawY() - y) < 10) {
                            // The delete is reported after the click listener registered below
                            // has run. If the private fields can't be read, the exception is
                            // swallowed and nothing is reported.
                            try {
                                // Read the view's registered click listener via reflection and invoke it
                                Field field = View.class.getDeclaredField("mListenerInfo");
                                field.setAccessible(true);
                                Object obj = field.get(view);
                                field = obj.getClass().getDeclaredField("mOnClickListener");
                                field.setAccessible(true);
                                obj = field.get(obj);
                                // The delete report sits inside this check, so it only happens
                                // when a click listener is registered on the button, which the
                                // empty one set on each bind provides.
                                if (obj != null && obj instanceof View.OnClickListener) {
                                    ((View.OnClickListener)obj).onClick(view);
                                    if (listener != null) {
                                        // The position is read at tap time, so rows shifted by
                                        // deleteItem report their current index and the matching
                                        // company id.
                                        listener.onDelClick(holder.getAdapterPosition(), data.get(holder.getAdapterPosition()).getCompany_id());
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            Log.d("mandroid.cn", "button已移动");
                        }
                        break;
                }
                return true;
            }
        });
        // An empty click listener; its only role is to be found and called by the reflective
        // lookup in the touch listener.
        holder.btnDelete.setOnClickListener(v -> { });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the delete button; position is the current adapter index and id is the entry's
     * company id.
     */
    public interface OnItemClickListener{
        void onDelClick(int position,int id);

    }

    /**
     * Looks up the row's views once per holder, so each bind only sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout btnDelete;
        private LinearLayout layout;
        private TextView tvMobile;
        private TextView tvLogisticsName;
        private TextView tvAddress;
        private TextView tvClick;
        private RoundImageView ivLogisticsPhoto;

        public ViewHolder(View itemView) {
            super(itemView);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            layout = itemView.findViewById(R.id.layout);
            tvMobile = itemView.findViewById(R.id.tvMobile);
            tvLogisticsName = itemView.findViewById(R.id.tvLogisticsName);
            tvAddress = itemView.findViewById(R.id.tvAddress);
            tvClick = itemView.findViewById(R.id.tvClick);
            ivLogisticsPhoto = itemView.findViewById(R.id.ivLogisticsPhoto);
        }

        /**
         * Exposes the delete button and the root layout to code outside the adapter.
         */
        public LinearLayout getBtnDelete() {
            return btnDelete;
        }

        public LinearLayout getLayout() {
            return layout;
        }
    }
}
