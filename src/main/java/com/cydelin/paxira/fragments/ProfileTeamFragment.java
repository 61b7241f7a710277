/*
 * Shows one team's profile, taking the team data either from a fresh TeamGetTask request or from
 * the response kept in groupResponse by an earlier successful fetch. onCreateView binds the views
 * and then sends the team_id argument and the stored user token to TeamGetTask. Only a result with
 * status true reaches init. init fills the name, member count and description, loads the
 * background and logo through Picasso, reveals the container with a fade-in, and makes the logo
 * open MainActivity for that team. onAttach must run before onCreateView, because the TaskListener
 * it stores is handed to the task.
 */
package com.cydelin.paxira.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.asynctask.TeamGetTask;
import com.cydelin.paxira.bean.GroupResponse;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.ExtendedNameValuePair;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.cydelin.paxira.util.ScreenCalculator;
import com.cydelin.paxira.util.TypeUtil;
import com.squareup.picasso.Picasso;

public class ProfileTeamFragment extends PaxRegularChildFragment {

    private View layout;
    private TaskListener mTaskListener;
    private ImageView logo;
    private TextView name;
    private TextView mCount;
    private TextView desc;
    private ImageView background;
    private GroupResponse groupResponse;

    public ProfileTeamFragment(){

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host activity implements TaskListener. The
        // stored listener is passed to every TeamGetTask this fragment creates.
        mTaskListener = (TaskListener) activity;
    }

    @Override
    public int getLayoutID() {
        return 0;
    }

    @Override
    public String getTitle(Context c) {
        return c.getString(R.string.team);
    }

    @Override
    public String getTag(String tag) {
        return "profile_team_fragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.profile_team, container, false);

        logo = (ImageView)layout.findViewById(R.id.imageView);
        name = (TextView)layout.findViewById(R.id.group_name);
        mCount = (TextView)layout.findViewById(R.id.lbl_group_member_count);
        desc = (TextView)layout.findViewById(R.id.group_desc);
        background = (ImageView)layout.findViewById(R.id.background);

        // groupResponse is set only after a successful fetch, so a later view recreation reuses it
        // without a second request.
        if(groupResponse == null){
            new TeamGetTask(mTaskListener){
                @Override
                protected void onFinish(GroupResponse result) {
                    // A null result or a false status leaves the views unfilled and caches
                    // nothing, so the next onCreateView fetches again.
                    if(result!=null && result.status) {
                        // init
                        ProfileTeamFragment.this.init(result);
                        groupResponse = result;
                    }
                }
            }.execute(new ExtendedNameValuePair[]{
                    new PairData("team_id", "" + getArguments().getInt("team_id")),
                    new PairData("user", Prefs.getInstance(getActivity()).getString("u_token"))
            });
        }else{
            init(groupResponse);
        }

        return layout;
    }

    private void init(GroupResponse result) {
        // The task can finish after the fragment is detached, and getActivity() would then be
        // null, so nothing is touched unless the fragment is added.
        if(isAdded()){
            name.setText(result.data.name);
            mCount.setText(""+result.data.member_count);
            desc.setText(result.data.description);
            // The background is always the same bundled drawable, whatever the team.
            Picasso.with(getActivity()).load(R.drawable.material_bg_red).into(background);
            // With no flag the bundled logo is shown. Otherwise the remote image path is built
            // from the screen density type and the flag, and the logo drawable shows while it
            // loads.
            if(result.data.flag!=null) {
                Picasso.with(getActivity())
                        .load("http://cdn.example/api/cdn/img/" + new ScreenCalculator(getActivity()).getDensityType() + "/team/" + result.data.flag)
                        .placeholder(getActivity().getResources().getDrawable(R.drawable.logo))
                        .into(logo);
            }else{
                Picasso.with(getActivity()).load(R.drawable.logo).into(logo);
            }
            // The container is made visible only here, after the data is in place.
            layout.findViewById(R.id.container).setVisibility(View.VISIBLE);

            YoYo.with(Techniques.FadeIn)
                    .duration(getActivity().getResources().getInteger(R.integer.fade_duration))
                    .playOn(layout);

            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    i.putExtra("type", TypeUtil.SHOW_TEAM);
                    // Reads the cached response, not the local result, so the id is the one from
                    // the last successful fetch.
                    i.putExtra("team_id", groupResponse.data.id);
                    getActivity().startActivity(i);
                }
            });

        }
    }
}
