/*
 * Shows a mixed list from R.layout.proccess_media_all_adapter, where each row is either a text row
 * or a media row. A non-empty getOnText makes a text row and hides both cards. An empty one makes
 * a media row, whose image and video cards depend on the image and video links, each joined to
 * Request.URL. Images load through Picasso, with an error drawable on failure. Videos are set on a
 * VideoView with a MediaController but are not started.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Classes.Request;
import fenrivia.shabestansaze.shabestangolden.Models.ProccessMediaAllModel;
import fenrivia.shabestansaze.shabestangolden.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProccessMediaAllAdapter extends RecyclerView.Adapter<ProccessMediaAllAdapter.holder> {
    Activity activity;
    List<ProccessMediaAllModel> models;
    public ProccessMediaAllAdapter(Activity activity, List<ProccessMediaAllModel> models) {
        this.activity = activity;
        this.models = models;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(activity).inflate(R.layout.proccess_media_all_adapter,parent,false);
        return new holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final holder holder, int position) {
       // getOnText, getImageLink and getVideoLink are used as strings with no null checks, so each
       // must be non-null.
       final ProccessMediaAllModel model=models.get(position);
        if (model.getOnText().equalsIgnoreCase("")) {
            Log.d("imageAdapter", models.size() + " " + model.getVideoLink() + "---------" + model.getImageLink());
            // A recycled text row may still hold its title.
            holder.txt.setText("");
            // The link is trimmed before the comparison, so a link of only spaces hides the image
            // card.
            if (!model.getImageLink().trim().equalsIgnoreCase("")) {
                holder.crd_image.setVisibility(View.VISIBLE);
                // Picasso cancels an earlier request on the same ImageView. The callback swaps in
                // the error drawable if the load fails.
                Picasso.get().load(Request.URL + model.getImageLink()).into(holder.img, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        holder.img.setImageResource(R.drawable.eerrorinshowvideo);
                    }
                });
            } else holder.crd_image.setVisibility(View.GONE);
            Log.d("videoLink", model.getVideoLink());
            // A link that contains the text null anywhere, such as the literal string "null",
            // counts as missing, and so does a blank one.
            if (!model.getVideoLink().trim().contains("null") && !model.getVideoLink().trim().equalsIgnoreCase("")) {
                holder.crd_video.setVisibility(View.VISIBLE);
                // The text view is hidden only when a video is shown. Otherwise the media branch
                // leaves its visibility as it was, with empty text.
                holder.txt.setVisibility(View.GONE);
                try {
                    holder.video.setVideoURI(Uri.parse(Request.URL + model.getVideoLink()));
                    MediaController mediaController = new MediaController(activity);
                    mediaController.setAnchorView(holder.video);
                    holder.video.setMediaController(mediaController);
                    // Returning false leaves the error unhandled by this listener, so VideoView
                    // goes on with its default handling after the log line.
                    holder.video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Log.d("TAG", "onError: ");
                            return false;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // If setting the URI or the controller throws, the video card is hidden and
                    // the row keeps only the image card, if there is one.
                    holder.crd_video.setVisibility(View.GONE);
                }

            } else {
                holder.crd_video.setVisibility(View.GONE);
            }
        }else {
            holder.txt.setText(model.getOnText());
            // A recycled media row may have hidden the text and left its cards shown.
            holder.txt.setVisibility(View.VISIBLE);
            holder.crd_image.setVisibility(View.GONE);
            holder.crd_video.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class holder extends RecyclerView.ViewHolder{
        ImageView img;
        VideoView video;
        TextView txt;
        CardView crd_image;
        CardView crd_video;
        public holder(@NonNull View itemView) {
            super(itemView);
            img=itemView.findViewById(R.id.img_PMA);
            video=itemView.findViewById(R.id.video_PMA);
            txt=itemView.findViewById(R.id.txt_PMA);
            crd_image=itemView.findViewById(R.id.crd_PMA_image);
            crd_video=itemView.findViewById(R.id.crd_PMA_video);
        }
    }
}
