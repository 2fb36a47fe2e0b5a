/*
 * Adapts a list of purchases to a ListView, one row per purchase showing its title followed by its
 * expiry passed through Methods.dateFormat. Rows are inflated only when no recycled view is
 * offered; the row's TextView is stored in a Holder set as the view's tag, so reused rows skip the
 * findViewById lookup. Counts and items come straight from the list given to the constructor.
 */
package com.calvelia.maniak.calvelia.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.models.Purchase;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.util.List;

public class AccountStatusListAdapter extends BaseAdapter{
    private Context context;
    private List<Purchase> purchaseList;


    /**
     * The list is held by reference, not copied.
     */
    AccountStatusListAdapter(Context context,
                             List<Purchase> purchases){
        this.context = context;
        this.purchaseList = purchases;
    }

    @Override
    public int getCount() {
        return purchaseList.size();
    }

    @Override
    public Object getItem(int position) {
        return purchaseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id; no id from Purchase is used.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Purchase purchase = purchaseList.get(position);
        // Only a fresh row needs inflating and its TextView looked up; a recycled convertView
        // already carries its Holder in the tag.
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_account_status , null );
            holder = new Holder();
            holder.tvPurchase = convertView.findViewById(R.id.tv_purchase);
            convertView.setTag(holder);
        }
        else{
            holder = (Holder)convertView.getTag();
        }
        if (purchase.getExpiry().equals("")){
            holder.tvPurchase.setText(purchase.getTitle().concat(": ").concat(Methods.dateFormat(purchase.getExpiry())));
        }
        // Row text is the title, then ": ", then the formatted expiry, so a title of "Course"
        // gives "Course: " followed by whatever dateFormat returns.
        holder.tvPurchase.setText(purchase.getTitle().concat(": ").concat(Methods.dateFormat(purchase.getExpiry())));
        return convertView;
    }

    class Holder{
        TextView tvPurchase;
    }



}
