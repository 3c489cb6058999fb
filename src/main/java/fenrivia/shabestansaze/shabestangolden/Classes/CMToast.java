/*
 * Shows a toast built from the custom_toast layout. Its icon and background colour follow a type
 * name matched without regard to case, and its text and duration come from the caller.
 */
package fenrivia.shabestansaze.shabestangolden.Classes;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import fenrivia.shabestansaze.shabestangolden.R;

public class CMToast {
    public static void showCustomToast(Activity activity, String message,String Type,int duration) {
        // Inflate the custom layout
        View v = LayoutInflater.from(activity).inflate(R.layout.custom_toast, null);
        TextView textView = (TextView) v.findViewById(R.id.TXT_toast_text);
        ImageView img = (ImageView) v.findViewById(R.id.IMG_toast);
        ConstraintLayout con = (ConstraintLayout) v.findViewById(R.id.CON_toast);

        // Only Error, Warning and Success restyle the view; any other type keeps the layout's own
        // icon and background.
        if(Type.equalsIgnoreCase("Error")){
            img.setImageResource(R.drawable.ic_error);
            con.setBackgroundColor(Color.parseColor("#ED4B4B"));
        }else if(Type.equalsIgnoreCase("Warning")){
            img.setImageResource(R.drawable.ic_wraning);
            // Warning takes its colour from the theme colour resource instead of a parsed hex
            // string.
            con.setBackgroundResource(R.color.theme);
        }else if(Type.equalsIgnoreCase("Success")){
            img.setImageResource(R.drawable.ic_success);
            con.setBackgroundColor(Color.parseColor("#4CAF50"));
        }

        textView.setText(message);

        // Create a Toast object and set the view and duration
        Toast toast = new Toast(activity);
        // The duration goes straight to Toast, so callers pass Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.setView(v);
        toast.show();

    }
}
