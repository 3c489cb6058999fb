/*
 * Runs a chat screen with a server-side assistant for the account stored in the "Account"
 * SharedPreferences. A one-time intro is gated by the "TEL_start" flag; once that flag is set, the
 * screen loads the chat history with a GET request. Sending a message adds a local row, disables
 * the send button, and POSTs the prompt. When the POST succeeds, the GET runs again and replaces
 * the whole list, and that GET is what re-enables sending. The shared models list is wrapped in a
 * fresh MessageAdapter by RC() each time the view is rebuilt, and both requests read the user code
 * and bearer token from the same preferences.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.AiChat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Adapters.MessageAdapter;
import fenrivia.shabestansaze.shabestangolden.Classes.CMToast;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Models.MessageModel;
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

/**
 * The view fields are bound in onCreate. GPT_prompt, models and adapter carry state between the
 * click handlers and the two request methods.
 */
public class AIChatGPT extends AppCompatActivity {
EditText get_message;
ImageView send;
/**
 * Each send overwrites this before RQ_SEND_AI builds its body, so the POST carries the latest
 * input untrimmed, while the local row shows the trimmed text.
 */
String GPT_prompt="خودتو معرفی کن";
TextView onMessage;
RecyclerView rc;
Button btn_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aichat_gpt);
        rc=(RecyclerView)findViewById(R.id.RC_chat_messages_TEL);
        get_message=(EditText)findViewById(R.id.EDT_inputMS_TEL);
        send=(ImageView)findViewById(R.id.IMG_send_message_TEL);
        btn_start=(Button)findViewById(R.id.BTN_TEL_start);
onMessage=(TextView)findViewById(R.id.TXT_TEL_on_message);
// The back icon plays the alpha animation and the activity then finishes at once, without waiting
// for the animation to end.
findViewById(R.id.IMG_chat_back_TEL).setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        Animation anim= AnimationUtils.loadAnimation(AIChatGPT.this,R.anim.alpha);
        anim.setFillAfter(true);
        findViewById(R.id.IMG_chat_back_TEL).startAnimation(anim);
        finish();
    }
});
// This list must exist before any request is queued, because the send handler and both GET
// callbacks add to or clear it.
models=new ArrayList<>();
SharedPreferences sh=getSharedPreferences("Account",MODE_PRIVATE);
        // When the intro has already run, the start container is hidden and a shimmer placeholder
        // shows until RQ_GET_AI answers. That callback is what hides the shimmer and enables send.
        if(sh.getBoolean("TEL_start",false)){
            findViewById(R.id.CON_TEL_start).setVisibility(View.GONE);
            findViewById(R.id.SHIM_ai_chat).setVisibility(View.VISIBLE);
            RQ_GET_AI();
        }else{
            // Sending stays off until the intro is started and a GET finishes.
            send.setClickable(false);
            send.setEnabled(false);
        }
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is saved on the first tap, before the timed sequence starts, so
                // reopening the screen skips the intro even if it is closed partway through.
                if(!sh.getBoolean("TEL_start",false)){
                    sh.edit().putBoolean("TEL_start",true).apply();
                    Animation anim=AnimationUtils.loadAnimation(AIChatGPT.this,R.anim.alpha);
                    anim.setFillAfter(true);
                    btn_start.startAnimation(anim);
                    send.setClickable(false);
                    send.setEnabled(false);
                    // All five label changes are scheduled at once from the tap, at 1000, 2000,
                    // 3000, 4000 and 5000 ms, rather than chained. Each one restarts the same
                    // alpha animation on the button.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_start.setText("درحال راه اندازی...");
                            btn_start.startAnimation(anim);
                        }
                    },1000);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_start.setText("مهارت");
                            btn_start.startAnimation(anim);
                        }
                    },2000);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_start.setText("قدرت");
                            btn_start.startAnimation(anim);
                        }
                    },3000);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_start.setText("کیفیت");
                            btn_start.startAnimation(anim);
                        }
                    },4000);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            btn_start.setText("با دستیار نمونه");
                            btn_start.startAnimation(anim);
                        }
                    },5000);
                    // At 7000 ms, two seconds after the last label, the container fades out and is
                    // hidden, the shimmer shows, and the history is requested.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Animation anim= AnimationUtils.loadAnimation(AIChatGPT.this,R.anim.hide);
                            anim.setFillAfter(true);
                            findViewById(R.id.CON_TEL_start).startAnimation(anim);
                            findViewById(R.id.CON_TEL_start).setVisibility(View.GONE);
                            findViewById(R.id.SHIM_ai_chat).setVisibility(View.VISIBLE);
                            RQ_GET_AI();
                        }
                    },7000);
                }else{
                    // A second tap during the timed sequence lands here, because the first tap
                    // already saved the flag. The history then loads at once, and the delayed
                    // callbacks still fire afterwards.
                    findViewById(R.id.CON_TEL_start).setVisibility(View.GONE);
                    rc.setVisibility(View.VISIBLE);
                    RQ_GET_AI();
                }
                    }
        });

