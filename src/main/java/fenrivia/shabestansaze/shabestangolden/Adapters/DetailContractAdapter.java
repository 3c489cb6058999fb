/*
 * Shows a list of contract images, each loaded by Picasso from a URL built from the item's path
 * and a base URL. A progress bar stays visible until the load succeeds or fails. Tapping an image
 * opens a dialog whose WebView shows the picture currently in that ImageView, re-encoded as a PNG
 * data URI inside a small HTML page, with pinch zoom. The dialog works from the bitmap already on
 * screen, so it sends no new request for the image.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class DetailContractAdapter extends RecyclerView.Adapter<DetailContractAdapter.holder> {
    Activity activity;
    List<String> img;
    /**
     * Prefix joined to every image path that does not start with "http".
     */
    private String baseUrl;


    public DetailContractAdapter(Activity activity, List<String> img, String baseUrl) {
        this.activity = activity;
        this.img = img;
        this.baseUrl = baseUrl;
    }

    @NonNull
    @Override
    public DetailContractAdapter.holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.contract_detaile_layout, parent, false);
        return new holder(v);
    }

    @Override
    public void onBindViewHolder(holder viewHolder, int position) {

        String imagePath = img.get(position);

        // Build the full URL per item so the base URL is not altered between binds
        String url;
        // A path starting with "http" (which covers "https") is used as is; otherwise exactly one
        // slash joins base and path, e.g. base B with "img/a.jpg" or "/img/a.jpg" both give B +
        // "/img/a.jpg".
        if (imagePath.startsWith("http")) {
            url = imagePath;
        } else {
            url = baseUrl + (imagePath.startsWith("/") ? imagePath : "/" + imagePath);
        }
        // Shown again on each bind because a recycled row may have hidden it after an earlier
        // load.
        viewHolder.pr.setVisibility(View.VISIBLE);
        Picasso.get()
                .load(url)
                .into(viewHolder.IMG_detail_contarct, new Callback() {
                    @Override
                    public void onSuccess() {
                        viewHolder.pr.setVisibility(View.GONE); // Hide progress bar on success
                    }

                    @Override
                    public void onError(Exception e) {
                        // On a failed load the placeholder replaces whatever the row showed; the
                        // bar is hidden in both outcomes so it never stays spinning.
                        viewHolder.IMG_detail_contarct.setImageResource(R.drawable.ic_imagelist_no_image); // Set error image
                        viewHolder.pr.setVisibility(View.GONE);
                    }
                });
        viewHolder.IMG_detail_contarct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the ImageView itself, so the dialog shows whatever drawable it holds at
                // the moment of the tap.
                Alert(activity, viewHolder.IMG_detail_contarct);
            }
        });
    }

    @Override
    public int getItemCount() {
        return img.size();
    }

    class holder extends RecyclerView.ViewHolder {
        private ProgressBar pr;
        private CardView CRD_contract_detail_layout;
        private ImageView IMG_detail_contarct;

        public holder(View itemView) {
            super(itemView);
            CRD_contract_detail_layout = itemView.findViewById(R.id.CRD_contract_detail_layout);
            IMG_detail_contarct = itemView.findViewById(R.id.IMG_detail_contarct);
            pr = itemView.findViewById(R.id.PR_DC);


        }
    }

    /**
     * Builds a new dialog on each tap from the showimage layout and fills its WebView before
     * showing it; the dialog has no buttons.
     */
    private void Alert(Activity activity, ImageView img) {

        AlertDialog.Builder al = new AlertDialog.Builder(activity);
        View v = LayoutInflater.from(activity).inflate(R.layout.showimage, null, false);
        WebView wb = v.findViewById(R.id.WB_show_image);
        showImageInWebView(img, wb);
        al.setView(v);
        al.show();

    }

    private void showImageInWebView(ImageView img, WebView wb) {
        Drawable drawable = img.getDrawable();
        // With no drawable in the ImageView nothing is loaded, and the dialog opens with an empty
        // WebView.
        if (drawable != null) {
            // Convert Drawable to Bitmap
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            // Convert bitmap to Base64
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 is ignored; the whole bitmap is encoded
            // in memory, so large images give a long HTML string.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

            // Create an HTML string with the Base64 image
            String html = "<html><body style='margin:0;padding:0;'>"
                    + "<img src='data:image/png;base64," + encodedImage + "' style='max-width:100%; max-height: fit-content;'/>"
                    + "</body></html>";

            // Set WebViewClient and show image
            wb.setWebViewClient(new WebViewClient());
            WebSettings wbs = wb.getSettings();
            // Built-in zoom is on but its on-screen buttons are hidden, leaving pinch zoom.
            wbs.setBuiltInZoomControls(true);
            wbs.setDisplayZoomControls(false);
            // The Base64 alphabet has no "#" or "%", the characters loadData needs escaped in
            // non-Base64 data, so the page is passed as built.
            wb.loadData(html, "text/html", "UTF-8");
        }
    }
}
