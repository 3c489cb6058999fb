/*
 * Shows news items as cards from R.layout.news_adapter. Each card has a name, a description, a
 * date and an image that Picasso loads from a fixed host joined to the model's image path. Every
 * bind fades the row in with R.anim.alpha. Tapping a row replays that animation and opens
 * DetialNews with the item's title, full image address and description as extras.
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

import fenrivia.shabestansaze.shabestangolden.Activity.DetialNews;
import fenrivia.shabestansaze.shabestangolden.Models.NewsModel;
import fenrivia.shabestansaze.shabestangolden.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.holder> {
  Activity activity;
  List<NewsModel> models;
  private boolean maxlines=false;

  public NewsAdapter(Activity activity, List<NewsModel> models){
      this.activity = activity;
      this.models = models;
  }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(activity).inflate(R.layout.news_adapter,parent,false);
        return new holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final holder holder, final int position) {
    final NewsModel model=models.get(position);
    holder.name.setText(model.getName());
    holder.dic.setText(model.getDic());
      // Picasso loads asynchronously and cancels an earlier request on the same ImageView, so a
      // recycled row ends up with its current item's image.
      Picasso.get().load("https://app-host.example"+model.getImg())
              .into(holder.img);
      // Appends an ellipsis when the description view reports more than four lines. The text is
      // only extended, never cut.
      if(holder.dic.getLineCount()>4){
            holder.dic.setText(model.getDic()+"...");
        }
      holder.date.setText(model.getTime());
      Animation anim= AnimationUtils.loadAnimation(activity,R.anim.alpha);
      anim.setFillAfter(true);
      holder.itemView.startAnimation(anim);
        // The listener captures the model from this bind, and a rebind of the holder replaces it,
        // so a tap uses the item currently shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim= AnimationUtils.loadAnimation(activity,R.anim.alpha);
                anim.setFillAfter(true);
                holder.itemView.startAnimation(anim);
                Intent intent;
                // The image extra carries the same full address given to Picasso. Renaming the
                // keys title, image or desc needs the same change where the extras are read.
                intent = new Intent(activity,DetialNews.class);
                intent.putExtra("title",model.getName());
                intent.putExtra("image","https://app-host.example"+model.getImg());
                intent.putExtra("desc",model.getDic());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }
    public class holder extends RecyclerView.ViewHolder{
      private TextView name;
      private CardView card;
      private ImageView img;
      private TextView dic;
      private TextView date;
        public holder(@NonNull View itemView) {
            super(itemView);
            card=itemView.findViewById(R.id.CRD_news);
            img=itemView.findViewById(R.id.IMG_news_image);
            name=itemView.findViewById(R.id.TXT_news_name);
            dic=itemView.findViewById(R.id.TXT_news_description);
            date=itemView.findViewById(R.id.TXT_news_date);
        }

    }
}
