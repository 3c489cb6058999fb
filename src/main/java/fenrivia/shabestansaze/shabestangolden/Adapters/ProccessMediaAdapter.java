/*
 * Shows process media rows from R.layout.rc_media, each with an image card and a video card that
 * appear only when the matching URL is non-null and not blank. Images load through Glide. Videos
 * are set on a VideoView with a MediaController and switch between play and pause on tap. A row
 * with neither URL is hidden and shrunk to zero size, and the visible branch restores full-width,
 * wrap-content params, so each bind resets what a recycled row carried.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Models.ProccessMediaModel;
import fenrivia.shabestansaze.shabestangolden.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class ProccessMediaAdapter extends RecyclerView.Adapter<ProccessMediaAdapter.Holder> {

    private final Activity activity;
    private final List<ProccessMediaModel> models;

    public ProccessMediaAdapter(Activity activity, List<ProccessMediaModel> models) {
        this.activity = activity;
        // The list must not be null, because getItemCount calls size on it directly.
        this.models = models;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v =
                LayoutInflater.from(activity).inflate(R.layout.rc_media, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ProccessMediaModel model = models.get(position);
        String imgUrl = model.getImg_url();
        String videoUrl = model.getVideo_url();

        // Handle Image
        if (imgUrl != null && !imgUrl.trim().isEmpty()) {
            holder.crd_MEDIA_img.setVisibility(View.VISIBLE);
            // Glide bound to the activity stops loads when the activity is destroyed. Loading into
            // the same ImageView replaces any earlier request for that view.
            Glide.with(activity)
                    .load(imgUrl)
                    .into(holder.img);
        } else {
            holder.crd_MEDIA_img.setVisibility(View.GONE);
        }

        // Handle Video
        if (videoUrl != null && !videoUrl.trim().isEmpty()) {
            holder.crd_MEDIA_video.setVisibility(View.VISIBLE); // Show the CardView for video
            try {
                // Setting the URI only prepares playback. Nothing starts until the row is tapped
                // or the controller is used.
                holder.vdo.setVideoURI(Uri.parse(videoUrl));

                // A new controller is made on each bind and anchored to this row's VideoView.
                MediaController mediaController = new MediaController(activity);
                mediaController.setAnchorView(holder.vdo);
                holder.vdo.setMediaController(mediaController);
                holder.vdo.setOnClickListener(v -> {
                    if (!holder.vdo.isPlaying()){
                        holder.vdo.start();
                    }else {
                        holder.vdo.pause();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                holder.crd_MEDIA_video.setVisibility(View.GONE);
            }
        } else {
            // Stopping and clearing the URI keeps a recycled row from going on playing or holding
            // the previous item's video.
            holder.vdo.stopPlayback();
            holder.vdo.setVideoURI(null);
            holder.crd_MEDIA_video.setVisibility(View.GONE);
        }
        // Uses the same blank test as above, so a URL of only spaces counts as absent.
        if (
                ((imgUrl != null && !imgUrl.trim().isEmpty())) ||
                        ((videoUrl != null && !videoUrl.trim().isEmpty()))) {
            holder.itemView.setVisibility(View.VISIBLE);
            // A recycled row may still have the zero-size params set below.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            holder.itemView.setVisibility(View.GONE);
            // Zero-size params make the hidden row take no space, so rows without media leave no
            // gap in the list.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(0, 0);
            holder.itemView.setLayoutParams(params);
        }


    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView img;
        VideoView vdo;
        CardView crd_MEDIA_img;
        CardView crd_MEDIA_video;
        public Holder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.MEDIA_img);
            vdo = itemView.findViewById(R.id.MEDIA_video);
            crd_MEDIA_img = itemView.findViewById(R.id.crd_MEDIA_img);
            crd_MEDIA_video = itemView.findViewById(R.id.crd_MEDIA_video);
        }
    }
}
