/*
 * Wraps the private "PREF" preferences file. It reads the saved circle colour, falling back to
 * colorPrimary when none is stored, and records a purchase by setting purchase_state to true
 * through apply().
 */
package app.billing

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.ContextCompat
import com.tornerel.chemnotes.R

/**
 * The app's saved settings, in the "PREF" file that Main2Activity also reads.
 */
class AppPreferences(private val context: Context) {

    @JvmField
    val preferences: SharedPreferences = context.getSharedPreferences("PREF", Context.MODE_PRIVATE)

    fun getCircleColor(): Int =
        preferences.getInt("circle_color", ContextCompat.getColor(context, R.color.colorPrimary))

    fun markPurchased() {
        preferences.edit().putBoolean("purchase_state", true).apply()
    }
}
