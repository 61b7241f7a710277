/*
 * Shows challenges as cards with title, info text and a background picture that Picasso loads from
 * pic_url. Once the picture has loaded, a Palette is computed from its bitmap off the main thread,
 * and its dark muted color tints the card container. Items are appended through the addItem
 * overloads, and tapping a card opens ChallengeDetailActivity with the bean as the "challenge"
 * extra.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.graphics.Palette;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelin.paxira.ChallengeDetailActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.bean.ChallengeBean;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChallangeListAdapter extends BaseAdapter {
    protected List<ChallengeBean> data = new ArrayList<ChallengeBean>();
    protected Context context;

    public ChallangeListAdapter(Context c) {
        context = c;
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
            convertView = View.inflate(context, R.layout.challenge_item, null);
        }

        // These views are final so the Picasso and Palette callbacks below can still reach them
        // after getView returns.
        final View background = convertView.findViewById(R.id.container);
        TextView title = (TextView) convertView.findViewById(R.id.challengeTitle);
        TextView body = (TextView) convertView.findViewById(R.id.challengeInfo);
        final ImageView image = (ImageView) convertView.findViewById(R.id.challenge_background);
        final Resources resources = context.getResources();

        title.setText(challenge.name);
        body.setText(challenge.info);
        Picasso.with(context).load(challenge.pic_url).into(image, new Callback() {
            @Override
            public void onSuccess() {
                // The cast needs the loaded drawable to be a BitmapDrawable, since Palette works
                // on the raw Bitmap; generateAsync returns at once and reports through the
                // listener.
                Palette.generateAsync(((BitmapDrawable)image.getDrawable()).getBitmap(),
                        new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                // apptheme_mid_color is the fallback when the palette finds no
                                // dark muted swatch.
                                background.setBackgroundColor(palette.getDarkMutedColor(resources.getColor(R.color.apptheme_mid_color)));
                            }
                        });
            }

            @Override
            public void onError() {
            }
        });


        // Set again on every getView, so a recycled card opens the challenge it currently shows.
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
