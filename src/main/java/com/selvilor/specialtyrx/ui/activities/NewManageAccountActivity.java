package com.selvilor.specialtyrx.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.selvilor.specialtyrx.R;

/**
 * The account step that follows a confirmed identity in registration. It receives the patient's
 * e-mail, the registration token id and how the identity was verified.
 */
public class NewManageAccountActivity extends BaseActivity {

    public String patientEmailId;
    public String tokenId;
    public String verifiedBy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_manage_account);
        patientEmailId = getIntent().getStringExtra("patientEmailId");
        tokenId = getIntent().getStringExtra("tokenId");
        verifiedBy = getIntent().getStringExtra("verifiedBy");
        ((TextView) findViewById(R.id.new_account_email)).setText(patientEmailId);
    }
}
