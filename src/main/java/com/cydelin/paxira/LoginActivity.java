/*
 * Shows the sign-in choices over a background image loaded by Picasso, and sends each button to
 * the next step. The Google button fills a LoginProfileBean from the account and passes it on to
 * LoginConclusion. The mail button opens LoginLoginActivity. Either way, this activity finishes
 * after starting the next one.
 */
package com.cydelin.paxira;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydelin.paxira.bean.LoginProfileBean;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.squareup.picasso.Picasso;

/**
 * The sign-in choice: a Google account goes on to LoginConclusion as the "person" extra, e-mail
 * sign-in to LoginLoginActivity. Both return here on back.
 */
public class LoginActivity extends ActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView background = (ImageView) findViewById(R.id.background);
        Picasso.with(this).load(R.drawable.material_bg_red_left).into(background);

        findViewById(R.id.btn_login_google).setOnClickListener(this);
        findViewById(R.id.btn_login_mail).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == R.id.btn_login_google) {
            GoogleSignInAccount account = GoogleSignIn.signIn(this);
            // A null account means none was obtained; a long toast explains, and the user stays on
            // this screen.
            if (account == null) {
                Toast.makeText(this, R.string.login_no_google_account, Toast.LENGTH_LONG).show();
                return;
            }
            LoginProfileBean person = new LoginProfileBean();
            person.id = account.getId();
            person.mail = account.getEmail();
            person.name = account.getDisplayName();
            person.avatarUrl = account.getPhotoUrl().toString();
            // Gender 2 is "none given": LoginConclusion asks for it, as it does for the birthday.
            person.gender = 2;
            intent = new Intent(this, LoginConclusion.class);
            // The profile travels as the "person" extra; LoginConclusion finishes filling it.
            intent.putExtra("person", person);
        } else {
            intent = new Intent(this, LoginLoginActivity.class);
        }
        startActivity(intent);
        // Finishing removes this screen from the back stack once the next one has started.
        finish();
    }
}
