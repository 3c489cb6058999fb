/*
 * Shows one building project from the Intent extras that opened it: the main image, the
 * description, a location page in a WebView, a floor-plan image and a progress video. onCreate
 * stores two extras in static fields and starts the video. It maps the first four entries of the
 * "image" JSON array to the main, inside, outside and isometric image URLs. Then it wires the
 * buttons and calls showDetail last. The view switches replace the main image with one of those
 * URLs, falling back to the main image. Other buttons open progress, sales, purchase, dialer or
 * browser screens.
 */
package fenrivia.shabestansaze.shabestangolden.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import fenrivia.shabestansaze.shabestangolden.Activity.AiChat.SalesExpertActivity;
import fenrivia.shabestansaze.shabestangolden.Activity.Building.BuyBuilding;
import fenrivia.shabestansaze.shabestangolden.Activity.Building.ProjectPhysicalProgressActivity;
import fenrivia.shabestansaze.shabestangolden.Classes.CMToast;
import fenrivia.shabestansaze.shabestangolden.Classes.HowAccount;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.R;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailBuilding extends AppCompatActivity {

    CardView back;
    /**
     * The three image cards swap which stored image is shown in building_avatar; the fourth card
     * opens the virtual tour link.
     */
    CardView toor,izometric,into,out;
    ImageView building_avatar;
    /**
     * These four URLs start empty and are filled only when the "image" array has enough entries.
     * With two entries, for example, the outside and isometric URLs stay "".
     */
    String building_image="";
    String building_out_viewer_image="";
    String building_in_viewer_image="";
    String building_isometric_viewer_image="";

    WebView WBe;
    TextView desc,size_unit;
    TextView name;
    ImageView tavarom;
    Button sales,buy,call,video,proccess;
    /**
     * Static, so each DetailBuilding that opens overwrites the value left by the previous one.
     */
    public static String progress_percent;
    public static String bilding_id;
    VideoView proccess_video;
    ShimmerFrameLayout VIDEO_shim;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_building);

        // setStatusBarColor only exists from API 21 on, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.back_app));
        }

        back = (CardView) findViewById(R.id.CRD_detail_news_back);
        toor = (CardView) findViewById(R.id.CRD_detail_building_toor);
        izometric = (CardView) findViewById(R.id.CRD_detail_building_izometric);
        into = (CardView) findViewById(R.id.CRD_detail_building_into);
        out = (CardView) findViewById(R.id.CRD_detail_building_out);
        sales = (Button) findViewById(R.id.BTN_detail_unit_sales);
        call = (Button) findViewById(R.id.BTN_detail_building_call);
        video = (Button) findViewById(R.id.BTN_detail_building_videos);
        buy = (Button) findViewById(R.id.BTN_detail_building_buy);
        proccess = (Button) findViewById(R.id.BTN_proccess);
        // Declared final so the click listeners below can read the extras that opened this screen.
        final Intent intent = getIntent();
        progress_percent=intent.getStringExtra("progress_percent");
        proccess_video=(VideoView) findViewById(R.id.building_proccess_video);
        bilding_id=intent.getStringExtra("id");
        VIDEO_shim=(ShimmerFrameLayout) findViewById(R.id.VIDEO_shim);


        // Starts preparing the progress video early, before the image array is parsed and the
        // other views are bound.
        SetVideo(intent);










        try {
            // Parsing happens before showDetail, which loads building_image, so the main image URL
            // must be set by then.
            JSONArray building_image_array=new JSONArray(intent.getStringExtra("image"));
            for(int i=0;i<building_image_array.length();i++)
            {
                JSONObject building_imageJS=building_image_array.getJSONObject(i);

                // Only the first four entries are used; any more are ignored. Each stored URL is
                // Request.URL joined with the entry's "avatar" value.
                if(i==0)
                {
                    building_image= Request.URL+building_imageJS.getString("avatar");
                }
                else if(i==1)
                {
                    building_in_viewer_image=Request.URL+building_imageJS.getString("avatar");
                }
                else  if(i==2)
                {
                    building_out_viewer_image=Request.URL+building_imageJS.getString("avatar");
                }
                else  if(i==3)
                {
                    building_isometric_viewer_image=Request.URL+building_imageJS.getString("avatar");
                }
            }
        } catch (JSONException e) {
            // A parse failure leaves the URLs set so far, and the rest stay "".
            e.printStackTrace();
        }


        proccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animasi = AnimationUtils.loadAnimation(DetailBuilding.this, R.anim.alpha);
                animasi.setFillAfter(true);
                proccess.startAnimation(animasi);

                boolean connectivity = Request.isInternetAvailable(DetailBuilding.this);
                if (!connectivity) {
                    CMToast.showCustomToast(DetailBuilding.this, "اتصال اینترنت موجود نیست", "Error", Toast.LENGTH_LONG);

                }
                else
                {
                    // The literal text "null" marks a building with no recorded progress; in that
                    // case a toast is shown instead of opening the progress screen.
                    if(!progress_percent.equalsIgnoreCase("null"))
                    {
                        Intent progressIntent=new Intent(DetailBuilding.this,ProjectPhysicalProgressActivity.class);
                        // The progress screen gets the "percent" and "name" extras, not
                        // progress_percent itself.
                        progressIntent.putExtra("percent",intent.getStringExtra("percent"));
                        progressIntent.putExtra("name",intent.getStringExtra("name"));

                        startActivity(progressIntent);
                    }
                    else
                    {
                        CMToast.showCustomToast(DetailBuilding.this, "برای این پروژه هیچ پیشرفتی ثبت نشده است", "Error", Toast.LENGTH_LONG);

                    }

                }
            }
        });



        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animasi = AnimationUtils.loadAnimation(DetailBuilding.this, R.anim.alpha);
                animasi.setFillAfter(true);
                back.startAnimation(animasi);
                finish();
            }
        });

        sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Animation animasi = AnimationUtils.loadAnimation(DetailBuilding.this, R.anim.alpha);
                animasi.setFillAfter(true);
                sales.startAnimation(animasi);

                SharedPreferences sh=getSharedPreferences("Account", MODE_PRIVATE);
                boolean isLogin = sh.getBoolean("is_login", false);
                // Signed-out users go to HowAccount.How_Account instead of the sales expert
                // screen.
                if (isLogin==false) {
                    HowAccount.How_Account(DetailBuilding.this, null);

                }
                else
                {
                    Intent myIntent = new Intent(DetailBuilding.this, SalesExpertActivity.class);
                    startActivity(myIntent);


                }

            }
        });

        toor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation animasi = AnimationUtils.loadAnimation(DetailBuilding.this, R.anim.alpha);
                animasi.setFillAfter(true);
                toor.startAnimation(animasi);
                try {
                    // Any exception ends in the warning toast. This covers a missing link, since
                    // Uri.parse(null) throws, and no app that can open the URI.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("virtual_tor_link")));
                    startActivity(browserIntent);

                }
                catch (Exception ex)
                {
                    CMToast.showCustomToast(DetailBuilding.this, "هیچ توری مجازی برای این پروژه تعریف نشده", "Warning", Toast.LENGTH_LONG);

                }


            }
        });

        izometric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation animasi = AnimationUtils.loadAnimation(DetailBuilding.this, R.anim.alpha);
                animasi.setFillAfter(true);
                izometric.startAnimation(animasi);
                Intent intent=getIntent();
                try
                {
                    // Picasso throws IllegalArgumentException on an empty path, so a building with
                    // fewer than four images ends in the catch. The catch shows the main image
                    // instead.
                    Picasso.get().load(building_isometric_viewer_image).resize(700, 600).into(building_avatar);


                }
                catch (Exception ex)
                {
                    Picasso.get().load(building_image).resize(700, 600).into(building_avatar);


                }

            }
        });

        into.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animasi = AnimationUtils.loadAnimation(DetailBuilding.this, R.anim.alpha);
                animasi.setFillAfter(true);
                into.startAnimation(animasi);

                Intent intent=getIntent();
                try
                {
                    // Same fallback as the isometric view: an empty inside URL shows the main
                    // image.
                    Picasso.get().load(building_in_viewer_image).resize(700, 600).into(building_avatar);

                }
                catch (Exception ex)
                {
                    Picasso.get().load(building_image).resize(700, 600).into(building_avatar);

                }
            }
        });

        out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animasi = AnimationUtils.loadAnimation(DetailBuilding.this, R.anim.alpha);
                animasi.setFillAfter(true);
                out.startAnimation(animasi);

                Intent intent=getIntent();
                try
                {
                    // An empty outside URL shows the main image through the catch below.
                    Picasso.get().load(building_out_viewer_image).resize(700, 600).into(building_avatar);

                }
                catch (Exception ex)
                {
                    Picasso.get().load(building_image).resize(700, 600).into(building_avatar);

                }
            }
        });

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation animasi = AnimationUtils.loadAnimation(DetailBuilding.this, R.anim.alpha);
                animasi.setFillAfter(true);
                call.startAnimation(animasi);

                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:"+intent.getStringExtra("call_number")));
                startActivity(callIntent);
            }
        });

        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation animasi = AnimationUtils.loadAnimation(DetailBuilding.this, R.anim.alpha);
                animasi.setFillAfter(true);
                buy.startAnimation(animasi);

                Intent intent1 =getIntent();
                // A new Intent shadows the outer one, so the original extras are read through
                // intent1. The name comes from the TextView that showDetail filled.
                Intent intent=new Intent(DetailBuilding.this,BuyBuilding.class);
                intent.putExtra("buildingName",name.getText().toString());
                intent.putExtra("type",intent1.getStringExtra("type"));

                startActivity(intent);
            }
        });


        // Must stay last: it binds building_avatar and name, which the image-switch and buy
        // listeners use, and it needs building_image already parsed.
        showDetail();
    }

    /**
     * When online, sets the "process_video" URI and a media controller, and registers callbacks
     * that show the video once it is prepared. When offline, shows the error image instead of the
     * video.
     */
    private void SetVideo(final Intent intent) {
        boolean connectivity = Request.isInternetAvailable(DetailBuilding.this);
        if (connectivity) {
            // Uri.parse throws on a null string, so this relies on the "process_video" extra being
            // present.
            Uri ur=Uri.parse(intent.getStringExtra("process_video"));
            proccess_video.setVideoURI(ur);

            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(proccess_video);
            proccess_video.setMediaController(mediaController);


            // The shimmer stays visible until preparation succeeds; then the video grows to fill
            // its parent and starts playing.
            proccess_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Hide the shimmer and play the video
                public void onPrepared(MediaPlayer mp) {
                    VIDEO_shim.setVisibility(View.GONE);
                    ViewGroup.LayoutParams params = proccess_video.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;

                    proccess_video.setLayoutParams(params);
                    proccess_video.start();
                }
            });
            proccess_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            proccess_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    findViewById(R.id.IMG_DB_error_in_video).setVisibility(View.VISIBLE);
                    proccess_video.setVisibility(View.GONE);
                    // Returning true marks the error as handled, so VideoView shows no default
                    // error dialog and the error image takes its place.
                    return true;
                }
            });


        } else {
            // Offline: the same error image as a playback failure is shown, and no video URI is
            // set at all.
            CMToast.showCustomToast(DetailBuilding.this, "اتصال اینترنت موجود نیست", "Error", Toast.LENGTH_LONG);
            findViewById(R.id.IMG_DB_error_in_video).setVisibility(View.VISIBLE);
            proccess_video.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the detail views, loads the images and text from the extras, loads the location page
     * and wires the video dialog button.
     */
    private void showDetail() {
        WBe=(WebView)findViewById(R.id.WB_detail_building_location);
        building_avatar = (ImageView) findViewById(R.id.IMG_detail_building);
        size_unit= (TextView) findViewById(R.id.TXT_detail_building_size_unit);
        name=(TextView) findViewById(R.id.TXT_detail_news_name);
        desc=(TextView) findViewById(R.id.TXT_detail_building_description);
        tavarom=(ImageView) findViewById(R.id.IMG_detail_building_tavarom);

        Intent intent = getIntent();
        // An empty building_image (no parsed images) makes Picasso throw here, because this call
        // is not wrapped.
        Picasso.get().load(building_image).resize(700, 600).into(building_avatar);

        // If the floor-plan image fails to load, a built-in error drawable is shown instead.
        Picasso.get().load(intent.getStringExtra("tavarom")).resize(700, 600).into(tavarom, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {
                tavarom.setImageResource(R.drawable.eerrorinshowvideo);
            }
        });

        name.setText(intent.getStringExtra("name"));
        // Builds the text as the description, a blank line, a fixed address label, a new line,
        // then the address.
        desc.setText(intent.getStringExtra("desc")+"\n\n"+"آدرس"+"\n"+intent.getStringExtra("address"));
        size_unit.setText(intent.getStringExtra("units_size"));
        String[] location=intent.getStringExtra("locations").split("-");
        WBe.setVisibility(View.VISIBLE);



        WebSettings webSettings = WBe.getSettings();
        // JavaScript, DOM storage and geolocation are turned on for the HTML loaded from the
        // "locations" extra.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        int MY_PERMISSION_ACCESS_COURSE_LOCATION = 1;

        // Asks for fine location, request code 1, when it is not already granted; the page's
        // geolocation prompt is answered by the WebChromeClient below.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSION_ACCESS_COURSE_LOCATION);
        }
        WBe.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grant the page's geolocation request without retaining it
                callback.invoke(origin, true, false);
            }


        });

        // Wide viewport and overview mode scale the page to the WebView's width. LOAD_NO_CACHE
        // makes each load ignore the cache.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The "locations" extra is treated as raw HTML markup, not as a URL.
        WBe.loadData(intent.getStringExtra("locations"), "text/html; charset=UTF-8", null);


        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animasi = AnimationUtils.loadAnimation(DetailBuilding.this, R.anim.alpha);
                animasi.setFillAfter(true);
                video.startAnimation(animasi);

                // Each tap builds a new dialog whose VideoView starts playing the "video_link"
                // extra before the dialog is shown; it has no media controller.
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(DetailBuilding.this);
                View view2 = LayoutInflater.from(DetailBuilding.this).inflate(R.layout.show_video, null, false);
                VideoView video_view = (VideoView) view2.findViewById(R.id.VDV_building);
                Uri uri= Uri.parse(intent.getStringExtra("video_link"));
                video_view.setVideoURI(uri);
                video_view.start();
                alertDialog.setView(view2);
                alertDialog.show();
            }
        });




    }
}
