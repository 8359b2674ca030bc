/*
 * Fills a list with the twelve sign names, each looked up as the string resource named by the sign
 * plus the language suffix. A tap starts ElnorexActivity with the tapped position in the "zvdio"
 * extra. A fresh SubscribeFragment is placed in the subscribe container.
 */
package com.elnorex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnorex.BootstrapApplication;
import com.elnorex.R;
import com.elnorex.elnorex.ElnorexActivity;
import com.elnorex.elnorex.SubscribeFragment;

/**
 * The launcher: lists the twelve signs and opens the picked one's horoscope, with the subscribe
 * form below the list.
 */
public class MainActivity extends FragmentActivity {
    // In the order of ElnorexActivity's "zvdio" extra, 0 to 11.
    static final String[] SIGNS = {"aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra",
            "scorpio", "sagittarius", "capricorn", "aquarius", "pisces"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        String[] names = new String[SIGNS.length];
        for (int i = 0; i < SIGNS.length; i++) {
            // When no resource has the built name, the name itself is shown, for example "aries"
            // followed by the suffix.
            names[i] = BootstrapApplication.getStringResourceByName(SIGNS[i] + BootstrapApplication.getLang());
        }
        ListView signs = (ListView) findViewById(R.id.signs);
        signs.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        signs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, ElnorexActivity.class);
                // The adapter keeps the order of SIGNS, so the position is the sign's index; for
                // example, 8 is sagittarius.
                intent.putExtra("zvdio", position);
                startActivity(intent);
            }
        });

        // Built anew on every create, so it shows whether an e-mail is stored now.
        getSupportFragmentManager().beginTransaction().replace(R.id.subscribe, new SubscribeFragment()).commit();
    }
}
