/*
 * Builds the chat tab: a vertical RecyclerView holding a single AI row plus two buttons that lead
 * to the assistant and sales-expert screens. Opening the view also records "Chat" in Main's static
 * setMenu field. The sales button and the list row reach the sales screen through the same static
 * ChatAdapter.openSalesExpert call.
 */
package fenrivia.shabestansaze.shabestangolden.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fenrivia.shabestansaze.shabestangolden.Activity.AiChat.AIChatGPT;
import fenrivia.shabestansaze.shabestangolden.Activity.Main;
import fenrivia.shabestansaze.shabestangolden.Adapters.ChatAdapter;
import fenrivia.shabestansaze.shabestangolden.Models.ChatModel;
import fenrivia.shabestansaze.shabestangolden.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat tab. The list holds only the AI sales-expert row, and the select_ai_chat choice opens either
 * AI screen.
 */
public class ChatFragment extends Fragment {

    /**
     * Bound in onCreateView before Rc_chat runs, which needs it to be non-null.
     */
    RecyclerView RC_chat_list;
    List<ChatModel> model;
    ChatAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_chat, container, false);
        RC_chat_list = v.findViewById(R.id.RC_chat_list);
        // Static field shared with Main; AccountTest writes it before building Main to choose the
        // opening tab.
        Main.setMenu = "Chat";

        v.findViewById(R.id.BTN_SAI_goldina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fades the pressed button; setFillAfter keeps it faded after the animation ends,
                // and the next screen is started without waiting for the fade.
                Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
                startAnimation.setFillAfter(true);
                v.findViewById(R.id.BTN_SAI_goldina).startAnimation(startAnimation);
                startActivity(new Intent(getActivity(), AIChatGPT.class));

            }
        });

        v.findViewById(R.id.BTN_SAI_sales).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation startAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha);
                startAnimation.setFillAfter(true);
                v.findViewById(R.id.BTN_SAI_sales).startAnimation(startAnimation);
                // Static helper on the adapter, so this button and the list's AI row open the
                // sales-expert screen the same way.
                ChatAdapter.openSalesExpert(getActivity());

            }
        });

        // Runs on every view creation, so the list is rebuilt from scratch when the tab's view is
        // recreated.
        Rc_chat();
        return v;
    }

    /**
     * No call lists chats, so the list holds just the AI sales-expert row (getter id "Ai").
     */
    private void Rc_chat() {
        model = new ArrayList<>();
        // Unread count "0" keeps the row's badge hidden, and getter id "Ai" marks the row as the
        // assistant.
        model.add(new ChatModel("کارشناس فروش هوشمند", "0", "Ai"));
        // The adapter keeps the list it is given, so rows added to model later would reach it
        // without building a new adapter.
        adapter = new ChatAdapter(getActivity(), model);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        RC_chat_list.setLayoutManager(mLayoutManager);
        RC_chat_list.setItemAnimator(animator);
        RC_chat_list.setAdapter(adapter);
    }
}
