/*
 * Backs a list of relationships shown as rows of name, location and avatar, with no click handling
 * of its own. Items are only appended, through the addItem overloads, and each overload refreshes
 * the list. getView binds a recycled or newly inflated basic_person_list_item row.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import assets.RoundedImageView;

import com.cydelin.paxira.R;
import com.cydelin.paxira.bean.FollowBean.Relationship;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConversationStartAdaptor extends BaseAdapter {
	private List<Relationship> data = new ArrayList<Relationship>();
	private Context context;

	public ConversationStartAdaptor(Context c) {
		context = c;
	}

	public void addItem(final List<Relationship> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	public void addItem(final Relationship[] items) {
		data.addAll(Arrays.asList(items));
		notifyDataSetChanged();
	}

	public void addItem(final Relationship item) {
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
		// Ids are plain positions, so a given id points to a different relationship once items are
		// inserted ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Relationship relationship = data.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.basic_person_list_item,
					null);
		}
		TextView txt_name = (TextView) ViewHolder.get(convertView,
				R.id.txtName);
		TextView txt_location = (TextView) ViewHolder.get(convertView,
				R.id.txtMessage);
		RoundedImageView avatar = (RoundedImageView) ViewHolder.get(convertView,
				R.id.imgUser);
		// When an avatar name exists, the image comes from a density-specific remote path with the
		// person icon as placeholder. Otherwise the default person icon is loaded through Picasso,
		// so any earlier request on the recycled view is replaced.
		if (relationship.avatar != null) {
			Picasso.with(context)
					.load("http://cdn.example/api/cdn/img/"
							+ new ScreenCalculator(context).getDensityType()
							+ "/avatar/" + relationship.avatar)
					.placeholder(
							context.getResources().getDrawable(
									R.drawable.ic_person_white_24dp))
					.into(avatar);
		} else {
			Picasso.with(context)
					.load(R.drawable.ic_person_white_24dp)
					.into(avatar);
		}
		txt_name.setText(relationship.name);
		// The location is shown in the view whose id is txtMessage.
		txt_location.setText(relationship.location);
		return convertView;
	}
}
