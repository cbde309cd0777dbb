/*
 * Maps a saved theme index to a style resource. Any index outside the table, such as -1 or 1,
 * gives the app theme at index 0.
 */
package utils;

import com.tornerel.chemnotes.R;

public class ThemeUtils {

    // The themes in the order of their saved index; index 0 is the app theme.
    private static final int[] THEMES = {R.style.AppTheme};

    public static int getThemeResId(int index) {
        return index >= 0 && index < THEMES.length ? THEMES[index] : THEMES[0];
    }
}
