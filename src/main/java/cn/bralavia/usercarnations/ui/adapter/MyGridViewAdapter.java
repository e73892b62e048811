/*
 * Feeds a grid of rounded image thumbnails built from a list of path strings, plus one extra
 * trailing cell that shows the add-photo image. getCount reports one more cell than there are
 * paths. getView decides from the position whether to load a path or the add-photo resource. Cells
 * are recycled through a holder kept in each view's tag, and setPaths swaps the list and redraws
 * the grid.
 */
package cn.bralavia.usercarnations.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.bralavia.usercarnations.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
    /**
     * Image sources, either URLs or local file paths. The constructor turns null into an empty
     * list, but setPaths stores null as given, so getCount and getView both check for it.
     */
    private List<String> paths;
    private LayoutInflater layoutInflater;
    private Context context;

    public MyGridViewAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths==null?new ArrayList<>():paths;
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    /**
     * Stores the caller's list itself rather than a copy, then redraws; passing null leaves only
     * the add-photo cell.
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Three paths give four cells, with positions 0 to 2 as images and position 3 as the add
        // cell; a null list gives just the add cell.
        return paths==null?1:paths.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; the path list is indexed directly by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyGridViewAdapter.ViewHolder holder;
        if(convertView == null) {
            // Inflated without a parent, so the layout params are set explicitly below: full
            // column width and the fixed dp_70 height.
            convertView = this.layoutInflater.inflate(R.layout.item_goods_gridview_layout, null);
            holder = new MyGridViewAdapter.ViewHolder();
            // The holder is attached as the tag so the else branch gets the same holder back when
            // this view is recycled.
            convertView.setTag(holder);
            holder.imageView=convertView.findViewById(com.baidu.ocr.ui.R.id.image);
            int height = context.getResources().getDimensionPixelSize(R.dimen.dp_70);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
            convertView.setLayoutParams(param);

        } else {
            holder = (MyGridViewAdapter.ViewHolder)convertView.getTag();
        }

        // The last cell is the "add photo" button
        if(paths != null && position<paths.size()){
            String path = paths.get(position);
            // Corner radius is 10 pixels, and image cells are also center-cropped to fill the
            // fixed cell height.
            RoundedCorners roundedCorners= new RoundedCorners(10);
            RequestOptions options = RequestOptions.bitmapTransform(roundedCorners)
                    .skipMemoryCache(false)
                    .centerCrop();
            if (path.startsWith("https://"))
                Glide.with(context).load(path).apply(options).into(holder.imageView);
            else
                Glide.with(context).load(new File(path)).apply(options).into(holder.imageView);
        }else{
            // The add cell gets the same rounding but no center crop.
            RoundedCorners roundedCorners= new RoundedCorners(10);
            RequestOptions options = RequestOptions.bitmapTransform(roundedCorners);
            Glide.with(context).load(R.mipmap.addphoto).apply(options).into(holder.imageView);
        }

        return convertView;
    }

    /**
     * Caches the single ImageView so recycled cells skip findViewById.
     */
    private class ViewHolder {
        ImageView imageView;

    }
}
