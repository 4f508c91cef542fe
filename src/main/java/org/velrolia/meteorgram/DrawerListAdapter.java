/*
 * Feeds the navigation drawer list from a fixed array of Items. Each row is inflated from the
 * layout tied to the item's type, then filled with the item's image and text resources. Row ids
 * come from the items themselves.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DrawerListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Item[] data;

	public DrawerListAdapter(Context context, Item[] iExpanded) {
		data = iExpanded;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Items built with the shorter constructors keep id 0, so several rows can share that id.
		return ((Item)this.getItem(position)).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = (Item) getItem(position);
		// A fresh view is inflated for every call and convertView is not reused. Each type's
		// layout must contain the drawerItemImage and drawerItemText views.
		View v = mInflater.inflate(item.getType().getRes(), parent, false);
		ImageView img = (ImageView) v.findViewById(R.id.drawerItemImage);
		TextView text = (TextView) v.findViewById(R.id.drawerItemText);
		// Items built with only a type and text keep imageResource 0.
		img.setImageResource(item.getImageResource());
		text.setText(item.getTextResource());
		return v;
	}

	/**
	 * Each type names the layout resource used for its rows.
	 */
	public enum ItemType {
		SECTION(R.layout.drawer_item_section), 
		MODULE(R.layout.drawer_item_module), 
		ACTIVITY(
				R.layout.drawer_item_activity);

		private int res;

		ItemType(int res) {
			this.res = res;
		}

		public int getRes() {
			return res;
		}
	}

	public static class Item {
		private ItemType type;
		private int imageResource;
		private int textResource;
		private long id;
		public Item(ItemType type, int imageResource, int textResource, long id) {
			super();
			this.type = type;
			this.imageResource = imageResource;
			this.textResource = textResource;
			this.id=id;
		}
		public Item(ItemType type, int imageResource, int textResource) {
			super();
			this.type = type;
			this.imageResource = imageResource;
			this.textResource = textResource;
		}
		public Item(ItemType type, int textResource) {
			super();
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
}
