/*
 * Hosts the app's four main screens in one container and switches between them with a bottom
 * navigation bar. onCreate makes one instance of each fragment, picks the first screen from the
 * static setMenu, then attaches the selection listener. Account and Chat open only when the
 * "Account" preferences mark the user as logged in; otherwise a dialog offers the account-creation
 * slider. Every switch goes through ReplaceFragment.
 */
package fenrivia.shabestansaze.shabestangolden.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fenrivia.shabestansaze.shabestangolden.Activity.Slider.AboutSlider;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Fragment.AccountFragment;
import fenrivia.shabestansaze.shabestangolden.Fragment.BuildingFragment;
import fenrivia.shabestansaze.shabestangolden.Fragment.ChatFragment;
import fenrivia.shabestansaze.shabestangolden.Fragment.HomeFragment;
import fenrivia.shabestansaze.shabestangolden.R;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class Main extends AppCompatActivity {
    BottomNavigationView nv;
    /**
     * Static, so other code can set it before starting this activity to choose the opening tab; a
     * value other than the four handled names shows no fragment.
     */
    public static String setMenu = "Home";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // setStatusBarColor exists from API 21, so older devices keep the default color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();

            // change the status bar color
            window.setStatusBarColor(getResources().getColor(R.color.back_app));
        }
        nv = findViewById(R.id.BNV);
        //SetAllFragment
        final AccountFragment accountFragment = new AccountFragment();
        final HomeFragment homeFragment = new HomeFragment();
        final BuildingFragment buildingFragment = new BuildingFragment();
        final ChatFragment chatFragment = new ChatFragment();
        Request.RQ_ONLINE_UPDATE(Main.this);

        //SwitchFragment
        switch (setMenu) {
            case "Home":
                ReplaceFragment(homeFragment);
                nv.setSelectedItemId(R.id.Home_menu);
                break;
            case "Account":
                ReplaceFragment(accountFragment);
                nv.setSelectedItemId(R.id.Account_menu);
                break;
            case "Building":
                ReplaceFragment(buildingFragment);
                nv.setSelectedItemId(R.id.Building_menu);
                break;
            case "Chat":
                ReplaceFragment(chatFragment);
                nv.setSelectedItemId(R.id.Chat_menu);
                break;
        }


        //ClickEventNavigationView
        SharedPreferences sh = getSharedPreferences("Account", MODE_PRIVATE);
        nv.setOnItemSelectedListener(item -> {
            int id = item.getItemId();
            if (id == R.id.Account_menu) {
                // Account and Chat need is_login. Otherwise the dialog opens and the current
                // fragment and tab stay.
                if(!sh.getBoolean("is_login", false)){
                    showAccountDialog();
                    return false;
                }
                else {
                    ReplaceFragment(accountFragment);
                }
            } else if (id == R.id.Home_menu) {
                ReplaceFragment(homeFragment);
            } else if (id == R.id.Building_menu) {
                ReplaceFragment(buildingFragment);
            } else if (id == R.id.Chat_menu) {
                if(!sh.getBoolean("is_login", false)){
                    showAccountDialog();
                    return false;
                }
                else {
                    ReplaceFragment(chatFragment);
                }
            }
            // Returning true marks the tapped item as selected; the dialog branches return false.
            return true;
        });
    }

    /**
     * Swaps whatever is in the FrameLayout container for the given fragment; commit() schedules
     * the change rather than running it at once.
     */
    private void ReplaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.FrameLayout, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Builds a dialog showing an animated GIF loaded by Glide; tapping its done card plays the
     * alpha animation and opens AboutSlider.
     */
    private void showAccountDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        final View v = LayoutInflater.from(this).inflate(R.layout.how_create_account_dialog, null, false);
        ImageView image = v.findViewById(R.id.IMG_accountD);
        TextView view=v.findViewById(R.id.TXT_accountD);
        CardView done = v.findViewById(R.id.CRD_accountD_done);
        Glide.with(this).load(R.drawable.gif_dialog_create_account).into(image);
        done.setOnClickListener(v1 -> {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.alpha);
            anim.setFillAfter(true);
            done.startAnimation(anim);
            startActivity(new Intent(this, AboutSlider.class));
        });
        alertDialog.setView(v);
        alertDialog.show();
    }
}
