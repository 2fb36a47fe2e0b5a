/*
 * Lists CardNote items, one row per note from row_bs_list_note, and draws each title and body in
 * the text color given at construction. Rows are recycled through a Holder stored in the view tag.
 */
package com.calvelia.maniak.calvelia.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.models.CardNote;

import java.util.List;

public class NotesListAdapter extends BaseAdapter {
    private Context context;
    private List<CardNote> cardNoteList;
    private int textColor;

    /**
     * The list is kept as the given reference, so getCount and getItem reflect whatever it holds
     * when the list view asks.
     */
    NotesListAdapter(Context context, List<CardNote> cardNoteList, int textColor){
        this.context = context;
        this.cardNoteList = cardNoteList;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        return cardNoteList.size();
    }

    @Override
    public Object getItem(int position) {
        return cardNoteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_bs_list_note, null);

            holder = new Holder();
            holder.tvTitle = convertView.findViewById(R.id.tv_title);
            holder.tvBody = convertView.findViewById(R.id.tv_body);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // An empty title hides the title view, and a non-empty one sets it VISIBLE again because
        // rows are recycled. getTitle() must not return null, since equals is called on it.
        if(!cardNoteList.get(position).getTitle().equals("")) {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.tvTitle.setTextColor(this.textColor);
            holder.tvTitle.setText(cardNoteList.get(position).getTitle());
        } else {
            holder.tvTitle.setVisibility(View.GONE);
        }

        // The body is always shown, in the same color as the title.
        holder.tvBody.setTextColor(this.textColor);
        holder.tvBody.setText(cardNoteList.get(position).getBody());

        return convertView;
    }

    class Holder {
        TextView tvTitle;
        TextView tvBody;
    }
}
