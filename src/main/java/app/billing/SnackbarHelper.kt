/*
 * Shows each given message as a long Snackbar anchored to the held view.
 */
package app.billing

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * Shows the billing messages as a Snackbar on the screen that holds view.
 */
class SnackbarHelper(val view: View) {

    fun showMessage(message: String) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show()
    }
}
