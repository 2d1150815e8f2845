/*
 * Binds the activity's ImageGroupItem list to rows built from the given layout, each showing a
 * thumbnail and a title. A thumbnail is loaded once from the item's path, scaled to 150×150 and
 * cached on the item, so later binds reuse it. Each returned row gets its position as its view id,
 * which the activity's onDestroy uses to look rows up.
 */
package com.jallabex.youframeeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallabex.youframeeditor.utils.YouFrameUtils;
import com.jallabex.youframeeditor.vgs5.R;

import java.util.ArrayList;

class ImageGroupListAdapter extends BaseAdapter{
    Context mContext;
    LayoutInflater inflater;
    ArrayList<ImageGroupItem> mImageGroupItem;
    int layout;
    public ImageGroupListAdapter(Context context, int alayout, ArrayList<ImageGroupItem> aImageGroupItem) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageGroupItem = aImageGroupItem;
        layout = alayout;
    }
    public int getCount() {
        return mImageGroupItem.size();
    }

    public Object getItem(int position) {
        return mImageGroupItem.get(position);
    }

    public long getItemId(int position) {
        // The row's id is simply its position in the list.
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound in place; only a fresh row is inflated.
        if(convertView == null)
            convertView = inflater.inflate(layout, parent, false);

        ImageGroupItem item = mImageGroupItem.get(position);

        ImageView groupImage = (ImageView) convertView.findViewById(R.id.group_image);
        if(item.mbmpPic == null)
        {
            Bitmap bm = YouFrameUtils.loadBitmap(item.imagePath, true);
            if(bm != null) {
                // The fixed 150×150 size ignores the source's aspect ratio. Caching on the item
                // avoids reloading from disk on every scroll.
                item.mbmpPic = Bitmap.createScaledBitmap(bm, 150, 150, true);
            }
        }
        if(item.mbmpPic != null)
        {
            groupImage.setImageBitmap(item.mbmpPic);
        }

        TextView imageGroupTitle;
        imageGroupTitle = (TextView) convertView.findViewById(R.id.group_title);
        imageGroupTitle.setText(item.groupTitle);

        if(convertView != null)
            convertView.setId(position);

        return convertView;
    }
}