send.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        Animation anim= AnimationUtils.loadAnimation(AIChatGPT.this,R.anim.alpha);
        anim.setFillAfter(true);
        send.startAnimation(anim);
        findViewById(R.id.TXT_TEL_noting23).setVisibility(View.GONE);
        // Input that is empty or only whitespace just clears the field, and no request is made.
        if(!get_message.getText().toString().trim().equalsIgnoreCase("")){
            // This is the optimistic row for the user's own message. Its sender is code_meli, and
            // the slot that GET fills with a converted date holds a status text instead. The next
            // GET clears the list and drops this row.
            models.add(new MessageModel("",get_message.getText().toString().trim(),"","درحال ارسال...",sh.getString("code_meli",""),"",""));
                    GPT_prompt=get_message.getText().toString();
                    get_message.setText("");
                    // RC() builds a new adapter over the same list, so the row just added is
                    // already part of it. The insert notice and the scroll below act on that new
                    // adapter.
                    RC();
            Animation anim2= AnimationUtils.loadAnimation(AIChatGPT.this,R.anim.rotate);
            anim2.setFillAfter(true);
            onMessage.setText("درحال نوشتن...");
            // Send stays disabled until a GET response, a GET error or a failed send re-enables
            // it, so only one prompt is in flight at a time.
            send.setClickable(false);
            send.setEnabled(false);
            findViewById(R.id.IMG_TEL_profile).startAnimation(anim2);
            adapter.notifyItemInserted(models.size() - 1);
            // The check stays even though a row was just added. It guards the scroll against an
            // adapter with no rows.
            int lastPosition = adapter.getItemCount() - 1;
            if (lastPosition >= 0) {
                rc.scrollToPosition(lastPosition);
            }
                    // The prompt is read from GPT_prompt inside getBody when Volley sends, not
                    // passed in here.
                    RQ_SEND_AI();

        }else{
            get_message.setText("");
        }
    }
});
    }
    /**
     * RC() replaces the adapter, layout manager and item animator on every call. Any scroll
     * position is lost, so callers scroll to the last row afterwards.
     */
    private void RC() {
        adapter=new MessageAdapter(this,models);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(this,RecyclerView.VERTICAL,false);
        RecyclerView.ItemAnimator itemAnimator=new DefaultItemAnimator();
        rc.setLayoutManager(layoutManager);
        rc.setItemAnimator(itemAnimator);
        rc.setAdapter(adapter);
    }
    MessageAdapter adapter;
