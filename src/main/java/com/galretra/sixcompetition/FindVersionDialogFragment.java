/*
 * Shows an app update prompt with a version number, release notes and a download link, all read
 * from the fragment's arguments. onCreate reads the force-update flag before onCreateView runs. A
 * value of 1 turns off dismissal by back or an outside touch and hides the cancel button. The
 * update button hands the download URL to whatever app handles ACTION_VIEW.
 */
package com.galretra.sixcompetition;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FindVersionDialogFragment extends DialogFragment {

    private View rootView;
    private TextView versionNumText;
    private TextView versionContentText;
    private int forceUpdateType;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().requestWindowFeature(STYLE_NO_TITLE);

        // The view is inflated and its listeners bound only once, while the texts below are
        // refreshed on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_update_version_dialog, container);
            versionNumText = (TextView) rootView.findViewById(R.id.dialog_version_num);
            versionContentText = (TextView) rootView.findViewById(R.id.dialog_version_content);
            if (forceUpdateType == 1) {
                rootView.findViewById(R.id.dialog_version_cancel).setVisibility(View.GONE);
            }

            bindListeners();
        }


        // For a version_num of "2.3" the label reads "v2.3".
        versionNumText.setText("v"+getArguments().getString("version_num"));
        versionContentText.setText(getArguments().getString("version_content"));
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        forceUpdateType = getArguments().getInt("key_force_update_type");
        // Both branches apply the same style, and only the forced case turns off cancelling.
        if (forceUpdateType==1) {
            setCancelable(false);
            setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogStyle);
        } else {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.AlertDialogStyle);
        }
    }

    public void bindListeners() {

        rootView.findViewById(R.id.dialog_version_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDialog().dismiss();
                    }
                });

        rootView.findViewById(R.id.dialog_version_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so in the forced case it stays up after the
                // download link has opened.
                Uri uri = Uri.parse(getArguments().getString("download_url"));
                Intent intent = new Intent();
                intent.setData(uri);
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            }
        });
    }
}
