/*
 * Shows the signed-in user's stored name, account id and unit, with a button that only closes the
 * screen.
 */
package com.example.use.ntaichung.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.use.ntaichung.R;
import com.example.use.ntaichung.database.Config;
import com.example.use.ntaichung.database.Memory;

/**
 * Opened by the login for State 110 and 112: shows whose account it is, from the profile the login
 * stored, and goes back to the login screen.
 */
public class RegisterActivity extends BasicActivity {
    private TextView account;
    private Button back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, as MainActivity also does, so it is already in
        // place when BasicActivity's onCreate runs.
        setContentView(R.layout.activity_register);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initFindViewById() {
        account = findViewById(R.id.register_account);
        back = findViewById(R.id.back);
    }

    @Override
    protected void initVar() {

    }

    @Override
    protected void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void ViewControl() {
        // Builds "NAME（ID）" on the first line and the unit on the second; for example NAME, A01
        // and UNIT give "NAME（A01）\nUNIT", and a value never stored shows as empty, leaving just
        // "（）".
        account.setText(Memory.getString(this, Config.PREFERENCES_NAME, "") + "（" + Memory.getString(this, Config.PREFERENCES_ACCOUNTID, "") + "）\n"
                + Memory.getString(this, Config.PREFERENCES_MAINUNITNAME, ""));
    }
}
