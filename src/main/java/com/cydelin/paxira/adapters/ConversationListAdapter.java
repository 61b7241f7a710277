/*
 * Backs a list of conversation summaries: callers append or remove items through the addItem
 * overloads, removeItem and removeAllItems, and each of these refreshes the list. getView binds
 * one summary to a recycled or newly inflated row. Each row shows the username, the last message,
 * a relative time, an avatar loaded with Picasso and a read-state icon that fades in on every
 * bind. Tapping the avatar opens that user's profile in MainActivity.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.bean.ConversationListBean;
import com.cydelin.paxira.bean.ConversationListBean.ConversationSummary;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.TimeUtil;
import com.cydelin.paxira.util.TypeUtil;
import com.cydelin.paxira.util.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConversationListAdapter extends BaseAdapter {
	/**
	 * Backing list in display order. Positions passed to getItem, getView and removeItem index
	 * straight into it, so an out-of-range position throws.
	 */
	private List<ConversationSummary> data = new ArrayList<ConversationListBean.ConversationSummary>();
	private Context context;

	public ConversationListAdapter(Context c) {
		context = c;
	}

	public void addItem(final List<ConversationSummary> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	public void addItem(final ConversationSummary[] items) {
		data.addAll(Arrays.asList(items));
		notifyDataSetChanged();
	}

	public void addItem(final ConversationSummary item) {
		data.add(item);
		notifyDataSetChanged();
	}

	public void removeItem(final int position) {
		// Removes by index, so every later row moves up one place, and the notify call makes the
		// list bind them again.
		data.remove(position);
		notifyDataSetChanged();
	}

	public void removeAllItems() {
		data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ConversationSummary getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the conversation id rather than the position, so a row's id stays with its
		// conversation when items before it are removed.
		return getItem(position).conversation_id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ConversationSummary conversation = data.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.message_item_outside,
					null);
		}
		TextView name = (TextView) ViewHolder.get(convertView, R.id.txtName);
		TextView message = (TextView) ViewHolder.get(convertView,
				R.id.txtMessage);
		TextView time = (TextView) ViewHolder.get(convertView, R.id.lblTime);
		ImageView avatar = (ImageView) ViewHolder.get(convertView,
				R.id.imgUser);
		// When the summary has an avatar name, the image path is built from the screen's density
		// type and that name, and the person icon shows until the image loads. Without a name, the
		// icon itself goes through Picasso, so it replaces any request still pending on this
		// recycled view.
		if (conversation.avatar != null) {
			Picasso.with(context)
					.load("http://cdn.example/api/cdn/img/"
							+ new ScreenCalculator(context).getDensityType()
							+ "/avatar/" + conversation.avatar)
					.placeholder(
							context.getResources().getDrawable(
									R.drawable.ic_person_white_24dp))
					.into(avatar);
		} else {
			Picasso.with(context)
					.load(R.drawable.ic_person_white_24dp)
					.into(avatar);
		}

		ImageView msgNotification = (ImageView) ViewHolder.get(convertView,
				R.id.imgNotification);
		// Unread conversations get the white chat icon and read ones the grey icon. Both branches
		// set an icon, so a recycled row never keeps the previous row's state.
		if (!conversation.is_read) {
			msgNotification.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_chat_white_24dp));
		} else {
			msgNotification.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_chat_grey600_24dp));
		}
		YoYo.with(Techniques.FadeIn)
				.duration(
						context.getResources().getInteger(
								R.integer.fade_duration))
				.playOn(ViewHolder.get(convertView, R.id.imgNotification));
		name.setText(conversation.username);
		// A null message or date clears the field rather than leaving the text of the row this
		// view showed before.
		if (conversation.message == null) {
			message.setText("");
		} else {
			message.setText(conversation.message);
		}

		if (conversation.submit_date == null) {
			time.setText("");
		} else {
			time.setText(TimeUtil.getRelativeTime(conversation.submit_date));
		}
		// A new listener is built on each bind and captures this row's conversation, so a recycled
		// view opens the right user.
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, MainActivity.class);
				i.putExtra("type", TypeUtil.SHOW_PROFILE);
				i.putExtra("user_id", conversation.user_id);
				context.startActivity(i);
			}
		});
		return convertView;
	}
}
