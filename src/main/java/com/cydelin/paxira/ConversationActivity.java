/*
 * Keeps one message thread in step with the server and the local MessagesModel cache, and lets the
 * user send messages or delete the thread. targetParam picks whether requests address an existing
 * conversation_id or a recipient user_id, and the fetch, read, send and delete requests all reuse
 * it. A successful fetch fills the adapter, updates the cache and then marks the thread read. A
 * static self reference and the IntentService.CONVERSATION_ACTIVITY_ALIVE flag, set in onCreate
 * and the lifecycle methods, let code outside this screen know whether it is open and reach
 * updateConversation.
 */
package com.cydelin.paxira;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.cydelin.paxira.adapters.ConversationAdapter;
import com.cydelin.paxira.asynctask.ConversationTask;
import com.cydelin.paxira.asynctask.DeleteConversationTask;
import com.cydelin.paxira.asynctask.ReadConversationTask;
import com.cydelin.paxira.asynctask.SendMessageTask;
import com.cydelin.paxira.bean.BooleanResponse;
import com.cydelin.paxira.bean.ConversationBean;
import com.cydelin.paxira.bean.SingleMessage;
import com.cydelin.paxira.data.MessagesModel;
import com.cydelin.paxira.gcm.IntentService;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * Shows one message thread. Cached messages appear first, then the thread is fetched from the
 * server, shown in their place, cached and marked read.
 */
public class ConversationActivity extends ActionBarActivity implements TaskListener{

    /**
     * One adapter shared by onCreate, the send button and updateConversation. A refresh clears it
     * and refills it, while a sent message is appended to it.
     */
    private ConversationAdapter mAdapter;
    /**
     * Assigned only in onCreate. For example, conversation_id 0 with user_id 17 gives ("to",
     * "17"), and conversation_id 42 gives ("conversation_id", "42"). A thread opened by user id
     * keeps using the "to" form for the life of the screen.
     */
    private PairData targetParam;
    private SmoothProgressBar progressBar;
    /**
     * Holds the instance last resumed, for code elsewhere that needs to reach
     * updateConversation; cleared when that instance is destroyed.
     */
    private static ConversationActivity self=null;

    /**
     * Callers get null before any instance is created and after the current one is destroyed, so
     * they must check the result.
     */
    public static ConversationActivity getConversationActivityObject(){
        return self;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_inside);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set here as well as in onResume, so the instance can be reached while it is still
        // starting.
        self=this;
        ListView lv=(ListView)findViewById(R.id.listView);
        final EditText edtMesssage=(EditText) findViewById(R.id.edtMessage);
        progressBar=(SmoothProgressBar) findViewById(R.id.progres_bar);
        mAdapter=new ConversationAdapter(this);
        lv.setAdapter(mAdapter);

        final MessagesModel messagesModel=new MessagesModel(this);
        // getInt gives 0 when the extra is absent, which selects the user_id branch below.
        int conversationId=getIntent().getExtras().getInt("conversation_id");
        if(conversationId==0){
            targetParam=new PairData("to",""+getIntent().getExtras().getInt("user_id"));
        }else{
            targetParam=new PairData("conversation_id",""+conversationId);
        }
        // The cached thread fills the list before the network request, and it is read with the
        // same id, which may be 0.
        ConversationBean bean=messagesModel.getConversation(conversationId);
        for(ConversationBean.Message resul:bean.data){
            mAdapter.addItem(resul);
        }

