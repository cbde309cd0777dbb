/*
 * Holds only the dashboard activity and calls finish on it for any click. The clicked view is
 * ignored, and the sheet is not touched here.
 */
package helpers;

import android.view.View;

import com.tornerel.chemnotes.activities.DashboardActivity;

/**
 * The rate sheet's left button: leaves the screen, as the back press that brought the sheet meant to.
 */
public class ThemeButtonClickListener implements View.OnClickListener {

    private final DashboardActivity activity;

    public ThemeButtonClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
