/*
 * Lets the user subscribe or unsubscribe an e-mail address with the web app and mirrors that state
 * in local storage. onCreateView inflates both a form view and a subscribed view. It returns the
 * subscribed one when an e-mail is already stored. One click listener serves both buttons.
 * Subscribe validates the typed address, posts it with unsubscribed=0, stores it locally and
 * relaunches MainActivity. Unsubscribe posts the stored address with unsubscribed=1, deletes
 * stored e-mails and relaunches. The listener depends on rView and v_email set in onCreateView.
 */
package com.elnorex.elnorex;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorex.BootstrapApplication;
import com.elnorex.R;
import com.elnorex.ui.MainActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SubscribeFragment extends Fragment {
    private StatusData statusData;
    /**
     * Last stored e-mail, read from column 2; non-null means the user is treated as subscribed.
     */
    private String fetched_email = null;
    /**
     * Address sent on unsubscribe; replaced by the stored e-mail whenever one exists.
     */
    private String v_email = null;
    /**
     * Keeps the form view so the listener can read the e-mail field even when the subscribed view
     * is the one shown.
     */
    private View rView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        statusData = new StatusData(getActivity());

        super.onCreate(savedInstanceState);

        // Inflate the main view
        View rootView = inflater.inflate(R.layout.mailform, container, false);

        rView = rootView;

        // Both layouts are inflated on every call, but only one is returned, so only that one's
        // button can be clicked.
        View subscribedView = inflater.inflate(R.layout.mailform2, container, false);

        Button subscribeButton = (Button) rootView.findViewById(R.id.ButtonSubscribe);
        Button unsubscribeButton = (Button) subscribedView.findViewById(R.id.Unsubscribe);
        EditText enter_email = (EditText) rootView.findViewById(R.id.EditTextEmail);
        TextView please_sub = (TextView) rootView.findViewById(R.id.subText);
        EditText thanks_sub = (EditText) subscribedView.findViewById(R.id.editTextThanks);


        enter_email.setHint(BootstrapApplication.getStringResourceByName("enter_email"+BootstrapApplication.getLang()));
        please_sub.setText(BootstrapApplication.getStringResourceByName("please_sub"+BootstrapApplication.getLang()));
        thanks_sub.setText(BootstrapApplication.getStringResourceByName("thanks_sub"+BootstrapApplication.getLang()));

        subscribeButton.setText(BootstrapApplication.getStringResourceByName("subscribe"+BootstrapApplication.getLang()));
        unsubscribeButton.setText(BootstrapApplication.getStringResourceByName("unsubscribe"+BootstrapApplication.getLang()));

        subscribeButton.setOnClickListener(onClickListener);
        unsubscribeButton.setOnClickListener(onClickListener);

        // The loop leaves fetched_email at the last row's value, or null when no row exists.
        Cursor cur = statusData.getEmails();
        cur.moveToFirst();
        while (cur.isAfterLast() == false){
            fetched_email = cur.getString(2);
            cur.moveToNext();
        }
        cur.close();

        // Read right after inflation, before the user can type, so it holds the field's initial
        // text.
        v_email = enter_email.getText().toString();

        // An already stored e-mail means the user is subscribed
        if (fetched_email != null) {
            v_email = fetched_email;
            return subscribedView;
        }

        return rootView;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public void onClick(View v) {
            // Read on every click; on the subscribed view this is the hidden form's text, used
            // only in the failure toasts.
            EditText email = (EditText) rView.findViewById(R.id.EditTextEmail);
            String the_email = email.getText().toString();

            String webappurl = BootstrapApplication.getWebAppUrl();

            switch (v.getId()) {
                case R.id.ButtonSubscribe: {

                    // An empty or malformed field fails this check, and only the "Wrong Email"
                    // toast is shown.
                    boolean check_email = android.util.Patterns.EMAIL_ADDRESS.matcher(the_email).matches();

                    if (check_email) {
                        try {
                            // Do network action in this function
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            StrictMode.setThreadPolicy(policy);

                            // 1 is just the initial capacity; the list grows to hold both pairs.
                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                            nameValuePairs.add(new BasicNameValuePair("email", the_email));
                            nameValuePairs.add(new BasicNameValuePair("unsubscribed", "0"));

                            // Create a new HttpClient and Post Header
                            HttpClient httpclient = new DefaultHttpClient();
                            // Subscribe and unsubscribe post to the same endpoint; only the
                            // unsubscribed value tells them apart.
                            HttpPost httppost = new HttpPost(webappurl+"/sample/subscriptions/");

                            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                            // Only a success status leads to the local insert and restart. An error
                            // status throws a ClientProtocolException and, like an IOException, skips both.
                            httpclient.execute(httppost, new BasicResponseHandler());

                            // ContentValues object is where you declare the data to be inserted to the database
                            ContentValues values = new ContentValues();
                            values.put("_id", (byte) 50);  // setting id to value 50 for all new updates
                            values.put("txt13", the_email);  // the subscribed e-mail
                            // Stored only after the server accepted the request, so the next
                            // onCreateView shows the subscribed view.
                            getStatusData().insertEmail(values);

                            Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                            // Clears activities above an existing MainActivity in the task so that
                            // it shows again.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                        } catch (ClientProtocolException e) {
                            Toast.makeText(getActivity(), " Subscribing failed " + the_email, Toast.LENGTH_LONG).show();
                        } catch (IOException e) {
                            // On a network failure nothing is stored or deleted and the screen
                            // stays as it is; only the toast tells of it.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), " Subscribing failed " + the_email, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), " Wrong Email: " + the_email, Toast.LENGTH_LONG).show();
                    }
                } //end of ButtonSubscribe

                break;
                case R.id.Unsubscribe: {

                    try {
                        // Do network action in this function
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                        // v_email holds the stored address here, as this button exists only on the
                        // view returned when one was stored.
                        nameValuePairs.add(new BasicNameValuePair("email", v_email));
                        nameValuePairs.add(new BasicNameValuePair("unsubscribed", "1"));

                        // Create a new HttpClient and Post Header
                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(webappurl+"/sample/subscriptions/");

                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        // BasicResponseHandler throws for a status of 300 or more, so the local
                        // delete and relaunch run only after success.
                        httpclient.execute(httppost, new BasicResponseHandler());

                        // Removes every stored e-mail, so the next onCreateView finds none and
                        // returns the form.
                        getStatusData().deleteEmails();

                        Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                    } catch (ClientProtocolException e) {
                        // The toast shows the form's text, not v_email, the address that was
                        // actually sent.
                        Toast.makeText(getActivity(), " Unsubscribing failed " + the_email, Toast.LENGTH_LONG).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), " Unsubscribing failed " + the_email, Toast.LENGTH_LONG).show();
                    }

                }
                break;
            }
        } // onclick

        // Returns the enclosing fragment's field, set in onCreateView before either button can be
        // clicked.
        public StatusData getStatusData() {
            return statusData;
        }
    };// onClickListener
} // class
