/*
 * Lists the user's pre-purchases, each linked to a building. onCreate sets up the back button and
 * calls RQ_GET_INSTALLMENT_STEP. That method GETs the pre-purchases for the stored code_meli,
 * reads each element and its nested building object into an InstallmentStepModel, then shows them
 * through an InstallmentStepAdapter once the shimmer is hidden. A reply saying the user has no
 * pre-purchases shows the TXT_IS_noting text; a failure with no HTTP reply shows a connection
 * toast.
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

import fenrivia.shabestansaze.shabestangolden.Adapters.InstallmentStepAdapter;
import fenrivia.shabestansaze.shabestangolden.Classes.CMToast;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Models.InstallmentStepModel;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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

public class InstallmentSteps extends AppCompatActivity {
    RecyclerView rc;
    List<InstallmentStepModel> modelList;
    InstallmentStepAdapter adapter;
    /**
     * Placeholder hidden when the list is shown, when parsing fails, when the no-pre-purchases
     * reply arrives or when no HTTP reply came.
     */
    ShimmerFrameLayout shim;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installment_steps);
        rc = findViewById(R.id.RC_IS);
        shim = findViewById(R.id.SHIM_IS);
        findViewById(R.id.CRD_back_IS).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(InstallmentSteps.this, R.anim.alpha);
                anim.setFillAfter(true); // Needed to keep the result of the animation
                findViewById(R.id.CRD_back_IS).startAnimation(anim);
                finish();
            }
        });

        RQ_GET_INSTALLMENT_STEP();
    }

    private void RQ_GET_INSTALLMENT_STEP() {
        // A fresh list on each call, so a repeated request does not append to earlier items.
        modelList=new ArrayList<>();
        SharedPreferences sh = getSharedPreferences("Account", MODE_PRIVATE);
        String token = sh.getString("token", "");
        // The URL ends with the stored code_meli and a trailing slash; the token is read once,
        // just above.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, "https://app.example/api/building/user-prepurchase/" + sh.getString("code_meli", "") + "/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Re-decode the response, which Volley read as ISO-8859-1, as UTF-8
                    byte[] bytes = response.getBytes("ISO-8859-1");
                    // Volley's ISO-8859-1 text maps one char per byte, so these bytes are exactly
                    // what the server sent, and decoding them as UTF-8 restores the original text.
                    String myJSON = new String(bytes, "UTF-8");
                    JSONArray jsonArray = new JSONArray(myJSON);

                    for (int l = 0; l < jsonArray.length(); l++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(l);
                        // Each element must hold a building object; if any element lacks it or one
                        // of the keys below, a JSONException abandons the list and the error toast
                        // is shown.
                        JSONObject object = jsonObject.getJSONObject("building");


                        // Field order: element id, building name, building address, purchase_date
                        // with each '-' turned into '/', then building id; the two ids come from
                        // different objects.
                        modelList.add(new InstallmentStepModel(
                                jsonObject.getString("id"),
                                object.getString("name"),
                                object.getString("address"),
                                jsonObject.getString("purchase_date").replace("-", "/"),
                                object.getString("id")
                        ));
                    }
                    shim.setVisibility(View.GONE);
                    rc.setVisibility(View.VISIBLE);
                    // Created once per reply with the full list, so no change notification is
                    // needed.
                    adapter = new InstallmentStepAdapter(InstallmentSteps.this, modelList);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(InstallmentSteps.this, LinearLayoutManager.VERTICAL, false);
                    DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                    rc.setLayoutManager(layoutManager);
                    rc.setItemAnimator(itemAnimator);
                    rc.setAdapter(adapter);
                } catch (
                        UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                    shim.setVisibility(View.GONE);
                    CMToast.showCustomToast(InstallmentSteps.this, "خطا در ارتباط با سرور", "Error", Toast.LENGTH_LONG);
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
                        // Only this phrase in the body switches to the empty state;
                        // Request.OnError is still called for it and for every other reply that
                        // has a status.
                        if (myError.contains("User does not have any pre purchases")) {
                            findViewById(R.id.TXT_IS_noting).setVisibility(View.VISIBLE);
                            rc.setVisibility(View.GONE);
                            shim.setVisibility(View.GONE);
                        }
                        Request.OnError(InstallmentSteps.this, error, myError, error.networkResponse.statusCode);
                    } catch (Exception e) {
                        // Anything thrown while handling the failure, including by
                        // Request.OnError, is only logged.
                        e.printStackTrace();
                    }
                } else {
                    // No HTTP reply, as with a timeout or no connection: the shimmer is hidden,
                    // the list stays hidden and a connection toast is shown.
                    shim.setVisibility(View.GONE);
                    CMToast.showCustomToast(InstallmentSteps.this, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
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
        // The same 100,000 ms initial timeout and Volley default retries and backoff as the other
        // requests in this package.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sent on the app-wide request queue.
        Request.queue(this).add(stringRequest);
    }
}
