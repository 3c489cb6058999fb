/*
 * Shows the physical progress of one building project. onCreate binds the views, streams the video
 * whose link sits in BuildingAdapter.video_link, and fills the name and percent from the launching
 * Intent. It then fires two independent GETs to the same progress URL built from
 * DetailBuilding.bilding_id. requestProcess turns the response into one ProccessModel per stage
 * for a horizontal list, and its callback fills the vertical rc_media list with one stage's images
 * and videos. RC_ALL_MEDIA flattens the same response into one horizontal list of title entries
 * followed by their media, and only its success swaps the shimmer scroll view for the real
 * content.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.Building;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Activity.DetailBuilding;
import fenrivia.shabestansaze.shabestangolden.Adapters.BuildingAdapter;
import fenrivia.shabestansaze.shabestangolden.Adapters.ProccessAdapter;
import fenrivia.shabestansaze.shabestangolden.Adapters.ProccessMediaAdapter;
import fenrivia.shabestansaze.shabestangolden.Adapters.ProccessMediaAllAdapter;
import fenrivia.shabestansaze.shabestangolden.Classes.CMToast;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Models.ProccessMediaAllModel;
import fenrivia.shabestansaze.shabestangolden.Models.ProccessMediaModel;
import fenrivia.shabestansaze.shabestangolden.Models.ProccessModel;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectPhysicalProgressActivity extends AppCompatActivity {
    /**
     * rc_process lists stages, rc_media shows one stage's media, and rc_all_media shows every
     * stage's media in a single row.
     */
    private RecyclerView rc_process, rc_media, rc_all_media;
    private TextView txt_proccess_name, project_name, txt_percent;
    private List<ProccessModel> models;
    /**
     * Mixes title-only entries and media-only entries in one list, rebuilt on each RC_ALL_MEDIA
     * response.
     */
    private List<ProccessMediaAllModel> modelsAllMedia;
    private ProccessAdapter adapter;
    private ProccessMediaAllAdapter adapterAllMedia;
    private VideoView proccess_video;
    private ProgressBar proccess;
    ShimmerFrameLayout VIDEO_shim;
    /**
     * scr holds the real content and scr_shimmer the placeholder; only a successful RC_ALL_MEDIA
     * response swaps them.
     */
    private ScrollView scr, scr_shimmer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_physical_progress);
        VIDEO_shim = findViewById(R.id.VIDEO_shim2);
        rc_process = findViewById(R.id.RC_proccess22);
        project_name = findViewById(R.id.TXT_P_name);
        rc_media = findViewById(R.id.RC_media);
        txt_percent = findViewById(R.id.TXT_P_precent);
        txt_proccess_name = findViewById(R.id.TXT_proccess_name);
        proccess_video = findViewById(R.id.building_proccess_video2);
        proccess = findViewById(R.id.PR_P);
        scr = findViewById(R.id.SCR_PP);
        scr_shimmer = findViewById(R.id.SCR_PP_shimmer);

        // rc_media gets its layout manager up front because its adapter is set later, from the
        // ProccessAdapter callback.
        rc_media.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rc_media.setItemAnimator(new DefaultItemAnimator());
        // The link is read from BuildingAdapter's static field when the activity is created;
        // playback waits for the prepared callback below.
        Uri videoUri = Uri.parse(BuildingAdapter.video_link);
        proccess_video.setVideoURI(videoUri);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(proccess_video);
        proccess_video.setMediaController(mediaController);
        // Once the stream is prepared, the shimmer is removed, the video view grows to
        // MATCH_PARENT height, and playback starts without user input.
        proccess_video.setOnPreparedListener(mediaPlayer -> {
            VIDEO_shim.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = proccess_video.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            proccess_video.setLayoutParams(layoutParams);
            proccess_video.start();
        });
        findViewById(R.id.CRD_P_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(ProjectPhysicalProgressActivity.this, R.anim.alpha);
                anim.setFillAfter(true);
                findViewById(R.id.CRD_P_back).startAnimation(anim);
                // finish is called right after the fade starts, so the activity closes without
                // waiting for it.
                finish();
            }
        });
        // دریافت و نمایش داده‌ها
        Intent intent = getIntent();
        project_name.setText(intent.getStringExtra("name"));
        // The percent extra must be an integer string: Integer.valueOf throws
        // NumberFormatException on null or on text like "45.5", which stops onCreate. E.g. "45"
        // sets the bar to 45 and the label to 45 plus the unit text.
        proccess.setProgress(Integer.valueOf(intent.getStringExtra("percent")));
        txt_percent.setText(intent.getStringExtra("percent") + " درصد");

        // Both requests hit the same URL and run independently; their responses may arrive in
        // either order, and each handles its own errors.
        requestProcess();
        RC_ALL_MEDIA();
    }

    private void requestProcess() {
        String project_id = DetailBuilding.bilding_id;
        // Offline, this method and RC_ALL_MEDIA each show their own toast, so two toasts appear
        // and the shimmer stays.
        if (!Request.isInternetAvailable(this)) {
            CMToast.showCustomToast(this, "اتصال اینترنت موجود نیست", "Error", Toast.LENGTH_LONG);
            return;
        }

        String url = "https://backend.example/api/building/progress/" + project_id + "/";

        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url,
                response -> {
                    try {
                        // re-decode the response text as UTF-8
                        byte[] bytes = response.getBytes("ISO-8859-1");
                        String myJSON = new String(bytes, "UTF-8");

                        JSONArray jsonArray = new JSONArray(myJSON);
                        // Replaced rather than appended to, so each response rebuilds the stage
                        // list from scratch.
                        models = new ArrayList<>();

                        for (int position = 0; position < jsonArray.length(); position++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(position);
                            String id = jsonObject.getString("id");
                            String title = jsonObject.getString("title");
                            String date = jsonObject.getString("date");
                            // getJSONArray throws if a stage lacks the images or videos key, which
                            // aborts the whole parse into the catch below; RC_ALL_MEDIA uses
                            // optJSONArray instead and skips such a stage's media.
                            JSONArray imagesArray = jsonObject.getJSONArray("images");
                            JSONArray videosArray = jsonObject.getJSONArray("videos");
                            List<ProccessMediaModel> mediaList = new ArrayList<>();

                            for (int i = 0; i < imagesArray.length(); i++) {
                                JSONObject mediaObj = imagesArray.getJSONObject(i);
                                // isNull is true for a missing key as well as for JSON null, so
                                // either becomes an empty string, which the prefix checks below
                                // leave alone.
                                String image = mediaObj.isNull("image") ? "" : mediaObj.getString("image");
                                String video = mediaObj.isNull("video") ? "" : mediaObj.getString("video");

                                // Relative paths get the backend host prepended, while values
                                // starting with http, including https, are kept as they are; e.g.
                                // /media/a.jpg becomes the host followed by /media/a.jpg.
                                if (!image.isEmpty() && !image.startsWith("http")) {
                                    image = "https://backend.example" + image;
                                }
                                if (!video.isEmpty() && !video.startsWith("http")) {
                                    video = "https://backend.example" + video;
                                }

                                mediaList.add(new ProccessMediaModel(image, video));
                            }

                            // Entries from the videos array go through the same image and video
                            // extraction and are added after all of the stage's images, so
                            // mediaList keeps images first.
                            for (int i = 0; i < videosArray.length(); i++) {
                                JSONObject mediaObj = videosArray.getJSONObject(i);
                                String image = mediaObj.isNull("image") ? "" : mediaObj.getString("image");
                                String video = mediaObj.isNull("video") ? "" : mediaObj.getString("video");

                                if (!image.isEmpty() && !image.startsWith("http")) {
                                    image = "https://backend.example" + image;
                                }
                                if (!video.isEmpty() && !video.startsWith("http")) {
                                    video = "https://backend.example" + video;
                                }

                                mediaList.add(new ProccessMediaModel(image, video));
                            }

                            models.add(new ProccessModel(id, title, date, mediaList));
                        }

                        // The callback receives a ProccessModel from ProccessAdapter; it sets the
                        // header text to that stage's title and swaps rc_media's adapter for one
                        // over that stage's media.
                        adapter = new ProccessAdapter(this, models, model -> {
                            txt_proccess_name.setText(model.getTitle());

                            List<ProccessMediaModel> mediaModels = model.getProccessMediaModels();
                            if (mediaModels != null && !mediaModels.isEmpty()) {
                                ProccessMediaAdapter adapter = new ProccessMediaAdapter(this, mediaModels);
                                rc_media.setAdapter(adapter);
                            } else {
                                // Clearing the adapter removes the previous stage's media so it
                                // isn't shown under the new title.
                                rc_media.setAdapter(null); // اگر هیچ داده‌ای نبود
                                Toast.makeText(this, "هیچ عکس یا ویدیویی وجود ندارد", Toast.LENGTH_SHORT).show();
                            }
                        });

                        // Layout and adapter are attached only after a full parse, so a bad
                        // response leaves rc_process empty.
                        rc_process.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                        rc_process.setItemAnimator(new DefaultItemAnimator());
                        rc_process.setAdapter(adapter);
                    } catch (Exception e) {
                        // Any parse failure, including a missing key or a charset error, ends in
                        // this toast; no retry layout is offered here.
                        CMToast.showCustomToast(this, "پاسخ دریافتی از سرور معتبر نیست", "Error", Toast.LENGTH_LONG);
                        e.printStackTrace();
                    }
                },
                error -> {
                    CMToast.showCustomToast(this, "خطا در ارتباط با سرور", "Error", Toast.LENGTH_LONG);
                    error.printStackTrace();
                    // No body or status is extracted from the error: Request.OnError always gets
                    // an empty body and status 0 here.
                    Request.OnError(this, error, "", 0);
                });

        RequestQueue queue = Request.queue(this);
        queue.add(request);
    }


    /**
     * Builds one flat list per response: for each stage, a title-only entry, then one entry per
     * image, then one per video. E.g. a stage with two images and one video yields four entries in
     * that order.
     */
    private void RC_ALL_MEDIA() {
        modelsAllMedia = new ArrayList<>();
        rc_all_media = findViewById(R.id.RC_PP_media);
        String project_id = DetailBuilding.bilding_id;

        if (!Request.isInternetAvailable(this)) {
            CMToast.showCustomToast(this, "اتصال اینترنت موجود نیست", "Error", Toast.LENGTH_LONG);
            return;
        }

        String url = "https://backend.example/api/building/progress/" + project_id + "/";

        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url,
                response -> {
                    try {
                        byte[] bytes = response.getBytes("ISO-8859-1");
                        String myJSON = new String(bytes, "UTF-8");

                        JSONArray jsonArray = new JSONArray(myJSON);
                        // Cleared before refilling so a response never adds to entries left from
                        // an earlier one.
                        modelsAllMedia.clear();

                        for (int position = 0; position < jsonArray.length(); position++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(position);

                            // A missing title falls back to a default label instead of throwing.
                            String title = jsonObject.optString("title", "بدون عنوان");
                            modelsAllMedia.add(new ProccessMediaAllModel("", "", "", title));

                            JSONArray imagesArray = jsonObject.optJSONArray("images");
                            if (imagesArray != null) {
                                for (int j = 0; j < imagesArray.length(); j++) {
                                    JSONObject imageObj = imagesArray.getJSONObject(j);
                                    // getString throws on a missing image key, which aborts the
                                    // whole list into the catch below.
                                    String imagePath = imageObj.getString("image");
                                    modelsAllMedia.add(new ProccessMediaAllModel("", imagePath, "", ""));
                                }
                            }

                            JSONArray videosArray = jsonObject.optJSONArray("videos");
                            if (videosArray != null) {
                                for (int j = 0; j < videosArray.length(); j++) {
                                    JSONObject videoObj = videosArray.getJSONObject(j);
                                    // A missing video key likewise aborts the whole list.
                                    String videoPath = videoObj.getString("video");
                                    modelsAllMedia.add(new ProccessMediaAllModel("", "", videoPath, ""));
                                }
                            }
                        }

                        adapterAllMedia = new ProccessMediaAllAdapter(this, modelsAllMedia);
                        rc_all_media.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                        rc_all_media.setItemAnimator(new DefaultItemAnimator());
                        rc_all_media.setAdapter(adapterAllMedia);

                        // The content appears only here, so if this request fails the shimmer
                        // placeholder stays even when requestProcess succeeded.
                        scr.setVisibility(View.VISIBLE);
                        scr_shimmer.setVisibility(View.GONE);

                    } catch (Exception e) {
                        CMToast.showCustomToast(this, "پاسخ دریافتی از سرور معتبر نیست", "Error", Toast.LENGTH_LONG);
                        e.printStackTrace();
                    }
                },
                error -> {
                    CMToast.showCustomToast(this, "خطا در ارتباط با سرور", "Error", Toast.LENGTH_LONG);
                    error.printStackTrace();
                    // Error handling matches requestProcess: a toast, then Request.OnError with an
                    // empty body and status 0.
                    Request.OnError(this, error, "", 0);
                });

        RequestQueue queue = Request.queue(this);
        queue.add(request);
    }
}
