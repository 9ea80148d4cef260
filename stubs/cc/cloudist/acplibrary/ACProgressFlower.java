// Stand-in for the ACProgressFlower dialog library: a plain dialog with a spinner and the text.
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ACProgressFlower extends Dialog {
    ACProgressFlower(Context context, String text) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        TextView label = new TextView(context);
        label.setText(text);
        label.setPadding(32, 0, 0, 0);
        layout.addView(label);
        setContentView(layout);
        setCancelable(false);
    }

    public static class Builder {
        private final Context context;
        private String text = "";

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Ignores its argument, as do themeColor, petalThickness and fadeColor; the library uses
         * them to draw and colour its flower.
         */
        public Builder direction(int direction) {
            return this;
        }

        public Builder themeColor(int color) {
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder petalThickness(int thickness) {
            return this;
        }

        public Builder fadeColor(int color) {
            return this;
        }

        public ACProgressFlower build() {
            return new ACProgressFlower(context, text);
        }
    }
}
