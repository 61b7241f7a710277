/*
 * Shows a team's profile header (logo, name, description, member count and a membership badge) and
 * lets the user act on their membership. Team data arrives through setTeamResponse, either before
 * the view exists, in which case onCreateView binds it, or afterwards, in which case it is bound
 * at once. initGroupProfileLayout fills the views and calls setMembershipStatus, which styles the
 * badge and shows the cards for the user's role. onClick sends taps to member lists, an
 * announcement dialog, event creation, or the pass-leadership, leave, cancel and join flows. The
 * network tasks report back through the hosting activity, which must implement TaskListener.
 */
package com.cydelin.paxira.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.cydelin.paxira.EventCreateActivity;
import com.cydelin.paxira.GroupMembersActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.asynctask.ActivityRecord;
import com.cydelin.paxira.asynctask.TeamInviteMemberTask;
import com.cydelin.paxira.asynctask.TeamRemoveMemberTask;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.bean.GroupResponse;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.ExtendedNameValuePair;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.ScreenCalculator;
import com.squareup.picasso.Picasso;

public class GroupProfileFragment extends PaxRegularChildFragment implements View.OnClickListener {
    /**
     * Membership codes as they appear in the team response's membership_status. Both
     * setMembershipStatus and the badge click handler branch on them, and any other value matches
     * no case, so the badge and cards are left as inflated.
     */
    private static final int LEADER = 0;
    private static final int MEMBER = 1;
    private static final int PENDING = 2;
    private static final int FOREIGN = 3;
    /**
     * Hosting activity, cast in onAttach. The async tasks receive it as their listener, and the
     * result handlers show toasts through it.
     */
    private TaskListener mListener;
    /**
     * Root header view inflated in onCreateView. setTeamResponse binds into it again, and the role
     * cards and badge animation are looked up from it.
     */
    private View layout;
    /**
     * Local copy of the role, seeded from the response and switched to FOREIGN after a successful
     * leave or cancel, so that later badge taps and the extras sent to member lists follow the
     * updated role.
     */
    private int membershipStatus;
    private TextView memberCount;
    /**
     * Last team passed to setTeamResponse. While it is null, onCreateView returns the bare layout
     * without binding anything.
     */
    private GroupResponse groupResponse;
    private TextView new_event;
    private TextView btnInvite;

