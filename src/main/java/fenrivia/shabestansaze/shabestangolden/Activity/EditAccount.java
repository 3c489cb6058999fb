/*
 * Lets the signed-in user edit their profile and send it to the server. onCreate wires the views
 * and calls setValue, which fills the form from the "Account" SharedPreferences. Tapping the
 * picture opens an image picker whose result, in onActivityResult, replaces the shown image. The
 * done button checks the names, then uploadimage encodes whatever picture the view shows and hands
 * it to RQ_Edit, which sends a PUT and writes the response back into the same preferences. After
 * that, recreate() runs onCreate again, so setValue shows the saved values; is_request keeps one
 * request running at a time.
 */
package fenrivia.shabestansaze.shabestangolden.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import fenrivia.shabestansaze.shabestangolden.Classes.CMToast;
import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Classes.ShowImages;
import fenrivia.shabestansaze.shabestangolden.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAccount extends AppCompatActivity {
    EditText phone_number, code_meli, first_name, last_name, bio, birthday, address;
    TextView txt_first_name, txt_apartmen;
    CardView back;
    ImageView profile, done;
    /**
     * True from the moment a save starts until a response or error arrives; while it is true, taps
     * on done are ignored.
     */
    boolean is_request = false;
    ProgressBar pr;
    //edit image
    int PICK_IMAGE_REQUEST = 111;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account);

        //SetAllId
        phone_number = (EditText) findViewById(R.id.EDT_DA_phone_number);
        code_meli = (EditText) findViewById(R.id.EDT_DA_code_meli);
        first_name = (EditText) findViewById(R.id.EDT_DA_firstname);
        last_name = (EditText) findViewById(R.id.EDT_DA_lastname);
        bio = (EditText) findViewById(R.id.EDT_DA_bio);
        birthday = (EditText) findViewById(R.id.EDT_DA_birthday);
        address = (EditText) findViewById(R.id.EDT_DA_address);
        //SetAllId
        txt_first_name = (TextView) findViewById(R.id.TXT_DA_full_name);
        txt_apartmen = (TextView) findViewById(R.id.TXT_DA_aprtemne);

        back = (CardView) findViewById(R.id.CRD_DA_back);

        profile = (ImageView) findViewById(R.id.IMG_DA_profile);
        done = (ImageView) findViewById(R.id.IMG_DA_done);
        pr = (ProgressBar) findViewById(R.id.PR_DA_loading);
        //back
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(EditAccount.this, R.anim.alpha);
                anim.setFillAfter(true);
                back.startAnimation(anim);
            finish();
            }
        });

        //SendValue
        setValue();

        //changeProfile
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_PICK);
                // The chooser lets the user pick the gallery app; the chosen image comes back to
                // onActivityResult tagged with PICK_IMAGE_REQUEST.
                startActivityForResult(Intent.createChooser(intent, "Select Image"), PICK_IMAGE_REQUEST);
            }
        });

        //setDateTime
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blocks a second PUT while one is running; the flag is reset in every response
                // and error branch of RQ_Edit.
                if (!is_request) {
                    Animation anim = AnimationUtils.loadAnimation(EditAccount.this, R.anim.alpha);
                    anim.setFillAfter(true);
                    done.startAnimation(anim);
                    // Both names must be non-blank after trimming; the other fields may be empty.
                    // For example, a first name of "  " fails, and the error toast shows without
                    // anything being sent.
                    if (!first_name.getText().toString().trim().equalsIgnoreCase("") && !last_name.getText().toString().trim().equalsIgnoreCase("")) {
                        is_request = true;
                        pr.setVisibility(View.VISIBLE);
                        uploadimage();

                    } else {
                        CMToast.showCustomToast(EditAccount.this, "لطفا نام و نام خانوادگی را کامل کنید", "Error", Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }

    /**
     * Fills the form from the "Account" preferences. A value containing "null" is skipped: RQ_Edit
     * stores server fields with JSONObject.getString, which yields the text "null" for a JSON
     * null, so such fields stay empty instead of showing that word.
     */
    private void setValue() {
        SharedPreferences sh = getSharedPreferences("Account", MODE_PRIVATE);
        ShowImages.ShowProfile(EditAccount.this, profile);
        // The header name is set only when neither stored name contains "null". With nothing
        // stored, the defaults "test" and "" pass the check, and the header reads "test ".
        if (!sh.getString("first_name", "test").contains("null") && !sh.getString("last_name", "").contains("null"))
            txt_first_name.setText(sh.getString("first_name", "test") + " " + sh.getString("last_name", ""));

        if (!sh.getString("first_name", "").contains("null")) {
            first_name.setText(sh.getString("first_name", ""));
        }
        if (!sh.getString("last_name", "").contains("null")) {
            last_name.setText(sh.getString("last_name",""));
        }
        if (!sh.getString("phone_number", "").contains("null")) {
            phone_number.setText(sh.getString("phone_number",""));
        }
        if (!sh.getString("code_meli", "").contains("null")) {
            code_meli.setText(sh.getString("code_meli",""));
        }
        if (!sh.getString("address", "").contains("null")) {
            address.setText(sh.getString("address",""));
        }
        if (!sh.getString("bio", "").contains("null")) {
            bio.setText(sh.getString("bio",""));
        }
        if (!sh.getString("birthdate", "").contains("null")) {
            birthday.setText(sh.getString("birthdate",""));
        }
        // A missing key defaults to "null", so an absent value and a stored JSON null both give
        // the no-membership text; otherwise the stored "BL" value is shown after the prefix.
        if(sh.getString("user_building","null").equalsIgnoreCase("null")){
            txt_apartmen.setText("عضو هیچ مجموعه ای نیستید");
        }else {
            txt_apartmen.setText("عضو " +sh.getString("BL",""));
        }
    }

    /**
     * Uses the picture currently in the profile view, whether it came from ShowImages or from the
     * picker. The cast expects that view to hold a BitmapDrawable.
     */
    private void uploadimage() {
        BitmapDrawable drawable = (BitmapDrawable) profile.getDrawable();
        Bitmap image = drawable.getBitmap();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //compress method
        image.compress(Bitmap.CompressFormat.JPEG, 30, baos);
        byte[] imageInByte = baos.toByteArray();
        //converting String Variable
        String imageString = Base64.getEncoder().encodeToString(imageInByte);
        RQ_Edit(imageString);
    }

    /**
     * Builds and queues the PUT. Volley reads the body from the form fields when it calls getBody,
     * and a successful response overwrites the stored account data.
     */
    private void RQ_Edit(String image) {
        Log.d("IMsssG",image);
        // The stored national code forms the URL path, so editing that field does not change which
        // user resource the PUT targets.
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.PUT, "https://app-host.example/api/users/user/"+getSharedPreferences("Account", MODE_PRIVATE).getString("code_meli", "")+"/",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //res
                        is_request = false;
                        pr.setVisibility(View.GONE);
                        try {
                            // Without a charset in the response headers, Volley's StringRequest
                            // decodes as ISO-8859-1; taking those bytes back and decoding them as
                            // UTF-8 recovers non-Latin text such as Persian names.
                            String myJSON = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                            final JSONObject jsonObject = new JSONObject(myJSON);
                            SharedPreferences sh = getSharedPreferences("Account", MODE_PRIVATE);
                            // Each field is saved with its own apply(). getString throws
                            // JSONException on a missing key, so the keys before it stay saved and
                            // the catch shows the error toast.
                            sh.edit().putString("id", jsonObject.getString("id")).apply();
                            sh.edit().putString("first_name", jsonObject.getString("first_name")).apply();
                            sh.edit().putString("last_name", jsonObject.getString("last_name")).apply();
                            sh.edit().putString("full_name", jsonObject.getString("full_name")).apply();
                            sh.edit().putString("bio", jsonObject.getString("bio")).apply();
                            // The profile value from the server is stored with Request.URL put in
                            // front of it.
                            sh.edit().putString("profile", Request.URL + jsonObject.getString("profile")).apply();
                            sh.edit().putString("phone_number", jsonObject.getString("phone_number")).apply();
                            // The server names this field "code_melee"; it is kept under
                            // "code_meli", the key that setValue and the PUT URL read.
                            sh.edit().putString("code_meli", jsonObject.getString("code_melee")).apply();
                            sh.edit().putString("birthdate", jsonObject.getString("birthdate")).apply();
                            sh.edit().putString("date_joined", jsonObject.getString("date_joined")).apply();
                            sh.edit().putString("password", jsonObject.getString("password")).apply();
                            sh.edit().putString("address", jsonObject.getString("address")).apply();
                            sh.edit().putString("user_role", jsonObject.getString("user_role")).apply();
                            sh.edit().putString("mac_address", jsonObject.getString("mac_address")).apply();
                            sh.edit().putString("verified", jsonObject.getString("verified")).apply();
                            sh.edit().putString("apartment", jsonObject.getString("apartment")).apply();
                            sh.edit().putString("user_building", jsonObject.getString("user_building")).apply();
                            CMToast.showCustomToast(EditAccount.this,"اطلاعات با موفقیت بروز شد", "Success", Toast.LENGTH_LONG);
                            // Restarts the activity, so onCreate and setValue run again and the
                            // form shows what the server returned.
                            recreate();

                        } catch (JSONException | UnsupportedEncodingException e) {
                            is_request = false;
                            pr.setVisibility(View.GONE);
                            CMToast.showCustomToast(EditAccount.this, "خطا در ارتباط با سرور", "Error", Toast.LENGTH_LONG);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //res
                if (error.networkResponse != null) {
                    try {
                        is_request = false;
                        pr.setVisibility(View.GONE);
                        int errorCode = error.networkResponse.statusCode;
                        String response = new String(error.networkResponse.data);
                        Request.OnError(EditAccount.this, error, response, error.networkResponse.statusCode);
                    } catch (Exception e) {
                    }
                } else {
                    is_request = false;
                    pr.setVisibility(View.GONE);
                    CMToast.showCustomToast(EditAccount.this, "مشکل در ارتباط با سرور لطفا اینترنت خودرا چک کنید", "Error", Toast.LENGTH_LONG);
                }
            }
        }) {
            //header
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                SharedPreferences sh = getSharedPreferences("Account", MODE_PRIVATE);
                // The stored token is sent as a bearer token; with no token saved, the header
                // carries "0".
                headers.put("Authorization", "Bearer " + sh.getString("token", "0"));
                return headers;
            }

            //body
            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject object = new JSONObject();
                try {
                    object.put("phone_number", phone_number.getText().toString());
                    object.put("code_melee", code_meli.getText().toString());
                    object.put("first_name", first_name.getText().toString());
                    object.put("last_name", last_name.getText().toString());
                    object.put("bio", bio.getText().toString());
                    object.put("birthdate", birthday.getText().toString());
                    object.put("address", address.getText().toString());
                    object.put("profile_code", image);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Encoded as UTF-8 to match the charset declared in the Content-Type header.
                return object.toString().getBytes(StandardCharsets.UTF_8);
            }
        };
        //retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                100000,
                1,
                1.0f));
        //add
        RequestQueue requestQueue = Request.queue(EditAccount.this);
        requestQueue.add(stringRequest);
    }

    //addPhotoFromOther

    //CAMERA_REQUEST
    private static final int CAMERA_REQUEST = 1888;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a camera result, whose small bitmap arrives in the "data" extra.
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            profile.setImageBitmap(photo);
        }
        // A picked image arrives as a content Uri, which MediaStore decodes to a full bitmap. If
        // decoding fails, the stack trace is printed and the previous picture stays.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Get the Uri of data
            Uri filePath = data.getData();
            try {
                // Setting image on image view using Bitmap
                Bitmap bitmap = MediaStore.Images.Media
                        .getBitmap(getContentResolver(), filePath);
                this.bitmap=bitmap;
                profile.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //date
    private void showDatePickerDialog() {
        new PersianDatePickerDialog(this)
                .setPositiveButtonString("تایید")
                .setNegativeButton("لغو")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setMinYear(1300)
                .setMaxYear(-1)
                .setMaxMonth(0)
                .setActionTextColor(Color.WHITE)
                .setTitleColor(ContextCompat.getColor(this, R.color.font_white))
                .setPickerBackgroundColor(ContextCompat.getColor(this, R.color.action_bar_color))
                .setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar_color))
                .setMaxDay(-3)
                .setInitDate(1370, 13, 13)
                .setTitleType(2)
                .setShowInBottomSheet(true)
                .setListener(new PersianPickerListener() {
                    @Override
                    public void onDateSelected(PersianPickerDate persianPickerDate) {
                        // Writes year/month/day without zero padding, so day 9 of month 5 in 1370
                        // becomes "1370/5/9". This text goes unchanged into the "birthdate" field
                        // of the PUT body.
                        birthday.setText(persianPickerDate.getPersianYear() + "/" + persianPickerDate.getPersianMonth() + "/" + persianPickerDate.getPersianDay());
                    }

                    @Override
                    public void onDismissed() {


                    }
                }).show();
    }
}
