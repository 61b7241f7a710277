/*
 * Backs a list of people rows with a follow toggle. getView binds name, location and avatar, shows
 * a checked or add-person icon from is_followed, and hides the toggle on the signed-in user's own
 * row. It installs one click listener on both the toggle and the row container. A toggle tap runs
 * FollowTask or UnfollowTask with the stored token and the row's user id; on success it swaps the
 * icon and background, replays the fade and calls FollowingModel.syncFollowingList. A container
 * tap opens the user's profile.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import assets.RoundedImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.asynctask.FollowTask;
import com.cydelin.paxira.asynctask.UnfollowTask;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.bean.FollowBean;
import com.cydelin.paxira.data.FollowingModel;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.TypeUtil;
import com.cydelin.paxira.util.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FollowAdaptor extends BaseAdapter {
	private List<FollowBean.Relationship> data = new ArrayList<FollowBean.Relationship>();
	private Context context;
	private TaskListener mTaskListener;

	public FollowAdaptor(Context c, TaskListener tl) {
		context = c;
		mTaskListener = tl;
	}

	public void addItem(final List<FollowBean.Relationship> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	public void addItem(final FollowBean.Relationship[] items) {
		data.addAll(Arrays.asList(items));
		notifyDataSetChanged();
	}

	public void addItem(final FollowBean.Relationship item) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final FollowBean.Relationship relationship = data.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.person_list_item, null);
		}
		// This view is fetched with findViewById rather than ViewHolder.get and cast to
		// RelativeLayout, so the layout's person_list_container must be a RelativeLayout or the
		// cast throws.
		RelativeLayout rlContainer = (RelativeLayout) convertView.findViewById(R.id.person_list_container);
		TextView txt_name = (TextView) ViewHolder.get(convertView, R.id.txtName);
		TextView txt_location = (TextView) ViewHolder.get(convertView, R.id.txtMessage);
		RoundedImageView avatar = (RoundedImageView) ViewHolder.get(convertView, R.id.imgUser);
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
			// Without an avatar name, the default icon is set directly on the view instead of
			// being loaded through Picasso.
			avatar.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_person_white_24dp));
		}

		final ImageView btn_follow = (ImageView) ViewHolder.get(convertView, R.id.img_follow);
		// Only a value of exactly 1 shows the checked icon on the highlighted background; every
		// other value shows the add-person icon on the selector background. Both branches set icon
		// and background, so a recycled row carries over neither.
		if (relationship.is_followed == 1) {
			btn_follow.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_action_checked_user));
			btn_follow.setBackground(context.getResources().getDrawable(
					R.drawable.liked_and_commended_background));
		} else {
			btn_follow.setImageDrawable(context.getResources().getDrawable(
					R.drawable.ic_person_add_white_24dp));
			btn_follow.setBackground(context.getResources().getDrawable(
					R.drawable.button_selector));
		}

		txt_name.setText(relationship.name);
		txt_location.setText(relationship.location);
		// Compares the row's user id with the signed-in user's id, kept in Prefs under u_id, so no
		// one gets a follow toggle on their own row.
		if (relationship.user_id == Prefs.getInstance(context).getInt("u_id")) {
			btn_follow.setVisibility(View.GONE);
		} else {
			btn_follow.setVisibility(View.VISIBLE);
		}
		// A final copy of the row view, kept so the task callbacks can find img_follow again.
		final View finalConvertView = convertView;
		// This fade uses a fixed 500 ms, while the fades after a follow or unfollow read
		// R.integer.fade_duration.
		YoYo.with(Techniques.FadeIn).duration(500).playOn(ViewHolder.get(finalConvertView, R.id.img_follow));
		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both the toggle and the container, and the clicked view's id
				// picks the branch.
				switch (v.getId()){
					case R.id.img_follow:{
						// Only a value of exactly 0 sends a follow. Any other value, including the
						// 1 set below when a follow starts, sends an unfollow.
						if (relationship.is_followed == 0) {
							// The request carries the user token from Prefs under the key user and
							// the target's id, as text, under the key follow.
							new FollowTask(mTaskListener) {
								@Override
								protected void onFinish(BooleanResponse result) {
									// A failed follow takes back the flag set on the tap.
									if (result == null || !result.status) relationship.is_followed = 0;
									if (result != null) {
										if (result.status) {
											btn_follow
													.setImageDrawable(context
															.getResources()
															.getDrawable(
																	R.drawable.ic_action_checked_user));
											btn_follow
													.setBackground(context
															.getResources()
															.getDrawable(
																	R.drawable.liked_and_commended_background));
											YoYo.with(Techniques.FadeIn)
													.duration(
															context.getResources()
																	.getInteger(
																			R.integer.fade_duration))
													.playOn(ViewHolder.get(
															finalConvertView,
															R.id.img_follow));
											FollowingModel.syncFollowingList(mTaskListener,
													context);
										}
									}
								};
							}.execute(new PairData("user", Prefs.getInstance(
											context).getString(
											"u_token")), new PairData("follow", "" + relationship.user_id));
							// The row is marked followed as soon as the request starts, before any
							// result, and unmarked if it fails. A second tap before the reply
							// therefore sends an unfollow.
							relationship.is_followed = 1;
						} else {
							// Unfollow sends the same two parameters under the same keys; only the
							// task class differs. Unlike the follow path, nothing changes before
							// the reply, so a null or failed result leaves the row followed.
							new UnfollowTask(mTaskListener) {
								@Override
								protected void onFinish(BooleanResponse result) {
									if (result != null) {
										if (result.status) {
											btn_follow
													.setImageDrawable(context
															.getResources()
															.getDrawable(
																	R.drawable.ic_person_add_white_24dp));
											btn_follow
													.setBackground(context
															.getResources()
															.getDrawable(
																	R.drawable.button_selector));
											YoYo.with(Techniques.FadeIn)
													.duration(
															context.getResources()
																	.getInteger(
																			R.integer.fade_duration))
													.playOn(ViewHolder.get(
															finalConvertView,
															R.id.img_follow));
											// The flag is cleared only after a successful reply,
											// and then the shared following list is synced again.
											relationship.is_followed = 0;
											FollowingModel.syncFollowingList(mTaskListener,
													context);
										}
									}
								};
							}.execute(new PairData("user", Prefs.getInstance(
											context).getString(
											"u_token")), new PairData("follow", "" + relationship.user_id));
						}
						break;
					}
					// Tapping the container opens MainActivity with SHOW_PROFILE and the user id, the
					// same extras as the conversation list avatar tap.
					case R.id.person_list_container:{
						Intent i = new Intent(context, MainActivity.class);
						i.putExtra("type", TypeUtil.SHOW_PROFILE);
						i.putExtra("user_id", relationship.user_id);
						context.startActivity(i);
						break;
					}
				}
			}
		};
		// Setting both listeners on every bind ties a recycled view to the relationship it now
		// shows.
		btn_follow.setOnClickListener(ocl);
		rlContainer.setOnClickListener(ocl);
		return convertView;
	}

	/**
	 * Like addItem, this calls notifyDataSetChanged.
	 */
	public void removeAll() {
		data.clear();
		notifyDataSetChanged();
	}
}
