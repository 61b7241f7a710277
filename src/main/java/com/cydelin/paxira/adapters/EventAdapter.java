/*
 * Backs a list of events and binds each one to a row showing team name and logo, title, location,
 * attendee count, relative date and an attendance button. The button sends an attendance change
 * through EventAttendStatusTask with the stored user token. On a successful reply it updates both
 * the label and the event's is_attendant field, so later binds of that row show the new state.
 * Tapping the row opens EventDetailsActivity, and tapping the logo opens the team in MainActivity.
 * getOldestItemDate and getNewestItemDate simply read the date of the last and first items, so
 * their answers match their names only when items are added newest first.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelin.paxira.EventDetailsActivity;
import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.asynctask.EventAttendStatusTask;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.bean.EventBean;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.TimeUtil;
import com.cydelin.paxira.util.TypeUtil;
import com.cydelin.paxira.util.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventAdapter extends BaseAdapter {
	/**
	 * These are the is_attendant values getView compares against. Any other value leaves the
	 * button text as the recycled row last had it.
	 */
	private static int NOT_GOING = 0;
	private static int GOING = 1;
	private static int WENT = 2;

	private List<EventBean.Event> data = new ArrayList<EventBean.Event>();
	private Context context;
	private TaskListener mTaskListener;

	public EventAdapter(Context c, TaskListener taskListener) {
		context = c;
		mTaskListener = taskListener;
	}

	/**
	 * Reads the last item, so it throws IndexOutOfBoundsException when the adapter is empty.
	 */
	public String getOldestItemDate() {
		return data.get(data.size() - 1).date;
	}

	/**
	 * Reads the first item, so it throws IndexOutOfBoundsException when the adapter is empty.
	 */
	public String getNewestItemDate() {
		return data.get(0).date;
	}

	public void addItem(final List<EventBean.Event> items) {
		data.addAll(items);
		notifyDataSetChanged();
	}

	public void addItem(final EventBean.Event[] items) {
		data.addAll(Arrays.asList(items));
		notifyDataSetChanged();
	}

	public void addItem(final EventBean.Event item) {
		data.add(item);
		notifyDataSetChanged();
	}

	public void removeItem(EventBean.Event item) {
		// Removes by equality through List.remove(Object). If no element matches, the list stays
		// unchanged but still rebinds.
		data.remove(item);
		notifyDataSetChanged();
	}

	public void clearAdaptor() {
		data.clear();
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
		final EventBean.Event event = data.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.group_event_item, null);
		}
		TextView name = (TextView) ViewHolder.get(convertView, R.id.team_name);
		final TextView title = (TextView) ViewHolder.get(convertView, R.id.title);
		TextView location = (TextView) ViewHolder.get(convertView, R.id.location);
		TextView time = (TextView) ViewHolder.get(convertView, R.id.dateAndTime);
		TextView attendees = (TextView) ViewHolder.get(convertView,
				R.id.attendees);
		final TextView btnJoin = (TextView) ViewHolder.get(convertView, R.id.btnJoin);
		ImageView avatar = (ImageView) ViewHolder.get(convertView,
				R.id.group_logo);
		if (event.team_avatar != null) {
			Picasso.with(context)
					.load("http://cdn.example/api/cdn/img/"
							+ new ScreenCalculator(context).getDensityType()
							+ "/team/" + event.team_avatar)
					.placeholder(
							context.getResources().getDrawable(R.drawable.logo))
					.into(avatar);
		} else {
			Picasso.with(context)
					.load(R.drawable.logo)
					.into(avatar);
		}
		name.setText(event.team_title);
		title.setText(event.title);
		location.setText(event.location);
		// Prefixing an empty string selects the CharSequence overload; setText with a bare int
		// would look the number up as a string resource id.
		attendees.setText("" + event.attendant_count);
		time.setText(TimeUtil.getRelativeTime(event.date));
		// Only WENT turns the button's clickable state off, here and again below, since setting
		// the listener makes the button clickable.
		if(event.is_attendant == GOING){
			btnJoin.setText(context.getString(R.string.going));
		} else if(event.is_attendant == NOT_GOING){
			btnJoin.setText(context.getString(R.string.join));
		} else if(event.is_attendant == WENT){
			btnJoin.setText(context.getString(R.string.went));
			btnJoin.setClickable(false);
		}

		btnJoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isGoing;
				PairData status;
				// Only a NOT_GOING event sends will_attend. Every other state sends not_attended;
				// that state is GOING, since WENT buttons are set non-clickable.
				if(event.is_attendant == NOT_GOING){
					isGoing = true;
					status = new PairData("status", "will_attend");
				} else {
					isGoing = false;
					status = new PairData("status", "not_attended");
				}
				// The button stays disabled until onFinish runs, which keeps a second request for
				// this row from starting while one is in flight.
				btnJoin.setClickable(false);
				new EventAttendStatusTask(mTaskListener){
					@Override
					protected void onFinish(BooleanResponse result) {
						// A null or failed result leaves the label and the event's state as they
						// were. In every case the button is enabled again.
						if(result != null){
							if(result.status){
								if(isGoing) {
									btnJoin.setText(context.getString(R.string.going));
									event.is_attendant = GOING;
								} else {
									btnJoin.setText(context.getString(R.string.join));
									event.is_attendant = NOT_GOING;
								}
							}
						}
						btnJoin.setClickable(true);
					}
				}.execute(
					new PairData("user", Prefs.getInstance(context).getString("u_token")),
					new PairData("event_id", ""+event.id),
					status
				);
			}
		});
		if(event.is_attendant == WENT){
			btnJoin.setClickable(false);
		}

		// Taps on the row container that the button or logo do not take open the details screen
		// for this event, keyed by its id.
		ViewHolder.get(convertView, R.id.container).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent eventDetails = new Intent(context,
								EventDetailsActivity.class);
						eventDetails.putExtra("event_id", event.id);
						context.startActivity(eventDetails);
					}
				});
		// Tapping the avatar opens MainActivity with SHOW_TEAM and the team id.
		avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, MainActivity.class);
				i.putExtra("type", TypeUtil.SHOW_TEAM);
				i.putExtra("team_id", event.team_id);
				context.startActivity(i);
			}
		});
		return convertView;
	}
}
