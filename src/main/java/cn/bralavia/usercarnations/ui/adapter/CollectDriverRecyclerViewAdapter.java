/*
 * Shows collected drivers with number, bracketed name, real name, star rating, mobile and avatar,
 * plus a delete button per row. The delete button is driven by a touch listener that records where
 * the finger went down. If the finger is released within 10 pixels on both axes, the listener
 * finds the button's own OnClickListener by reflection and runs it. It then reports the row's
 * adapter position and driver id through onDelClick. Removing the row is left to the caller
 * through deleteItem, which animates it out with notifyItemRemoved.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.bralavia.usercarnations.R;
import cn.bralavia.usercarnations.model.CollectModel;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏司机列表适配器
 *
 */
public class CollectDriverRecyclerViewAdapter extends RecyclerView.Adapter<CollectDriverRecyclerViewAdapter.ViewHolder> {

    private Context context;
    private List<CollectModel> data;
    private OnItemClickListener listener;
    /**
     * Raw screen coordinates of the last ACTION_DOWN on a delete button. All rows share them, and
     * each new press overwrites them.
     */
    private float x;
    private float y;

    public CollectDriverRecyclerViewAdapter(Context context, List<CollectModel> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<CollectModel>() : data;
    }

    public void setData(List<CollectModel> data) {
        // Unlike the constructor, this stores null as it is. getItemCount then returns 0, and a
        // later addMoreItem needs a non-null list here.
        this.data = data;
        notifyDataSetChanged();
    }

    public void addMoreItem(List<CollectModel> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Rows after the removed one shift down by one without being rebound. The touch handler
     * therefore reads getAdapterPosition at tap time instead of the bound position.
     */
    public void deleteItem(int position) {
        this.data.remove(position);
        notifyItemRemoved(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_collect_driver_recycle_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.tvNumber.setText(data.get(position).getNumber());
        holder.tvName.setText("[" + data.get(position).getName() + "]");
        holder.tvTrueName.setText(data.get(position).getTruename());
        holder.rbStar.setRating(data.get(position).getStar());
        holder.tvMobile.setText(data.get(position).getMobile());

        // With an empty avatar nothing is loaded, so a recycled holder keeps the image of the
        // driver it showed before.
        if (!StringUtils.isEmpty(data.get(position).getAvatar())) {
            Glide.with(context)
                    .load(data.get(position).getAvatar())
                    .into(holder.ivAvatar);
        }

        holder.btnDelete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    //1、按下触发
                    case MotionEvent.ACTION_DOWN:
                        Log.d("mandroid.cn", "button按下");
                        //手指按下时记录按下的坐标用于判断单击事件
                        x = event.getRawX();
                        y = event.getRawY();
                        break;
                    //2、移动触发
                    case MotionEvent.ACTION_MOVE:
                        Log.d("mandroid.cn", "button移动");
                        break;
                    case MotionEvent.ACTION_UP:
                        //单击事件的要求是按下到抬起的位置不能偏移太大
                        if (Math.abs(event.getRawX() - x) < 10 && Math.abs(event.getRawY() - y) < 10) {
                            try {
                                //利用反射机制，取得View的监听函数，并手动调用。
                                Field field = View.class.getDeclaredField("mListenerInfo");
                                field.setAccessible(true);
                                Object object = field.get(v);
                                field = object.getClass().getDeclaredField("mOnClickListener");
                                field.setAccessible(true);
                                object = field.get(object);
                                // onDelClick fires after the OnClickListener registered below has
                                // run; on any exception above, neither callback runs.
                                if (null != object && object instanceof View.OnClickListener) {
                                    ((View.OnClickListener) object).onClick(v);
                                    if (listener != null) {
                                        listener.onDelClick(holder.getAdapterPosition(), data.get(holder.getAdapterPosition()).getDriver_id());
                                    }
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            //判定为拖动
                            Log.d("mandroid.cn", "button已移动");
                        }
                        break;
                    default:
                        break;
                }
                // Returning true consumes every event, so the button's own click handling never
                // runs. The reflective call above is the only way a tap reaches the listeners.
                return true;
            }
        });
        // This empty listener makes the button clickable and gives the reflection above a listener
        // to find. Without it mOnClickListener is null and onDelClick never fires.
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
     * The callback receives the row's current adapter position together with the driver id, so the
     * caller can pass that position back to deleteItem.
     */
    public interface OnItemClickListener {
        void onDelClick(int position, int driverId);
    }

    /**
     * Looks up the row's views once. getBtnDelete and getLayout expose the delete button and the
     * row container outside the holder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvNumber, tvName, tvTrueName, tvMobile;
        private RatingBar rbStar;
        private ImageView ivAvatar;
        private LinearLayout btnDelete;
        private LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            layout = itemView.findViewById(R.id.layout);

            tvMobile = itemView.findViewById(R.id.tvMobile);
            tvNumber = itemView.findViewById(R.id.tvNumber);
            tvName = itemView.findViewById(R.id.tvName);
            tvTrueName = itemView.findViewById(R.id.tvTrueName);
            ivAvatar = itemView.findViewById(R.id.ivAvatar);
            rbStar = itemView.findViewById(R.id.rbStar);
        }

        public LinearLayout getBtnDelete() {
            return btnDelete;
        }

        public LinearLayout getLayout() {
            return layout;
        }
    }
}