List<MessageModel> models;
    /**
     * RQ_GET_AI fetches the full chat history for the current user and redraws the list from it.
     * It runs on start-up, after the intro, and after every successful send.
     */
    private void RQ_GET_AI() {
        rc.setVisibility(View.VISIBLE);
        SharedPreferences sh=getSharedPreferences("Account",MODE_PRIVATE);
        sh.getString("id","");
        // When offline, it shows only a toast and returns without queuing a request.
        if (!Request.isInternetAvailable(AIChatGPT.this)){
            CMToast.showCustomToast(AIChatGPT.this,"مشکل در ارتباط با سرور. لطفاً اینترنت خود را چک کنید.","Error",Toast.LENGTH_LONG);
            return;
        }
        // The history URL ends with the user's code_meli, for example ".../aichat/123/" when the
        // code is "123".
        StringRequest stringRequest=new StringRequest(com.android.volley.Request.Method.GET, "https://app.example/api/users/aichat/" + sh.getString("code_meli", "") + "/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Volley decodes the body as ISO-8859-1; re-decode it as UTF-8
                    String myJSON = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    onMessage.setText("آنلاین");
                    send.setClickable(true);
                    send.setEnabled(true);
                    findViewById(R.id.IMG_TEL_profile).clearAnimation();
                    rc.setVisibility(View.VISIBLE);
                    findViewById(R.id.SHIM_ai_chat).setVisibility(View.GONE);
                    // The list is cleared before parsing, so the server's copy replaces every
                    // local row, including the optimistic one added on send.
                    models.removeAll(models);
                    // The raw body is compared with the literal "[]". An empty history shows the
                    // empty-state text and leaves the current adapter in place.
                    if(!response.equalsIgnoreCase("[]")){
                        JSONArray array=new JSONArray(myJSON);
                        for (int i=0;i<array.length();i++){
                            JSONObject object=array.getJSONObject(i);
                            // Each object must carry id, message, date, sender and getter. A
                            // missing key throws JSONException, which stops the loop, and the list
                            // keeps only the rows parsed so far without being redrawn.
                            models.add(new MessageModel(object.getString("id"),object.getString("message"),"",Request.convertToShamsi(object.getString("date")),
                                    object.getString("sender"),object.getString("getter"),""));
                        }
                        RC();
                        int lastPosition = adapter.getItemCount() - 1;
                        if (lastPosition >= 0) {
                            rc.scrollToPosition(lastPosition);
                        }

                    }else{
                        findViewById(R.id.TXT_TEL_noting23).setVisibility(View.VISIBLE);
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
                findViewById(R.id.IMG_TEL_profile).clearAnimation();
                findViewById(R.id.SHIM_ai_chat).setVisibility(View.GONE);
                if (error.networkResponse != null) {
                    try {
                        int statusCode = error.networkResponse.statusCode;
                        String responseBody = new String(error.networkResponse.data);
                        Log.d("transferPay", responseBody);
                        // A body containing "User does not" is treated as having no history yet,
                        // so the empty-state text is shown instead of an error row.
                        if(responseBody.contains("User does not")){
                            findViewById(R.id.TXT_TEL_noting23).setVisibility(View.VISIBLE);
                        }else{
                            // The error is shown as a chat row from sender "gpt" addressed to the
                            // stored id, and RC() redraws the list so the row appears.
                            models.add(new MessageModel("","با خطا مواجه شدیم لطفا اینترنت خودرا بررسی کرده و دوباره سوال خودرا بپرسید","","","gpt",sh.getString("id",""),""));

                            RC();
                        }
                        // Request.OnError gets the status code and body for its shared handling,
                        // after the screen-specific handling above.
                        Request.OnError(AIChatGPT.this,error,responseBody,error.networkResponse.statusCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With no network response at all, such as a timeout or no connection, only a
                    // toast is shown.
                    CMToast.showCustomToast(AIChatGPT.this,"مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید","Error",Toast.LENGTH_LONG);
                }

            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Authorization", "Bearer " + sh.getString("token","0"));
                return params;
            }



        };
        // Volley's DefaultRetryPolicy gives a 100000 ms timeout and one retry. With a backoff of
        // 1, the retry's timeout grows to 200000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(100*1000,
                1,
                1f));
        RequestQueue rqQueue = Request.queue(AIChatGPT.this);
        rqQueue.add(stringRequest);
    }

    /**
     * RQ_SEND_AI posts the current prompt. Its success path hands off to RQ_GET_AI, which then
     * restores the send button.
     */
    private void RQ_SEND_AI() {
        rc.setVisibility(View.VISIBLE);
        SharedPreferences sh=getSharedPreferences("Account",MODE_PRIVATE);
        sh.getString("id","");
        // The send click has already disabled the button and started the rotation, so the offline
        // path must undo both here before returning.
        if (!Request.isInternetAvailable(AIChatGPT.this)){
            onMessage.setText("آنلاین");
            send.setClickable(true);
            send.setEnabled(true);
            findViewById(R.id.IMG_TEL_profile).clearAnimation();
            CMToast.showCustomToast(AIChatGPT.this,"مشکل در ارتباط با سرور. لطفاً اینترنت خود را چک کنید.","Error",Toast.LENGTH_LONG);
            return;
        }
        StringRequest stringRequest=new StringRequest(com.android.volley.Request.Method.POST, "https://app.example/api/users/aichat/",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            // The POST response body is not read. Reloading the history is how both the sent
            // message and the reply reach the list.
            RQ_GET_AI();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure re-enables sending and stops the profile rotation before the error
                // details are handled.
                onMessage.setText("آنلاین");
                send.setClickable(true);
                send.setEnabled(true);
                findViewById(R.id.IMG_TEL_profile).clearAnimation();
                CMToast.showCustomToast(AIChatGPT.this,"مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید","Error",Toast.LENGTH_LONG);

                if (error.networkResponse != null) {
                    try {
                        int statusCode = error.networkResponse.statusCode;
                        String responseBody = new String(error.networkResponse.data);
                        Log.d("transferPay", responseBody);
                        responseBody.contains("There is not enough balance");
                        Request.OnError(AIChatGPT.this,error,responseBody,error.networkResponse.statusCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CMToast.showCustomToast(AIChatGPT.this,"مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید","Error",Toast.LENGTH_LONG);
                }

            }

        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Authorization", "Bearer "+sh.getString("token",""));
                return params;
            }
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code_melee", sh.getString("code_meli",""));
                    jsonObject.put("message", GPT_prompt);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(100*1000,
                1,
                1f));
        RequestQueue rqQueue = Request.queue(AIChatGPT.this);
        rqQueue.add(stringRequest);
    }
}
