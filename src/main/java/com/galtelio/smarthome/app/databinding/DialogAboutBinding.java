/*
 * Builds typed references to the about dialog's views. inflate creates the dialog_about layout and
 * passes its root to bind. bind finds the licenses button and the version text, then returns a
 * holder whose root is the layout's ScrollView. If either view is missing, it throws instead.
 */
package com.galtelio.smarthome.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.galtelio.smarthome.app.R;

public final class DialogAboutBinding implements ViewBinding {
    private final ScrollView rootView;
    public final MaterialButton aboutLicensesButton;
    public final TextView aboutVersion;

    private DialogAboutBinding(ScrollView rootView, MaterialButton aboutLicensesButton, TextView aboutVersion) {
        this.rootView = rootView;
        this.aboutLicensesButton = aboutLicensesButton;
        this.aboutVersion = aboutVersion;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    public static DialogAboutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogAboutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_about, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the two ids in a fixed order, licenses button first; if both are missing, only the
     * button's id appears in the error.
     */
    public static DialogAboutBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.aboutLicensesButton;
            MaterialButton aboutLicensesButton = ViewBindings.findChildViewById(rootView, id);
            if (aboutLicensesButton == null) {
                break missingId;
            }

            id = R.id.aboutVersion;
            TextView aboutVersion = ViewBindings.findChildViewById(rootView, id);
            if (aboutVersion == null) {
                break missingId;
            }

            // The root must itself be a ScrollView; any other root type fails here with
            // ClassCastException even when both children were found.
            return new DialogAboutBinding((ScrollView) rootView, aboutLicensesButton, aboutVersion);
        }
        // id still holds the last id tried, which is the one whose lookup returned null.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
