/*
 * Runs a two-step phone sign-up. The first panel collects a phone number and national code and
 * posts them to the register endpoint; a reply whose detail mentions a sent code swaps in the
 * second panel and starts a two-minute countdown. The second panel joins four code fields and
 * posts them with the phone number to the token endpoint. It then saves the returned access token
 * and both inputs in the private Account preferences and hands off to Request.RQ_GET_DETAIL_USER
 * with Main as the target. The shared is_request flag stops a second request from starting while
 * one is pending.
 */
package fenrivia.shabestansaze.shabestangolden.Activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import fenrivia.shabestansaze.shabestangolden.Classes.CMToast;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {
    Button
            btn_get_code,
            btn_register;
    ConstraintLayout
            con_get_code,
            con_register;
    TextView txt_title;
    EditText
            phone_number,
            code_meli;
     /**
      * Guard against overlapping requests: set just before a request is queued, cleared at the
      * start of each response and error handler, and also cleared when the countdown finishes.
      */
     boolean is_request = false;

    /**
     * timerTextView is looked up only in startTimer, so it stays unassigned until the first code
     * request succeeds and the countdown starts.
     */
    TextView
            edit_number,
            rules,
            timerTextView;


    /**
     * The four verification-code fields: add_change moves focus forward through them, and
     * Send_code joins their text in order.
     */
    EditText
            edt_code_1,
            edt_code_2,
            edt_code_3,
            edt_code_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        btn_get_code = findViewById(R.id.BTN_register_get_code);
        btn_register = findViewById(R.id.BTN_register);

        con_get_code = findViewById(R.id.CON_get_code);
        con_register = findViewById(R.id.CON_register);

        txt_title = findViewById(R.id.TXT_title_register);
        phone_number = findViewById(R.id.EDT_register_get_number);

        edit_number = findViewById(R.id.TXT_register_edit_number);

        code_meli = findViewById(R.id.EDT_register_get_code_meli);
        rules = findViewById(R.id.TXT_register_rules);

        edt_code_1 = findViewById(R.id.EDT_register_code_1);
        edt_code_2 = findViewById(R.id.EDT_register_code_2);
        edt_code_3 = findViewById(R.id.EDT_register_code_3);
        edt_code_4 = findViewById(R.id.EDT_register_code_4);

        rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each clickable view plays the shared alpha animation with fill-after, so the
                // view keeps the animation's end state, before it acts.
                Animation anim = AnimationUtils.loadAnimation(Register.this, R.anim.alpha);
                anim.setFillAfter(true);
                rules.startAnimation(anim);

                Intent intent = new Intent(Register.this, fenrivia.shabestansaze.shabestangolden.Activity.rules.class);
                startActivity(intent);
            }
        });

        edit_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(Register.this, R.anim.alpha);
                anim.setFillAfter(true);
                edit_number.startAnimation(anim);

                // Going back to the first panel does not cancel the running countdown or clear
                // is_request.
                con_get_code.setVisibility(View.VISIBLE);
                con_register.setVisibility(View.GONE);
            }
        });

        // Both calls only attach listeners; no network request is made until a button is pressed.
        Get_code();
        Send_code();
    }


    //                          # Get Code #                  //
    private void Get_code() {
        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(Register.this, R.anim.alpha);
                anim.setFillAfter(true);
                btn_get_code.startAnimation(anim);
                // A phone number shorter than 11 characters or a national code shorter than 10 is
                // rejected. For example, a 10-character number shows the warning toast and sends
                // nothing.
                if (phone_number.length() < 11 || code_meli.length() <10 || phone_number.getText().toString().equalsIgnoreCase("") || code_meli.getText().toString().equalsIgnoreCase("")) {
                    CMToast.showCustomToast(Register.this, "مقادیر را به درستی پر کنید", "warning", Toast.LENGTH_LONG);
                } else if (!is_request) {
                    is_request = true;
                    txt_title.setText("درحال دریافت کد ورود...");
                    RQ_Get_Code();
                }
            }
        });
    }

    /**
     * Builds and queues the register POST. Volley delivers the listeners on the main thread, which
     * lets them update views directly.
     */
    private void RQ_Get_Code() {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, "https://backend.example/api/users/register/", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                is_request = false;
                Log.d("GetCode", "Response: " + response);
                try {
                    // The reply must be a JSON object with a detail string; a non-JSON body or a
                    // missing key lands in the catch, which restores the default title.
                    String haveCodeSent = new JSONObject(response).getString("detail");
                    // Only a detail containing "code sent" switches to the code panel and starts
                    // the countdown; any other detail leaves both panels as they were.
                    if (haveCodeSent.contains("code sent")) {
                        txt_title.setText("کد ارسال شد به شماره " + phone_number.getText().toString());
                        con_get_code.setVisibility(View.GONE);
                        con_register.setVisibility(View.VISIBLE);
                        startTimer(Register.this);
                    }
                } catch (JSONException e) {
                    is_request = false;
                    txt_title.setText("دریافت کد");
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("GetCode", "" + error);
                // Volley leaves networkResponse null when no HTTP reply came back, so that case
                // takes the else branch with a connectivity toast.
                if (error.networkResponse != null) {
                    try {
                        is_request = false;
                        txt_title.setText("دریافت کد");
                        int statusCode = error.networkResponse.statusCode;
                        NetworkResponse response = error.networkResponse;
                        // The body is decoded with the platform default charset and then matched
                        // against the server's English error texts to choose a Persian toast.
                        String errorMessage = new String(response.data);
                        Log.d("GetCode", "Error: " + errorMessage); // Log the error message

                        if (errorMessage.contains("This phone number is registered for other national code")) {
                            CMToast.showCustomToast(Register.this, "شماره تلفن با کدملی مطابقت ندارد", "Warning", Toast.LENGTH_LONG);
                        } else if (errorMessage.contains("This national code is registered for other phone number")) {
                            CMToast.showCustomToast(Register.this, "کد ملی با شماره تلفن مطابقت ندارد", "Warning", Toast.LENGTH_LONG);
                        }

                        // A 500 adds a server-error toast on top of any message toast, and every
                        // HTTP error is also passed to Request.OnError with its status code.
                        if (statusCode == 500) {
                            CMToast.showCustomToast(Register.this, "خطا در ارتباط با سرور", "Error", Toast.LENGTH_LONG);
                        }
                        Request.OnError(Register.this, error, errorMessage, error.networkResponse.statusCode);
                    } catch (Exception e) {
                    }
                } else {
                    is_request = false;
                    txt_title.setText("دریافت کد");
                    CMToast.showCustomToast(Register.this, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
                }
            }
        })
        {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is built when Volley sends the request, so it carries the field values
                // at that moment under the keys phone_number and code_melee.
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("phone_number", phone_number.getText().toString());
                    jsonBody.put("code_melee", code_meli.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return jsonBody.toString().getBytes(StandardCharsets.UTF_8);
            }
        };

        // Initial timeout of 100000 ms (100 seconds), with Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Request.queue(Register.this).add(stringRequest);
    }

    //                              # Send Code #            //
    private void Send_code() {
        // Focus chains from field 1 to 2 to 3 to 4; the fourth field has no watcher, so focus
        // stops there.
        add_change(edt_code_1, edt_code_2);
        add_change(edt_code_2, edt_code_3);
        add_change(edt_code_3, edt_code_4);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(Register.this, R.anim.alpha);
                anim.setFillAfter(true);
                btn_register.startAnimation(anim);
                // The code counts as expired once the timer text contains 00:00; until then the
                // four fields are validated and submitted.
                if (!timerTextView.getText().toString().contains("00:00")) {
                    if (edt_code_1.getText().toString().equalsIgnoreCase("") || edt_code_2.getText().toString().equalsIgnoreCase("") || edt_code_3.getText().toString().equalsIgnoreCase("") || edt_code_4.getText().toString().equalsIgnoreCase("")) {
                        CMToast.showCustomToast(Register.this, "مقادیر را به درستی پر کنید", "warning", Toast.LENGTH_LONG);
                    } else {
                        // Fields are joined in order, so 1, 2, 3 and 4 become "1234"; RQ_Send_Code
                        // trims surrounding whitespace before sending.
                        String merge_Code = edt_code_1.getText().toString() + edt_code_2.getText().toString() + edt_code_3.getText().toString() + edt_code_4.getText().toString();
                        if (!is_request) {
                            is_request = true;
                            txt_title.setText("درحال دریافت اطلاعات...");
                            RQ_Send_Code(merge_Code);
                        }
                    }
                } else {
                    // On expiry the entered code is cleared and the user is sent back to the first
                    // panel to ask for a fresh code.
                    edt_code_1.setText("");
                    edt_code_2.setText("");
                    edt_code_3.setText("");
                    edt_code_4.setText("");
                    con_get_code.setVisibility(View.VISIBLE);
                    con_register.setVisibility(View.GONE);
                    CMToast.showCustomToast(Register.this, "لطفا دباره درخواست کد ورود کنید", "Warning", Toast.LENGTH_LONG);
                }

            }
        });
    }


    /**
     * Posts the joined code for a token. is_request is already true on entry, and each outcome
     * below clears it.
     */
    private void RQ_Send_Code(String code) {

        // Connectivity is checked before any request is built. When offline, the guard and title
        // are reset and a toast is shown.
        if (Request.isInternetAvailable(Register.this)) {
            StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, "https://backend.example/api/users/gettoken/", new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    is_request = false;
                    // The response carries the access token, so its body is not logged
                    Log.d("GetCode", "Response received");
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Four separate edits are applied to the private Account preferences: the
                        // login flag, the access token, and the national code and phone number as
                        // currently typed.
                        SharedPreferences sh = getSharedPreferences("Account", MODE_PRIVATE);
                        sh.edit().putBoolean("is_login", true).apply();
                        sh.edit().putString("token", jsonObject.getString("access")).apply();
                        sh.edit().putString("code_meli", code_meli.getText().toString()).apply();
                        sh.edit().putString("phone_number", phone_number.getText().toString()).apply();
                        // is_request was cleared above, so this re-arms it before passing the
                        // national code and access token to Request.RQ_GET_DETAIL_USER, which
                        // targets Main.
                        if (!is_request) {
                            is_request = true;
                            txt_title.setText("درحال دریافت اطلاعات...");
                            Request.RQ_GET_DETAIL_USER(Register.this, Main.class, code_meli.getText().toString(), jsonObject.getString("access"));
                        }
                    } catch (JSONException e) {
                        is_request = false;
                        txt_title.setText("کد ارسال شد به شماره " + phone_number.getText().toString());

                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // With an HTTP reply, the title is restored before the body is inspected;
                    // without one, only the connectivity toast is shown.
                    if (error.networkResponse != null) {
                        try {

                            is_request = false;
                            txt_title.setText("کد ارسال شد به شماره " + phone_number.getText().toString());

                            int statusCode = error.networkResponse.statusCode;
                            NetworkResponse response = error.networkResponse;
                            String errorMessage = new String(response.data);
                            // The server's English invalid-code text selects the Persian
                            // invalid-code toast; every HTTP error still goes on to
                            // Request.OnError.
                            if (errorMessage.contains("Invalid verification code.")) {
                                CMToast.showCustomToast(Register.this, "کد ورود نا معتبر میباشد", "Warning", Toast.LENGTH_LONG);
                            }
                            Log.d("GetCode", "Error: " + statusCode + "\n\n" + errorMessage); // Log the error message

                            Request.OnError(Register.this, error, errorMessage, error.networkResponse.statusCode);
                        } catch (Exception e) {
                        }
                    } else {

                        is_request = false;
                        txt_title.setText("کد ارسال شد به شماره " + phone_number.getText().toString());
                        CMToast.showCustomToast(Register.this, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }

                @Override
                public byte[] getBody() throws AuthFailureError {
                    JSONObject jsonBody = new JSONObject();
                    try {
                        jsonBody.put("phone_number", phone_number.getText().toString());
                        // The joined code is trimmed, so surrounding spaces typed into the fields
                        // are not sent.
                        jsonBody.put("code", code.trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return jsonBody.toString().getBytes(StandardCharsets.UTF_8);
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add the request to the RequestQueue
            Request.queue(Register.this).add(stringRequest);
        }else {

            is_request = false;
            txt_title.setText("کد ارسال شد به شماره " + phone_number.getText().toString());
            CMToast.showCustomToast(this, "مشکل در ارتباط با سرور. لطفاً اینترنت خود را چک کنید.", "Error", Toast.LENGTH_LONG);
        }
    }


    //                             # Tools #           //

    private void add_change(EditText a, EditText b) {
        // onTextChanged fires on any edit, deletions included. Each time, it makes b focusable in
        // touch mode and moves focus to it.
        a.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                b.setFocusableInTouchMode(true);
                b.requestFocus();
            }

            public void afterTextChanged(android.text.Editable s) {
            }
        });
    }

    public void startTimer(Activity activity) {
        // The timer view is looked up from the passed activity and stored in the field that the
        // register button reads.
        timerTextView = activity.findViewById(R.id.TXT_register_timer);
        long startTimeInMillis = 120000; // 120 seconds (2 minutes)
        // Counts down 120000 ms in 1000 ms ticks, rewriting the timer text on each tick.
        new CountDownTimer(startTimeInMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                // Whole seconds are split into minutes and seconds; for example, 95000 ms gives 95
                // s, shown as 01:35. Locale.ENGLISH keeps the digits Latin, so the 00:00 check in
                // Send_code compares like with like.
                long seconds = millisUntilFinished / 1000;
                int minutes = (int) (seconds / 60);
                int remainingSeconds = (int) (seconds % 60);
                String time = String.format(Locale.ENGLISH, "%02d:%02d", minutes, remainingSeconds);
                timerTextView.setText(time);
            }

            public void onFinish() {
                // When the countdown ends, only the request guard is cleared, which lets a new
                // code request start.
                is_request = false;
            }
        }.start();
    }
}
