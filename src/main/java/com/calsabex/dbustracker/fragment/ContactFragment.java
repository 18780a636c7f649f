/*
 * Shows contact details (phone, email and address) read from the saved settings, and lets the user
 * dial the number or write an email. onCreateView finds the text views, and onViewCreated then
 * reads the settings into a field that onClick also uses. When no settings are saved, the views
 * keep their layout text and both taps do nothing.
 */
package com.calsabex.dbustracker.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calsabex.dbustracker.R;
import com.calsabex.dbustracker.helper.Helper;
import com.calsabex.dbustracker.helper.SharedPreferenceUtil;
import com.calsabex.dbustracker.model.SettingResponse;

public class ContactFragment extends Fragment implements View.OnClickListener {

    private TextView address, mail, contact;
    private SettingResponse settingResponse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.contactus,container,false);
        contact=view.findViewById(R.id.contact2);
        mail=view.findViewById(R.id.mail);
        address=view.findViewById(R.id.address);
        view.findViewById(R.id.viewPhone).setOnClickListener(this);
        view.findViewById(R.id.viewMail).setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read here rather than in onCreateView because the text views found there must already
        // exist.
        settingResponse= Helper.getSettings(new SharedPreferenceUtil(getContext()));
        if (settingResponse!=null) {
            contact.setText(settingResponse.getMobile_number());
            mail.setText(settingResponse.getEmail());
            address.setText(settingResponse.getAddress());
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.viewPhone:
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call, so no call permission is needed.
                if (settingResponse!=null && settingResponse.getMobile_number()!=null)
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", settingResponse.getMobile_number(), null)));
                break;
            case R.id.viewMail:
                if (settingResponse!=null && settingResponse.getEmail()!=null)
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", settingResponse.getEmail(), null)), getContext().getString(R.string.contact)));
                break;
        }
    }
}
