/*
 * Collects a payee's mobile number and an amount, looks the payee up on the wallet service, asks
 * for confirmation in a dialog, then posts the transfer. The continue button validates the input
 * and calls RQ_GET_DETAIL_USER. Its reply stores the "code_melee" value in getterCodeMeli and
 * opens Dialog, whose confirm button calls RQtransfer, whose body reads that field. The lookup
 * must therefore succeed before a transfer can be sent. Every HTTP reply to a transfer opens
 * SuccessErrorTransfer and finishes this screen; a failure with no HTTP reply only shows a toast.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.Transfer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import fenrivia.shabestansaze.shabestangolden.Classes.CMToast;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Classes.SplitMoneyText;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferMain extends AppCompatActivity {

    EditText edtGetterNumber;
    EditText edtAmount;
    ProgressBar pr;

    Button btnAddMoney;

    /**
     * Filled by the lookup reply and sent as "payee" by RQtransfer. It stays empty until a lookup
     * succeeds.
     */
    String getterCodeMeli = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_main);

        edtGetterNumber = findViewById(R.id.EDT_transfer_geter_number);

        edtAmount = findViewById(R.id.EDT_transfer_add_money);

        pr = findViewById(R.id.PR_add_money);

        btnAddMoney = (Button) findViewById(R.id.BTN_transfer_add_money);
        edtAmount.addTextChangedListener(new TextWatcher() {
            // The last text this watcher wrote. A change equal to it is ignored rather than
            // reformatted again.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(current)) {

                    // The listener is detached while it rewrites the text, because setText would
                    // otherwise call afterTextChanged again from inside itself.
                    edtAmount.removeTextChangedListener(this);
                    String cleanString = s.toString().replaceAll("[,]", "");

                    try {
                        // Example: typing a digit after "1,234" gives "1,2345", which becomes
                        // "12345", then "12,345", with the cursor moved to the end. Empty text,
                        // non-digits or a number beyond the long range throw here, and the text is
                        // left as typed.
                        long parsed = Long.parseLong(cleanString);
                        String formatted = NumberFormat.getInstance(Locale.US).format(parsed);


                        current = formatted;
                        edtAmount.setText(formatted);
                        edtAmount.setSelection(formatted.length());
                    } catch (NumberFormatException ignored) {
                    }
                    // Re-attached on every path, including after a failed parse, so later edits
                    // are still formatted.
                    edtAmount.addTextChangedListener(this);
                }
            }
        });

        findViewById(R.id.btn_back_transfer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animScale = AnimationUtils.loadAnimation(TransferMain.this, R.anim.alpha);
                animScale.setFillAfter(true);
                findViewById(R.id.btn_back_transfer).startAnimation(animScale);

                TransferMain.this.finish();
            }
        });

        // These preferences supply the values compared and sent below: phone_number, token and
        // code_meli.
        SharedPreferences sh = getSharedPreferences("Account", MODE_PRIVATE);

        btnAddMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation animScale = AnimationUtils.loadAnimation(TransferMain.this, R.anim.alpha);
                animScale.setFillAfter(true);
                btnAddMoney.startAnimation(animScale);

                // Checks run in order: both fields filled, phone at least 11 characters
                // (untrimmed), not the user's own stored number, then the amount range (at most
                // ten digits, so that the amount parses as a long).
                if (!edtAmount.getText().toString().trim().equalsIgnoreCase("") && !edtGetterNumber.getText().toString().trim().equalsIgnoreCase("")) {
                    if (edtGetterNumber.getText().length() < 11) {
                        CMToast.showCustomToast(TransferMain.this, "شماره موبایل اشتباه است", "Warning", Toast.LENGTH_LONG);
                    } else if (edtGetterNumber.getText().toString().trim().equalsIgnoreCase(sh.getString("phone_number", ""))) {
                        CMToast.showCustomToast(TransferMain.this, "شماره موبایل خودتان غیر قابل قبول است", "Warning", Toast.LENGTH_LONG);
                    } else if (edtAmount.getText().toString().replace(",","").matches("\\d{1,10}") && Long.parseLong(edtAmount.getText().toString().replace(",","")) >= 1000000 && Long.parseLong(edtAmount.getText().toString().replace(",","")) <= 1000000000) {

                        // The button label works as a busy flag. Empty text means a lookup is in
                        // flight, so further taps send nothing. Both lookup callbacks, and the
                        // offline check, restore the label.
                        if (!btnAddMoney.getText().toString().equalsIgnoreCase("")) {
                            btnAddMoney.setText("");
                            pr.setVisibility(View.VISIBLE);

                            RQ_GET_DETAIL_USER(TransferMain.this);
                        }

                    } else {
                        // Reached when the text is not all digits after the commas are removed, or
                        // falls outside 1,000,000 to 1,000,000,000. For example, "999,999" becomes
                        // 999999, which is below the minimum.
                        CMToast.showCustomToast(TransferMain.this, "مبلغ وارد شده نامعتبر است", "Warning", Toast.LENGTH_LONG);
                    }
                } else {
                    CMToast.showCustomToast(TransferMain.this, "لطفا مقادیر را پر کنید", "Warning", Toast.LENGTH_LONG);
                }
            }
        });

        findViewById(R.id.TXT_transfer_set_min).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation animScale = AnimationUtils.loadAnimation(TransferMain.this, R.anim.alpha);
                animScale.setFillAfter(true);
                findViewById(R.id.TXT_transfer_set_min).startAnimation(animScale);
                // The presets are the minimum, a middle value and the maximum of the range
                // accepted above. setText also runs the TextWatcher, which formats any all-digit
                // text once commas are removed.
                edtAmount.setText(SplitMoneyText.SplitMoney("1000000"));
            }
        });
        findViewById(R.id.TXT_transfer_set_middle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation animScale2 = AnimationUtils.loadAnimation(TransferMain.this, R.anim.alpha);
                animScale2.setFillAfter(true);
                findViewById(R.id.TXT_transfer_set_middle).startAnimation(animScale2);
                edtAmount.setText(SplitMoneyText.SplitMoney("500000000"));
            }
        });
        findViewById(R.id.TXT_transfer_set_max).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation animScale = AnimationUtils.loadAnimation(TransferMain.this, R.anim.alpha);
                animScale.setFillAfter(true);
                findViewById(R.id.TXT_transfer_set_max).startAnimation(animScale);
                edtAmount.setText(SplitMoneyText.SplitMoney("1000000000"));

            }
        });
    }

    /**
     * Builds the confirmation dialog that shows userName (the payee name and the amount line).
     * Confirm starts the transfer; cancel only dismisses the dialog.
     */
    private void Dialog(String userName) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.transfer_how_user, null, false);
        AlertDialog alertDialog1 = alertDialog.create();


        TextView user_name = v.findViewById(R.id.TXT_transfer_dialog_user_name);
        TextView transferDialog = v.findViewById(R.id.TXT_transfer_dialog_transfer);
        Button confrimed = v.findViewById(R.id.BTN_transfer_dialog_confrim);
        Button cancel = (Button) v.findViewById(R.id.BTN_transfer_dialog_cancel);


        confrimed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation animScale = AnimationUtils.loadAnimation(TransferMain.this, R.anim.alpha);
                animScale.setFillAfter(true);
                confrimed.startAnimation(animScale);

                // The in-progress text guards against a second transfer, backed by disabling the
                // button, because a repeated POST would send the money twice.
                if (!transferDialog.getText().toString().trim().contains("درحال انتقال...")) {
                    transferDialog.setTextColor(Color.parseColor("#ffca36"));
                    transferDialog.setText("درحال انتقال...");
                    confrimed.setEnabled(false);
                    confrimed.setClickable(false);
                    // The name text from the dialog is passed along so the success screen can show
                    // it.
                    RQtransfer(TransferMain.this,transferDialog,user_name.getText().toString());
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation animScale = AnimationUtils.loadAnimation(TransferMain.this, R.anim.alpha);
                animScale.setFillAfter(true);
                cancel.startAnimation(animScale);

                alertDialog1.dismiss();
            }
        });

        user_name.setText(userName);

        // The view is attached to the dialog after create(), not through the builder.
        alertDialog1.setView(v);
        alertDialog1.show();
    }

    /**
     * Looks up the payee by the typed phone number. Every way out of this method hides the
     * progress bar and restores the button label, which ends the busy state set by the click
     * handler: offline, success, parse failure and HTTP error.
     */
    private void RQ_GET_DETAIL_USER(Activity activity) {

        if (!Request.isInternetAvailable(activity)) {
            pr.setVisibility(View.GONE);
            btnAddMoney.setText("تایید و ادامه");
            CMToast.showCustomToast(activity, "مشکل در ارتباط با سرور. لطفاً اینترنت خود را چک کنید.", "Error", Toast.LENGTH_LONG);
            return;
        }

        SharedPreferences sh = activity.getSharedPreferences("Account", MODE_PRIVATE);

        // Uri.encode percent-encodes the typed number, so characters such as '+' or spaces do not
        // break the query string.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, "https://wallet-service.example/api/users/user/?phone_number=" + Uri.encode(edtGetterNumber.getText().toString()), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    pr.setVisibility(View.GONE);
                    btnAddMoney.setText("تایید و ادامه");

                    // Volley decodes a reply as ISO-8859-1 when the response names no charset.
                    // Turning the string back into those bytes and decoding them as UTF-8 recovers
                    // non-Latin text such as full_name.
                    String myJSON = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    JSONObject jsonObject = new JSONObject(myJSON);

                    // Must be set before the dialog opens, because its confirm button leads to
                    // getBody reading this field.
                    getterCodeMeli = jsonObject.getString("code_melee");
                    // Example: the amount "2,500,000" is stripped to "2500000" and passed to
                    // SplitMoney for the line under the name.
                    Dialog(jsonObject.getString("full_name") + "\n" + "مبلغ : " + SplitMoneyText.SplitMoney(edtAmount.getText().toString().trim().replace(",","")) + " ریال");


                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                    CMToast.showCustomToast(activity, "پاسخ دریافتی از سرور معتبر نیست", "Error", Toast.LENGTH_LONG);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pr.setVisibility(View.GONE);
                btnAddMoney.setText("تایید و ادامه");
                // A null networkResponse means no HTTP reply arrived, for example a timeout or a
                // lost connection, so only the connection message applies.
                if (error.networkResponse != null) {
                    try {
                        int statusCode = error.networkResponse.statusCode;
                        String jsonError = new String(error.networkResponse.data);

                        // This wrong-number toast is shown in addition to whatever Request.OnError
                        // does with the same reply.
                        if (jsonError.contains("User not found")) {
                            CMToast.showCustomToast(TransferMain.this, "شماره موبایل مقصد اشتباه است", "Error", Toast.LENGTH_LONG);
                        }

                        Request.OnError(TransferMain.this, error, jsonError, error.networkResponse.statusCode);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    CMToast.showCustomToast(activity, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Authorization", "Bearer " + sh.getString("token", ""));

                return params;
            }
        };
        // Sets a 100,000 ms timeout and one retry. With multiplier 1.0, Volley adds the current
        // timeout times 1.0, so the retry waits up to 200,000 ms. A lookup GET can be repeated
        // without side effects.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(100000,
                1,
                1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        // Sent on the app-wide request queue.
        RequestQueue requestQueue = Request.queue(activity);
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the transfer built from the stored sender code, getterCodeMeli and the amount, and
     * sends any HTTP reply to SuccessErrorTransfer. The amount is read from edtAmount inside
     * getBody, not captured when the dialog was confirmed.
     */
    private void RQtransfer(Activity activity, TextView transferDialog , String user_name) {


        if (!Request.isInternetAvailable(activity)) {
            CMToast.showCustomToast(activity, "مشکل در ارتباط با سرور. لطفاً اینترنت خود را چک کنید.", "Error", Toast.LENGTH_LONG);
            return;
        }

        SharedPreferences sh = activity.getSharedPreferences("Account", MODE_PRIVATE);

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, "https://wallet-service.example/api/users/transfer/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Same charset recovery as in the lookup reply.
                    String myJSON = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    // Parsing only checks that the response is valid JSON
                    new JSONObject(myJSON);
                    Log.d("transferPay", myJSON);

                    // Volley calls this listener only for a 2xx reply; the body just has to parse
                    // as JSON and is otherwise only logged. This screen is finished, so pressing
                    // back from the result cannot return to the form.
                    Intent intent = new Intent(activity, SuccessErrorTransfer.class);
                    intent.putExtra("status","success");
                    intent.putExtra("money" , SplitMoneyText.SplitMoney(edtAmount.getText().toString().trim().replace(",","")));
                    intent.putExtra("name",user_name);
                    startActivity(intent);
                    finish();

                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every HTTP error reply opens the result screen in error status and finishes this
                // screen. With no reply, only a toast is shown and the dialog stays as it is.
                if (error.networkResponse != null) {

                    try {
                        int statusCode = error.networkResponse.statusCode;
                        String jsonError = new String(error.networkResponse.data);

                        Log.d("transferPay", jsonError);

                        Intent intent = new Intent(activity,SuccessErrorTransfer.class);
                        intent.putExtra("status","error");

                        // Matched as a substring of the raw body, so this depends on the server's
                        // exact English wording.
                        if (jsonError.contains("There is not enough balance")){
                            intent.putExtra("error","موجودی شما کافی نیست لطفا کیف پول خودرا شارژ کرده و مجدد تلاش کنید.");
                        }
                        else {
                            intent.putExtra("error","خطایی در سرور به وجود آمده.");
                        }

                        startActivity(intent);
                        finish();


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    CMToast.showCustomToast(activity, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("Authorization", "Bearer " + sh.getString("token", ""));

                return params;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Body example: {"sender":"stored
                // code_meli","payee":"getterCodeMeli","amount":"1000000"}. The amount is sent as a
                // string with the commas removed.
                JSONObject jsonBody = new JSONObject();
                try {
                    jsonBody.put("sender", sh.getString("code_meli", ""));
                    jsonBody.put("payee", getterCodeMeli);
                    jsonBody.put("amount", edtAmount.getText().toString().trim().replace(",",""));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Encoded as UTF-8 to match the charset named in the Content-Type header.
                return jsonBody.toString().getBytes(StandardCharsets.UTF_8);

            }

        };
        // No retry: the server may still carry out a transfer whose reply timed out, and a second
        // POST would transfer again.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(100000,
                0,
                1.0f);
        stringRequest.setRetryPolicy(retryPolicy);
        RequestQueue requestQueue = Request.queue(activity);
        requestQueue.add(stringRequest);
    }
}
