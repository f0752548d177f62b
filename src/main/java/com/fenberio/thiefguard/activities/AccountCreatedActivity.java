/*
 * Shows a confirmation screen after an account is created; its single button sends the user to the
 * login screen as the start of a fresh task.
 */
package com.fenberio.thiefguard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.fenberio.thiefguard.R;

public class AccountCreatedActivity extends AppCompatActivity {
    Button btnContinue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_created);
        init();
    }

    public void init() {
        btnContinue = findViewById(R.id.continuebtn);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountCreatedActivity.this, LoginActivity.class);
                // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on the login
                // screen cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }
}
