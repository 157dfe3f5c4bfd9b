/*
 * Lists the sentences of a finished grammar review, each coloured by whether it was answered
 * wrong, and lets the user tap a row to play or stop its audio through one MediaPlayer shared by
 * all rows. The stage arrives as JSON in the fragment arguments: onCreateView decodes it and
 * creates the player, then onViewCreated builds the list and buttons and records every sentence as
 * reviewed on the stored user. The two buttons report to the host activity, which must implement
 * OnDataPass, with "review_grammar_finish" or "review_grammar_continue". The continue button is
 * hidden when nothing is left to review; otherwise its label gets the remaining count.
 */
package com.elredor.shepha.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.UserData;
import com.elredor.shepha.objects.Sentence;
import com.elredor.shepha.objects.User;
import com.elredor.shepha.stages.ReviewGrammarStage;

import java.util.ArrayList;

public class FragmentReviewGrammarFinish extends Fragment {
    /**
     * Set only when arguments exist; while it is null, onViewCreated skips all setup and nothing
     * is recorded.
     */
    private ArrayList<Sentence> sentences;
    Button buttonContinue;
    private OnDataPass dataPasser;
    /**
     * One player shared by every row, so only one sentence sounds at a time; it is made in
     * onCreateView and released in onDestroy.
     */
    private MediaPlayer mediaPlayer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnDataPass or this cast throws ClassCastException at attach
        // time; notifyDone and notifyContinue rely on the stored reference.
        dataPasser = (OnDataPass) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stop only if playing, then reset and release, so the native player is freed when the
        // fragment goes away.
        if(mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    /**
     * The host tells the outcomes apart only by the string it receives.
     */
    public interface OnDataPass {
        void onDataPass(String data);
    }

    private void notifyDone() {
       dataPasser.onDataPass("review_grammar_finish");
    }

    private void notifyContinue() {
        dataPasser.onDataPass("review_grammar_continue");
    }

    /**
     * The stage is serialized with Gson under "object_fragment", so the fragment can be re-created
     * from its arguments bundle; onCreateView reads it back under the same key.
     */
    public static FragmentReviewGrammarFinish newInstance(ReviewGrammarStage stage) {
        Bundle args = new Bundle();
        args.putString("object_fragment", new Gson().toJson(stage));
        FragmentReviewGrammarFinish fragment = new FragmentReviewGrammarFinish();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle b = getArguments();
        if (b != null) {
            // Only the sentence list of the decoded stage is kept.
            sentences = new Gson().fromJson(b.getString("object_fragment"), ReviewGrammarStage.class).getSentences();
            // Releases a player left from an earlier view creation before replacing it, so the
            // fragment holds at most one.
            if(mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
        }
        return inflater.inflate(R.layout.fragment_review_grammar_finish, container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (sentences == null) return;

        Button buttonDone = view.findViewById(R.id.FragmentReviewGrammarButtonFinish);
        buttonContinue = view.findViewById(R.id.FragmentReviewGrammarButtonContinue);
        RecyclerView recyclerView = view.findViewById(R.id.FragmentReviewGrammarRecyclerView);


        // Both typefaces are loaded once per view and handed to the adapter rather than loaded for
        // every row.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/fonteditor.ttf");

        Typeface tfHeb = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/Alef-Bold.ttf");

        buttonDone.setTypeface(tf);
        buttonContinue.setTypeface(tf);

        RecyclerViewAdapter adapter = new RecyclerViewAdapter(sentences, tf, tfHeb);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyContinue();
            }
        });

        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyDone();
            }
        });

        // Must run after buttonContinue is looked up, because updateReviewGrammar hides it or
        // rewrites its label.
        updateReviewGrammar();
    }

    private void updateReviewGrammar() {
        // Loads the user, stores a new Sentence built from each reviewed one, then saves the user
        // locally and through UserData.updateUserDataDB.
        User user = UserData.getUserData(getContext());

        for(Sentence sentence : sentences) {
            user.setReviewedSentence(new Sentence(sentence));
        }

        UserData.saveUserDataLocal(getContext(), user);
        UserData.updateUserDataDB(user);

        // Reads the count from a fresh getUserData call after saving: with 3 left, a label L
        // becomes "L (3)"; with 0 or fewer the button is removed with GONE.
        int amountToReview = UserData.getUserData(getContext()).getGrammarToReview().size();
        if(amountToReview <= 0) {
            buttonContinue.setVisibility(View.GONE);
        } else {
            String changedText = buttonContinue.getText().toString();
            changedText += " (" + amountToReview + ")";
            buttonContinue.setText(changedText);
        }
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        private ArrayList<Sentence> sentences;
        private Typeface tf, tfHeb;

        RecyclerViewAdapter(ArrayList<Sentence> sentences, Typeface tf, Typeface tfHeb) {
            this.sentences = sentences;
            this.tf = tf;
            this.tfHeb = tfHeb;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_review_grammar_finish_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Final so the click listener below captures the sentence bound to this row at this
            // bind.
            final Sentence sentence = sentences.get(position);
            holder.textViewHeb.setText(sentence.getHeb());
            holder.textViewEng.setText(sentence.getEng());

            holder.textViewHeb.setTypeface(tfHeb);
            holder.textViewEng.setTypeface(tf);

            // Wrong sentences get the bittersweet background and right ones the mountain_meadow
            // one. Both branches set every property because recycled rows keep what an earlier
            // bind set.
            if (sentence.isWrong()) {
                holder.layout.setBackgroundResource(R.drawable.background_rounded_bittersweet);
                holder.textViewEng.setTextColor(Color.WHITE);
                holder.textViewHeb.setTextColor(Color.WHITE);
            } else {
                holder.layout.setBackgroundResource(R.drawable.background_rounded_mountain_meadow);
                holder.textViewEng.setTextColor(Color.WHITE);
                holder.textViewHeb.setTextColor(Color.WHITE);
            }

            // Rows without audio hide the play icon, and taps on them are ignored below. A row
            // can be rebound, so rows with audio show it again.
            if (sentence.getSound_path() == null || sentence.getSound_path().equals(""))
                holder.imageView.setVisibility(View.GONE);
            else
                holder.imageView.setVisibility(View.VISIBLE);

            // While the shared player is playing, a tap stops it only if this row's sentence sound
            // reports playing, so taps on other rows do nothing. While it is idle, a row with
            // audio shows the pause icon and starts playback.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mediaPlayer.isPlaying()) {
                        if(sentence.getSound_path() != null && !sentence.getSound_path().equals("") && sentence.getSound().isPlaying()) {
                            holder.imageView.setImageResource(R.drawable.ic_play);
                            // Clears the completion listener set by the earlier play before
                            // stopping, then resets the player so the next play can set a new
                            // source.
                            mediaPlayer.setOnCompletionListener(null);
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }
                    } else {
                        if(sentence.getSound_path() == null || sentence.getSound_path().equals(""))
                            return;

                        holder.imageView.setImageResource(R.drawable.ic_pause);

                        sentence.getSound().play(mediaPlayer, getContext());
                        // Set after play starts. On completion it removes itself, restores the
                        // play icon and resets the player to idle for the next tap.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                mediaPlayer.setOnCompletionListener(null);
                                holder.imageView.setImageResource(R.drawable.ic_play);
                                mediaPlayer.reset();
                                mediaPlayer.reset();
                            }
                        });
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return sentences.size();
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        /**
         * Caches the row's views once, so binding does not search the layout each time.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView textViewEng, textViewHeb;
            LinearLayout layout;
            ImageView imageView;

            ViewHolder(View view) {
                super(view);
                textViewEng = view.findViewById(R.id.FragmentReviewGrammarFinishItemTextViewEng);
                textViewHeb = view.findViewById(R.id.FragmentReviewGrammarFinishItemTextViewHeb);
                layout = view.findViewById(R.id.FragmentReviewGrammarFinishItemLayout);
                imageView = view.findViewById(R.id.FragmentReviewGrammarFinishItemImageView);
            }
        }
    }
}
