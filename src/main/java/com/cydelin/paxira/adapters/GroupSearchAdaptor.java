/*
 * Shows group search results, one row per group with its avatar, name and member count. A tap on a
 * row opens that team in MainActivity. Results are appended through the addItem overloads and
 * cleared by removeAll, and each of these notifies the list so it redraws.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import assets.RoundedImageView;

import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.bean.GroupSearchResponse;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.TypeUtil;
import com.cydelin.paxira.util.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GroupSearchAdaptor extends BaseAdapter {
    /**
     * Groups in the order they were added; nothing removes duplicates.
     */
    private List<GroupSearchResponse.Group> data = new ArrayList<GroupSearchResponse.Group>();
    private Context context;

    public GroupSearchAdaptor(Context c) {
        context = c;
    }

    /**
     * Each overload appends to the end, so a later page of results follows the earlier ones.
     */
    public void addItem(List<GroupSearchResponse.Group> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(GroupSearchResponse.Group[] items) {
        data.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }

    public void addItem(GroupSearchResponse.Group item) {
        data.add(item);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since no group id is used here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GroupSearchResponse.Group group = data.get(position);

        // A reused row keeps its old contents until the lines below overwrite them.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.group_list_item, null);
        }

        TextView txt_name = ViewHolder.get(convertView, R.id.name);
        TextView txt_member_count = ViewHolder.get(convertView, R.id.lbl_group_member_count);
        RoundedImageView avatar = ViewHolder.get(convertView, R.id.imgGroup);

        // The image comes from the CDN's team path for this screen's density type, with the logo
        // shown while it loads. A null avatar loads the logo itself through Picasso.
        if (group.avatar != null) {
            Picasso.with(context).load("http://app.example/api/cdn/img/" + new ScreenCalculator(context).getDensityType() + "/team/" + group.avatar).placeholder(context.getResources().getDrawable(R.drawable.logo)).into(avatar);
        } else {
            Picasso.with(context).load(R.drawable.logo).into(avatar);
        }
        txt_name.setText(group.name);
        // The count is joined with the members string by a space. Example: a member_count of 5
        // gives "5 " followed by that string.
        txt_member_count.setText(group.member_count + " " + context.getResources().getString(R.string.members));

        // The whole row is clickable and opens MainActivity with SHOW_TEAM and the team's id.
        ViewHolder.get(convertView, R.id.group_lay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, MainActivity.class);
                i.putExtra("type", TypeUtil.SHOW_TEAM);
                i.putExtra("team_id", group.id);
                context.startActivity(i);
            }
        });
        return convertView;
    }

    /**
     * Clears and notifies, so the list redraws at once.
     */
    public void removeAll() {
        data.clear();
        notifyDataSetChanged();
    }

}
