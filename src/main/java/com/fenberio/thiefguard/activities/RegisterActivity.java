package com.fenberio.thiefguard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fenberio.thiefguard.R;
import com.fenberio.thiefguard.utility.CommonUtils;
import com.fenberio.thiefguard.utility.SharedPreference;

/**
 * Buys a code online through PaymentGateway. A successful payment keeps the returned key as the
 * code and opens AccountCreatedActivity; any other result shows a message and stays here.
 */
public class RegisterActivity extends AppCompatActivity {
    private static final int PAYMENT_REQUEST = 101;
    Button btnOnlinePayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.register));
        ImageView backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnOnlinePayment = findViewById(R.id.btn_online_payment);
        btnOnlinePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(RegisterActivity.this, PaymentGateway.class), PAYMENT_REQUEST);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PAYMENT_REQUEST) {
            if (data != null && "success".equals(data.getStringExtra("response"))) {
                SharedPreference.setAParameter(this, CommonUtils.CODE, data.getStringExtra("key"));
                startActivity(new Intent(RegisterActivity.this, AccountCreatedActivity.class));
            } else {
                Toast.makeText(this, getString(R.string.payment_not_completed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
