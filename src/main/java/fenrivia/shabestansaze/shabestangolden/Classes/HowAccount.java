/*
 * Routes a tap on an account entry. It fades the tapped image, then reads the is_login flag from
 * the Account preferences. A logged-in user goes straight to EditAccount. Otherwise a dialog with
 * an animated GIF is shown, and its button opens AboutSlider.
 */
package fenrivia.shabestansaze.shabestangolden.Classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import fenrivia.shabestansaze.shabestangolden.Activity.EditAccount;
import fenrivia.shabestansaze.shabestangolden.Activity.Slider.AboutSlider;
import fenrivia.shabestansaze.shabestangolden.R;

import com.bumptech.glide.Glide;

public class HowAccount {
    public static void How_Account(Activity activity , ImageView img){
        // img may be null, in which case the fade is skipped and only the routing happens.
        if(img != null){
            Animation anim = AnimationUtils.loadAnimation(activity,R.anim.alpha);
            // setFillAfter keeps the view at the animation's final state after it ends instead of
            // snapping back.
            anim.setFillAfter(true);
            img.startAnimation(anim);
        }
        SharedPreferences sh = activity.getSharedPreferences("Account",Context.MODE_PRIVATE);
        // A missing flag reads as false, so an account never marked as logged in gets the dialog.
        if(!sh.getBoolean("is_login",false)){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            View v = LayoutInflater.from(activity).inflate(R.layout.how_create_account_dialog,null,false);
            ImageView image = (ImageView) v.findViewById(R.id.IMG_accountD);
            TextView view = (TextView) v.findViewById(R.id.TXT_accountD);
            CardView done = (CardView) v.findViewById(R.id.CRD_accountD_done);

            // Glide loads the GIF drawable into the dialog image so that it plays.
            Glide.with(activity)
                    .load(R.drawable.gif_dialog_create_account)
                    .into(image);

            done.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("ResourceType")
                @Override
                public void onClick(View v) {
                    Animation anim = AnimationUtils.loadAnimation(activity,R.anim.alpha);
                    anim.setFillAfter(true);
                    done.startAnimation(anim);
                    activity.startActivity(new Intent(activity, AboutSlider.class));
                }
            });

            // show() on the builder both creates and displays the dialog; no AlertDialog reference
            // is kept.
            alertDialog.setView(v);
            alertDialog.show();

        }else{
            activity.startActivity(new Intent(activity,EditAccount.class));
        }
    }
}