    private TextView membershipText;
    private TextView new_announcement;
    private ImageView groupLogo;
    private TextView gName;
    private TextView gDesciption;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casting here makes attachment fail with a ClassCastException if the activity does not
        // implement TaskListener.
        mListener = (TaskListener) activity;
    }

    /**
     * Replaces the parent's getLayoutID-based inflation without calling it, so the parent's list
     * field stays null and scrollToTop does nothing for this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.group_info_header, null, false);
        // Applies data that was set before the view existed; data set later is applied through
        // setTeamResponse.
        if (groupResponse != null)
            initGroupProfileLayout(groupResponse, layout);
        return layout;
    }

    /**
     * Stores the team and, if the view already exists, binds it immediately; otherwise
     * onCreateView binds it. Calling it again rebinds the same views with the new data.
     */
    public void setTeamResponse(GroupResponse team) {
        this.groupResponse = team;
        // getView() is null until onCreateView has returned and after the view is destroyed, so
        // the layout is only rebound while it is live.
        if (getView() != null)
            initGroupProfileLayout(team, layout);
    }

    /**
     * Looks up the header views in l, wires their click handlers, fills text and logo, fades the
     * header in, and then applies the role. groupResponse.data must be non-null, and the name,
     * description, count and membership views must exist in l.
     */
    private void initGroupProfileLayout(GroupResponse groupResponse, View l) {
        groupLogo = (ImageView) l.findViewById(R.id.imageView);
        gName = (TextView) l.findViewById(R.id.group_name);
        gDesciption = (TextView) l.findViewById(R.id.group_desc);
        memberCount = (TextView) l.findViewById(R.id.member_count);
        membershipText = (TextView) l.findViewById(R.id.membership);
        new_announcement = (TextView) l.findViewById(R.id.new_announcement);
        btnInvite = (TextView) l.findViewById(R.id.invite_user);
        new_event = (TextView) l.findViewById(R.id.new_event);

        // Loads the local background drawable through Picasso into the header's background image.
        Picasso.with(getActivity()).load(R.drawable.material_bg_red_left).into((ImageView)l.findViewById(R.id.background));
        // The invite and announcement views are null-checked, so the same code binds layouts that
        // lack them. new_event is wired only inside the announcement check.
        if (btnInvite != null)
            btnInvite.setOnClickListener(this);
        if (new_announcement != null) {
            new_announcement.setOnClickListener(this);
            new_event.setOnClickListener(this);
        }
        gName.setText(groupResponse.data.name);
        gDesciption.setText(groupResponse.data.description);
        // Concatenating with an empty string hands setText a CharSequence whatever the count's
        // type, instead of an int that setText would treat as a string resource id.
        memberCount.setText("" + groupResponse.data.member_count);
        membershipText.setOnClickListener(this);
        memberCount.setOnClickListener(this);
        // Makes the scroll container visible, then fades the whole header in over the
        // fade_duration resource.
        l.findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
        YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(l);

        // When a flag is present, the logo URL is built from the image path, the density bucket
        // reported by ScreenCalculator and the flag, and the default logo shows while it loads.
        // Without a flag, the default logo is set directly.
        if (groupResponse.data.flag != null) {
            Picasso.with(getActivity()).load("http://teamapp.example/api/cdn/img/"+new ScreenCalculator(getActivity()).getDensityType()+"/team/"+ groupResponse.data.flag)
                    .placeholder(getResources().getDrawable(R.drawable.logo)).into(groupLogo);
        } else {
            groupLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo));
        }

        //clear the stored team id if the user is no longer part of this team
        if(Prefs.getInstance(getActivity()).getInt("team_id") == groupResponse.data.id &&
                groupResponse.data.membership_status == FOREIGN){
            // A team_id of 0 means no current team, which is the same value the leave and cancel
            // handlers write.
            Prefs.getInstance(getActivity()).put("team_id",0);
        }
        // Both the field and the UI take the server's role; onClick reads the field.
        membershipStatus = groupResponse.data.membership_status;
        setMembershipStatus(groupResponse.data.membership_status);
    }

    /**
     * Each role sets the badge text, background and left icon. A leader also gets the invite,
     * announcement and event cards, a member gets only the invite card, and pending and foreign
     * get none. Only pending and foreign set a text color.
     */
    private void setMembershipStatus(int status) {
        switch (status) {
            case LEADER:
                membershipText.setText(getString(R.string.leader));
                membershipText.setBackground(getResources().getDrawable(R.drawable.liked_and_commended_background));
                membershipText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_moderator, 0, 0, 0);
                //Leaders get to invite
                layout.findViewById(R.id.invite_card).setVisibility(View.VISIBLE);
                //Leaders get to announce
                layout.findViewById(R.id.ann_card).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.event_card).setVisibility(View.VISIBLE);
                break;
            case MEMBER:
                membershipText.setText(getString(R.string.member));
                membershipText.setBackground(getResources().getDrawable(R.drawable.liked_and_commended_background));
                membershipText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_checked_user, 0, 0, 0);
                //members get to invite
                layout.findViewById(R.id.invite_card).setVisibility(View.VISIBLE);
                break;
            case PENDING:
                membershipText.setText(getString(R.string.pending));
                membershipText.setTextColor(getResources().getColor(R.color.accent_orange));
                membershipText.setBackground(getResources().getDrawable(R.drawable.button_selector));
                membershipText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_sandglass, 0, 0, 0);
                break;
            case FOREIGN:
                membershipText.setText(getString(R.string.request));
                membershipText.setTextColor(getResources().getColor(R.color.accent_blue));
                membershipText.setBackground(getResources().getDrawable(R.drawable.button_selector));
                membershipText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person_add_white_24dp, 0, 0, 0);
                break;
        }
    }

    /**
     * Returns a fixed tag and ignores oldTag, so every instance reports the same tag.
     */
    @Override
    public String getTag(String oldTag) {
        return "group_profile_fragment";
    }

    @Override
    public String getTitle(Context c) {
        return c.getString(R.string.info);
    }

    /**
     * Not used by this class, because onCreateView is overridden without calling the parent's
     * version.
     */
    @Override
    public int getLayoutID() {
        return 0;
    }

    /**
     * Dispatches on the tapped view's id. Handlers are attached only in initGroupProfileLayout
     * after the data is bound, so groupResponse is non-null here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.member_count:
                // Opens the member list with type members, the current role and the team id as
                // extras.
                Intent in = new Intent(getActivity(), GroupMembersActivity.class);
                in.putExtra("type", "members");
                in.putExtra("membership_status", membershipStatus);
                in.putExtra("team_id", groupResponse.data.id);
                startActivity(in);
                break;
            case R.id.new_announcement: {
                // This local layout shadows the field and holds only the dialog's custom view.
                View layout = getActivity().getLayoutInflater().inflate(R.layout.group_new_announcement_dialog, null);
                final EditText announcementBody = (EditText) layout.findViewById(R.id.edt_tire_circum);
                // The custom view is wrapped in a scroll view (the true flag), and the dark theme
                // matches the other dialogs in this handler.
                MaterialDialog d = new MaterialDialog.Builder(getActivity())
                        .title(R.string.new_announcement)
                        .positiveText(R.string.post)
                        .customView(layout, true)
                        .negativeText(R.string.cancel)
                        .theme(Theme.DARK)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                materialDialog.dismiss();
                                // Whitespace-only text counts as empty: nothing is sent, and the
                                // field gets the empty_field error.
                                if (!announcementBody.getText().toString().trim().equals("")) {
                                    // ActivityRecord posts the announcement with the team id, the
                                    // untrimmed body and the user token, then calls onFinish with
                                    // a BooleanResponse that may be null.
                                    new ActivityRecord(mListener) {
                                        @Override
                                        protected void onFinish(BooleanResponse result) {
                                            // Skips UI work if the fragment was detached while the
                                            // request ran, since getString throws once the
                                            // fragment is no longer attached.
                                            if (!isAdded()) return;
                                            // A null result and a false status are both treated as
                                            // failure.
                                            if (result != null && result.status) {
                                                mListener.showToast(getString(R.string.successfully_posted));
                                            } else {
                                                mListener.showToast(getString(R.string.error_happens));
                                            }
                                        }
                                    }.execute(
                                            new PairData("team_id", "" + groupResponse.data.id),
                                            new PairData("body", announcementBody.getText().toString()),
                                            new PairData("token", Prefs.getInstance(getActivity()).getString("u_token")));
                                } else {
                                    announcementBody.setError(getString(R.string.empty_field));
                                }
                            }

                            @Override
                            public void onNegative(MaterialDialog materialDialog) {
                                materialDialog.dismiss();
                            }
                        }).build();
                d.show();
                break;
            }
            case R.id.new_event:
                // Opens event creation without any extras.
                Intent into=new Intent(getActivity(), EventCreateActivity.class);
                startActivity(into);
                break;
            // Badge taps act on the locally tracked role, so after a leave or cancel succeeds, the
            // next tap sends a join request.
            case R.id.membership:
                switch (membershipStatus) {
                    case LEADER:
                        // Leaders confirm first and are then sent to the member list in
                        // pass_leadership mode. Nothing changes locally.
                        new MaterialDialog.Builder(getActivity())
                                .theme(Theme.DARK)
                                .content(R.string.pass_leadership)
                                .positiveText(R.string.proceed)
                                .negativeText(R.string.cancel)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog materialDialog) {
                                        materialDialog.dismiss();
                                        Intent in = new Intent(getActivity(), GroupMembersActivity.class);
                                        in.putExtra("type", "pass_leadership");
                                        in.putExtra("membership_status", membershipStatus);
                                        in.putExtra("team_id", groupResponse.data.id);
                                        startActivity(in);
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog materialDialog) {
                                        materialDialog.dismiss();
                                    }
                                })
                                .build().show();
                        break;
                    case MEMBER:
                        // Leaving uses the same remove task as cancelling a request. It sends the
                        // user's id as member_id, the team id, and the token under the key user.
                        new MaterialDialog.Builder(getActivity())
                                .theme(Theme.DARK)
                                .content(R.string.leave_group)
                                .positiveText(R.string.yes)
                                .negativeText(R.string.cancel)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog materialDialog) {
                                        materialDialog.dismiss();
                                        new TeamRemoveMemberTask(mListener) {
                                            @Override
                                            protected void onFinish(BooleanResponse result) {
                                                if (!isAdded()) return;
                                                if (result != null && result.status) {
                                                    mListener.showToast(getString(R.string.you_left_team));
                                                    // On success, the stored current team is cleared to
                                                    // 0, the badge is restyled as a join request, and
                                                    // the role becomes FOREIGN.
                                                    Prefs.getInstance(getActivity()).put("team_id", 0);
                                                    membershipText.setText(getString(R.string.request));
                                                    membershipText.setTextColor(getResources().getColor(R.color.accent_blue));
                                                    // Here layout is the fragment's root field: the
                                                    // dialog's local layout is scoped to the
                                                    // announcement case block, so this animates the
                                                    // badge itself.
                                                    YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(layout.findViewById(R.id.membership));
                                                    membershipText.setBackground(getResources().getDrawable(R.drawable.button_selector));
                                                    membershipText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person_add_white_24dp, 0, 0, 0);
                                                    membershipStatus = FOREIGN;
                                                } else {
                                                    mListener.showToast(getString(R.string.error_happens));
                                                }
                                            }
                                        }.execute(new PairData("member_id", "" + Prefs.getInstance(getActivity()).getInt("u_id"))
                                                , new PairData("team_id", "" + groupResponse.data.id)
                                                , new PairData("user", Prefs.getInstance(getActivity()).getString("u_token")));
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog materialDialog) {
                                        materialDialog.dismiss();
                                    }
                                })
                                .build().show();
                        break;
                    case PENDING:
                        // Cancelling a pending request calls the same remove task with the same
                        // three parameters and ends in the same FOREIGN state, with a different
                        // toast.
                        MaterialDialog m = new MaterialDialog.Builder(getActivity())
                                .content(R.string.cancel_request)
                                .theme(Theme.DARK)
                                .positiveText(R.string.yes)
                                .negativeText(R.string.cancel)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog materialDialog) {
                                        materialDialog.dismiss();
                                        new TeamRemoveMemberTask(mListener) {
                                            @Override
                                            protected void onFinish(BooleanResponse result) {
                                                if (!isAdded()) return;
                                                if (result != null && result.status) {
                                                    mListener.showToast(getString(R.string.request_cancelled));
                                                    // Clears the stored current team to 0, just as a
                                                    // successful leave does.
                                                    Prefs.getInstance(getActivity()).put("team_id", 0);
                                                    membershipText.setText(getString(R.string.request));
                                                    membershipText.setTextColor(getResources().getColor(R.color.accent_blue));
                                                    membershipText.setBackground(getResources().getDrawable(R.drawable.button_selector));
                                                    membershipText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_person_add_white_24dp, 0, 0, 0);
                                                    YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(layout.findViewById(R.id.membership));
                                                    membershipStatus = FOREIGN;
                                                } else {
                                                    mListener.showToast(getString(R.string.error_happens));
                                                }
                                            }
                                        }.execute(new PairData("member_id", "" + Prefs.getInstance(getActivity()).getInt("u_id"))
                                                , new PairData("team_id", "" + groupResponse.data.id)
                                                , new PairData("user", Prefs.getInstance(getActivity()).getString("u_token")));
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog materialDialog) {
                                        materialDialog.dismiss();
                                    }
                                }).build();
                        m.show();
                        break;
                    // No confirmation is shown: the join request is sent on the tap itself, with
                    // the same member_id, team_id and user parameters as the remove task.
                    case FOREIGN:
                        //request to join a team
                        new TeamInviteMemberTask(mListener) {
                            @Override
                            protected void onFinish(BooleanResponse result) {
                                // Returns early when detached, for the same reason as the other
                                // result handlers.
                                if (!isAdded()) return;
                                if (result != null && result.status) {
                                    mListener.showToast(getString(R.string.request_made));
                                    membershipText.setText(getString(R.string.pending));
                                    // Disabling clicks stops a second request from being sent from
                                    // this badge. A later setTeamResponse re-registers the
                                    // listener, and setOnClickListener makes the view clickable
                                    // again.
                                    membershipText.setClickable(false);
                                    membershipText.setTextColor(getResources().getColor(R.color.accent_orange));
                                    membershipText.setBackground(getResources().getDrawable(R.drawable.button_selector));
                                    membershipText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_sandglass, 0, 0, 0);
                                    YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(layout.findViewById(R.id.membership));
                                } else {
                                    mListener.showToast(getString(R.string.error_happens));
                                }
                            }
                        }.execute(new PairData("member_id", "" + Prefs.getInstance(getActivity()).getInt("u_id"))
                                , new PairData("team_id", "" + groupResponse.data.id)
                                , new PairData("user", Prefs.getInstance(getActivity()).getString("u_token")));
                        break;
                }

                break;
            case R.id.invite_user:
                // Opens the member list in suggested mode, with the same role and team extras as
                // the member-count tap.
                Intent inte = new Intent(getActivity(), GroupMembersActivity.class);
                inte.putExtra("type", "suggested");
                inte.putExtra("membership_status", membershipStatus);
                inte.putExtra("team_id", groupResponse.data.id);
                startActivity(inte);
                break;
        }

    }

}
