/*
 * Feeds a ListView with BasicProfileData rows, each showing name, last location and an avatar.
 * Items are only ever appended through the addItem overloads, and each overload refreshes the
 * list; getView reuses recycled rows and loads avatars with Picasso.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import assets.RoundedImageView;

import com.cydelin.paxira.R;
import com.cydelin.paxira.bean.BasicProfileData;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasicPersonAdapter extends BaseAdapter{
	private Context context;
	private List<BasicProfileData> data = new ArrayList<BasicProfileData>();
	
	public BasicPersonAdapter(Context c) {
		this.context = c;
	}

    public void addItem(List<BasicProfileData> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(BasicProfileData[] items) {
        data.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }

    public void addItem(BasicProfileData item) {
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
		
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		BasicProfileData profile = data.get(position);
		// Inflates basic_person_list_item only when the ListView offers no recycled row to reuse.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.basic_person_list_item, null);
		}
		
		TextView txt_name = (TextView) ViewHolder.get(convertView, R.id.txtName);
		// The txtMessage view shows the profile's last_location.
		TextView txt_location = (TextView) ViewHolder.get(convertView, R.id.txtMessage);

        RoundedImageView avatar = (RoundedImageView) ViewHolder.get(convertView, R.id.imgUser);

        txt_name.setText(profile.name);txt_location.setText(profile.last_location);
        // The CDN path joins the screen density type and the avatar file name, with the person
        // icon shown until the image arrives. A null avatar loads the icon itself, which also
        // replaces any avatar left on a recycled row.
        if(profile.avatar!=null) {
            Picasso.with(context)
                    .load("http://cdn-host.example/api/cdn/img/" + new ScreenCalculator(context).getDensityType()
                            + "/avatar/" + profile.avatar)
                    .placeholder(context.getResources().getDrawable(R.drawable.ic_person_white_24dp))
                    .into(avatar);
        }else{
            Picasso.with(context).load(R.drawable.ic_person_white_24dp).into(avatar);

        }
		return convertView;
	}

}
