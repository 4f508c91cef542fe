/*
 * Supplies navigation drawer rows from a fixed array of Item records, each naming a text resource,
 * an optional image resource and a row id. The item's ItemType picks which of three row layouts is
 * inflated, and getItemId exposes the record's id so the click handler can switch on it.
 */
package org.velrolia.meteorlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Drawer list adapter - resource driven
 *
 */

public class DrawerListAdapter extends BaseAdapter {

    public static class Item {

        private int textResource;

        private int imageResource;

        private ItemType type;

        private long id;

        public Item(ItemType type, int imageResource, int textResource, long id) {
            this.type = type;
            this.imageResource = imageResource;
            this.textResource = textResource;
            this.id = id;
        }

        /**
         * The shorter constructors leave omitted fields at 0, so these rows report id 0 and, for
         * the text-only form, image resource 0.
         */
        public Item(ItemType type, int imageResource, int textResource) {
            this.type = type;
            this.imageResource = imageResource;
            this.textResource = textResource;
        }

        public Item(ItemType type, int textResource) {
            this.type = type;
            this.textResource = textResource;
        }

        public ItemType getType() {
            return type;
        }

        public int getImageResource() {
            return imageResource;
        }

        public int getTextResource() {
            return textResource;
        }

    }

    public enum ItemType {

        /**
         * Each of these layouts must contain views with ids drawerItemImage and drawerItemText,
         * since getView looks up and sets both for every type.
         */
        SECTION(R.layout.drawer_item_section), MODULE(R.layout.drawer_item_module), ACTIVITY(R.layout.drawer_item_activity);

        private ItemType(int res) {
            this.res = res;
        }

        private int res;

        public int getRes() {
            return res;
        }

    }

    private Item[] data;

    private LayoutInflater mInflater;

    public DrawerListAdapter(Context context, Item[] data) {
        super();
        this.data = data;

        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.length;
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        // MeteorListClickListener casts this value to int and matches it against the
        // MeteorGlobalConstants menu ids.
        return ((Item) getItem(position)).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = (Item) getItem(position);

        // A row is inflated on each call from the layout of the item's type. Passing parent with
        // false applies its layout params without attaching the row.
        View view = mInflater.inflate(item.getType().getRes(), parent, false);

        ImageView image = (ImageView) view.findViewById(R.id.drawerItemImage);
        TextView text = (TextView) view.findViewById(R.id.drawerItemText);

        image.setImageResource(item.getImageResource());
        text.setText(item.getTextResource());

        return view;
    }

}
