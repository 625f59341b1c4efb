/*
 * Builds typed references to the router-credentials dialog. inflate creates the
 * dialog_fritz_credentials layout and passes its root to bind. bind requires four views: the
 * username and password input fields and the TextInputLayout wrapping each. It returns them in one
 * holder, or throws if any is missing. The root must be a LinearLayout.
 */
package com.galtelio.smarthome.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.galtelio.smarthome.app.R;

public final class DialogFritzCredentialsBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextInputEditText fritzPasswordInput;
    public final TextInputLayout fritzPasswordLayout;
    public final TextInputEditText fritzUsernameInput;
    public final TextInputLayout fritzUsernameLayout;

    private DialogFritzCredentialsBinding(LinearLayout rootView, TextInputEditText fritzPasswordInput,
                                          TextInputLayout fritzPasswordLayout, TextInputEditText fritzUsernameInput,
                                          TextInputLayout fritzUsernameLayout) {
        this.rootView = rootView;
        this.fritzPasswordInput = fritzPasswordInput;
        this.fritzPasswordLayout = fritzPasswordLayout;
        this.fritzUsernameInput = fritzUsernameInput;
        this.fritzUsernameLayout = fritzUsernameLayout;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static DialogFritzCredentialsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is used only when attachToParent is true, and must then be non-null. Inflation itself
     * never attaches, so root stays the dialog's own LinearLayout.
     */
    public static DialogFritzCredentialsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_fritz_credentials, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogFritzCredentialsBinding bind(View rootView) {
        int id;
        missingId: {
            // The password pair is checked before the username pair, so if both inputs are missing
            // the reported id is the password input's.
            id = R.id.fritzPasswordInput;
            TextInputEditText fritzPasswordInput = ViewBindings.findChildViewById(rootView, id);
            if (fritzPasswordInput == null) {
                break missingId;
            }

            id = R.id.fritzPasswordLayout;
            TextInputLayout fritzPasswordLayout = ViewBindings.findChildViewById(rootView, id);
            if (fritzPasswordLayout == null) {
                break missingId;
            }

            id = R.id.fritzUsernameInput;
            TextInputEditText fritzUsernameInput = ViewBindings.findChildViewById(rootView, id);
            if (fritzUsernameInput == null) {
                break missingId;
            }

            // The TextInputLayout and its TextInputEditText are looked up separately by id; bind
            // does not check that this layout actually contains the input found above.
            id = R.id.fritzUsernameLayout;
            TextInputLayout fritzUsernameLayout = ViewBindings.findChildViewById(rootView, id);
            if (fritzUsernameLayout == null) {
                break missingId;
            }

            // Reached only when all four lookups returned views; the root cast can still fail if
            // the layout's top-level view is not a LinearLayout.
            return new DialogFritzCredentialsBinding((LinearLayout) rootView, fritzPasswordInput,
                    fritzPasswordLayout, fritzUsernameInput, fritzUsernameLayout);
        }
        // The message carries the resource name of the first missing id rather than its integer
        // value.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
