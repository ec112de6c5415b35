/*
 * Shows address strings as two-line rows: each item is trimmed and split on commas, the third
 * field is shown as the name and the fourth as the details. Any missing field is shown as empty
 * text.
 */
package com.telmevia.jmqx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmevia.jmqx.R;

import java.util.List;

public class SearchAddressAdapter extends SingleTypeAdapter<String> {
    private LayoutInflater inflater = null;

    public SearchAddressAdapter(Context context, List<String> list) {
        super(context, list);
        // The inflater is created once and reused for every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_address_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null item makes trim() throw; the exception is printed, and the recycled row keeps
        // whatever text it had before.
        try {
            // Example: "a,b,Name,Detail" shows Name and Detail; "a,b" shows two empty lines.
            String[] address = getItem(i).trim().split(",");
            if (address.length > 2 && address[2] != null) {
                holder.tv_address_name.setText(address[2]);
            } else {
                // The text is cleared explicitly because a recycled row would otherwise still show
                // the previous address.
                holder.tv_address_name.setText("");
            }

            if (address.length > 3 && address[3] != null) {
                holder.tv_address_name_details.setText(address[3]);
            } else {
                holder.tv_address_name_details.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public static class ViewHolder {
        TextView tv_address_name;
        TextView tv_address_name_details;

        public ViewHolder(View itemView) {
            this.tv_address_name = (TextView) itemView.findViewById(R.id.tv_address_name);
            this.tv_address_name_details = (TextView) itemView.findViewById(R.id.tv_address_name_details);
        }
    }
}
