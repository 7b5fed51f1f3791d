/*
 * Lets the user edit a nickname passed in the "nickname" extra and returns it to the caller. The
 * result starts as RESULT_CANCELED, so leaving through Back reports no change. Save trims the
 * text, puts it back into the same Intent and finishes with RESULT_OK. A text watcher keeps Save
 * enabled and the clear button visible only while the field is not empty.
 */
package com.ixnodex.platform.zhimakaimen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class NicknameActivity extends ActionBarActivity {

    String NickName;
    Intent intent;
    TextView txtNickName;
    Button btnSave, btnBack, btnClearNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);

        intent = getIntent();
        // Reuses the incoming Intent as the result, so any other extras it carried go back to the
        // caller unchanged.
        setResult(RESULT_CANCELED, intent);
        NickName = intent.getStringExtra("nickname");

        btnBack = (Button) findViewById(R.id.btnBack);
        btnSave = (Button) findViewById(R.id.btnSave);
        txtNickName = (TextView) findViewById(R.id.txtNickName);
        btnClearNickName = (Button) findViewById(R.id.btnClearNickName);

        // A missing extra shows an empty field.
        txtNickName.setText(NickName);
        CharSequence text = txtNickName.getText();
        Spannable spatext = (Spannable) text;
        // Moves the cursor to the end of the prefilled name so typing appends to it.
        Selection.setSelection(spatext, text.length());

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtNickName.addTextChangedListener(new TextWatcher() {

            /**
             * 这个应该是在改变的时候会执行的方法
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            /**
             * 这是在你改变之前会执行的方法
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is added after the initial setText, so the starting state of Save
                // and the clear button comes from the layout, not from this check.
                if (txtNickName.getText().toString().length() > 0) {
                    btnClearNickName.setVisibility(View.VISIBLE);
                    btnSave.setEnabled(true);
                } else {
                    btnSave.setEnabled(false);
                    btnClearNickName.setVisibility(View.GONE);
                }
            }
        });

        btnClearNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtNickName.setText("");
                btnSave.setEnabled(false);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed before saving, so "  abc " is returned as "abc". Text made only of
                // spaces passes the non-empty check and returns an empty name.
                NickName = txtNickName.getText().toString().trim();
                intent.putExtra("nickname", NickName);

                NicknameActivity.this.setResult(RESULT_OK, intent);
                finish();
            }
        });

    }


}
