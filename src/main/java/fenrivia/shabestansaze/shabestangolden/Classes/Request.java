/*
 * Networking and helper routines shared by the app's screens. The three HTTP calls build Volley
 * StringRequests, give each a long timeout and add them to one lazily created queue. The
 * user-detail call saves the returned profile fields into the Account preferences and moves on to
 * the next screen. When its error body reports an invalid token, OnError calls refreshToken, which
 * stores a new access token there and recreates the activity. The update check compares a
 * server-side version string with VERSION and offers a download dialog, while the other methods
 * cover connectivity, retry UI, downloads and Shamsi dates.
 */
package fenrivia.shabestansaze.shabestangolden.Classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import fenrivia.shabestansaze.shabestangolden.Activity.Main;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
    /**
     * Base server address; the profile path from the user-detail response is appended to it before
     * being saved.
     */
    public static String URL = "https://app-backend.example";
    public static int QUALITY = 30;
    /**
     * Compared, ignoring case, with the version read by RQ_ONLINE_UPDATE; any difference triggers
     * the update dialog.
     */
    public static String VERSION = "EarlyAccess-1.2.2";
    /**
     * Single queue shared by every request here; queue(Context) creates it on first use.
     */
    private static RequestQueue queue;
    public static RequestQueue queue(Context context) {
        // Built from the application context, so the cached queue does not hold on to the activity
        // that first asked for it.
        if (queue == null) queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }
    /**
     * Stores a caller-supplied building details string under details in the Building preferences;
     * apply() writes asynchronously.
     */
    public static void OnBuildingDetail(Activity activity,String value){
        SharedPreferences sh = activity.getSharedPreferences("Building", Context.MODE_PRIVATE);
        sh.edit().putString("details",value).apply();

    }

    /**
     * Handles a server error. Only when the Volley error text or the body contains the
     * token-invalid message does it start a token refresh and toast the error text; other errors
     * cause no action here.
     */
    public static void OnError(Activity activity, VolleyError errorVolley, String STerror,int statusCode) {
        if (errorVolley.toString().contains("Given token not valid for any token type") || STerror.contains("Given token not valid for any token type")) {
            refreshToken(activity);
            Toast.makeText(activity,errorVolley.toString(),Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reveals the connection-error layout and wires the retry button to fade and then recreate the
     * activity.
     */
    public static void OnErrorConnect(Activity activity, ConstraintLayout con , Button btnRetry){
        con.setVisibility(ConstraintLayout.VISIBLE);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(activity,R.anim.alpha);
                anim.setFillAfter(true);
                btnRetry.startAnimation(anim);
                // recreate() rebuilds the activity, so any requests its creation path sends are
                // made again.
                activity.recreate();
            }
        });
    }
    /**
     * Returns true only when a ConnectivityManager exists and its active network is connected;
     * having no active network yields false.
     */
    public static boolean isInternetAvailable(Activity activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }
    /**
     * Fetches the user matching code_meli with the caller's bearer token, caches the profile in
     * the Account preferences, then opens to_activity as the only activity left in the task.
     */
    public static void RQ_GET_DETAIL_USER(Activity activity,Class<Main> to_activity, String code_meli, String token) {
        // Checks connectivity first; with no connected network it shows an error toast and sends
        // nothing.
        if(!isInternetAvailable(activity)){
            CMToast.showCustomToast(activity,"مشکل در ارتباط با سرور. لطفاً اینترنت خود را چک کنید.","Error",Toast.LENGTH_LONG);
            return;
        }

        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, "https://app-backend.example/api/users/user/?code_melee=" + code_meli, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Volley decodes bodies as ISO-8859-1 when no charset is declared; turning the
                    // text back into those bytes and reading them as UTF-8 recovers Persian
                    // characters.
                    String myJSON = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    JSONObject jsonObject = new JSONObject(myJSON);
                    SharedPreferences sh = activity.getSharedPreferences("Account", Context.MODE_PRIVATE);
                    // Each field is saved as a string. getString throws if a key is missing, so
                    // fields saved before the missing one remain, while later fields and the
                    // navigation are skipped.
                    sh.edit().putString("first_name",jsonObject.getString("first_name")).apply();
                    sh.edit().putString("last_name",jsonObject.getString("last_name")).apply();
                    sh.edit().putString("full_name",jsonObject.getString("full_name")).apply();
                    sh.edit().putString("bio",jsonObject.getString("bio")).apply();
                    // The stored profile is the server path prefixed with URL, which ShowImages
                    // later loads.
                    sh.edit().putString("profile",URL + jsonObject.getString("profile")).apply();
                    sh.edit().putString("phone_number",jsonObject.getString("phone_number")).apply();
                    // The response key code_melee is stored under the key code_meli.
                    sh.edit().putString("code_meli",jsonObject.getString("code_melee")).apply();
                    sh.edit().putString("birthdate",jsonObject.getString("birthdate")).apply();
                    sh.edit().putString("date_joined",jsonObject.getString("date_joined")).apply();
                    sh.edit().putString("password",jsonObject.getString("password")).apply();
                    sh.edit().putString("address",jsonObject.getString("address")).apply();
                    sh.edit().putString("user_role",jsonObject.getString("user_role")).apply();
                    sh.edit().putString("mac_address",jsonObject.getString("mac_address")).apply();
                    sh.edit().putString("verified",jsonObject.getString("verified")).apply();
                    sh.edit().putString("apartment",jsonObject.getString("apartment")).apply();
                    sh.edit().putString("user_building",jsonObject.getString("user_building")).apply();
                    sh.edit().putString("user_score",jsonObject.getString("user_score")).apply();
                    // The refresh token saved here is what refreshToken later posts to get a new
                    // access token.
                    sh.edit().putString("refresh_token",jsonObject.getString("refresh_token")).apply();


                    activity.startActivity(new Intent(activity,to_activity));
                    // finishAffinity closes this activity and those below it in the task, so the
                    // back button does not return to them.
                    activity.finishAffinity();


                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A networkResponse means the server answered with an error status; its body is
                // logged and handed to OnError, which may refresh the token.
                if (error.networkResponse != null) {
                    try {
                        final int statusCode = error.networkResponse.statusCode;
                        String STerror = new String(error.networkResponse.data);

                        Log.d("ERRrrrff",STerror);
                        OnError(activity, error, STerror,statusCode);
                    } catch (Exception error1){
                        error1.printStackTrace();
                    }
                } else {
                    // No response at all, as on a timeout or a lost connection, gets the
                    // connection error toast.
                    CMToast.showCustomToast(activity,"مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید","Error",Toast.LENGTH_LONG);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("Authorization","Bearer " + token);
                return headers;
            }


        };

        // An initial timeout of 100000 ms (100 seconds), with Volley's default retry count and
        // backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        RequestQueue rQueue = queue(activity);
        rQueue.add(request);

    }
    /**
     * Posts the stored refresh_token in a JSON body with a refresh field. On success it saves the
     * returned access value as token in the Account preferences and recreates the activity.
     */
    public static void refreshToken(Activity activity){
        SharedPreferences sh = activity.getSharedPreferences("Account",Context.MODE_PRIVATE);
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, "https://app-backend.example/api/users/refresh/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String myJSON = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    JSONObject js = new JSONObject(myJSON);
                    // The new access token replaces token; refresh_token itself is left as it was.
                    sh.edit().putString("token",js.getString("access")).apply();
                    activity.recreate();
                } catch (UnsupportedEncodingException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged under TOKENSS; no toast is shown and the stored token
                // does not change.
                Log.d("TOKENSS",error.toString());
                if (error.networkResponse != null) {
                    try {
                        final int statusCode = error.networkResponse.statusCode;
                        String STerror = new String(error.networkResponse.data);
                        STerror.contains("User does not have any pre purchases");

                    } catch (Exception error1) {
                        error1.printStackTrace();
                    }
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
                JSONObject jsonObject = new JSONObject();
                try {
                    // A missing refresh_token sends an empty string as the refresh value.
                    jsonObject.put("refresh",sh.getString("refresh_token",""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body is encoded as UTF-8 to match the charset declared in Content-Type.
                return jsonObject.toString().getBytes(StandardCharsets.UTF_8);
            }


        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        RequestQueue rQueue = queue(activity);
        rQueue.add(request);
    }

    /**
     * Reads the update descriptor from the server. When its version differs from VERSION, it shows
     * a dialog offering to open the download link or to dismiss.
     */
    public static void RQ_ONLINE_UPDATE(Activity activity){
        activity.getSharedPreferences("Account",Context.MODE_PRIVATE);

        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, "https://app-backend.example/api/read-file/", new Response.Listener<String>() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onResponse(String response) {
                try {
                    String myJSON = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    JSONObject js = new JSONObject(myJSON);
                    // content holds comma-separated key=value pieces in the order version,
                    // description, link; for example "v=X,d=Y,l=Z" gives X, Y and Z. Splitting on
                    // the first = keeps any later = inside a value.
                    String [] Split1 = js.getString("content").split(",");
                    String [] Version = Split1[0].split("=", 2);
                    // Split1 breaks at every comma, so the description must contain none for the
                    // link to stay at index 2.
                    String [] Desc = Split1[1].split("=", 2);
                    String [] DownloadLink = Split1[2].split("=", 2);

                    // Equal versions, ignoring case, show nothing; any other string, older or
                    // newer, shows the dialog.
                    if(!Version[1].equalsIgnoreCase(VERSION)){
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        View v = LayoutInflater.from(activity).inflate(R.layout.new_update_alert,null,false);
                        // The dialog is created up front so that both click handlers can dismiss
                        // this same instance.
                        AlertDialog alertDialog = alert.create();
                        TextView desc = (TextView) v.findViewById(R.id.TXT_update_desc);
                        Button download = (Button) v.findViewById(R.id.BTN_dialog_update_download);
                        Button dismiss = (Button) v.findViewById(R.id.BTN_dialog_update_dismiss);
                        desc.setText(Desc[1]);
                        download.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Animation anim = AnimationUtils.loadAnimation(activity,R.anim.alpha);
                                anim.setFillAfter(true);
                                download.startAnimation(anim);
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // ACTION_VIEW with the link lets whichever app handles that URI
                                // open it.
                                intent.setData(Uri.parse(DownloadLink[1]));
                                activity.startActivity(intent);

                                alertDialog.dismiss();
                            }
                        });
                        dismiss.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Animation anim = AnimationUtils.loadAnimation(activity,R.anim.alpha);
                                anim.setFillAfter(true);
                                dismiss.startAnimation(anim);
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setView(v);
                        alertDialog.show();
                    }
                } catch (JSONException | UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
                    Toast.makeText(activity,e.toString(),Toast.LENGTH_SHORT).show();
                } 
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Server error responses are read, but the user sees no message.
                if (error.networkResponse != null) {
                    try {
                        final int statusCode = error.networkResponse.statusCode;
                        new String(error.networkResponse.data);
                    } catch (Exception error1) {
                        error1.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }


        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        RequestQueue rQueue = queue(activity);
        rQueue.add(request);
    }
    /**
     * Queues a download of url through the system DownloadManager into the public Downloads folder
     * as fileName; its notification is shown only while the download runs.
     */
    public static void downloadFile(Activity activity , String url,String fileName) {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        downloadManager.enqueue(request);
    }
    /**
     * Turns an ISO-8601 date-time with an offset into Persian calendar text: year/month/day
     * without padding, a Persian phrase, then a two-digit hour and minute.
     */
    public static String convertToShamsi(String isoDateTime) {
        // Parse the ISO 8601 formatted date and time with time zone
        DateTimeFormatter formatter = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
        // The input must carry an offset such as +03:30 or Z; otherwise parse throws
        // DateTimeParseException.
        ZonedDateTime zonedDateTime = ZonedDateTime.parse(isoDateTime, formatter);

        // Convert to Shamsi date
        PersianCalendar persianCalendar = new PersianCalendar();
        // The calendar receives the absolute instant, while the hour and minute below come from
        // the offset written in the input.
        persianCalendar.setTimeInMillis(zonedDateTime.toInstant().toEpochMilli());

        int shamsiYear = persianCalendar.getPersianYear();
        int shamsiMonth = persianCalendar.getPersianMonth();
        int shamsiDay = persianCalendar.getPersianDay();

        // Extract the time components
        int hour = zonedDateTime.getHour();
        // With %02d, a time of 9:05 in the input's offset prints as 09:05.
        int minute = zonedDateTime.getMinute();

        // Return the Shamsi date and time in the desired format
        return String.format("%d/%d/%d در ساعت %02d:%02d", shamsiYear, shamsiMonth, shamsiDay, hour, minute);
    }
}
