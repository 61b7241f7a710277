/*
 * Backs a list of team members in one of three modes chosen by retrieveType: suggested members get
 * an invite button, current members get a remove button, and mode 2 gives a button that passes
 * leadership to the member. The remove button shows only when the viewing user's membershipStatus
 * is 0 (TEAM_LEADER), and never on the user's own row. Each button starts an async task with the
 * member's user_id and the token stored in Prefs. On a true status the task's onFinish changes
 * data through addItem or removeItem, and both of these notify the list. Rows are recycled views
 * whose parts are looked up through ViewHolder.get, and tapping a row's avatar opens that member's
 * profile in MainActivity.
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.asynctask.TeamInviteMemberTask;
import com.cydelin.paxira.asynctask.TeamPassLeadership;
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

public class GroupMemberAdaptor extends BaseAdapter {
    /**
     * TEAM_LEADER is compared with membershipStatus, while SUGGESTED_MEMBERS and CURRENT_MEMBERS
     * are compared with retrieveType, so the shared value 0 does not clash.
     */
    private static final int TEAM_LEADER = 0;
    private static final int SUGGESTED_MEMBERS = 0;
    private static final int CURRENT_MEMBERS = 1;
    /**
     * Rows in display order. getView reads a row by position, while the task callbacks find a
     * member again with indexOf, which matches by equals.
     */
    private List<GroupMemberBean.GroupMember> data = new ArrayList<GroupMemberBean.GroupMember>();
    private Context context;
    private TaskListener mTaskListener;
    /**
     * Fixed at construction: 0 for suggested, 1 for current members and 2 for passing leadership;
     * any other value leaves the button as the recycled view had it.
     */
    private int retrieveType;
    /**
     * The viewing user's status in this team; only 0 unlocks removal in the current-members mode.
     */
    private int membershipStatus;
    /**
     * Sent as team_id with invite and remove requests; the leadership request does not use it.
     */
    private int team_id;


    public GroupMemberAdaptor(Context c, TaskListener tl, int team_id, int membershipStatus, int retrieve_type) {
        this.context = c;
        this.mTaskListener = tl;
        this.team_id = team_id;
        this.membershipStatus = membershipStatus;
        this.retrieveType = retrieve_type;
    }

    /**
     * Each addItem overload appends at the end and calls notifyDataSetChanged so the list redraws.
     * Nothing checks for a member already present, so adding one twice gives two rows.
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
     * position must lie in 0..size-1, else data.remove throws IndexOutOfBoundsException; this
     * includes the -1 that indexOf returns for a member no longer in data.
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
        // The id is the position, so after a removal the same id names the next member.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GroupMemberBean.GroupMember member = data.get(position);

        // A null convertView means there is no row to reuse. A reused row keeps its old button
        // icon, visibility and listener, which is why each mode below sets them again.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.group_member_list_item, null);
        }


        TextView txt_name = ViewHolder.get(convertView, R.id.txtName);
        TextView txt_location = ViewHolder.get(convertView, R.id.txtMessage);
        final ImageView btn_invite = ViewHolder.get(convertView, R.id.img_status);

        // Suggested mode: the button always shows the add icon, and a tap invites the member to
        // team_id.
        if (retrieveType == SUGGESTED_MEMBERS) {
            btn_invite.setVisibility(View.VISIBLE);
            btn_invite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_add_white_24dp));
            // The listener is set again on every getView call, so it always captures the member
            // shown in this row now.
            btn_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //noinspection unchecked
                    new TeamInviteMemberTask(mTaskListener) {
                        @Override
                        protected void onFinish(BooleanResponse result) {
                            // A null result or a false status leaves the row in place and shows no
                            // message. The row is found again, as an earlier removal may have moved it.
                            if (result != null && result.status) {
                                showToast(context.getString(R.string.invited));
                                GroupMemberAdaptor.this.removeItem(data.indexOf(member));
                            }
                        }
                    }.execute(new PairData("member_id", member.user_id + ""), new PairData("team_id", team_id + ""), new PairData("user", Prefs.getInstance(context).getString("u_token")));
                }
            });
        } else if (retrieveType == CURRENT_MEMBERS) {
            // In current-members mode only a leader (membershipStatus 0) gets the button; any
            // other status hides it.
            if (membershipStatus == TEAM_LEADER) {
                // The member's user_id is compared with "u_id" in Prefs, so a leader can't remove
                // themself.
                if (member.user_id == Prefs.getInstance(context).getInt("u_id")) {
                    btn_invite.setVisibility(View.GONE);
                } else {
                    btn_invite.setVisibility(View.VISIBLE);
                    btn_invite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_remove_white_24dp));
                    btn_invite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Asks for confirmation first. Cancel only dismisses the dialog; yes
                            // dismisses it and then sends the remove request.
                            new MaterialDialog.Builder(context)
                                    .content(R.string.remove_member_msg)
                                    .theme(Theme.DARK)
                                    .positiveText(R.string.yes)
                                    .negativeText(R.string.cancel)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onNegative(MaterialDialog materialDialog) {
                                            materialDialog.dismiss();
                                        }

                                        @Override
                                        public void onPositive(MaterialDialog materialDialog) {
                                            materialDialog.dismiss();
                                            //noinspection unchecked
                                            new TeamRemoveMemberTask(mTaskListener) {
                                                @Override
                                                protected void onFinish(BooleanResponse result) {
                                                    // On a null result or a false status, nothing is
                                                    // shown and the row stays.
                                                    if (result == null || !result.status) return;
                                                    // This snackbar stays until it is dismissed or
                                                    // replaced. Undo re-invites the same member and
                                                    // appends the kept member at the end of the list,
                                                    // not at its old position.
                                                    SnackbarManager.show(Snackbar.with(context).text(R.string.removed).color(context.getResources().getColor(R.color.defaultSnackbarColor)).duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE).actionColorResource(R.color.accent_green).actionLabel(R.string.undo).actionListener(new ActionClickListener() {

                                                        @Override
                                                        public void onActionClicked(Snackbar snackbar) {
                                                            //noinspection unchecked
                                                            new TeamInviteMemberTask(mTaskListener) {
                                                                @Override
                                                                protected void onFinish(BooleanResponse result) {
                                                                    // A failed re-invite shows nothing and does not add
                                                                    // the member back, so the list still lacks the row.
                                                                    if (result == null || !result.status) return;
                                                                    showToast(context.getString(R.string.done));
                                                                    // addItem appends the member, so the undone member
                                                                    // reappears at the bottom. Example: removing the
                                                                    // second of four rows and undoing gives the order 1,
                                                                    // 3, 4, 2.
                                                                    GroupMemberAdaptor.this.addItem(member);
                                                                }
                                                            }.execute(new PairData("member_id", member.user_id + ""), new PairData("team_id", team_id + ""), new PairData("user", Prefs.getInstance(context).getString("u_token")));
                                                        }
                                                    }));
                                                    // The row is dropped while the undo snackbar is
                                                    // showing. The snackbar still works because the undo
                                                    // keeps member, not the index; the row is found by
                                                    // member too.
                                                    GroupMemberAdaptor.this.removeItem(data.indexOf(member));
                                                }
                                            }.execute(new PairData("member_id", member.user_id + ""), new PairData("team_id", team_id + ""), new PairData("user", Prefs.getInstance(context).getString("u_token")));
                                        }
                                    })
                                    .build()
                                    .show();
                        }
                    });
                }
            } else {
                btn_invite.setVisibility(View.GONE);
            }
        } else if (retrieveType == 2) {
            // Mode 2 always shows the moderator icon, whatever the viewer's membershipStatus.
            btn_invite.setVisibility(View.VISIBLE);
            btn_invite.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_moderator));
            btn_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Proceed sends the member's user_id as new_admin together with the token;
                    // cancel dismisses the dialog.
                    new MaterialDialog.Builder(context)
                            .content(R.string.make_leader)
                            .theme(Theme.DARK)
                            .positiveText(R.string.proceed)
                            .negativeText(R.string.cancel)
                            .callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(MaterialDialog materialDialog) {
                                    // leadership should be passed
                                    new TeamPassLeadership(mTaskListener) {
                                        @Override
                                        protected void onFinish(BooleanResponse result) {
                                            // A success only shows a message. The list and its
                                            // buttons stay as they are, so the list must be
                                            // reloaded from outside to reflect the new leader.
                                            if (result != null && result.status) {
                                                showToast(context.getString(R.string.passed_leadership));
                                            }
                                        }
                                    }.execute(new PairData("new_admin", member.user_id + ""), new PairData("user", Prefs.getInstance(context).getString("u_token")));
                                }

                                @Override
                                public void onNegative(MaterialDialog materialDialog) {
                                    materialDialog.dismiss();
                                }
                            })
                            .build()
                            .show();
                }
            });
        }

        // With an avatar name, Picasso loads the image from the CDN path for this screen's density
        // type and shows the person icon until it arrives. Without one, the icon is set directly.
        RoundedImageView avatar = ViewHolder.get(convertView, R.id.imgUser);
        if (member.avatar != null) {
            Picasso.with(context).load("http://app.example/api/cdn/img/" + new ScreenCalculator(context).getDensityType() + "/avatar/" + member.avatar).placeholder(context.getResources().getDrawable(R.drawable.ic_person_white_24dp)).into(avatar);
        } else {
            avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person_white_24dp));
        }
        txt_name.setText(member.name);
        txt_location.setText(member.location);

        // A tap opens MainActivity with type SHOW_PROFILE and this member's user_id.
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
     * Despite its name this shows a short snackbar in the default snackbar colour, not a Toast.
     */
    public void showToast(String message) {
        SnackbarManager.show(Snackbar.with(context).text(message).color(context.getResources().getColor(R.color.defaultSnackbarColor)).duration(Snackbar.SnackbarDuration.LENGTH_SHORT));
    }

    /**
     * Clears and notifies, so the list redraws at once.
     */
    public void removeAll() {
        // Empties data; a later addItem starts from an empty list.
        data.clear();
        notifyDataSetChanged();
    }
}
