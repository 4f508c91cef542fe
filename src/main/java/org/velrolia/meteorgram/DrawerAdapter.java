/*
 * Feeds a list of drawer entries to an Android list view. Each DrawerItem carries its type, icon,
 * text and id, and the adapter inflates the layout named by that type and fills in the icon and
 * text. The item array is kept as passed, not copied, so a position in the array is a position in
 * the list.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DrawerAdapter extends BaseAdapter {

    /**
     * Maps each kind of drawer row to the layout inflated for it; getView needs every one of these
     * layouts to contain drawerItemImage and drawerItemText.
     */
    public enum DrawerItemType {
        SECTION(R.layout.drawer_item_section),
        MODULE(R.layout.drawer_item_module),
        ACTIVITY(R.layout.drawer_item_activity);

        private int layoutRes;

        private DrawerItemType(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        public int getLayoutRes() {
            return layoutRes;
        }
    }

    public static class DrawerItem {
        private DrawerItemType type;
        private int iconRes;
        private int textRes;
        private long itemId;

        /**
         * For rows without an icon or id, such as section headers: iconRes and itemId stay 0.
         */
        public DrawerItem(DrawerItemType type, int textRes) {
            this.type = type;
            this.textRes = textRes;
        }

        public DrawerItem(DrawerItemType type, int iconRes, int textRes, long itemId) {
            this.type = type;
            this.iconRes = iconRes;
            this.textRes = textRes;
            this.itemId = itemId;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTextRes() {
            return textRes;
        }

        public DrawerItemType getType() {
            return type;
        }

    }

    private DrawerItem[] items;
    private LayoutInflater inflater;

    public DrawerAdapter(Context context, DrawerItem[] items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Returns the id stored in the item, not the position, so items built with the
        // two-argument constructor all report 0.
        return ((DrawerItem)getItem(position)).itemId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = (DrawerItem) getItem(position);
        // A new view is inflated on every call and convertView is ignored, so a row never receives
        // a view laid out for another item type.
        convertView = inflater.inflate(item.getType().getLayoutRes(), parent, false);
        ImageView image = (ImageView) convertView.findViewById(R.id.drawerItemImage);
        TextView text = (TextView) convertView.findViewById(R.id.drawerItemText);
        image.setImageResource(item.getIconRes());
        text.setText(item.getTextRes());
        return convertView;
    }
}
