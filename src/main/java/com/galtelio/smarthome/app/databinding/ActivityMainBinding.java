/*
 * Builds typed references to the main screen's views. Either inflate creates the activity_main
 * layout and passes its root to bind, or a caller hands bind an existing tree. bind looks up each
 * of the twenty-four required child views by resource id. It then either wraps them all in one
 * holder whose fields never change, or throws naming the first id it could not find. Because bind
 * refuses to build the holder when any view is missing, every public field is non-null once an
 * instance exists.
 */
package com.galtelio.smarthome.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.galtelio.smarthome.app.R;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. The public fields all
 * point into the single view tree that bind was given.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot, which narrows the return type to LinearLayout
     * so callers need no cast.
     */
    private final LinearLayout rootView;
    public final Button addBonusTimeButton;
    public final Button blockInternetButton;
    public final MaterialCardView channelsCard;
    public final TextView channelsEmptyHintText;
    public final TextView channelsTitleText;
    public final TextView fritzActionStatusText;
    public final TextView fritzBudgetStatusText;
    public final MaterialCardView fritzCard;
    public final TextView fritzTitleText;
    public final LinearLayout internetControlsRow;
    public final LinearLayout launcherControlsRow;
    public final LinearLayout mediaControlsRow;
    public final Button pauseButton;
    public final Button playButton;
    public final LinearLayout powerControlsRow;
    public final Button refreshBudgetButton;
    public final TextView statePill;
    public final TextView statusText;
    public final MaterialToolbar toolbar;
    public final Button turnOffButton;
    public final Button turnOnButton;
    public final MaterialCardView tvControlsCard;
    public final TextView tvNameText;
    public final Button unblockInternetButton;

    /**
     * Private so that instances come only from bind, which has already rejected null for every
     * argument; the constructor itself copies the references without checking them.
     */
    private ActivityMainBinding(LinearLayout rootView,
                                Button addBonusTimeButton, Button blockInternetButton,
                                MaterialCardView channelsCard, TextView channelsEmptyHintText,
                                TextView channelsTitleText, TextView fritzActionStatusText,
                                TextView fritzBudgetStatusText, MaterialCardView fritzCard,
                                TextView fritzTitleText, LinearLayout internetControlsRow,
                                LinearLayout launcherControlsRow, LinearLayout mediaControlsRow,
                                Button pauseButton, Button playButton, LinearLayout powerControlsRow,
                                Button refreshBudgetButton, TextView statePill, TextView statusText,
                                MaterialToolbar toolbar, Button turnOffButton, Button turnOnButton,
                                MaterialCardView tvControlsCard, TextView tvNameText,
                                Button unblockInternetButton) {
        this.rootView = rootView;
        this.addBonusTimeButton = addBonusTimeButton;
        this.blockInternetButton = blockInternetButton;
        this.channelsCard = channelsCard;
        this.channelsEmptyHintText = channelsEmptyHintText;
        this.channelsTitleText = channelsTitleText;
        this.fritzActionStatusText = fritzActionStatusText;
        this.fritzBudgetStatusText = fritzBudgetStatusText;
        this.fritzCard = fritzCard;
        this.fritzTitleText = fritzTitleText;
        this.internetControlsRow = internetControlsRow;
        this.launcherControlsRow = launcherControlsRow;
        this.mediaControlsRow = mediaControlsRow;
        this.pauseButton = pauseButton;
        this.playButton = playButton;
        this.powerControlsRow = powerControlsRow;
        this.refreshBudgetButton = refreshBudgetButton;
        this.statePill = statePill;
        this.statusText = statusText;
        this.toolbar = toolbar;
        this.turnOffButton = turnOffButton;
        this.turnOnButton = turnOnButton;
        this.tvControlsCard = tvControlsCard;
        this.tvNameText = tvNameText;
        this.unblockInternetButton = unblockInternetButton;
    }

    /**
     * Returns the same LinearLayout that bind received, not a copy or a wrapper.
     */
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no container, so the root's layout parameters are not generated for any
     * parent; the result is the same as inflate(inflater, null, false).
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false; with true and a null parent, the
     * addView call below throws NullPointerException.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always passes attachToRoot false, because LayoutInflater returns the parent instead of
        // the new view when attaching, and bind needs the inflated root itself.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            // Attaching by hand after inflation keeps root pointing at the inflated view, so bind
            // still receives the layout's own top-level view.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts any tree whose root is a LinearLayout and whose descendants carry every required id.
     * A missing id gives NullPointerException. A root or found view of an incompatible type gives
     * ClassCastException.
     */
    public static ActivityMainBinding bind(View rootView) {
        // Declared outside the labeled block so that its last assigned value survives a break and
        // identifies the missing view in the exception message.
        int id;
        // A break from this block skips the constructor and falls through to the throw; reaching
        // the return means every lookup succeeded.
        missingId: {
            // id is assigned before each lookup. If addBonusTimeButton is absent, id still holds
            // R.id.addBonusTimeButton when the throw runs. Lookups follow field order and stop at
            // the first miss, so only one missing id is ever reported.
            id = R.id.addBonusTimeButton;
            // findChildViewById searches the descendants of rootView but not rootView itself, and
            // returns null instead of throwing when nothing matches; its generic result is cast to
            // Button at this assignment.
            Button addBonusTimeButton = ViewBindings.findChildViewById(rootView, id);
            if (addBonusTimeButton == null) {
                break missingId;
            }

            id = R.id.blockInternetButton;
            Button blockInternetButton = ViewBindings.findChildViewById(rootView, id);
            if (blockInternetButton == null) {
                break missingId;
            }

            id = R.id.channelsCard;
            MaterialCardView channelsCard = ViewBindings.findChildViewById(rootView, id);
            if (channelsCard == null) {
                break missingId;
            }

            id = R.id.channelsEmptyHintText;
            TextView channelsEmptyHintText = ViewBindings.findChildViewById(rootView, id);
            if (channelsEmptyHintText == null) {
                break missingId;
            }

            id = R.id.channelsTitleText;
            TextView channelsTitleText = ViewBindings.findChildViewById(rootView, id);
            if (channelsTitleText == null) {
                break missingId;
            }

            id = R.id.fritzActionStatusText;
            TextView fritzActionStatusText = ViewBindings.findChildViewById(rootView, id);
            if (fritzActionStatusText == null) {
                break missingId;
            }

            id = R.id.fritzBudgetStatusText;
            TextView fritzBudgetStatusText = ViewBindings.findChildViewById(rootView, id);
            if (fritzBudgetStatusText == null) {
                break missingId;
            }

            id = R.id.fritzCard;
            MaterialCardView fritzCard = ViewBindings.findChildViewById(rootView, id);
            if (fritzCard == null) {
                break missingId;
            }

            id = R.id.fritzTitleText;
            TextView fritzTitleText = ViewBindings.findChildViewById(rootView, id);
            if (fritzTitleText == null) {
                break missingId;
            }

            id = R.id.internetControlsRow;
            LinearLayout internetControlsRow = ViewBindings.findChildViewById(rootView, id);
            if (internetControlsRow == null) {
                break missingId;
            }

            id = R.id.launcherControlsRow;
            LinearLayout launcherControlsRow = ViewBindings.findChildViewById(rootView, id);
            if (launcherControlsRow == null) {
                break missingId;
            }

            id = R.id.mediaControlsRow;
            LinearLayout mediaControlsRow = ViewBindings.findChildViewById(rootView, id);
            if (mediaControlsRow == null) {
                break missingId;
            }

            id = R.id.pauseButton;
            Button pauseButton = ViewBindings.findChildViewById(rootView, id);
            if (pauseButton == null) {
                break missingId;
            }

            id = R.id.playButton;
            Button playButton = ViewBindings.findChildViewById(rootView, id);
            if (playButton == null) {
                break missingId;
            }

            id = R.id.powerControlsRow;
            LinearLayout powerControlsRow = ViewBindings.findChildViewById(rootView, id);
            if (powerControlsRow == null) {
                break missingId;
            }

            id = R.id.refreshBudgetButton;
            Button refreshBudgetButton = ViewBindings.findChildViewById(rootView, id);
            if (refreshBudgetButton == null) {
                break missingId;
            }

            id = R.id.statePill;
            TextView statePill = ViewBindings.findChildViewById(rootView, id);
            if (statePill == null) {
                break missingId;
            }

            id = R.id.statusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // A view with this id that is not a MaterialToolbar fails at this assignment with
            // ClassCastException rather than with the missing-view message.
            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.turnOffButton;
            Button turnOffButton = ViewBindings.findChildViewById(rootView, id);
            if (turnOffButton == null) {
                break missingId;
            }

            id = R.id.turnOnButton;
            Button turnOnButton = ViewBindings.findChildViewById(rootView, id);
            if (turnOnButton == null) {
                break missingId;
            }

            id = R.id.tvControlsCard;
            MaterialCardView tvControlsCard = ViewBindings.findChildViewById(rootView, id);
            if (tvControlsCard == null) {
                break missingId;
            }

            id = R.id.tvNameText;
            TextView tvNameText = ViewBindings.findChildViewById(rootView, id);
            if (tvNameText == null) {
                break missingId;
            }

            // Last required lookup; once it passes, all twenty-four references are known to be
            // non-null.
            id = R.id.unblockInternetButton;
            Button unblockInternetButton = ViewBindings.findChildViewById(rootView, id);
            if (unblockInternetButton == null) {
                break missingId;
            }

            // The root is cast only here, after every child was found, so a tree whose root is not
            // a LinearLayout fails with ClassCastException at this point.
            return new ActivityMainBinding((LinearLayout) rootView, addBonusTimeButton,
                    blockInternetButton, channelsCard, channelsEmptyHintText, channelsTitleText,
                    fritzActionStatusText, fritzBudgetStatusText, fritzCard, fritzTitleText,
                    internetControlsRow,
                    launcherControlsRow, mediaControlsRow, pauseButton, playButton, powerControlsRow,
                    refreshBudgetButton,
                    statePill, statusText, toolbar, turnOffButton, turnOnButton, tvControlsCard,
                    tvNameText,
                    unblockInternetButton);
        }
        // getResourceName turns the numeric id into its package:type/entry name. For example, a
        // missing toolbar is reported as its id/toolbar resource name rather than as a bare
        // integer.
        throw new NullPointerException("Missing required view with ID: "
                + rootView.getResources().getResourceName(id));
    }
}
