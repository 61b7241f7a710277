/*
 * Shows a team's join requests, with approve and reject buttons on each pending request when the
 * viewer's membershipStatus is 0. Approve sends TeamInviteMemberTask and reject sends
 * TeamRemoveMemberTask, each with member_id, team_id and the stored token. On success the request
 * is not removed: its membership_status is set in place to APPROVED or REJECTED, and its buttons
 * fade out while a coloured result text fades in. resultText carries the member shown as its tag,
 * so a callback that finishes after the row was recycled redraws the list instead of animating
 * another request's row. Success and error messages go to the TaskListener's showToast.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import assets.RoundedImageView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.asynctask.TeamInviteMemberTask;
import com.cydelin.paxira.asynctask.TeamRemoveMemberTask;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.bean.GroupMemberBean;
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

public class GroupPendingMembersAdaptor extends BaseAdapter {
    /**
     * Values of a request's membership_status: 2 means still pending, 1 approved, 3 rejected.
     */
    private static final int PENDING = 2, APPROVED = 1, REJECTED = 3;
    private List<GroupMemberBean.GroupMember> data = new ArrayList<GroupMemberBean.GroupMember>();
    private Context context;
    private TaskListener mTaskListener;
    /**
     * The viewing user's status in the team; only 0 gets approve and reject buttons.
     */
    private int membershipStatus;
    private int team_id;

    public GroupPendingMembersAdaptor(Context c, TaskListener tl, int team_id, int membershipStatus) {
        context = c;
        this.mTaskListener = tl;
        this.team_id = team_id;
        this.membershipStatus = membershipStatus;
    }

    /**
     * Each addItem overload appends and notifies; duplicates are not checked.
     */
    public void addItem(List<GroupMemberBean.GroupMember> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(GroupMemberBean.GroupMember[] items) {
        data.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }

    public void addItem(GroupMemberBean.GroupMember item) {
        data.add(item);
        notifyDataSetChanged();
    }

    /**
     * position must be in 0..size-1, else data.remove throws IndexOutOfBoundsException.
     */
    public void removeItem(int position) {
        data.remove(position);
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
        // The id is the position, so ids shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GroupMemberBean.GroupMember member = data.get(position);

        // A reused row keeps the visibility, alpha, text and listeners of the request it showed
        // before; the pending branch below resets each of these.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.group_pending_member_item, null);
        }

        // The fade-in plays on every getView call, so rows that scroll back into view also fade
        // in.
        YoYo.with(Techniques.FadeIn).duration(context.getResources().getInteger(R.integer.fade_duration)).playOn(convertView);

        TextView txt_name = ViewHolder.get(convertView, R.id.txtName);
        TextView txt_location = ViewHolder.get(convertView, R.id.txtMessage);
        final ImageView btnApprove = ViewHolder.get(convertView, R.id.img_proove);
        final ImageView btnReject = ViewHolder.get(convertView, R.id.img_reject);
        RoundedImageView avatar = ViewHolder.get(convertView, R.id.imgUser);
        final TextView resultText = ViewHolder.get(convertView, R.id.resultText);
        // The row's callbacks below check that the row still shows this request.
        resultText.setTag(member);

        // With a nonzero status only the two buttons are hidden, and no click listeners are set.
        if (membershipStatus != 0) {
            btnApprove.setVisibility(View.GONE);
            btnReject.setVisibility(View.GONE);
        } else {
            // A recycled row may have shown another request: the buttons show while this one is
            // pending, else the outcome of its approval or rejection.
            boolean pending = member.membership_status == PENDING;
            btnApprove.setVisibility(pending ? View.VISIBLE : View.GONE);
            btnReject.setVisibility(pending ? View.VISIBLE : View.GONE);
            // A finished FadeOut leaves a button transparent, so a reused row must get full
            // opacity back before its buttons show again.
            btnApprove.setAlpha(1f);
            btnReject.setAlpha(1f);
            resultText.setVisibility(pending ? View.GONE : View.VISIBLE);
            // Any status other than APPROVED gets the rejected text in red. Example: 1 gives
            // "approved" in green, 3 gives "rejected" in red; for 2 the text is set but stays
            // hidden.
            resultText.setText(member.membership_status == APPROVED ? R.string.approved : R.string.rejected);
            resultText.setTextColor(context.getResources().getColor(member.membership_status == APPROVED ? R.color.accent_green : R.color.accent_red));
            btnApprove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //noinspection unchecked
                    new TeamInviteMemberTask(mTaskListener) {
                        @Override
                        protected void onFinish(BooleanResponse result) {
                            // On success the request stays in data, marked approved. Its buttons
                            // fade out and resultText shows the outcome in the same row, or the list
                            // redraws if the row shows another request by now. A null or false result
                            // keeps the buttons for another try and shows an error message.
                            if (result != null && result.status) {
                                // The status is set before the tag check, so a later getView for
                                // this request shows it as approved.
                                member.membership_status = APPROVED;
                                mTaskListener.showToast(context.getString(R.string.user_approved));
                                // The comparison is by identity: after recycling, the tag holds
                                // the member this view shows now.
                                if (resultText.getTag() != member) {
                                    notifyDataSetChanged();
                                    return;
                                }
                                // The result text is swapped in when the reject button's fade
                                // starts, not when it ends, while both buttons fade out over the
                                // same duration.
                                YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        btnReject.setVisibility(View.GONE);
                                        btnApprove.setVisibility(View.GONE);
                                        resultText.setVisibility(View.VISIBLE);
                                        resultText.setText(context.getString(R.string.approved));
                                        resultText.setTextColor(context.getResources().getColor(R.color.accent_green));
                                        YoYo.with(Techniques.FadeIn).duration(context.getResources().getInteger(R.integer.fade_duration)).playOn(resultText);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }
                                }).duration(context.getResources().getInteger(R.integer.fade_duration)).playOn(btnReject);
                                YoYo.with(Techniques.FadeOut).duration(context.getResources().getInteger(R.integer.fade_duration)).playOn(btnApprove);
                            } else {
                                // The buttons stay visible and clickable, so the user can try
                                // again.
                                mTaskListener.showToast(context.getString(R.string.error_happens));
                            }
                        }
                    }.execute(new PairData("member_id", member.user_id + ""), new PairData("team_id", team_id + ""), new PairData("user", Prefs.getInstance(context).getString("u_token")));
                }
            });
            // Reject works the same way as approve, but sends TeamRemoveMemberTask, marks the
            // request REJECTED and shows red rejected text.
            btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //noinspection unchecked
                    new TeamRemoveMemberTask(mTaskListener) {
                        @Override
                        protected void onFinish(BooleanResponse result) {
                            if (result != null && result.status) {
                                // Set before the tag check, so the outcome survives recycling and
                                // redraws.
                                member.membership_status = REJECTED;
                                mTaskListener.showToast(context.getString(R.string.user_rejected));
                                if (resultText.getTag() != member) {
                                    notifyDataSetChanged();
                                    return;
                                }
                                YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        btnReject.setVisibility(View.GONE);
                                        btnApprove.setVisibility(View.GONE);
                                        resultText.setVisibility(View.VISIBLE);
                                        resultText.setText(context.getString(R.string.rejected));
                                        resultText.setTextColor(context.getResources().getColor(R.color.accent_red));
                                        YoYo.with(Techniques.FadeIn).duration(context.getResources().getInteger(R.integer.fade_duration)).playOn(resultText);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }
                                }).duration(context.getResources().getInteger(R.integer.fade_duration)).playOn(btnReject);
                                YoYo.with(Techniques.FadeOut).duration(context.getResources().getInteger(R.integer.fade_duration)).playOn(btnApprove);
                            } else {
                                // On failure the status stays PENDING and both buttons remain.
                                mTaskListener.showToast(context.getString(R.string.error_happens));
                            }
                        }
                    }.execute(new PairData("member_id", member.user_id + ""), new PairData("team_id", team_id + ""), new PairData("user", Prefs.getInstance(context).getString("u_token")));
                }
            });
        }
        // A null avatar still goes through Picasso, so a load from this view's earlier row is
        // replaced by the icon and can't land on it later.
        if (member.avatar != null) {
            Picasso.with(context).load("http://app.example/api/cdn/img/" + new ScreenCalculator(context).getDensityType() + "/avatar/" + member.avatar).placeholder(context.getResources().getDrawable(R.drawable.ic_person_white_24dp)).into(avatar);
        } else {
            Picasso.with(context).load(R.drawable.ic_person_white_24dp).into(avatar);
        }
        txt_name.setText(member.name);
        txt_location.setText(member.location);

        // A tap opens MainActivity with type SHOW_PROFILE and this requester's user_id.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SHOW_PROFILE with this member's user_id.
                Intent i = new Intent(context, MainActivity.class);
                i.putExtra("type", TypeUtil.SHOW_PROFILE);
                i.putExtra("user_id", member.user_id);
                context.startActivity(i);
            }
        });
        return convertView;
    }

    /**
     * Clears and notifies, so the list redraws at once.
     */
    public void removeAll() {
        // Drops all requests and redraws at once; a later addItem starts from an empty list.
        data.clear();
        notifyDataSetChanged();
    }
}
