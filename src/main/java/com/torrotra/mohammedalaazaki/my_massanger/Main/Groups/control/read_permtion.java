package com.torrotra.mohammedalaazaki.my_massanger.Main.Groups.control;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.torrotra.mohammedalaazaki.my_massanger.R;

/**
 * Plain screen explaining what each group role ("0" member .. "3" chief) may do; opened without
 * extras from the role dialog of rec_user_permtion.
 */
public class read_permtion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_permtion);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
