package com.fenberio.thiefguard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fenberio.thiefguard.R;
import com.fenberio.thiefguard.utility.CommonUtils;
import com.fenberio.thiefguard.utility.SharedPreference;

/**
 * Entry after the intro: a user still logged in goes to the dashboard; otherwise Login opens
 * LoginActivity and Register opens RegisterActivity.
 */
public class FirstScreenActivity extends AppCompatActivity {
    Button btnLogin, btnRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPreference.getStringValue(CommonUtils.USER_LOGGEDIN, "", getApplicationContext()).equals("LoggedIN")) {
            startActivity(new Intent(FirstScreenActivity.this, DashboardActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_first_screen);

        btnLogin = findViewById(R.id.btn_login);
        btnRegister = findViewById(R.id.btn_register);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FirstScreenActivity.this, LoginActivity.class));
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FirstScreenActivity.this, RegisterActivity.class));
            }
        });
    }
}
