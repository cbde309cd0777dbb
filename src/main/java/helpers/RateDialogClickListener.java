/*
 * Holds the dashboard activity and the sheet to dismiss. On a click it closes the sheet first,
 * then hands both store addresses for the running package to openUrl, which chooses between them.
 * DashboardActivityTest shows that when neither address resolves, an ActivityNotFoundException
 * reaches the caller.
 */
package helpers;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tornerel.chemnotes.activities.DashboardActivity;

/**
 * The rate sheet's "Yes !" button: closes the sheet and opens the app's store page, in the store
 * app when one is there, else in the browser.
 */
public class RateDialogClickListener implements View.OnClickListener {

    private final DashboardActivity activity;
    private final BottomSheetDialog dialog;

    public RateDialogClickListener(DashboardActivity activity, BottomSheetDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        String packageName = activity.getPackageName();
        activity.openUrl("market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }
}
