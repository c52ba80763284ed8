// Stand-in for Toasty: plain toasts showing the text in the Config's text size; it draws no icons
// or colours, so the withIcon arguments and tintIcon change nothing.
package es.dmoral.toasty;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.Toast;

public class Toasty {

    private static int textSize = 16;

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return normal(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return normal(context, message, duration);
    }

    public static Toast warning(Context context, CharSequence message, int duration, boolean withIcon) {
        return normal(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return normal(context, message, duration);
    }

    public static Toast normal(Context context, CharSequence message, int duration) {
        SpannableString text = new SpannableString(message);
        // The true flag makes the span's size dp, not sp, so the user's font scale does not
        // enlarge this text, unlike Toasty, which sets its text size in sp.
        text.setSpan(new AbsoluteSizeSpan(textSize, true), 0, text.length(), 0);
        return Toast.makeText(context, text, duration);
    }

    public static class Config {

        private static final Config INSTANCE = new Config();

        private int textSize = 16;

        public static Config getInstance() {
            return INSTANCE;
        }

        public Config tintIcon(boolean tintIcon) {
            return this;
        }

        public Config setTextSize(int sizeInSp) {
            textSize = sizeInSp;
            return this;
        }

        public void apply() {
            Toasty.textSize = textSize;
        }
    }
}
