/*
 * Shows the signed-in user's contracts as a vertical list, with a fixed image slider above it.
 * onCreate builds the slider, wires the back card and calls rc once. rc sends an authenticated GET
 * keyed by the stored national-code preference. Its callback turns the JSON array into
 * ContractModel items in the shared models list, and only then attaches the adapter. An empty
 * array shows the not-found text, and a malformed reply shows an error toast; in both cases the
 * loading shimmer is hidden.
 */
package fenrivia.shabestansaze.shabestangolden.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Adapters.ContractAdapter;
import fenrivia.shabestansaze.shabestangolden.Classes.CMToast;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Models.ContractModel;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contract_Writing_Activity extends AppCompatActivity {

    ImageSlider slider;
    RecyclerView rc;
    ContractAdapter adapter;
    /**
     * Filled only inside the request callback and then handed to the adapter, so it must exist
     * before rc runs.
     */
    List<ContractModel> models;
                    CardView CRD_list_cotract;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_writing);

        // Created before the request is sent, because the response callback appends to this list.
        models=new ArrayList<>();
        slider=findViewById(R.id.contract_slider);
        rc=findViewById(R.id.RC_contract_detail);


        CRD_list_cotract = (CardView) findViewById(R.id.CRD_list_cotract);
        // The fade animation starts, but finish() is called at once, so the screen closes without
        // waiting for it to end.
        CRD_list_cotract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation animasi = AnimationUtils.loadAnimation(Contract_Writing_Activity.this, R.anim.alpha);
                animasi.setFillAfter(true);
                CRD_list_cotract.startAnimation(animasi);

                finish();
            }
        });

        // Five slides that all show the same drawable, scaled to fit the slider.
        ArrayList<SlideModel> imageList = new ArrayList<>();

        imageList.add(new SlideModel(R.drawable.contract, ScaleTypes.FIT));
        imageList.add(new SlideModel(R.drawable.contract, ScaleTypes.FIT));
        imageList.add(new SlideModel(R.drawable.contract, ScaleTypes.FIT));
        imageList.add(new SlideModel(R.drawable.contract, ScaleTypes.FIT));
        imageList.add(new SlideModel(R.drawable.contract, ScaleTypes.FIT));
        slider.setImageList(imageList);


        // Runs once for each creation of the activity, so a recreated screen fetches again into a
        // new, empty models list.
        rc(Contract_Writing_Activity.this);




    }

    /**
     * Reads the token and national code from the "Account" preferences, and queues the request
     * that fills and shows the contract list.
     */
    private void rc(Activity activity) {
                            SharedPreferences sh =activity.getSharedPreferences("Account", MODE_PRIVATE);

        // Defaults to an empty string when no token is stored, so the header then becomes just
        // "Bearer ".
        final String token=sh.getString("token","");

        // The national code becomes a path segment; if it is missing, the segment is empty.
        StringRequest stringRequest = new StringRequest(StringRequest.Method.GET, "https://api-host.example/api/users/userfiles/" +
                sh.getString("code_meli","") + "/", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {


                    String result = "";


                        // The response bytes are re-read as UTF-8, so text the server sent as
                        // UTF-8 but Volley decoded as ISO-8859-1 displays correctly.
                        result = new String(response.getBytes("ISO-8859-1"), "UTF-8");

                    JSONArray jsonArray = new JSONArray(result);
                    String REMAIN_STRING="https://api-host.example";
                    // Only the exact text "[]" counts as empty. After showing the not-found text,
                    // control still falls through to show the list with an empty adapter.
                    if(result.equalsIgnoreCase("[]"))
                    {
                        findViewById(R.id.TXT_contract_not).setVisibility(View.VISIBLE);
                        findViewById(R.id.SHIM_contract).setVisibility(View.GONE);

                    }
                    else {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject Jobmap = jsonArray.getJSONObject(i);
                            List<String> mylist = new ArrayList<>();
                            // "images" is optional; a contract without it gets an empty image
                            // list.
                            if (Jobmap.has("images")) {
                                JSONArray extra = Jobmap.getJSONArray("images");
                                    for(int j=0;j<extra.length();j++)
                                    {
                                        JSONObject Jobmap2 = extra.getJSONObject(j);

                                        String image =Jobmap2.getString("image");
                                        // Image paths arrive relative to the API host, so the host
                                        // prefix is added before the adapter loads them.
                                        image=REMAIN_STRING+image;
                                        mylist.add(image);

                                    }


                            }
                            // A missing "title" throws JSONException, which stops the loop; the
                            // items added so far are then never shown, because the adapter is only
                            // set after the loop.
                            models.add(new ContractModel("",Jobmap.getString("title"),mylist));

                        }
                    }
                    findViewById(R.id.SHIM_contract).setVisibility(View.GONE);
                    rc.setVisibility(View.VISIBLE);
                    // The adapter is created once all items are parsed, so the list appears in one
                    // step and not item by item.
                    adapter=new ContractAdapter(Contract_Writing_Activity.this,models);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(Contract_Writing_Activity.this, RecyclerView.VERTICAL, false);
                    RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                    rc.setItemAnimator(itemAnimator);
                    rc.setLayoutManager(layoutManager);
                    rc.setAdapter(adapter);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    // Covers invalid JSON and missing keys: the shimmer is hidden and an error
                    // toast is shown instead of the list.
                    e.printStackTrace();
                    findViewById(R.id.SHIM_contract).setVisibility(View.GONE);
                    CMToast.showCustomToast(Contract_Writing_Activity.this, "خطا در ارتباط با سرور", "Error", Toast.LENGTH_LONG);
                }


            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Aghsatssss", error.toString());
                // The toast is shown for every failure, including timeouts, before any
                // status-specific handling runs.
                CMToast.showCustomToast(Contract_Writing_Activity.this, "خطا در ارتباط با سرور", "Error", Toast.LENGTH_LONG);
                // Timeouts and connection failures carry no network response
                if (error.networkResponse != null) {
                    Request.OnError(Contract_Writing_Activity.this, error, new String(error.networkResponse.data), error.networkResponse.statusCode);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same headers go on every attempt, including the retry, and the token is
                // captured when rc runs.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Authorization", "Bearer " + token);

                return params;
            }
        };


        // The first attempt waits 100 s. After one retry with backoff multiplier 1.0, Volley's
        // timeout becomes 100 000 + 100 000 × 1.0 = 200 000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                1,
                1.0f));
        // Adding request to request queue
        RequestQueue rQueue = Request.queue(Contract_Writing_Activity.this);
        // Sending is asynchronous: onResponse or onErrorResponse later runs on the main thread.
        rQueue.add(stringRequest);
    }
}