        // Kept final so the same token and target can be passed to ReadConversationTask once the
        // fetch succeeds.
        final PairData[] params={new PairData("user", Prefs.getInstance(this).getString("u_token")),targetParam};
        ConversationTask task=new ConversationTask(this) {
            @Override
            protected void onFinish(ConversationBean result) {
                if(result!=null&&result.status){
                    getSupportActionBar().setTitle(result.conversation_title);
                    // The fetched thread is stored in the cache before the shown list is replaced.
                    messagesModel.addConversation(result);
                    // Drops the cached messages shown earlier, so the server's list replaces them
                    // instead of being appended after them.
                    mAdapter.removeAllItems();
                    for(ConversationBean.Message message:result.data){
                        mAdapter.addItem(message);
                    }
                    // The thread is marked read only after a successful fetch; a failed fetch
                    // leaves the cached messages on screen and the thread unread.
                    new ReadConversationTask(ConversationActivity.this).execute(params);
                }
            }
        };
        task.execute(params);



        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ImageButton btnSend=(ImageButton)findViewById(R.id.btnSendMessage);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank text skips the request, but the field is cleared below in either case.
                if(!edtMesssage.getText().toString().trim().equals("")) {
                    PairData[] pairDatas={new PairData("user", Prefs.getInstance(ConversationActivity.this).getString("u_token")),new PairData("message",edtMesssage.getText().toString().trim()),targetParam};
                    SendMessageTask task = new SendMessageTask(ConversationActivity.this) {
                        @Override
                        protected void onFinish(SingleMessage result) {
                            if (result != null && result.status) {
                                // On success, the returned message is cached and appended
                                // directly, with no refetch of the thread.
                                messagesModel.addMessage(result);
                                mAdapter.addItem(result.data);
                            }
                        }
                    };
                    task.execute(pairDatas);
                }
                edtMesssage.setText("");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating, so a repeat call does not add the items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.message_inside_action_menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // After navigating up, finish is called, so this screen leaves the stack either
                // way.
                NavUtils.navigateUpFromSameTask(this);
                finish();
                break;
            case R.id.action_delete:
                new MaterialDialog.Builder(this)
                        .content(R.string.want_to_delete)
                        .positiveText(R.string.delete)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog materialDialog) {
                                // The cached copy is removed only after the server confirms the
                                // delete; the key used is the conversation_id extra, not
                                // targetParam.
                                DeleteConversationTask task=new DeleteConversationTask(ConversationActivity.this){
                                    @Override
                                    protected void onFinish(BooleanResponse result) {
                                        // A failed delete keeps the conversation and the screen.
                                        if(result==null||!result.status) return;
                                        MessagesModel messagesModel=new MessagesModel(ConversationActivity.this);
                                        messagesModel.deleteConversation(getIntent().getExtras().getInt("conversation_id"));
                                        finish();
                                    }
                                };
                                task.execute(new PairData("user", Prefs.getInstance(ConversationActivity.this).getString("u_token")),targetParam);
                            }

                            @Override
                            public void onNegative(MaterialDialog materialDialog) {

                            }
                        })
                        .build()
                        .show();
                break;
        }
        // Every item is reported as handled, including ids this switch does not match.
        return true;
    }

    /**
     * Tasks may call this off the main thread, so the view work is posted with runOnUiThread.
     */
    @Override
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.FadeIn).duration(getResources().getInteger(R.integer.fade_duration)).playOn(findViewById(R.id.progres_bar));
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fades the bar out first and sets it to GONE only when the animation ends; the
                // other three listener methods do nothing.
                YoYo.with(Techniques.FadeOut).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        progressBar.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).duration(getResources().getInteger(R.integer.fade_duration)).playOn(findViewById(R.id.progres_bar));

            }
        });
    }

    /**
     * Task messages, HTTP errors and task exceptions produce no output on this screen.
     */
    @Override
    public void showToast(String msg) {

    }

    @Override
    public void onHTTPErrorCatched(String title, String message, int code) {

    }

    @Override
    public void onTaskExceptionCatched(Exception e) {

    }

    /**
     * Clears the stored preferences, which hold the u_token sent with every request, and closes
     * the screen.
     */
    @Override
    public void onTokenMismatch() {
        Prefs.getInstance(this).flushPrefs();
        finish();
    }

    /**
     * Marks this instance as the current one and raises the static flag while the screen is in the
     * foreground; onPause lowers the flag again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        self=this;
        IntentService.CONVERSATION_ACTIVITY_ALIVE=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        IntentService.CONVERSATION_ACTIVITY_ALIVE=false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears self only if it still points here, so destroying an older instance does not erase
        // a newer one.
        if(self==this) self=null;
    }

    /**
     * Fetches the thread again, caches it, shows it in place of the shown messages and marks it
     * read. Unlike onCreate, it leaves the title unchanged.
     */
    public void updateConversation() {
        // The same token and target are used for both the fetch and the later read mark.
        final PairData[] params={new PairData("user", Prefs.getInstance(this).getString("u_token")),targetParam};
        ConversationTask task=new ConversationTask(this) {
            @Override
            protected void onFinish(ConversationBean result) {
                if(result!=null&&result.status){
                    // A fresh MessagesModel is made here, because the one in onCreate is local to
                    // that method.
                    new MessagesModel(ConversationActivity.this).addConversation(result);
                    mAdapter.removeAllItems();
                    for(ConversationBean.Message message:result.data){
                        mAdapter.addItem(message);
                    }
                    new ReadConversationTask(ConversationActivity.this).execute(params);
                }
            }
        };
        task.execute(params);
    }
}
