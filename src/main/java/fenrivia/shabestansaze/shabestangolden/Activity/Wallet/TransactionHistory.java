/*
 * Fetches the payments recorded for the user whose code_meli is stored in the "Account"
 * preferences and shows them in a RecyclerView. onCreate assigns the shimmer, and the request
 * method looks up the list view itself before queuing one GET with a Bearer token. A successful
 * body is re-decoded, parsed from a JSON array into TransModel rows with converted times, and
 * bound to a new adapter only after every element has parsed. HTTP errors go to Request.OnError,
 * and one specific server message shows an empty-state text instead.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.Wallet;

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

import fenrivia.shabestansaze.shabestangolden.Adapters.TransAdapter;
import fenrivia.shabestansaze.shabestangolden.Classes.CMToast;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Models.TransModel;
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

public class TransactionHistory extends AppCompatActivity {
    TransAdapter adapter;
    /**
     * Recreated on each call to RQ_GET_TRANSACTION and filled in the response listener.
     */
    List<TransModel> models;
    RecyclerView rc;
    ShimmerFrameLayout shim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_history);
        // Must be assigned before the request is queued, because both callbacks hide it.
        shim = findViewById(R.id.SHIM_trans);
        // Sent once per onCreate; the back listener below does not depend on the request.
        RQ_GET_TRANSACTION();
        findViewById(R.id.btn_back_trans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(TransactionHistory.this, R.anim.alpha);

                animation.setFillAfter(true);

                findViewById(R.id.btn_back_trans).startAnimation(animation);
                finish();
            }
        });
    }

    private void RQ_GET_TRANSACTION() {

        // Looked up here rather than in onCreate, so it is ready before the callbacks can touch
        // it.
        rc = findViewById(R.id.RC_transaction);
        models = new ArrayList<>();
        SharedPreferences sh = getSharedPreferences("Account", MODE_PRIVATE);

        // Empty when no token is stored, which leaves the header as "Bearer " with nothing after
        // it.
        final String token = sh.getString("token", "");
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, "https://portal.example/api/users/userpays/" + sh.getString("code_meli", "") + "/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            // Volley decodes a body as ISO-8859-1 when the response names no
                            // charset, so these bytes are the raw body, which is then decoded as
                            // UTF-8.
                            byte[] ptext = s.getBytes("ISO-8859-1");
                            String value = new String(ptext, "UTF-8"); // re-read the ISO-8859-1 bytes as UTF-8
                            // Anything other than a top-level JSON array throws a JSONException
                            // and reaches the catch below.
                            JSONArray array = new JSONArray(value);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.getJSONObject(i);
                                // Every field is read as a string. time goes through
                                // Request.convertToShamsi before it is stored, and the last
                                // argument is always "success" whatever "state" holds.
                                models.add(new TransModel(o.getString("id"), o.getString("description"), Request.convertToShamsi(o.getString("time")), o.getString("value"), o.getString("state"), "success"));
                            }
                            // Reached only if every element parsed. One bad element shows an
                            // error and no list.
                            shim.setVisibility(View.GONE);
                            rc.setVisibility(View.VISIBLE);
                            adapter = new TransAdapter(TransactionHistory.this, models);
                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(TransactionHistory.this, RecyclerView.VERTICAL, false);
                            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                            rc.setLayoutManager(mLayoutManager);
                            rc.setItemAnimator(itemAnimator);
                            rc.setAdapter(adapter);
                        } catch (UnsupportedEncodingException | JSONException e) {
                            // Rows parsed before the failure stay in models but are never attached
                            // to an adapter.
                            e.printStackTrace();
                            shim.setVisibility(View.GONE);
                            CMToast.showCustomToast(TransactionHistory.this, "خطا در ارتباط با سرور", "Error", Toast.LENGTH_LONG);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Logged under the same tag as the installments screen.
                Log.d("Aghsatssss", volleyError.toString());
                // Failures with no HTTP response (timeouts, no connection) hide the shimmer
                // and show a message.
                if (volleyError.networkResponse != null) {

                    try {
                        int statusCode = volleyError.networkResponse.statusCode;
                        // Decoded with the platform default charset, only to be searched for a
                        // known message.
                        String errorString = new String(volleyError.networkResponse.data);
                        Log.d("Aghsatssss", statusCode + "  " + errorString);
                        // Matched by substring against the exact server text; the empty-state view
                        // replaces the list and shimmer, and Request.OnError still runs next.
                        if (errorString.contains("User does not have any pays")) {
                            findViewById(R.id.TXT_trans_noting).setVisibility(View.VISIBLE);
                            rc.setVisibility(View.GONE);
                            shim.setVisibility(View.GONE);
                        }
                        // Called for every HTTP error status, including the empty-state case.
                        Request.OnError(TransactionHistory.this, volleyError, errorString, volleyError.networkResponse.statusCode);

                    } catch (Exception e) {
                        // Failures while handling the error are only printed and leave the screen
                        // unchanged.
                        e.printStackTrace();
                    }

                } else {
                    shim.setVisibility(View.GONE);
                    CMToast.showCustomToast(TransactionHistory.this, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Built on each send, using the token captured when the request was created.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }
        };
        // 100000 ms timeout for the first attempt, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue comes from the app's Request.queue helper and not from a new Volley queue.
        RequestQueue requestQueue = Request.queue(this);
        requestQueue.add(stringRequest);
    }
}
