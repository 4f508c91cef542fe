package com.ixdatra.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.velrolia.meteorgram.R;

/**
 * View binding for {@code layout/partner_item}: an adapter's name and status.
 */
public final class PartnerItemBinding {
    public final LinearLayout root;
    public final TextView name;
    public final TextView status;

    private PartnerItemBinding(LinearLayout root, TextView name, TextView status) {
        this.root = root;
        this.name = name;
        this.status = status;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static PartnerItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.partner_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PartnerItemBinding bind(View view) {
        return new PartnerItemBinding((LinearLayout) view,
                view.findViewById(R.id.name), view.findViewById(R.id.status));
    }
}
