/*
 * Lists comments, each with the author's avatar, name, text and relative time, and lets the
 * signed-in user delete their own comments. The caller fills the list through addItem or empties
 * it with clearAdaptor, and removeItem drops one entry once the server confirms a delete. getView
 * compares each comment's user_id with the "u_id" stored in Prefs to decide whether to show the
 * delete icon. Tapping that icon runs DeleteCommentTask with the "u_token" preference and the
 * comment id, handing it the constructor's TaskListener.
 */
package com.cydelin.paxira.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import assets.TextView_Roboto_Light;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.cydelin.paxira.MainActivity;
import com.cydelin.paxira.R;
import com.cydelin.paxira.asynctask.DeleteCommentTask;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.bean.CommentBean;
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

public class CommentAdapter extends BaseAdapter {
    private Context context;
    private List<CommentBean.Comments> data = new ArrayList<CommentBean.Comments>();
    /**
     * Passed unchanged to every DeleteCommentTask this adapter starts.
     */
    private TaskListener mTaskListener;

    public CommentAdapter(Context c,TaskListener tl) {
        this.context = c;
        this.mTaskListener =tl;
    }

    public void addItem(List<CommentBean.Comments> items) {
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(CommentBean.Comments[] items) {
        data.addAll(Arrays.asList(items));
        notifyDataSetChanged();
    }

    public void addItem(CommentBean.Comments item) {
        data.add(item);
        notifyDataSetChanged();
    }

    /**
     * Removes the first entry equal to item by equals; if none matches, the list stays the same
     * but the view still refreshes.
     */
    public void removeItem(CommentBean.Comments item) {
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
    public View getView(int position, View convertView, ViewGroup parent) {

        final CommentBean.Comments comment = data.get(position);
        if (convertView == null)
            convertView = View.inflate(context, R.layout.comment_item, null);
        // The fade-in plays on every bind, including recycled rows and rows redrawn after a
        // notify.
        YoYo.with(Techniques.FadeIn).duration(context.getResources().getInteger(R.integer.fade_duration)).playOn(ViewHolder.get(convertView, R.id.comment_container));

        TextView name = (TextView) ViewHolder.get(convertView, R.id.name);
        TextView_Roboto_Light message = (TextView_Roboto_Light) ViewHolder.get(convertView, R.id.message);
        TextView time = (TextView) ViewHolder.get(convertView, R.id.time);
        ImageView avatar = (ImageView) ViewHolder.get(convertView, R.id.mapPicture);
        final ImageView imgDelete = (ImageView) ViewHolder.get(convertView, R.id.imgDelete);

        // The avatar URL is built from the density type and the file name, with the person icon as
        // placeholder; a null avatar loads the icon directly, so a recycled row does not keep the
        // previous author's picture.
        if (comment.avatar != null) {
            Picasso.with(context)
                    .load("http://cdn-host.example/api/cdn/img/" + new ScreenCalculator(context).getDensityType()
                            + "/avatar/" + comment.avatar)
                    .placeholder(context.getResources().getDrawable(R.drawable.ic_person_white_24dp))
                    .into(avatar);
        } else {
            Picasso.with(context).load(R.drawable.ic_person_white_24dp).into(avatar);

        }


        // INVISIBLE rather than GONE keeps the icon's space in the layout for other users'
        // comments.
        if (comment.user_id == Prefs.getInstance(context).getInt("u_id")) {
            imgDelete.setVisibility(View.VISIBLE);
        } else {
            imgDelete.setVisibility(View.INVISIBLE);

        }

        name.setText(comment.name);
        message.setText(comment.comment);
        time.setText(TimeUtil.getRelativeTime(comment.submit_date));

        // Opens MainActivity for the comment's author, passing SHOW_PROFILE and that user_id.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, MainActivity.class);
                i.putExtra("type", TypeUtil.SHOW_PROFILE);
                i.putExtra("user_id", comment.user_id);
                context.startActivity(i);


            }
        });
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pressed background appears and clicks are disabled at once, so one comment
                // cannot be sent for deletion twice while the request runs.
                imgDelete.setBackground(context.getResources().getDrawable(R.drawable.button_clicked_state));
                imgDelete.setClickable(false);

                // The request carries the user's token and the comment id as PairData values.
                new DeleteCommentTask(mTaskListener){

                   @Override
                   protected void onFinish(BooleanResponse result) {

                       // Only a non-null response with status true removes the comment and
                       // restores the default background.
                       if(result!= null) {
                           if(result.status == true){

                               removeItem(comment);
                               imgDelete.setBackground(context.getResources().getDrawable(R.drawable.button_default));
                           }
                       }
                   }
               }.execute(
                       new PairData("user", Prefs.getInstance(context).getString("u_token")),
                       new PairData("comment_id", "" + comment.comment_id)
                );
            }
        });
        return convertView;
    }

}
