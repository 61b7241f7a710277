/*
 * Lists active challenges as cards with name, deadline, a progress bar and a progress line.
 * getView maps the challenge's order_by string to a numeric code through succesTypeHash. For the
 * time and distance codes it works out a completion percentage and the amount still to go, and it
 * feeds the same percentage string to the progress bar. Tapping a card opens
 * ChallengeDetailActivity with the whole ChallengeBean as the "challenge" extra.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydelin.paxira.ChallengeDetailActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.bean.ChallengeBean;
import com.cydelin.paxira.util.TimeUtil;
import com.cydelin.paxira.util.UnitConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ChallangeActiveListAdapter extends BaseAdapter {
    protected List<ChallengeBean> data = new ArrayList<ChallengeBean>();
    protected Context context;
    /**
     * Maps order_by names to codes 1 to 7; the switch in getView acts on codes 2 (total_time) and
     * 3 (total_distance) only.
     */
    protected HashMap<String,Integer> succesTypeHash;
    public ChallangeActiveListAdapter(Context c) {
        context = c;
        succesTypeHash = new HashMap<String, Integer>();
        succesTypeHash.put("activity_count", 1);
        succesTypeHash.put("total_time", 2);
        succesTypeHash.put("total_distance", 3);
        succesTypeHash.put("total_climbed", 4);
        succesTypeHash.put("total_calories", 5);
        succesTypeHash.put("avg_speed", 6);
        succesTypeHash.put("avg_pace", 7);


    }

    public void addItem(List<ChallengeBean> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(ChallengeBean[] items) {
        data.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }

    public void addItem(ChallengeBean item) {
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
    public View getView(int position, View convertView, ViewGroup parent) {

        final ChallengeBean challenge = data.get(position);
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.challenge_home_item, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.challenge_name);
        TextView progress_info = (TextView) convertView.findViewById(R.id.to_finish);
        TextView deadline = (TextView) convertView.findViewById(R.id.deadline);
        ProgressBar progressbar = (ProgressBar) convertView.findViewById(R.id.progress);

        String percentage = null;

        if(challenge.order_by != null ){
            // success_value is a string and is parsed again on each use; a non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            switch (succesTypeHash.get(challenge.order_by)){
                case 2:
                    // The cast forces floating-point division, so a partial ratio is not cut to
                    // zero. Example: total_time 1800 against success_value "3600" gives a ratio of
                    // 0.5, and the remainder is (3600 − 1800) / 60 = 30.
                    percentage = UnitConverter.convetToPercentage((double) challenge.total_time / Integer.parseInt(challenge.success_value));
                    String left = ""+ (Integer.parseInt(challenge.success_value) - challenge.total_time) / 60;
                    progress_info.setText(percentage+" "+ context.getString(R.string.complete) +", "+left +" " + context.getString(R.string.to_strive));

                    break;
                case 3:
                    // The goal is compared with total_distance × 1000, so success_value counts
                    // thousandths of the distance unit. Example: success_value "5000" with
                    // total_distance 2 leaves 5000 / 1000 − 2 = 3 for convertDistance.
                    percentage = UnitConverter.convetToPercentage(challenge.total_distance * 1000 / Integer.parseInt(challenge.success_value));
                    double leftToSucceed = (Float.parseFloat(challenge.success_value) /1000f ) - challenge.total_distance;

                    progress_info.setText(percentage+" "+ context.getString(R.string.complete) +", "+
                            UnitConverter.getInstance(context).convertDistance(leftToSucceed)+" "
                            + context.getString(R.string.to_strive));
                    break;


            }
        }

        name.setText(challenge.name);
        deadline.setText(TimeUtil.getRelativeTime(challenge.finish));
        // Drops the last character of percentage (one non-digit) and parses the rest as an int.
        // An order_by the switch does not handle leaves percentage null and the bar empty.
        progressbar.setProgress(percentage == null ? 0 : Integer.parseInt(percentage.substring(0,percentage.length()-1)));


        // The listener is set again on every bind, so a recycled card opens the challenge it now
        // shows.
        convertView.findViewById(R.id.challenge_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent details = new Intent(context, ChallengeDetailActivity.class);
                details.putExtra("challenge", challenge);
                context.startActivity(details);
            }
        });


        return convertView;
    }

}
