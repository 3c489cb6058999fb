/*
 * Shows the signed-in account's notifications in a list. onCreate starts a chain of Volley
 * requests. First the public notifications are fetched, then the private ones for the account;
 * both are appended to one shared models list. Only after the private response parses are the
 * shimmer placeholder hidden and the RecyclerView filled. Each private item read also fires its
 * own PUT that flags it as seen on the server. Every request reads the bearer token from the
 * "Account" preferences, and a failure in the first request ends the chain before the second is
 * sent.
 */
package fenrivia.shabestansaze.shabestangolden.Activity;

import android.content.Context;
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

import fenrivia.shabestansaze.shabestangolden.Adapters.NotifAdapter;
import fenrivia.shabestansaze.shabestangolden.Classes.CMToast;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Models.NotifModel;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley delivers listener callbacks on the main thread, so the callbacks can touch the views and
 * the models list directly.
 */
public class Notifications extends AppCompatActivity {
    ShimmerFrameLayout shim;
    RecyclerView rc;
    /**
     * Public items are appended first and private items after them, each group in server order.
     * The list is created once in onCreate and never cleared.
     */
    List<NotifModel> models;
    /**
     * Created only once the private response parses, so it stays null if either request fails.
     */
    NotifAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        shim = findViewById(R.id.SHIM_notif);
        findViewById(R.id.btn_back_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fade starts and finish() runs at once; setFillAfter keeps the final frame
                // while the activity closes.
                Animation Am = AnimationUtils.loadAnimation(Notifications.this, R.anim.alpha);
                Am.setFillAfter(true);
                findViewById(R.id.btn_back_notification).startAnimation(Am);
                finish();
            }
        });
        // Must exist before the first request, because both response callbacks append to it.
        models = new ArrayList<>();
        RQ_Get_Notification();
    }


    /**
     * Fetches the public notifications. If every item parses, it starts the private fetch; a
     * missing stored token still sends the header as "Bearer " with nothing after it.
     */
    private void RQ_Get_Notification() {
        SharedPreferences sh = getSharedPreferences("Account", Context.MODE_PRIVATE);
        StringRequest sr = new StringRequest(com.android.volley.Request.Method.GET, "https://app.example/api/users/publicnotifivcation/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // re-decode the response text as UTF-8
                    byte ptext[] = response.getBytes("ISO-8859-1");
                    String myJSON = new String(ptext, "UTF-8");
                    // A body that is not a JSON array throws here and falls into the catch below.
                    JSONArray jsonArray = new JSONArray(myJSON);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject Notif = jsonArray.getJSONObject(i);
                        // Public entries get an empty id and a seen value of "true", so they are
                        // never marked on the server. The date is passed through
                        // Request.convertToShamsi before display.
                        models.add(new NotifModel("", Request.convertToShamsi(Notif.getString("date")), Notif.getString("title"), Notif.getString("text"), "true"));
                    }
                    // Runs only after every public item parsed. If one item lacks date, title or
                    // text, the private fetch never starts and the list is never shown.
                    RQ_Get_Private_Notification();
                } catch (Exception ignored) {
                    // Hiding the shimmer keeps the placeholder from running forever once the chain
                    // has stopped.
                    shim.setVisibility(View.GONE);
                    CMToast.showCustomToast(Notifications.this, "خطا در ارتباط با سرور", "Error", Toast.LENGTH_LONG);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Aghsatssss", error + "");
                // A non-null networkResponse means the server answered with a status. The status
                // and body go to Request.OnError, and this branch itself leaves the shimmer
                // visible.
                if (error.networkResponse != null) {
                    try {
                        int statusCode = error.networkResponse.statusCode;
                        String errorBody = null;
                        errorBody = new String(error.networkResponse.data);
                        Log.d("Aghsatssss", statusCode + "  " + errorBody);
                        Request.OnError(Notifications.this, error, errorBody, error.networkResponse.statusCode);
                    } catch (Exception ignored) {
                    }
                } else {
                    // A null networkResponse means no HTTP reply arrived, for example after a
                    // timeout or with no connection.
                    shim.setVisibility(View.GONE);
                    CMToast.showCustomToast(Notifications.this, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + sh.getString("token", ""));
                params.put("content-type", "application/json");
                return params;
            }
        };
        // Sets a 100000 ms timeout, one retry and a backoff multiplier of 1. The retry therefore
        // also waits 100 s, and a dead connection can take about 200 s to reach the error
        // listener.
        sr.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1));
        // The queue comes from Request.queue, so all three requests go through the same helper.
        RequestQueue rq = Request.queue(Notifications.this);
        rq.add(sr);
    }

    /**
     * Fetches this account's private notifications by the stored code_meli. If none is stored, the
     * path becomes ".../user//".
     */
    private void RQ_Get_Private_Notification() {
        SharedPreferences sh = getSharedPreferences("Account", Context.MODE_PRIVATE);
        StringRequest sr = new StringRequest(com.android.volley.Request.Method.GET, "https://app.example/api/users/privatenotification/user/" + sh.getString("code_meli", "") + "/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    byte ptext[] = response.getBytes("ISO-8859-1");
                    String myJSON = new String(ptext, "UTF-8");
                    JSONArray jsonArray = new JSONArray(myJSON);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject Notif = jsonArray.getJSONObject(i);
                        // The seen value is kept as the string the server sent, read before the
                        // PUT below changes it. An item unread at fetch time is therefore still
                        // shown as unread on this visit.
                        models.add(new NotifModel(Notif.getString("id"), Request.convertToShamsi(Notif.getString("date")), Notif.getString("title"), Notif.getString("text"), Notif.getString("seen")));
                        // One PUT is queued per item inside the loop. If a later item throws, the
                        // PUTs already queued still run even though the list is not shown.
                        RQ_Edit_Private_Notification(Notif.getString("id"));
                    }
                    // The RecyclerView is looked up only here, after both responses succeeded.
                    rc = findViewById(R.id.RC_notif);
                    shim.setVisibility(View.GONE);
                    rc.setVisibility(View.VISIBLE);
                    // The adapter receives the same models list that both callbacks filled.
                    adapter = new NotifAdapter(Notifications.this, models);
                    RecyclerView.LayoutManager manager = new LinearLayoutManager(Notifications.this, LinearLayoutManager.VERTICAL, false);
                    RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                    rc.setLayoutManager(manager);
                    rc.setItemAnimator(itemAnimator);
                    rc.setAdapter(adapter);
                } catch (Exception ignored) {
                    shim.setVisibility(View.GONE);
                    CMToast.showCustomToast(Notifications.this, "خطا در ارتباط با سرور", "Error", Toast.LENGTH_LONG);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("NOTIFFF", error + "");
                // Server errors here are only logged. The shimmer stays visible and the list is
                // never shown.
                if (error.networkResponse != null) {
                    try {
                        int statusCode = error.networkResponse.statusCode;
                        String errorBody = null;
                        errorBody = new String(error.networkResponse.data);
                        Log.d("Aghsatssss", statusCode + "  " + errorBody);
                    } catch (Exception ignored) {
                    }
                } else {
                    // Same no-response handling as the public request, ending the chain with a
                    // toast.
                    shim.setVisibility(View.GONE);
                    CMToast.showCustomToast(Notifications.this, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + sh.getString("token", ""));
                params.put("content-type", "application/json");
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1));
        RequestQueue rq = Request.queue(Notifications.this);
        rq.add(sr);
    }


    // marks the private notification as seen
    private void RQ_Edit_Private_Notification(String id) {

        // Each call reads the token again, so each PUT uses whatever token is stored when it is
        // sent.
        SharedPreferences sh = getSharedPreferences("Account", Context.MODE_PRIVATE);
        // The id is put into the path as the server returned it.
        StringRequest sr = new StringRequest(com.android.volley.Request.Method.PUT, "https://app.example/api/users/privatenotification/item/" + id + "/", new Response.Listener<String>() {
            // The response is only logged. A parse failure is swallowed, and nothing on screen
            // changes either way.
            @Override
            public void onResponse(String response) {
                try {
                    byte ptext[] = response.getBytes("ISO-8859-1");
                    String myJSON = new String(ptext, "UTF-8");

                    Log.d("edtNotif", myJSON);

                } catch (Exception ignored) {

                }

            }
        }, new Response.ErrorListener() {
            // There is no else branch, so a PUT that gets no HTTP reply fails silently.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("NOTIFFF", error + "");
                if (error.networkResponse != null) {
                    try {
                        int statusCode = error.networkResponse.statusCode;
                        String errorBody = null;
                        errorBody = new String(error.networkResponse.data);
                        Log.d("Aghsatssss", statusCode + "  " + errorBody);
                    } catch (Exception ignored) {
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("Authorization", "Bearer " + sh.getString("token", ""));
                params.put("content-type", "application/json");
                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject object = new JSONObject();
                try {
                    object.put("seen", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return object.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        // Same 100-second timeout and single retry as the two fetches.
        sr.setRetryPolicy(new DefaultRetryPolicy(100000, 1, 1));
        RequestQueue rq = Request.queue(Notifications.this);
        rq.add(sr);
    }
}
