/*
 * Fetches the signed-in user's installment stages for one building and lists them in a
 * RecyclerView. onCreate finds the views, wires the back card and sends a single GET. The URL is
 * built from the "id" extra and the "code_meli" value kept in the "Account" preferences, and the
 * token from the same preferences goes in a Bearer header. A successful body is re-decoded, parsed
 * from a JSON array into InstallmentStepsListModel rows, and only then bound to a new adapter.
 * HTTP errors go to Request.OnError, and one specific server message switches the screen to an
 * empty-state text instead.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.Wallet;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Adapters.InstallmentStepsListAdapter;
import fenrivia.shabestansaze.shabestangolden.Classes.CMToast;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Models.InstallmentStepsListModel;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the installment stages for the building whose id arrives as the "id" extra. The shimmer
 * stays on screen until a response has been parsed in full, or has failed.
 */
public class InstallmentStepsList extends AppCompatActivity {
    /**
     * Created once per successful response, over the rows in models.
     */
    InstallmentStepsListAdapter adapter;
    /**
     * Recreated each time RQ_GET_INSTALLMENT_LIST runs, so a second call would drop rows from an
     * earlier response.
     */
    List<InstallmentStepsListModel> models;
    /**
     * rc and shim are looked up in onCreate before the request is sent, because both Volley
     * callbacks use them.
     */
    RecyclerView rc;
    ShimmerFrameLayout shim;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installment_steps_list);
        rc = findViewById(R.id.RC_ISL);
        shim = findViewById(R.id.SHIM_ISL);
        // The alpha animation is started and finish() is called straight after, without waiting
        // for the animation to end.
        findViewById(R.id.CRD_back_ISL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(InstallmentStepsList.this, R.anim.alpha);

                animation.setFillAfter(true);

                findViewById(R.id.CRD_back_ISL).startAnimation(animation);
                finish();
            }
        });

        // The list is requested once per onCreate; nothing here fetches it again later.
        RQ_GET_INSTALLMENT_LIST();

    }

    private void RQ_GET_INSTALLMENT_LIST() {
        models = new ArrayList<>();
        Intent i = getIntent();
        SharedPreferences sh = getSharedPreferences("Account", MODE_PRIVATE);

        // An empty string when no token is stored, which leaves the header as "Bearer " with
        // nothing after it.
        final String token = sh.getString("token", "");
        // The path carries the building id, then the stored code_meli value, each followed by a
        // slash.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
                "https://portal.example/api/building/user-installments/" + i.getStringExtra("id") + "/" + sh.getString("code_meli", "") + "/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // Volley decodes a body as ISO-8859-1 when the response names no
                            // charset, so turning it back into ISO-8859-1 bytes recovers the raw
                            // bytes for the UTF-8 decode on the next line.
                            byte[] ptext = s.getBytes("ISO-8859-1");
                            String value = new String(ptext, "UTF-8"); // re-read the ISO-8859-1 bytes as UTF-8
                            // The body must be a top-level JSON array; an object or an empty body
                            // throws a JSONException and lands in the catch below.
                            JSONArray array = new JSONArray(value);
                            Log.d("Aghsatssss", value.toString());
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);
                                // Every element needs a "user_payment" object with a boolean
                                // "is_paid". A missing key throws, skips the remaining rows and
                                // shows an error instead of the list.
                                JSONObject oUser_Payment = o.getJSONObject("user_payment");
                                // Every field is read as a string, and each dash in pay_date
                                // becomes a slash, so "12-05" is stored as "12/05". A missing key
                                // throws here too.
                                models.add(new InstallmentStepsListModel(o.getString("stage_id"), o.getString("pay_date").replace("-", "/"), o.getString("stage_title"), o.getString("amount"), o.getString("description"), o.getString("fee_percent"), oUser_Payment.getBoolean("is_paid")));
                            }
                            // Reached only after the loop has finished, so the list never shows
                            // half a response.
                            shim.setVisibility(View.GONE);
                            rc.setVisibility(View.VISIBLE);
                            adapter = new InstallmentStepsListAdapter(InstallmentStepsList.this, models);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(InstallmentStepsList.this, RecyclerView.VERTICAL, false);
                            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                            rc.setLayoutManager(mLayoutManager);
                            rc.setItemAnimator(itemAnimator);
                            // The layout manager and item animator are set before the adapter, so
                            // rows are laid out vertically from the first bind.
                            rc.setAdapter(adapter);
                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                            shim.setVisibility(View.GONE);
                            CMToast.showCustomToast(InstallmentStepsList.this, "خطا در ارتباط با سرور", "Error", Toast.LENGTH_LONG);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Aghsatssss", volleyError.toString());
                // Without a network response (no connection, timeout), the shimmer goes and a toast says so.
                if (volleyError.networkResponse != null) {

                    try {
                        int statusCode = volleyError.networkResponse.statusCode;
                        // Decoded with the platform default charset, only to be searched for a
                        // known server message.
                        String errorString = new String(volleyError.networkResponse.data);
                        Log.d("Aghsatssss", statusCode + "  " + errorString);
                        // Matched by substring against the exact server text. A match swaps the
                        // list and shimmer for the empty-state text, and Request.OnError still
                        // runs afterwards.
                        if (errorString.contains("User has no pre-purchase record in this building")) {
                            findViewById(R.id.TXT_ISL_noting).setVisibility(View.VISIBLE);
                            rc.setVisibility(View.GONE);
                            shim.setVisibility(View.GONE);
                        }
                        // Runs for every HTTP error status, including the empty-state case above.
                        Request.OnError(InstallmentStepsList.this, volleyError, errorString, volleyError.networkResponse.statusCode);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    shim.setVisibility(View.GONE);
                    CMToast.showCustomToast(InstallmentStepsList.this, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        // A 100000 ms timeout for the first attempt, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sent on the app-wide request queue.
        RequestQueue requestQueue = Request.queue(this);
        requestQueue.add(stringRequest);
    }
}
