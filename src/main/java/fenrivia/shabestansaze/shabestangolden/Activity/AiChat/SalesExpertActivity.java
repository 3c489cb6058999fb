/*
 * Runs a chat screen with an AI sales assistant on a REST server reached through Volley. The
 * conversation lives in the shared models list. RQ_GET_AI fetches the full history for the stored
 * code_meli and replaces the list. RQ_SEND_AI posts one prompt, read from the GPT_prompt field,
 * with BuildingAdapter.buildingAiDesc as system text. A send first appends the user's row locally,
 * disables the send button and spins the profile image; after a successful POST, RQ_GET_AI reloads
 * the history, and its response or error re-enables sending.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.AiChat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Adapters.BuildingAdapter;
import fenrivia.shabestansaze.shabestangolden.Adapters.SalesExpertAdapter;
import fenrivia.shabestansaze.shabestangolden.Classes.CMToast;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Models.SalesExpertModel;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesExpertActivity extends AppCompatActivity {
    RecyclerView rc;
    SalesExpertAdapter adapter;
    /**
     * One list instance shared with every adapter that RC builds; RQ_GET_AI clears and refills it,
     * and the send handler appends to it.
     */
    List<SalesExpertModel> models;
    EditText get_message;
    ImageView send;
    TextView onMessage;
    /**
     * Prompt read by RQ_SEND_AI's request body; it starts as the greeting, so the automatic first
     * send in onCreate posts that greeting without any user input.
     */
    String GPT_prompt = "سلام";

    /**
     * Wires the views, may auto-send a greeting when building context is set, and always loads the
     * history once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_expert);

        rc = findViewById(R.id.RC_chat_messages_TEL2);
        get_message = findViewById(R.id.EDT_inputMS_TEL2);
        send = findViewById(R.id.IMG_send_message_TEL2);
        onMessage = findViewById(R.id.TXT_TEL_on_message2);

        // The back icon starts its fade animation and then finishes the activity at once.
        findViewById(R.id.IMG_chat_back_TEL2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation a = AnimationUtils.loadAnimation(SalesExpertActivity.this, R.anim.alpha);
                a.setFillAfter(true);
                findViewById(R.id.IMG_chat_back_TEL2).startAnimation(a);
                finish();
            }
        });
        models = new ArrayList<>();

        SharedPreferences sh = getSharedPreferences("Account", MODE_PRIVATE);

        // Auto-sends only when buildingAiDesc holds text other than the whole-building-list
        // instruction; with an empty description or that list text, only the history is loaded.
        if (!BuildingAdapter.buildingAiDesc.equalsIgnoreCase("") && !BuildingAdapter.buildingAiDesc.contains("این لیست کل ساختمون هامون هست،برای کاربر درمورد هر ساختمونی که خواست توضیح بده")) {
            // The greeting row matches the default GPT_prompt and carries the sending placeholder
            // where loaded rows hold a date; the user's code_meli goes in the slot that loaded
            // rows fill from sender.
            models.add(new SalesExpertModel("", "سلام", "",
                    "درحال ارسال...", sh.getString("code_meli", ""), "", ""));
            onMessage.setText("درحال نوشتن...");
            // RC has to come before notifyItemInserted, because adapter stays null until RC first
            // creates it.
            RC();

            Animation a = AnimationUtils.loadAnimation(SalesExpertActivity.this, R.anim.rotate);
            a.setFillAfter(true);
            send.setClickable(false);
            send.setEnabled(false);
            findViewById(R.id.IMG_TEL_profile2).startAnimation(a);

            adapter.notifyItemInserted(models.size() - 1);

            // An empty list gives -1 here, which the check skips so scrollToPosition is not
            // called.
            int lastPosition = adapter.getItemCount() - 1;
            if (lastPosition >= 0) {
                rc.scrollToPosition(lastPosition);
            }

            // In this path the POST runs alongside the GET started just below, and a successful
            // POST triggers another GET; each GET response replaces the list, so the last one to
            // arrive decides what is shown.
            RQ_SEND_AI();
        }

        RQ_GET_AI();

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation a = AnimationUtils.loadAnimation(SalesExpertActivity.this, R.anim.alpha);
                a.setFillAfter(true);
                send.startAnimation(a);
                // The empty-history text is hidden on every tap, even when the input is blank.
                findViewById(R.id.TXT_TEL_noting2).setVisibility(View.GONE);
                // Blank or whitespace-only input sends nothing and only clears the field.
                if (!get_message.getText().toString().trim().equalsIgnoreCase("")) {
                    models.add(new SalesExpertModel("", get_message.getText().toString().trim(), "",
                            "درحال ارسال...", sh.getString("code_meli", ""), "", ""));
                    // The prompt keeps the untrimmed text while the row shows the trimmed one:
                    // typing "  hi " displays "hi" but posts "  hi ".
                    GPT_prompt = get_message.getText().toString();
                    get_message.setText("");
                    RC();

                    Animation a2 = AnimationUtils.loadAnimation(SalesExpertActivity.this, R.anim.rotate);
                    a2.setFillAfter(true);
                    onMessage.setText("درحال نوشتن...");
                    // With the button disabled, no second prompt can replace GPT_prompt while one
                    // is pending; only a GET response, a send error or the offline check turns it
                    // back on.
                    send.setClickable(false);
                    send.setEnabled(false);
                    findViewById(R.id.IMG_TEL_profile2).startAnimation(a2);

                    adapter.notifyItemInserted(models.size() - 1);

                    int lastPosition = adapter.getItemCount() - 1;
                    if (lastPosition >= 0) {
                        rc.scrollToPosition(lastPosition);
                    }

                    RQ_SEND_AI();
                } else {
                    get_message.setText("");
                }
            }
        });
    }

    /**
     * Builds a fresh adapter, vertical layout manager and item animator and attaches them on every
     * call, so it serves whenever the list changes wholesale; it does no scrolling itself.
     */
    private void RC() {
        adapter = new SalesExpertAdapter(SalesExpertActivity.this, models);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(SalesExpertActivity.this, LinearLayoutManager.VERTICAL, false);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        rc.setLayoutManager(mLayoutManager);
        rc.setItemAnimator(itemAnimator);
        rc.setAdapter(adapter);
    }

    /**
     * Loads the stored conversation into models; both the success and error paths end the typing
     * state by restoring the status text, re-enabling send, clearing the spinner and hiding the
     * shimmer.
     */
    private void RQ_GET_AI() {
        rc.setVisibility(View.VISIBLE);

        SharedPreferences sh = getSharedPreferences("Account", MODE_PRIVATE);
        sh.getString("id", "");

        // When offline this returns early with a toast and, unlike RQ_SEND_AI, leaves the send
        // button and spinner as they are.
        if (!Request.isInternetAvailable(SalesExpertActivity.this)) {
            CMToast.showCustomToast(SalesExpertActivity.this, "مشکل در ارتباط با سرور. لطفاً اینترنت خود را چک کنید.", "Error", Toast.LENGTH_LONG);
            return;
        }

        // History is addressed by the stored code_meli in the path; when none is stored the
        // segment is empty.
        StringRequest rq = new StringRequest(StringRequest.Method.GET, "https://app-backend.example/api/users/aiSalesExpert/" + sh.getString("code_meli", "") + "/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Re-encodes the string as ISO-8859-1 bytes and decodes them as UTF-8,
                            // which restores multi-byte text when a UTF-8 body was read one byte
                            // per character.
                            String myJSON = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            onMessage.setText("آنلاین");
                            send.setClickable(true);
                            send.setEnabled(true);
                            findViewById(R.id.IMG_TEL_profile2).clearAnimation();
                            rc.setVisibility(View.VISIBLE);
                            findViewById(R.id.SHIM_ai_chat2).setVisibility(View.GONE);

                            models.removeAll(models);
                            // The empty check uses the raw response while parsing uses the
                            // re-decoded text; an exact "[]" body shows the empty-state text
                            // instead of rows.
                            if (!response.equalsIgnoreCase("[]")) {
                                JSONArray js = new JSONArray(myJSON);
                                for (int i = 0; i < js.length(); i++) {
                                    JSONObject u = js.getJSONObject(i);
                                    // Each element needs id, message, date, sender and getter,
                                    // with the date passed through Request.convertToShamsi; a
                                    // missing key throws JSONException, caught below, and models
                                    // keeps only the rows added before it.
                                    models.add(new SalesExpertModel(u.getString("id"), u.getString("message"),
                                            "", Request.convertToShamsi(u.getString("date")), u.getString("sender"),
                                            u.getString("getter"), ""));
                                }
                                RC();

                                int lastPosition = adapter.getItemCount() - 1;
                                if (lastPosition >= 0) {
                                    rc.scrollToPosition(lastPosition);
                                }
                            } else {
                                findViewById(R.id.TXT_TEL_noting2).setVisibility(View.VISIBLE);
                            }
                        } catch (UnsupportedEncodingException | JSONException e) {
                            e.printStackTrace();
                            Log.d("transfserPay", e.toString());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onMessage.setText("آنلاین");
                send.setClickable(true);
                send.setEnabled(true);
                findViewById(R.id.SHIM_ai_chat2).setVisibility(View.GONE);
                findViewById(R.id.IMG_TEL_profile2).clearAnimation();
                // The error row is added to the list, and the adapter rebuilt (RC), in every case.
                models.add(new SalesExpertModel("", "با خطا مواجه شدیم لطفا اینترنت خودرا برسی کرده و دوباره سوال خودرا بپرسید", "",
                        "", "gpt", sh.getString("id", ""), ""));
                // With a server reply, its status code and body go to Request.OnError; with none,
                // as on a timeout or a lost connection, a toast is shown instead.
                if (error.networkResponse != null) {
                    try {
                        int statuscode = error.networkResponse.statusCode;
                        String res = new String(error.networkResponse.data);
                        Log.d("transferPay", res);
                        RC();
                        Request.OnError(SalesExpertActivity.this, error, res, error.networkResponse.statusCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    RC();
                    CMToast.showCustomToast(SalesExpertActivity.this, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // When no token is stored the header carries "0" as the bearer value.
                headers.put("Authorization", "Bearer " + sh.getString("token", "0"));
                return headers;
            }
        };

        // Each attempt may take up to 100000 ms before timing out, with Volley's default retry
        // count and backoff multiplier.
        rq.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Request.queue(SalesExpertActivity.this);
        requestQueue.add(rq);
    }

    /**
     * Posts one prompt and does not read the reply; on success it reloads the whole conversation
     * through RQ_GET_AI, which is what re-enables sending.
     */
    private void RQ_SEND_AI() {
        rc.setVisibility(View.VISIBLE);
        Log.d("msgs", BuildingAdapter.buildingAiDesc);

        SharedPreferences sh = getSharedPreferences("Account", MODE_PRIVATE);
        sh.getString("id", "");

        // Offline, no callback will arrive to end the typing state, so it is restored here; the
        // user's row stays in the list with its sending placeholder.
        if (!Request.isInternetAvailable(SalesExpertActivity.this)) {
            onMessage.setText("آنلاین");
            send.setClickable(true);
            send.setEnabled(true);
            findViewById(R.id.IMG_TEL_profile2).clearAnimation();
            CMToast.showCustomToast(SalesExpertActivity.this, "مشکل در ارتباط با سرور. لطفاً اینترنت خود را چک کنید.", "Error", Toast.LENGTH_LONG);
            return;
        }

        StringRequest rq = new StringRequest(StringRequest.Method.POST, "https://app-backend.example/api/users/aiSalesExpert/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response body is ignored; the list shows the server's stored
                        // history, including the new answer, only after this GET returns.
                        RQ_GET_AI();
                    }
                }, new Response.ErrorListener() {
            // Restores the idle state and toasts on every failure, then also passes server replies
            // to Request.OnError, so a failure without a reply shows two toasts.
            @Override
            public void onErrorResponse(VolleyError error) {
                onMessage.setText("آنلاین");
                send.setClickable(true);
                send.setEnabled(true);
                findViewById(R.id.IMG_TEL_profile2).clearAnimation();
                findViewById(R.id.SHIM_ai_chat2).setVisibility(View.GONE);
                CMToast.showCustomToast(SalesExpertActivity.this, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
                if (error.networkResponse != null) {
                    try {
                        int statuscode = error.networkResponse.statusCode;
                        String res = new String(error.networkResponse.data);
                        Log.d("transferPay", res);
                        res.contains("There is not enough balance");
                        Request.OnError(SalesExpertActivity.this, error, res, error.networkResponse.statusCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CMToast.showCustomToast(SalesExpertActivity.this, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + sh.getString("token", ""));
                return headers;
            }

            // Volley calls getBody when the request is sent, so GPT_prompt and buildingAiDesc are
            // read then, not at the moment RQ_SEND_AI ran; the keys are code_melee, message and
            // system.
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("code_melee", sh.getString("code_meli", ""));
                    jsonBody.put("message", GPT_prompt);
                    jsonBody.put("system", BuildingAdapter.buildingAiDesc);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                String requestBody = jsonBody.toString();
                // UTF-8 bytes match the charset declared in the Content-Type header above.
                return requestBody.getBytes(StandardCharsets.UTF_8);
            }
        };

        rq.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Request.queue(SalesExpertActivity.this);
        requestQueue.add(rq);
    }
}
