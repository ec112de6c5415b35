/*
 * Fills each row with a PoiItem's title in the name view and its snippet in the details view. Rows
 * are recycled: a new row is inflated only when the list passes none, and its holder, borrowed
 * from SearchAddressAdapter, is kept in the view's tag.
 */
package com.telmevia.jmqx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.services.core.PoiItem;
import com.telmevia.jmqx.R;

import java.util.List;

/**
 * POI search results, one row per item in list order: the name and, below it, the address.
 */
public class AddressListAdapter extends SingleTypeAdapter<PoiItem> {

    public AddressListAdapter(Context context, List<PoiItem> list) {
        super(context, list);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        SearchAddressAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_address_item, viewGroup, false);
            holder = new SearchAddressAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set when it was inflated, so the view
            // lookups are not repeated.
            holder = (SearchAddressAdapter.ViewHolder) convertView.getTag();
        }
        PoiItem item = getItem(i);
        holder.tv_address_name.setText(item.getTitle());
        holder.tv_address_name_details.setText(item.getSnippet());
        return convertView;
    }
}
