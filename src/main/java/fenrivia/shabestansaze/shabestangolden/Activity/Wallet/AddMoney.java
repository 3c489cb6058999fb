/*
 * Lets the user pick a top-up amount and then opens a payment page in the browser. onCreate sets
 * up the views and calls RQ_Get_Wallet, which shows the balance and attaches a watcher that adds
 * commas to the amount field; it then sets the click handlers. The confirm button checks the
 * amount and calls RQ_ADD, whose reply carries a redirect_url that is opened with ACTION_VIEW.
 * Both requests read the token and code_meli from the "Account" preferences. A blank
 * confirm-button label marks a top-up request in flight.
 */
package fenrivia.shabestansaze.shabestangolden.Activity.Wallet;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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

import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMoney extends AppCompatActivity {
    TextView account_balance_txt;
    /**
     * Holds the amount with commas added by the watcher from RQ_Get_Wallet; each reader strips the
     * commas before parsing or sending.
     */
    EditText EDT_add_money;
    /**
     * Its label is also the busy flag: it is blanked when a top-up request starts, and both RQ_ADD
     * callbacks restore it.
     */
    Button BTN_add_money;
    /**
     * Shown in place of the button label while RQ_ADD waits for a reply.
     */
    ProgressBar pr;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money);
        account_balance_txt = findViewById(R.id.account_balance_txt);
        EDT_add_money = findViewById(R.id.EDT_add_money);
        BTN_add_money = findViewById(R.id.BTN_add_money);
        // The app-wide queue. Only RQ_ADD uses this field; RQ_Get_Wallet asks Request for it.
        requestQueue = Request.queue(AddMoney.this);
        pr = findViewById(R.id.PR_add_money);

        findViewById(R.id.CRD_add_money_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(AddMoney.this, R.anim.alpha);
                anim.setFillAfter(true); // Needed to keep the result of the animation
                findViewById(R.id.CRD_add_money_back).startAnimation(anim);
                // Called right after the fade starts, without waiting for the animation to end.
                finish();
            }
        });

        // Runs before the click handlers are set, so the amount watcher it attaches is already
        // active when a preset button or the user first changes the field.
        RQ_Get_Wallet();
        SharedPreferences sharedPreferences = getSharedPreferences("Account", MODE_PRIVATE);

        BTN_add_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(AddMoney.this, R.anim.alpha);
                anim.setFillAfter(true); // Needed to keep the result of the animation
                BTN_add_money.startAnimation(anim);
                // Only a field that is blank after trimming gets the fill-in warning; any other
                // text goes on to the range check.
                if (EDT_add_money.getText().toString().trim().equalsIgnoreCase("")) {
                    CMToast.showCustomToast(AddMoney.this, "لطفا مقادیر را پر کنید", "Warning", Toast.LENGTH_LONG);
                } else {
                    // Accepts 1,000,000 to 1,000,000,000 inclusive, the same bounds the min and
                    // max preset buttons fill in. Only commas are stripped before parsing. More
                    // than ten digits, which a long may not hold, is out of range as well.
                    if (EDT_add_money.getText().toString().replace(",", "").matches("\\d{1,10}") &&
                            Long.parseLong(EDT_add_money.getText().toString().replace(",", "")) >= 1000000 &&
                            Long.parseLong(EDT_add_money.getText().toString().replace(",", "")) <= 1000000000) {
                        // A blank label means RQ_ADD is still waiting for a reply, so a repeat tap
                        // sends nothing; blanking the label below is what sets that state.
                        if (!BTN_add_money.getText().toString().equalsIgnoreCase("")) {
                            BTN_add_money.setText("");
                            pr.setVisibility(View.VISIBLE);
                            // The activity is passed only so RQ_ADD can read its preferences; the
                            // amount is read straight from EDT_add_money.
                            RQ_ADD(AddMoney.this);
                        }
                    } else {
                        // Reached for "999,999" (999999 is under the minimum), for "1,000,000,001"
                        // (over the maximum) and for text with anything but digits and commas.
                        CMToast.showCustomToast(AddMoney.this, "مبلغ وارد شده نامعتبر است", "Warning", Toast.LENGTH_LONG);
                    }
                }
            }
        });
        findViewById(R.id.TXT_add_money_set_min).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(AddMoney.this, R.anim.alpha);
                anim.setFillAfter(true); // Needed to keep the result of the animation
                findViewById(R.id.TXT_add_money_set_min).startAnimation(anim);
                // The amount watcher then reapplies comma grouping if the text parses once its
                // commas are removed.
                EDT_add_money.setText(SplitMoneyText.SplitMoney("1000000"));
            }
        });
        findViewById(R.id.TXT_add_money_set_middle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(AddMoney.this, R.anim.alpha);
                anim.setFillAfter(true); // Needed to keep the result of the animation
                findViewById(R.id.TXT_add_money_set_middle).startAnimation(anim);
                // 500,000,000 lies between the two bounds checked on confirm.
                EDT_add_money.setText(SplitMoneyText.SplitMoney("500000000"));
            }
        });
        findViewById(R.id.TXT_add_money_set_max).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(AddMoney.this, R.anim.alpha);
                anim.setFillAfter(true); // Needed to keep the result of the animation
                findViewById(R.id.TXT_add_money_set_max).startAnimation(anim);
                EDT_add_money.setText(SplitMoneyText.SplitMoney("1000000000"));
            }
        });
    }

    /**
     * Fetches the balance for the stored code_meli, formats it and caches it as "WalletMoney" so
     * the error path, and a reply without a balance, can still show the last known value.
     */
    private void RQ_Get_Wallet() {
        // Also captured by the callbacks and getHeaders below, which read their keys when they
        // run, not when this method runs.
        SharedPreferences sh = getSharedPreferences("Account", MODE_PRIVATE);

        // The stored code_meli is appended as the last path segment, with no trailing slash.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, "https://app.example/api/users/wallet/" +
                sh.getString("code_meli", ""), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("WalletRes", "Response: " + response);
                try {
                    JSONObject json = new JSONObject(response);

                    // org.json's getString also turns a numeric balance into text; a reply with no
                    // balance key throws and lands in the catch below.
                    char[] myChar = json.getString("balance").toCharArray();

                    String finalMoneyStr;

                    // Insert a thousands separator every three digits from the right
                    StringBuilder stringBuilder = new StringBuilder();
                    int counter = 0;
                    // Walks back from the last digit. For "1234567" it builds "567", adds a comma
                    // (i=4), builds "234", adds another (i=1), then adds "1", giving "1,234,567".
                    // The i != 0 test keeps "123456" as "123,456", with no leading comma.
                    for (int i = myChar.length - 1; i >= 0; i--) {
                        stringBuilder.insert(0, myChar[i]);
                        counter++;
                        if (counter == 3 && i != 0) {
                            stringBuilder.insert(0, ",");
                            counter = 0;
                        }
                    }
                    finalMoneyStr = stringBuilder.toString();
                    sh.edit().putString("WalletMoney", finalMoneyStr).apply();
                    account_balance_txt.setText(" اعتبار: " + finalMoneyStr + " ریال ");
                } catch (JSONException ignored) {
                    // Shows the cached text, or "0" if no balance was ever cached.
                    account_balance_txt.setText(" اعتبار: " + sh.getString("WalletMoney", "0") + " ریال ");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("GetCode", "" + error);
                // Runs on every failure, including those with no HTTP reply, such as a timeout.
                account_balance_txt.setText(" اعتبار: " + sh.getString("WalletMoney", "0") + " ریال ");

                // Only failures that carry an HTTP status reach Request.OnError; anything it
                // throws is swallowed, and the cached balance stays on screen.
                if (error.networkResponse != null) {
                    try {
                        int errorStatus = error.networkResponse.statusCode;
                        String myError = new String(error.networkResponse.data);
                        Request.OnError(AddMoney.this, error, myError, error.networkResponse.statusCode);
                    } catch (Exception ignored) {
                    }
                }

            }

        }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Read on each call to getHeaders, so a token stored after this method ran is
                // still used.
                headers.put("Authorization", "Bearer " + sh.getString("token", ""));
                return headers;
            }
        };
        // 100,000 ms initial timeout, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Request.queue(this);
        requestQueue.add(stringRequest);

        // Added only here, and RQ_Get_Wallet runs once per onCreate, so the field gets a single
        // formatting watcher.
        EDT_add_money.addTextChangedListener(new TextWatcher() {
            // The text this watcher last wrote; when it equals the current text, there is nothing
            // new to format.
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
                    // Removed while setText runs so that the change it makes does not re-enter
                    // afterTextChanged; it is added back at the end even when parsing fails.
                    EDT_add_money.removeTextChangedListener(this);

                    // Example: typing a fifth digit gives "1,2345", which cleans to "12345" and is
                    // formatted as "12,345".
                    String cleanString = s.toString().replaceAll("[,]", "");

                    try {
                        // Throws on empty text, on stray characters and on values beyond the range
                        // of a long; the catch then leaves the text as typed.
                        long parsed = Long.parseLong(cleanString);
                        // Locale.US groups with commas, the same separator that is stripped above,
                        // in the range check and in RQ_ADD.
                        String formatted = NumberFormat.getInstance(Locale.US).format(parsed);

                        current = formatted;
                        EDT_add_money.setText(formatted);
                        // Puts the cursor after the last character, since the reformatted text can
                        // be longer than what was typed.
                        EDT_add_money.setSelection(formatted.length());
                    } catch (NumberFormatException ignored) {
                    }

                    EDT_add_money.addTextChangedListener(this);
                }
            }
        });
    }

    /**
     * Posts the amount and code_meli to the gateway endpoint and opens the returned redirect_url.
     * It expects the button label blank and pr visible, since both callbacks undo exactly those
     * two changes.
     */
    private void RQ_ADD(final Activity activity) {
        // Captured when the request is built, so edits made after the tap do not change the posted
        // amount.
        final String amount = EDT_add_money.getText().toString().trim().replace(",", "");
        SharedPreferences sh = activity.getSharedPreferences("Account", MODE_PRIVATE);
        // Read once here, whereas the wallet fetch reads the token inside getHeaders.
        final String token = sh.getString("token", "");

        String Url = "https://app.example/api/users/gateway/";
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST,
                Url,
                response -> {
                    // The button is restored before parsing, so the user can try again whether or
                    // not the reply holds a URL.
                    pr.setVisibility(View.GONE);
                    BTN_add_money.setText("تایید مبلغ و ادامه");
                    try {
                        JSONObject json = new JSONObject(response);
                        // A reply without redirect_url throws; the invalid-reply toast is shown
                        // and nothing is opened.
                        String redirect_url = json.getString("redirect_url");
                        // Open the URL in a browser
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirect_url));
                        startActivity(browserIntent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Lambdas do not rebind this, so here it is the AddMoney instance, which
                        // serves as the Context.
                        CMToast.showCustomToast(this, "پاسخ دریافتی از سرور معتبر نیست", "Error", Toast.LENGTH_LONG);
                    }
                },
                error -> {
                    pr.setVisibility(View.GONE);
                    BTN_add_money.setText("تایید مبلغ و ادامه");
                    error.printStackTrace();
                    CMToast.showCustomToast(this, "خطا در ارتباط با سرور", "Error", Toast.LENGTH_LONG);
                    // A failure that carries an HTTP status also goes to Request.OnError, after
                    // the generic toast.
                    if (error.networkResponse != null) {
                        Request.OnError(this, error, new String(error.networkResponse.data), error.networkResponse.statusCode);
                    }
                }) {
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization", "Bearer " + token);
                return headers;
            }

            // Volley calls this when it sends the request, so code_meli is read from the captured
            // preferences at that time.
            public byte[] getBody() throws AuthFailureError {
                JSONObject jsonObject = new JSONObject();
                try {

                    // The amount is sent as a JSON string of digits, for example "1500000", not as
                    // a number.
                    jsonObject.put("amount", amount);
                    // The body key is code_melee, while the preference key is code_meli.
                    jsonObject.put("code_melee", sh.getString("code_meli", ""));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String requestBody = jsonObject.toString();
                // UTF-8 bytes, matching the charset named in the Content-Type header.
                return requestBody.getBytes(StandardCharsets.UTF_8);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(100000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
