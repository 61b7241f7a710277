/*
 * Lists user profiles with name, last location, avatar and a follow toggle, and opens the person's
 * profile in MainActivity when a row is tapped. Follow state lives in each profile's is_followed
 * field, with 1 meaning followed. getView draws the button from it, and the shared click handler
 * starts a FollowTask or an UnfollowTask that posts the stored user token and the profile id and
 * reports to the TaskListener given to the constructor. Because rows are recycled, the button's
 * tag holds the profile it currently shows, so a late task result can tell whether to update the
 * button itself or redraw the whole list. The button is hidden on the signed-in user's row,
 * matched against the stored u_id.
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
import com.cydelin.paxira.bean.BasicProfileData;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.ExtendedNameValuePair;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.TypeUtil;
import com.cydelin.paxira.util.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PersonAdapter extends BaseAdapter {
    private Context context;
    private List<BasicProfileData> data = new ArrayList<>();
    /**
     * Handed to every follow and unfollow task this adapter starts.
     */
    private TaskListener mTaskListener;

    public PersonAdapter(Context mContext, TaskListener taskListener) {
        context = mContext;
        mTaskListener = taskListener;
    }

    /**
     * Each addItem overload appends at the end and redraws once per call.
     */
    public void addItem(List<BasicProfileData> user) {
        data.addAll(user);
        notifyDataSetChanged();
    }

    public void addItem(BasicProfileData[] user) {
        data.addAll(Arrays.asList(user));
        notifyDataSetChanged();
    }

    public void addItem(BasicProfileData user) {
        data.add(user);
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
        // The id is the position itself, so it is not tied to the profile object.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BasicProfileData profile = data.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.person_list_item, null);
        }

        final TextView txt_name = (TextView) ViewHolder.get(convertView, R.id.txtName);
        final TextView txt_location = (TextView) ViewHolder.get(convertView, R.id.txtMessage);
        // The container is the row's tap target for opening the profile.
        RelativeLayout  rlContainer = (RelativeLayout)  convertView.findViewById(R.id.person_list_container);
        final RoundedImageView avatar = (RoundedImageView) ViewHolder.get(convertView, R.id.imgUser);

        final ImageView btn_follow = (ImageView)
                ViewHolder.get(convertView, R.id.img_follow);
        // The task callbacks below check that the row still shows this person.
        btn_follow.setTag(profile);

        // Any value other than 1 draws the add-person state.
        if (profile.is_followed == 1) {
            btn_follow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_checked_user));
            btn_follow.setBackground(context.getResources().getDrawable(R.drawable.liked_and_commended_background));
        } else {
            btn_follow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person_add_white_24dp));
            btn_follow.setBackground(context.getResources().getDrawable(R.drawable.button_default));
        }

        txt_name.setText(profile.name);
        txt_location.setText(profile.last_location);

        // Hidden only on the row whose id equals the signed-in user's stored u_id; VISIBLE is set
        // again otherwise, because a recycled row may have been hidden.
        if(profile.id == Prefs.getInstance(context).getInt("u_id"))
            btn_follow.setVisibility(View.GONE);
        else
            btn_follow.setVisibility(View.VISIBLE);

        if(profile.avatar != null) {

            Picasso.with(context)
                    .load("http://media.example/api/cdn/img/" + new ScreenCalculator(context).getDensityType() + "/avatar/" + profile.avatar)
                    .placeholder(context.getResources().getDrawable(R.drawable.ic_person_white_24dp)).into(avatar);
        }else{
            Picasso.with(context).load(R.drawable.ic_person_white_24dp).into(avatar);
        }

        // A final copy of the row view for the anonymous callbacks below, which replay the
        // animation on its follow button.
        final View finalConvertView = convertView;
        // The fade-in plays on every bind, including rebinds caused by notifyDataSetChanged.
        YoYo.with(Techniques.FadeIn)
                .duration(context.getResources().getInteger(R.integer.fade_duration))
                .playOn(ViewHolder.get(finalConvertView, R.id.img_follow));

        // One listener serves both the container and the follow button and branches on the tapped
        // view's id; both cases fall through to opening the profile below, while any other id
        // returns.
        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.person_list_container:
                        break;
                    case R.id.img_follow:
                        // Exactly 0 follows; any other value, including 1, unfollows.
                        if (profile.is_followed == 0) {
                            new FollowTask(mTaskListener) {
                                @Override
                                protected void onFinish(BooleanResponse result) {
                                    // A failed follow takes back the flag set on the tap. A row
                                    // that shows another person by now is redrawn from the flags.
                                    if (result == null || !result.status) profile.is_followed = 0;
                                    // Identity comparison: the tag was last set by the bind that
                                    // drew this row, so a mismatch means the row was recycled for
                                    // another profile.
                                    if (btn_follow.getTag() != profile) {
                                        notifyDataSetChanged();
                                        return;
                                    }
                                    // A null result or a false status leaves the add-person icon
                                    // drawn at bind time in place.
                                    if (result != null)
                                        if (result.status) {
                                            btn_follow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_navigation_accept));
                                            btn_follow.setBackground(context.getResources().getDrawable(R.drawable.liked_and_commended_background));
                                            YoYo.with(Techniques.FadeInLeft)
                                                    .duration(context.getResources().getInteger(R.integer.fade_duration))
                                                    .playOn(ViewHolder.get(finalConvertView, R.id.img_follow));
                                        }
                                }
                            }.execute(new ExtendedNameValuePair[]{new PairData("user", Prefs.getInstance(context).getString("u_token")),
                                    new PairData("follow", profile.id + "")});
                            // The flag is set right after the task starts, not when it returns, so
                            // the next tap takes the unfollow branch even before the request
                            // completes; a failure clears it again.
                            profile.is_followed = 1;
                        } else {
                            // Unlike following, the flag stays 1 until the server confirms, so a
                            // second tap while this request runs starts another unfollow.
                            new UnfollowTask(mTaskListener) {
                                @Override
                                protected void onFinish(BooleanResponse result) {
                                    if (btn_follow.getTag() != profile) {
                                        // The flag is cleared only on success, before the list
                                        // redraws from it.
                                        if (result != null && result.status) profile.is_followed = 0;
                                        notifyDataSetChanged();
                                        return;
                                    }
                                    if (result != null)
                                        if (result.status) {
                                            btn_follow.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person_add_white_24dp));
                                            btn_follow.setBackground(context.getResources().getDrawable(R.drawable.button_selector));
                                            YoYo.with(Techniques.FadeIn)
                                                    .duration(context.getResources().getInteger(R.integer.fade_duration))
                                                    .playOn(ViewHolder.get(finalConvertView, R.id.img_follow));

                                            // Cleared after the button is redrawn; on failure the
                                            // row keeps showing the followed state.
                                            profile.is_followed = 0;
                                        }
                                }
                            }.execute(new ExtendedNameValuePair[]{new PairData("user", Prefs.getInstance(context).getString("u_token")),
                                    new PairData("follow", profile.id + "")});
                        }
                        break;
                    default:
                        return;
                }
                // Reached from both cases, so a tap on the follow button opens the profile as well
                // as starting its task.
                Intent i = new Intent(context, MainActivity.class);
                i.putExtra("type", TypeUtil.SHOW_PROFILE);
                i.putExtra("user_id", profile.id);
                context.startActivity(i);
            }
        };

        // Both listeners are replaced on every bind so that they capture the current profile and
        // button.
        rlContainer.setOnClickListener(ocl);
        btn_follow.setOnClickListener(ocl);
        return convertView;
    }
}
