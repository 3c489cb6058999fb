/*
 * Feeds a RecyclerView of slides from three parallel arrays, taking the image, title and
 * description at the same index for each position. The item count comes from images alone, so name
 * and description must have at least as many entries. Only the slide at position 2 shows a card,
 * which opens the Register screen after a fade animation.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Activity.Register;
import fenrivia.shabestansaze.shabestangolden.R;

public class AboutSliderAdapter extends RecyclerView.Adapter<AboutSliderAdapter.SliderViewHolder> {
    private int[] images;
    private String[] name;
    private String[] description;
    private Activity activity;

    public AboutSliderAdapter(Activity activity, int[] images, String[] name, String[] description) {
        this.activity = activity;
        this.images = images;
        this.name = name;
        this.description = description;

    }

    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_image, parent, false);
        return new SliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SliderViewHolder holder, int position) {
        // name and description are indexed by the same position. If either array is shorter than
        // images, the last slides throw ArrayIndexOutOfBoundsException.
        holder.slider.setImageResource(images[position]);
        holder.name.setText(name[position]);
        holder.description.setText(description[position]);
        // The else branch is needed because holders are recycled. Without it, a view first bound
        // at position 2 would keep the card visible on other slides.
        if (position == 2) {
            holder.goto_shabestan.setVisibility(View.VISIBLE);
        } else {
            holder.goto_shabestan.setVisibility(View.GONE);

        }
        // The listener is attached on every bind, including to hidden cards. A GONE view receives
        // no taps, so it only fires on the third slide.
        holder.goto_shabestan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha);
                anim.setFillAfter(true);
                holder.goto_shabestan.startAnimation(anim);

                activity.startActivity(new Intent(activity, Register.class));
            }
        });

    }

    @Override
    public int getItemCount() {
        return images.length;
    }

    public static class SliderViewHolder extends RecyclerView.ViewHolder {
        ImageView slider;
        CardView goto_shabestan;
        TextView name, description;

        public SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            slider = itemView.findViewById(R.id.IMG_slider);
            goto_shabestan = itemView.findViewById(R.id.CRD_slider_goto_shabestan);
            name = itemView.findViewById(R.id.TXT_slider_name);
            description = itemView.findViewById(R.id.TXT_slider_desc);
        }
    }

}
