/*
 * Finishes sign-in for an account whose details arrive as a serializable "person" extra: an id
 * sent as g_id, plus name, mail, gender, birthday and avatar URL. onCreate first tries to log in
 * with that id. On success the token and id go to Prefs, a profile fetch fills the rest of Prefs,
 * and MainActivity starts; otherwise the hidden form container is shown. The form shows only
 * inputs for fields the extra lacks; onSubmitLogin validates them, builds the register parameters
 * and runs the same token-then-profile chain. The async tasks report progress, toasts and errors
 * back through the TaskListener methods at the end.
 */
package com.cydelin.paxira;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelin.paxira.asynctask.GplusLoginTask;
import com.cydelin.paxira.asynctask.ProfileTask;
import com.cydelin.paxira.asynctask.RegisterTask;
import com.cydelin.paxira.bean.AuthResponse;
import com.cydelin.paxira.bean.LoginProfileBean;
import com.cydelin.paxira.bean.ProfileBean;
import com.cydelin.paxira.dialogs.TimePickerFragment;
import com.cydelin.paxira.listener.TaskListener;
import com.cydelin.paxira.util.PairData;
import com.cydelin.paxira.util.Prefs;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class LoginConclusion extends ActionBarActivity implements TaskListener, DatePickerDialog.OnDateSetListener{
	/**
	 * Number appended to the avatar URL in place of its last two characters when registering.
	 */
	private static final int PROFILE_PIC_SIZE = 400;
	private EditText edtMail;
	private EditText edtName;
	private RadioGroup genderGroup;
	private RadioGroup unitGroup;
	private RadioButton femaleButton;
	private RadioButton metricButton;
	private RadioButton imperialButton;
	private RadioButton maleButton;
	/**
	 * Set by checkRadioButtons and by the field checks in onSubmitLogin, and reset to false at the
	 * start of each submit; registration runs only while it stays false.
	 */
	boolean error = false;
	/**
	 * Filled from the intent in onCreate; init and onSubmitLogin read it and overwrite its gender
	 * and birthday with the user's picks, so it must not be null.
	 */
	LoginProfileBean loginProfileBean;
	/**
	 * Birthday picked on this screen, with b_month 1-based; b_year stays 0 until onDateSet runs,
	 * which is how showTimePickerDialog and onSubmitLogin tell whether a date was chosen.
	 */
	private int b_year;
	private int b_month;
	private int b_day;
	
	/**
	 * 3 means no unit picked; checkRadioButtons resets it to 3 on every submit before reading the
	 * group.
	 */
	private int unit = 3; // 0 is metric | 1 is imperial

	private SmoothProgressBar spb;
	/**
	 * Becomes true once any visible radio group has a choice; checkRadioButtons returns it.
	 */
	private boolean radioChecked = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_conclusion);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// Read before init runs, because init dereferences it.
		loginProfileBean = (LoginProfileBean) getIntent().getSerializableExtra("person");
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		spb = (SmoothProgressBar) findViewById(R.id.register_progress_bar);
		
		ImageView background = (ImageView) findViewById(R.id.background);
		Picasso.with(this).load(R.drawable.material_bg_red_left).into(background);
		
		init();
		
		// Tries the existing-account path first: if this id logs in and the profile loads, the
		// form is never shown.
		new GplusLoginTask(this) {
			@Override
			protected void onFinish(AuthResponse result) {
				if(result!=null && result.status){
					// Token and id must be stored first, since both are passed to ProfileTask as
					// user and user_id.
					Prefs.getInstance(LoginConclusion.this)
		    		.put("u_token", result.token)
		    		.put("u_id", result.id);
					
					new ProfileTask(LoginConclusion.this) {
						@Override
						protected void onFinish(ProfileBean result) {
							if(result!=null && result.status){
								Prefs.getInstance(LoginConclusion.this)
								.put("u_name", result.data.basic.name)
								.put("u_gender", result.data.basic.gender)
								.put("u_bday", result.data.basic.birth_date)
								.put("team_id", result.data.group_id)
								.put("u_avatar", result.data.basic.avatar)
								.put("u_mail", result.data.basic.mail);
								Intent intent = new Intent(LoginConclusion.this, MainActivity.class);
								startActivity(intent);
								// Finishing removes this screen, so back from MainActivity does
								// not return here.
								finish();
								
								} else {
									// The form container stays hidden until this point; it appears
									// when the profile fetch fails or returns null.
									findViewById(R.id.container).setVisibility(View.VISIBLE);
								}
							}
					}.execute(new PairData("user_id", ""+result.id), new PairData("user", result.token));
					
				} else {
					// Same reveal for a failed or null login result.
					findViewById(R.id.container).setVisibility(View.VISIBLE);
				}
			}
		}.execute(new PairData("g_id", loginProfileBean.id));

	}
	
	
	/**
	 * Binds the form views and unhides only the inputs for data loginProfileBean lacks: a null
	 * name, a null mail, gender 2 or a null birthday.
	 */
	private void init(){
		edtName = (EditText) findViewById(R.id.name);
		edtMail = (EditText) findViewById(R.id.mail);
		
		
		LinearLayout birthdayLayout = (LinearLayout) findViewById(R.id.birthday_selection);
		LinearLayout genderLayout = (LinearLayout) findViewById(R.id.gender_selection);
		
		genderGroup = (RadioGroup) findViewById(R.id.rad_gender);
		unitGroup = (RadioGroup) findViewById(R.id.rad_unit);
		
		femaleButton = (RadioButton) findViewById(R.id.rad_female);
		metricButton = (RadioButton) findViewById(R.id.rad_metric);
		imperialButton = (RadioButton) findViewById(R.id.rad_imperial);
		maleButton = (RadioButton) findViewById(R.id.rad_male);
		
		if(loginProfileBean.name==null){
			edtName.setVisibility(View.VISIBLE);
		}
		if(loginProfileBean.mail==null){
			edtMail.setVisibility(View.VISIBLE);
		}
		// Gender 2 shows the picker; 0 and 1 are swapped before anything is sent, so an incoming 0
		// is submitted as 1. Any other value is left as is.
		if(loginProfileBean.gender==2){
			genderLayout.setVisibility(View.VISIBLE);
		} else if(loginProfileBean.gender==0){
			loginProfileBean.gender = 1;
		} else if (loginProfileBean.gender==1){
			loginProfileBean.gender = 0;
		}
		
		if(loginProfileBean.birthday==null){
			birthdayLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Reads both radio groups, writing the picked gender into loginProfileBean (female 0, male 1)
	 * and the picked unit into the unit field. A visible group with no choice puts an empty_field
	 * error on both of its buttons and sets error. Returns radioChecked.
	 */
	private boolean checkRadioButtons(){
		
		// 3 means nothing chosen; when no button is checked the group reports -1, so neither case
		// matches and the value stays 3.
		int gender = 3;
		unit = 3;
		
		if(genderGroup.getVisibility()==View.VISIBLE){
			switch(genderGroup.getCheckedRadioButtonId()){
				case R.id.rad_female:
					loginProfileBean.gender = 0;
					gender = 0;
					break;
				case R.id.rad_male:
					loginProfileBean.gender = 1;
					gender = 1;
					break;
			}
		}
		
		if(unitGroup.getVisibility()==View.VISIBLE){
			switch(unitGroup.getCheckedRadioButtonId()){
			case R.id.rad_metric:
				unit = 0;
				break;
			case R.id.rad_imperial:
				unit = 1;
				break;
			}
		}
		
		// && binds before ||, so this holds when either visible group has a valid choice.
		if(unit<3 && unitGroup.getVisibility()==View.VISIBLE
				|| 
				gender<3 && genderGroup.getVisibility()==View.VISIBLE ){
			radioChecked = true;
		}
		
		// Example: the unit group is visible and nothing is checked, so unit stays 3 and both unit
		// buttons get the error.
		if(unit>2 && unitGroup.getVisibility()==View.VISIBLE){
			metricButton.setError(getString(R.string.empty_field));
			imperialButton.setError(getString(R.string.empty_field));
			error = true;
		}
		if(gender>2 && genderGroup.getVisibility()==View.VISIBLE){
			femaleButton.setError(getString(R.string.empty_field));
			maleButton.setError(getString(R.string.empty_field));
			error = true;
		}
		
		
		return radioChecked;
	}
	
	/**
	 * The dialog reports the month 0-based, so month+1 is stored. For example, year 1990,
	 * monthOfYear 4 and day 7 give "1990.5.7", which is shown in txt_bd and later sent as
	 * birth_date.
	 */
	@Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
    	  b_year = year;
    	  b_month = monthOfYear+1;
    	  b_day = dayOfMonth;
    	  loginProfileBean.birthday = b_year+"."+b_month+"."+b_day;
    	  TextView txt_bd= (TextView) findViewById(R.id.txt_bd);
    	  txt_bd.setText(loginProfileBean.birthday);
    	  }
	
	 /**
	  * Opens the date picker, preloading the previous pick when b_year is non-zero; otherwise the
	  * fragment gets no arguments.
	  */
	 public void showTimePickerDialog(View v) {
        TimePickerFragment newFragment = new TimePickerFragment();
        if(b_year != 0){
        	Bundle bun = new Bundle();
        	bun.putInt("year", b_year);
        	bun.putInt("day", b_day);
        	bun.putInt("month", b_month - 1); // this is weird but to set month correctly you have to subtract 1 from it because java counts from 0
        	newFragment.setArguments(bun);
        }
        newFragment.show(getFragmentManager(), "datePicker");
    }
	 
	public void onSubmitLogin(View v){

		// Reset before checkRadioButtons so that its errors survive to the final check.
		error = false;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			checkRadioButtons();
			
		
			
		
			// Name and mail are validated only when their inputs are visible, i.e. when the
			// profile lacked them; an all-whitespace entry counts as empty.
			if(edtName.getVisibility() == View.VISIBLE && edtIsEmpty(edtName)){
				edtName.setError(getString(R.string.empty_field));
				error = true;
			}
			if(edtMail.getVisibility() == View.VISIBLE && edtIsEmpty(edtMail)){
				edtMail.setError(getString(R.string.empty_field));
				error = true;
			} else if (edtMail.getVisibility() == View.VISIBLE && !Patterns.EMAIL_ADDRESS.matcher(edtMail.getText().toString()).matches()){
				edtMail.setError(getString(R.string.wrong_email_format));
				error = true;
			}

				
			if(!error){
				
				// birth_date is sent only when a date was picked here; a birthday that came with
				// the profile is not added.
				if(b_year!=0){
					params.add(new PairData("birth_date", loginProfileBean.birthday));
				}
				// A visible input wins over the profile value; a null profile value with a hidden
				// input sends no mail parameter.
				if(edtMail.getVisibility()==View.VISIBLE){
					params.add(new PairData("mail", edtMail.getText().toString()));
				}else if(loginProfileBean.mail!=null){
					params.add(new PairData("mail", loginProfileBean.mail));
				}
				if(edtName.getVisibility()==View.VISIBLE){
					params.add(new PairData("name", edtName.getText().toString()));
				}else if(loginProfileBean.name!=null){
					params.add(new PairData("name", loginProfileBean.name));
				}
				
				// Gender is always sent, taken from the profile after the swap in init or from the
				// picker.
				params.add(new PairData("gender", ""+loginProfileBean.gender));
				
				// Stored before the request; u_unit is 0 or 1 when the unit group is visible and 3
				// when it is hidden.
				Prefs.getInstance(LoginConclusion.this).put("u_unit", unit);
				
				params.add(new PairData("g_id", loginProfileBean.id));
				
				// avatarUrl must be non-null and at least two characters long, or this throws.
				// Example: a URL ending in "sz=50" becomes one ending in "sz=400".
				String avatar = loginProfileBean.avatarUrl.substring(0, loginProfileBean.avatarUrl.length() - 2)
						+ PROFILE_PIC_SIZE; // replaces the last two characters of the url
											// (the size value) with PROFILE_PIC_SIZE
				
				params.add(new PairData("avatar", avatar));
				
				new RegisterTask(LoginConclusion.this) {
		            @Override
		            protected void onFinish(AuthResponse result) {
		                if(result!=null && result.status){
		                	// Same chain as in onCreate: store the token and id, then run the
		                	// profile fetch that fills Prefs and opens MainActivity.
		                	Prefs.getInstance(LoginConclusion.this)
		                	.put("u_token", result.token)
		                	.put("u_id", result.id);
		                	
		                	new ProfileTask(LoginConclusion.this) {
								@Override
								protected void onFinish(ProfileBean result) {
									if(result!=null && result.status){
										Prefs.getInstance(LoginConclusion.this)
										.put("u_name", result.data.basic.name)
										.put("u_gender", result.data.basic.gender)
										.put("u_bday", result.data.basic.birth_date)
										.put("team_id", result.data.group_id)
										.put("u_avatar", result.data.basic.avatar)
										.put("u_mail", result.data.basic.mail);
										Intent intent = new Intent(LoginConclusion.this, MainActivity.class);
										startActivity(intent);
										}
								}
							}.execute(new PairData("user_id", ""+result.id), new PairData("user", result.token));
		                	
		                    // Runs right after the profile request is started, not when it
		                    // finishes, so this screen closes whatever the profile result.
		                    finish();
		                } else {
		                    // This exact errMessage text marks an already registered mail; the
		                    // error card appears and login_btn is rewired to open
		                    // LoginLoginActivity.
		                    if(result!=null && "dublicate mail address".equals(result.errMessage)){
		                    	findViewById(R.id.error_card).setVisibility(View.VISIBLE);
	                        	findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent inte = new Intent(LoginConclusion.this,
				                            LoginLoginActivity.class);
				                    startActivity(inte);
				                    finish();
								}
							});
		               		
		                    	}else{
		        				if(result!=null && "dublicate mail address".equals(result.errMessage)){
		        					findViewById(R.id.error_card).setVisibility(View.VISIBLE);
		        					findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
		    							
		            					@Override
		            					public void onClick(View v) {
		            						Intent inte = new Intent(LoginConclusion.this,
		            				                LoginLoginActivity.class);
		            				            startActivity(inte);
		            				            finish();
		            					}
		            				});
		        					
		        				}else{
		        					// Any other failure, including a null result, shows a generic
		        					// toast.
		        					showToast(getString(R.string.error_happens));
		        				}
		                    	// Clears whatever earlier steps stored in Prefs; this runs on
		                    	// every failure except the matched errMessage.
		                    	Prefs.getInstance(LoginConclusion.this).flushPrefs();
		                    }
		                }
					            }
				        }.execute(params.toArray(new PairData[params.size()]));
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
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, starts LoginActivity and closes this screen.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        boolean retVal = true;
	        switch (item.getItemId()) {
	        // The toolbar up arrow, enabled in onCreate, behaves like back.
	        case android.R.id.home:
	            onBackPressed();
	            break;
	        default:
	            retVal = super.onOptionsItemSelected(item);
	            break;
	        }
	        return retVal;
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
        // Posted to the UI thread so that callers on any thread can use it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(LoginConclusion.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
    
	@Override
	public void onHTTPErrorCatched(String title, String message, int code) {
	}
	
	 @Override
	    public void onTaskExceptionCatched(Exception e) {
	        // A task exception carrying the same duplicate-mail text marks the mail input with
	        // already_exists; other exceptions are ignored here.
	        if("dublicate mail address".equals(e.getMessage())){
	        	 runOnUiThread(new Runnable() {
	                 @Override
	                 public void run() {
	                	 EditText edt_mail = (EditText) findViewById(R.id.mail);
	                	 edt_mail.setError(getString(R.string.already_exists));
	                 }
	             });
	        
	        }
	    }

		@Override
		public void onTokenMismatch() {
	        // Clears the stored session and closes this screen.
	        Prefs.getInstance(this).flushPrefs();
	        finish();
			
		}
	
	}
