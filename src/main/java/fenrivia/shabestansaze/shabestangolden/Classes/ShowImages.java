/*
 * Loads the cached profile picture from the Account preferences into an ImageView with Picasso,
 * falling back to a fixed placeholder image.
 */
package fenrivia.shabestansaze.shabestangolden.Classes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ShowImages {
    public static void ShowProfile(Activity activity , ImageView img){
        SharedPreferences sh = activity.getSharedPreferences("Account",Context.MODE_PRIVATE);

        // The placeholder address is used both when no profile is stored and when loading the
        // stored one fails.
        Picasso.get().load(sh.getString("profile","https://uploadkon.ir/uploads/a81821_24images.png")).into(img, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                Picasso.get().load("https://uploadkon.ir/uploads/a81821_24images.png").into(img);
            }
        });

    }
}
