/*
 * Binds each CompanyAssessModel of a list to one inflated row. The ViewHolder looks up the four
 * child views once, so onBindViewHolder only sets the texts and the avatar. The list is held by
 * reference: setData swaps in a new one and addMoreItem appends to the current one, and both
 * redraw every row with notifyDataSetChanged. A null list at construction or in setData becomes an
 * empty one, so getItemCount and binding never see null.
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
import cn.bralavia.usercarnations.model.CompanyAssessModel;
import cn.bralavia.usercarnations.widget.RoundImageView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the reviews of a logistics company: reviewer, date and text.
 */
public class LogisticsCommentRecyclerViewAdapter extends RecyclerView.Adapter<LogisticsCommentRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private List<CompanyAssessModel> data;

    public LogisticsCommentRecyclerViewAdapter(Context context, List<CompanyAssessModel> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<CompanyAssessModel>() : data;
    }

    public void setData(List<CompanyAssessModel> data) {
        this.data = data == null ? new ArrayList<CompanyAssessModel>() : data;
        notifyDataSetChanged();
    }

    public void addMoreItem(List<CompanyAssessModel> data) {
        // The batch goes into the held list itself, which is the caller's own list when one was
        // passed in, so that list grows too.
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with the parent for its layout params but not attached, because
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_logistics_comment_recycle_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CompanyAssessModel model = data.get(position);
        holder.tvNickName.setText(model.getNickname());
        holder.tvCreateTime.setText(model.getCreate_time());
        holder.tvContent.setText(model.getContent());
        // Holders are recycled, so an empty avatar has to clear the image; otherwise the picture
        // of the review last bound to this holder would stay.
        if (!StringUtils.isEmpty(model.getAvatar())) {
            Glide.with(context).load(model.getAvatar()).into(holder.ivIcon);
        } else {
            holder.ivIcon.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RoundImageView ivIcon;
        private TextView tvNickName;
        private TextView tvCreateTime;
        private TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvNickName = itemView.findViewById(R.id.tvNickName);
            tvCreateTime = itemView.findViewById(R.id.tvCreateTime);
            tvContent = itemView.findViewById(R.id.tvContent);
        }
    }
}
