/*
 * Shows each contract as a row with its name and an image slider built from the contract's image
 * addresses, or a single placeholder drawable when there are none. Tapping a row plays a fade
 * animation. Only when the contract has images does the tap also open DetailContarct, with the
 * name and a copy of the image list as intent extras. Rows without images animate but open
 * nothing.
 */
package fenrivia.shabestansaze.shabestangolden.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Activity.DetailContarct;
import fenrivia.shabestansaze.shabestangolden.Models.ContractModel;
import fenrivia.shabestansaze.shabestangolden.R;

import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.ArrayList;
import java.util.List;

public class ContractAdapter extends RecyclerView.Adapter<ContractAdapter.holder> {
    Activity activity;
    List<ContractModel> models;

    public ContractAdapter(Activity activity, List<ContractModel> models) {
        this.activity = activity;
        this.models = models;
    }

    @NonNull
    @Override
    public ContractAdapter.holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.contract_writing_layout, parent, false);
        return new holder(v);
    }

    @Override
    public void onBindViewHolder(holder viewHolder, int position) {
        ContractModel model = models.get(position);
        viewHolder.contract_name.setText(model.getName());
        // A new slide list is built on every bind, so a recycled row never carries slides from the
        // contract it showed before; each address becomes one slide, scaled to fit.
        List<SlideModel> slideModels = new ArrayList<>();
        if (model.getImages() != null && !model.getImages().isEmpty()) {
            for (String Url : model.getImages()) {
                slideModels.add(new SlideModel(Url, ScaleTypes.FIT));
            }

        } else {
            // A null or empty image list gets one placeholder slide, so the slider is never handed
            // an empty list.
            slideModels.add(new SlideModel(R.drawable.ic_imagelist_no_image, ScaleTypes.FIT));
        }
        viewHolder.contract_slider.setImageList(slideModels);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation anim = AnimationUtils.loadAnimation(activity, R.anim.alpha);
                anim.setFillAfter(true);
                viewHolder.itemView.startAnimation(anim);

                // The listener captures this row's model, so the check runs at tap time against
                // that contract's image list.
                if (model.getImages() != null && !model.getImages().isEmpty()) {
                    Intent intent = new Intent(activity, DetailContarct.class);
                    intent.putExtra("Name", model.getName());
                    // putStringArrayListExtra takes an ArrayList, so the model's list is copied
                    // into one; the name and images travel under the keys "Name" and "Images".
                    ArrayList<String> img = new ArrayList<>(model.getImages());
                    intent.putStringArrayListExtra("Images", img);
                    activity.startActivity(intent);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class holder extends RecyclerView.ViewHolder {
        private ConstraintLayout CON_contract_writing_layout;
        private ImageSlider contract_slider;
        private TextView contract_name;

        public holder(View itemView) {
            super(itemView);
            CON_contract_writing_layout = itemView.findViewById(R.id.CON_contract_detail_layout);
            contract_slider = itemView.findViewById(R.id.contract_slider);
            contract_name = itemView.findViewById(R.id.contract_name);
        }
    }
}
