/*
 * Signs in an existing account with mail and password. onLoginLoginClicked validates both fields
 * and runs LoginTask, which stores the mail, token and id in Prefs. It then runs ProfileTask with
 * the stored id and token, saves the profile fields and opens MainActivity. onResume shows a card
 * linking to network settings when no connection is available, and back or the up arrow returns to
 * LoginActivity.
 */
package com.cydelin.paxira;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelin.paxira.asynctask.LoginTask;
import com.cydelin.paxira.asynctask.ProfileTask;
import com.cydelin.paxira.bean.AuthResponse;
import com.cydelin.paxira.bean.ProfileBean;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.NetworkUtils;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class LoginLoginActivity extends ActionBarActivity implements TaskListener,View.OnClickListener{
    
    private EditText et_mail, et_pwd;
    private SmoothProgressBar spb;

    @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.login_login_page);
       
       Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
       setSupportActionBar(toolbar);
       
       ImageView background = (ImageView) findViewById(R.id.background);
       Picasso.with(this).load(R.drawable.material_bg_red_left).into(background);
       
       spb = (SmoothProgressBar) findViewById(R.id.progres_bar);
       
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
       getSupportActionBar().setHomeButtonEnabled(true);
       
       et_mail = (EditText) findViewById(R.id.edt_loglog_mail);
       et_pwd = (EditText) findViewById(R.id.edt_loglog_pwd);
       // Any editor action on the password field, such as the keyboard's done key, submits the
       // form; returning false leaves the default handling in place.
       et_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            onLoginLoginClicked(et_pwd);
            return false;
        }
    });
   }
    
    /**
     * Runs every check before deciding, so all invalid fields show errors at once; the request is
     * sent only if error stays false.
     */
    public void onLoginLoginClicked(View v) {
    	
    	boolean error = false;
    	
    	// Empty and malformed mail share the empty_field message.
    	if (edtIsEmpty(et_mail) || !Patterns.EMAIL_ADDRESS.matcher(et_mail.getText().toString()).matches() 
    			) {
            et_mail.setError(getString(R.string.empty_field));
            error = true;
        }
    	
    	if(edtIsEmpty(et_pwd)){
            et_pwd.setError(getString(R.string.empty_field));
            error = true;
        }
        
    	
    	// An empty password also fails this check, so its empty_field error is replaced by
    	// pwd_size_low. For example, "" and "abc" both end with pwd_size_low, while "abcdef"
    	// passes.
    	if(et_pwd.getText().length()<6){
    		et_pwd.setError(getString(R.string.pwd_size_low));
            error = true;
        }
    	
    	if(!error){
		    new LoginTask(this) {
		        @Override
		        protected void onFinish(AuthResponse response) {
		            if (response != null && response.status) {
		            	// Written before the profile request, which reads user_id and user back
		            	// from Prefs. The mail stored is the typed text, and the profile fetch
		            	// below does not overwrite u_mail.
		            	Prefs.getInstance(LoginLoginActivity.this)
		            	.put("u_mail", et_mail.getText().toString())
		            	.put("u_token", response.token)
		            	.put("u_id", response.id);
		            	// Hides a wrong-credentials card that an earlier failed attempt may have
		            	// shown.
		            	findViewById(R.id.wrong_info_card).setVisibility(View.GONE);
		            	
		            	/* GETTING PROFILE DATA */
		            	
		            	new ProfileTask(LoginLoginActivity.this) {
							@Override
							protected void onFinish(ProfileBean result) {
								// A failed profile fetch leaves the user on this screen with the
								// session already stored.
								if(result!=null && result.status){
									Prefs.getInstance(LoginLoginActivity.this)
									.put("u_name", result.data.basic.name)
									.put("u_gender", result.data.basic.gender)
									.put("u_bday", result.data.basic.birth_date)
									.put("team_id", result.data.group_id)
									.put("u_avatar", result.data.basic.avatar);
									Intent intent = new Intent(LoginLoginActivity.this, MainActivity.class);
									startActivity(intent);
									finish();
									}
							}
						}.execute(new PairData("user_id", ""+Prefs.getInstance(LoginLoginActivity.this).getInt("u_id")), new PairData("user", Prefs.getInstance(LoginLoginActivity.this).getString("u_token")));
		            	
		            	
		            } else {
		            	// A null or unsuccessful login response shows the wrong-credentials card.
		            	findViewById(R.id.wrong_info_card).setVisibility(View.VISIBLE);
		            	findViewById(R.id.reset_button).setOnClickListener(new View.OnClickListener() {
					
							@Override
							public void onClick(View arg0) {
		                	}
		                });
		            }
		        }
		    }.execute(new PairData("mail", et_mail.getText().toString()), new PairData("password", et_pwd.getText().toString()));
    	}
    }
    
    /**
     * Check if the Edittext is empty return true else return false
     */
    private boolean edtIsEmpty(EditText edt) {
        String text = edt.getText().toString().trim();
        return text.isEmpty();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the settings screen hides the card once a
        // connection exists.
        if (!NetworkUtils.isInternetAvailable(this)) {
            findViewById(R.id.no_internet_card).setVisibility(View.VISIBLE);
            findViewById(R.id.intetner_settings_button).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the system data roaming settings screen.
                    startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                }
            });
        } else {
            findViewById(R.id.no_internet_card).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /** {@inheritDoc} */
    @Override
    public void showProgress() {
        spb.setVisibility(View.VISIBLE);
    }

    /** {@inheritDoc} */
    @Override
    public void hideProgress() {
        spb.setVisibility(View.GONE);
    }

    /** {@inheritDoc} */
    @Override
    public void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginLoginActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
    
    @Override
    public void onBackPressed() {
    	// Starts LoginActivity and closes this one rather than returning to an earlier activity in
    	// the stack.
    	Intent inte = new Intent(LoginLoginActivity.this,
                LoginActivity.class);
           	startActivity(inte);
           	finish();
         
    }
    
    @Override
	public void onHTTPErrorCatched(String title, String message, int code) {
		
	}
	
	 @Override
	    public void onTaskExceptionCatched(Exception e) {
		 		// Any task exception gets the same generic toast, whatever its cause.
		 		showToast(getString(R.string.error_happens));
	        }
	 
        	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow acts as back; the item is still passed to super afterwards, and super's
        // result is returned.
        case android.R.id.home:
            onBackPressed();
            break;
        }
        return super.onOptionsItemSelected(item);
    }
	 
	/** {@inheritDoc}
     */
    @Override
    public void onTokenMismatch() {
        // Clears the stored session; unlike LoginConclusion, this screen stays open.
        Prefs.getInstance(this).flushPrefs();
    }
	
	@Override
	public void onClick(View v) {
		
	}

}
