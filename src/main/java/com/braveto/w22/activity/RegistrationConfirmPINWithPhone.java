package com.braveto.w22.activity;

import android.content.Intent;

import java.util.Map;

/**
 * PIN step of the registration with a phone number, given as international prefix ("+44") and
 * number: the email screen's steps, with the number as the account.
 */
public class RegistrationConfirmPINWithPhone extends RegistrationConfirmPINWithEmail {

    @Override
    protected String sentTo() {
        return getIntent().getStringExtra("prefix") + " " + getIntent().getStringExtra("phone");
    }

    @Override
    protected void putAccount(Map<String, String> params) {
        params.put("prefix", getIntent().getStringExtra("prefix"));
        params.put("number", getIntent().getStringExtra("phone"));
    }

    @Override
    protected void putAccount(Intent intent) {
        intent.putExtra("identify", "phone");
        intent.putExtra("phone", getIntent().getStringExtra("phone"));
        intent.putExtra("prefix", getIntent().getStringExtra("prefix"));
        intent.putExtra("countryName", getIntent().getStringExtra("countryName"));
    }
}
