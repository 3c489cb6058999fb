/*
 * Shows the user's instalment plans as a list. onCreate sets up the back button and calls
 * RQ_Get_Aghsat. That method GETs the instalment details for the stored code_meli with the stored
 * token, turns each array element into an AghsatModel and hands the list to an AghsatAdapter. A
 * server reply saying the user has no instalments switches to the empty-state text instead; a
 * failure with no HTTP reply shows a connection toast.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.Wallet;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Adapters.AghsatAdapter;
import fenrivia.shabestansaze.shabestangolden.Classes.CMToast;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Models.AghsatModel;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Aghsat extends AppCompatActivity {
    RecyclerView rc;
    /**
     * Created once in onCreate and filled only by RQ_Get_Aghsat, which runs once per onCreate, so
     * items are not added twice.
     */
    List<AghsatModel> models;
    AghsatAdapter adapter;
    /**
     * Empty-state text, shown when the server reports no instalments.
     */
    TextView noting_aghsat;
    /**
     * Static, so these four strings are shared by every Aghsat instance and can be reached from
     * any class; each starts empty.
     */
    public static String inAmount = "";
    public static String inState = "";
    public static String inUniCode = "";
    public static String inFeePercent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aghsat);
        noting_aghsat = findViewById(R.id.TXT_aghsat_noting);
        models = new ArrayList<>();
        rc = findViewById(R.id.RC_aghsat);
        findViewById(R.id.CRD_aghsat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(Aghsat.this, R.anim.alpha);
                anim.setFillAfter(true);
                findViewById(R.id.CRD_aghsat).startAnimation(anim);
                finish();
            }
        });

        // The activity argument is used only to read the Account preferences.
        RQ_Get_Aghsat(this);
    }

    /**
     * Builds and queues the instalment request; the SHIM_aghsat placeholder stays until the reply
     * or failure is handled.
     */
    private void RQ_Get_Aghsat(final Activity activity) {
        SharedPreferences sh = activity.getSharedPreferences("Account", MODE_PRIVATE);
        String token = sh.getString("token", "");
        // The URL ends with the stored code_meli and a trailing slash.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, "https://app.example/api/building/instalmentdetail/" +
                sh.getString("code_meli", "") + "/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Re-decode the response, which Volley read as ISO-8859-1, as UTF-8
                    byte[] bytes = response.getBytes("ISO-8859-1");
                    // ISO-8859-1 maps each byte to one char and back, so getBytes returns the
                    // exact bytes received, and multi-byte UTF-8 text in them decodes correctly.
                    String myJSON = new String(bytes, "UTF-8");
                    JSONArray jsonArray = new JSONArray(myJSON);

                    // If any element lacks one of these keys, a JSONException abandons the whole
                    // list: the adapter is never set and the error toast is shown.
                    for (int l = 0; l < jsonArray.length(); l++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(l);
                        // The argument order must match the AghsatModel constructor; start_date
                        // and end_date have each '-' replaced by '/', while payment_date is passed
                        // as received.
                        models.add(new AghsatModel(
                                jsonObject.getString("id"),
                                jsonObject.getString("fee_percent"),
                                jsonObject.getString("start_date").replace("-", "/"),
                                jsonObject.getString("end_date").replace("-", "/"),
                                jsonObject.getString("number_of_instalment"),
                                jsonObject.getString("pays"),
                                jsonObject.getString("facility"),
                                jsonObject.getString("payment_date"),
                                jsonObject.getString("facility_amount"),
                                jsonObject.getString("total_amount"),
                                jsonObject.getString("amount"),
                                jsonObject.getString("unique_code"),
                                jsonObject.getString("completion"),
                                jsonObject.getString("description"),
                                jsonObject.getString("first_pay")
                        ));
                    }
                    // The placeholder is hidden and the list shown only after every element has
                    // parsed.
                    findViewById(R.id.SHIM_aghsat).setVisibility(View.GONE);
                    rc.setVisibility(View.VISIBLE);
                    // The adapter is created once per reply with the full list, so no change
                    // notification is needed.
                    adapter = new AghsatAdapter(Aghsat.this, models);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(Aghsat.this, LinearLayoutManager.VERTICAL, false);
                    DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                    rc.setLayoutManager(layoutManager);
                    rc.setItemAnimator(itemAnimator);
                    rc.setAdapter(adapter);
                } catch (
                        UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                    findViewById(R.id.SHIM_aghsat).setVisibility(View.GONE);
                    CMToast.showCustomToast(Aghsat.this, "خطا در ارتباط با سرور", "Error", Toast.LENGTH_LONG);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Aghsatssss", "" + error.toString());
                if (error.networkResponse != null) {
                    try {
                        int errorStatus = error.networkResponse.statusCode;
                        String myError = new String(error.networkResponse.data);
                        Log.d("Aghsatssss", errorStatus + "  " + myError);
                        // Only a body containing this phrase switches to the empty state;
                        // Request.OnError is called for it and for every other reply that has a
                        // status.
                        if (myError.contains("User does not have any instalment or rent")) {
                            noting_aghsat.setVisibility(View.VISIBLE);
                            rc.setVisibility(View.GONE);
                            findViewById(R.id.SHIM_aghsat).setVisibility(View.GONE);
                        }
                        Request.OnError(Aghsat.this, error, myError, error.networkResponse.statusCode);
                    } catch (Exception e) {
                        // Anything thrown while handling the failure, including by
                        // Request.OnError, is only logged.
                        e.printStackTrace();
                    }
                } else {
                    // No HTTP reply, as with a timeout or no connection: the shimmer is hidden and
                    // the list stays hidden behind the toast.
                    findViewById(R.id.SHIM_aghsat).setVisibility(View.GONE);
                    CMToast.showCustomToast(Aghsat.this, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
                }
            }

        })
        {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The Content-Type header is sent even though this GET has no body.
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        // 100,000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sent on the app-wide request queue.
        Request.queue(this).add(stringRequest);
    }
}
