/*
 * Shows every letter of a stage in a grid and lets the user hear a letter's sound by tapping its
 * cell; the finish button reports the stage score to the host activity. The stage arrives as JSON
 * in the fragment arguments and is decoded in onCreateView; onViewCreated does nothing when no
 * stage was decoded. Cell images load asynchronously: the adapter starts each load with the shared
 * handler, and the handler matches the finished bitmap to cells by the ImageView tag. One
 * MediaPlayer serves all cells, so only one sound plays at a time.
 */
package com.elredor.shepha.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.Util;
import com.elredor.shepha.objects.Letter;
import com.elredor.shepha.objects.Word;
import com.elredor.shepha.stages.AlphabetStage;

import java.util.ArrayList;

public class FragmentAlphabetReview extends Fragment {
    // region Fields
    private ArrayList<Letter> letters;
    /**
     * Decoded from the arguments; stays null when no arguments were given, and then no view setup
     * happens.
     */
    private AlphabetStage alphabetStage;
    private GridViewAdapter gridViewAdapter;
    /**
     * Receives image-load messages; it must exist before the adapter is built, because the adapter
     * passes it to each load.
     */
    private Handler handler;
    private OnDataPass dataPasser;
    private GridView gridView;
    /**
     * Shared by every cell; a tap is ignored while it is playing, and it is reset after each sound
     * so it can take a new source.
     */
    private MediaPlayer mediaPlayer;
    // endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnDataPass, or this cast throws ClassCastException when the
        // fragment attaches.
        dataPasser = (OnDataPass) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Clearing the listener drops its reference to the tapped cell view before the player
            // is released.
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }
    }

    /**
     * The host receives one string naming the screen and its result, joined by a dash.
     */
    public interface OnDataPass {
        void onDataPass(String data);
    }

    private void notifyDone(float score) {
        // A score of 0.75 is sent as "alphabet_review-0.75".
        dataPasser.onDataPass("alphabet_review" + "-" + score);
    }

    public static FragmentAlphabetReview newInstance(AlphabetStage alphabetStage) {
        Bundle bundle = new Bundle();
        // Each onCreateView decodes a fresh stage object from this JSON, so later changes to the
        // decoded stage are not written back to the arguments.
        bundle.putString("object_fragment", new Gson().toJson(alphabetStage));
        FragmentAlphabetReview fragment = new FragmentAlphabetReview();
        fragment.setArguments(bundle);
        return fragment;
    }

    // region Fragment life cycle
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        if (bundle != null) {
            String objectFragment = bundle.getString("object_fragment");
            alphabetStage = new Gson().fromJson(objectFragment, AlphabetStage.class);
            // The grid, the click listener and the handler all index this list by grid position.
            letters = alphabetStage.getWords();
            // The player exists only when arguments were given. Code that touches it checks for
            // null. A player made for an earlier view of this fragment is released first.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
        }

        return inflater.inflate(R.layout.fragment_alphabet_review, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (alphabetStage == null) return;

        // Created on the main thread in onViewCreated, so its messages, and the bitmaps they
        // carry, are handled on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // arg1 is read as the grid position of the letter whose image was loaded.
                int position = msg.arg1;
                // 666: an image finished loading
                if (msg.what == Word.UPDATE_IMAGE) {
                    ArrayList<ImageView> imageViews = gridViewAdapter.getImageViews();
                    Letter letter = letters.get(position);

                    // Every listed ImageView whose tag equals the letter's getHeb value gets the
                    // bitmap; a recycled view now showing another letter carries a different tag
                    // and is skipped.
                    for (ImageView i : imageViews) {
                        if (i.getTag() != null) {
                            if (i.getTag().toString().equals(letter.getHeb())) {
                                i.setImageBitmap((Bitmap) msg.obj);
                            }
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };

        gridView = view.findViewById(R.id.FragmentAlphabetReviewGridView);
        Button buttonFinish = view.findViewById(R.id.FragmentAlphabetReviewButtonFinish);
        ConstraintLayout layout = view.findViewById(R.id.FragmentAlphabetReviewMainLayout);

        Typeface fontMain = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonteditor.ttf");

        buttonFinish.setTypeface(fontMain);
        TextView tvDesc = view.findViewById(R.id.FragmentAlphabetReviewTextViewDesc);

        tvDesc.setTypeface(fontMain);

        // The handler is passed in here, which is why it is built above.
        gridViewAdapter = new GridViewAdapter(getContext(), letters, handler, alphabetStage.isVowels());
        gridView.setAdapter(gridViewAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view1, int position, long id) {
                // While a sound is playing, further taps are dropped rather than queued.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) return;
                Letter letter = (Letter) parent.getItemAtPosition(position);
                // Non-vowel stages play the letter sound and vowel stages the pronunciation sound;
                // nothing happens if the matching sound is absent or the play call returns false.
                if (!alphabetStage.isVowels() && letter.isSoundExists()) {
                    if (letter.playSound(getContext(), mediaPlayer)) {
                        ImageView img = view1.findViewById(R.id.GridViewItemLetterImageViewSound);
                        // The sound icon stays on while playing; the completion listener below
                        // turns it back off.
                        img.setImageResource(R.drawable.ic_sound_on);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                ImageView img = view1.findViewById(R.id.GridViewItemLetterImageViewSound);
                                img.setImageResource(R.drawable.ic_sound_off);
                                // The listener is removed so it fires once, and reset returns the
                                // player to idle for the next tap.
                                mp.setOnCompletionListener(null);
                                mp.reset();
                            }
                        });
                    }
                } else if (alphabetStage.isVowels() && letter.isPronSoundExists()) {
                    if (letter.playPronSound(getContext(), mediaPlayer)) {
                        ImageView img = view1.findViewById(R.id.GridViewItemLetterImageViewSound);
                        img.setImageResource(R.drawable.ic_sound_on);
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                ImageView img = view1.findViewById(R.id.GridViewItemLetterImageViewSound);
                                img.setImageResource(R.drawable.ic_sound_off);
                                mp.setOnCompletionListener(null);
                                mp.reset();
                            }
                        });
                    }
                }
            }
        });
        buttonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The score is read when the button is tapped, not when the view was built.
                notifyDone(alphabetStage.getScore());
            }
        });

        Util.fadeIn(layout, 1000);
    }
    // endregion

    static class GridViewAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<Letter> letters;
        private Handler handler;
        /**
         * Every ImageView the adapter has bound, listed once; the handler scans this list to find
         * cells showing a given letter.
         */
        private ArrayList<ImageView> imageViews;
        /**
         * Fixed for the adapter, so every cell hides its second text alike in vowel stages.
         */
        private boolean isVowels;

        public GridViewAdapter(Context context, ArrayList<Letter> letters, Handler handler, boolean isVowels) {
            this.context = context;
            this.letters = letters;
            this.handler = handler;
            imageViews = new ArrayList<>();
            this.isVowels = isVowels;
        }

        @Override
        public int getCount() {
            return letters.size();
        }

        @Override
        public Object getItem(int position) {
            return letters.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public ArrayList<ImageView> getImageViews() {
            return imageViews;
        }

        /**
         * Stored as the cell view's tag, so findViewById runs only when a cell is first inflated,
         * not on each rebind.
         */
        static class ViewHolder {
            TextView textViewEng;
            TextView textViewHeb;
            ImageView imageView;
            CardView layout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Letter letter = letters.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_view_item_letter, null);
                ViewHolder holder = new ViewHolder();

                holder.textViewEng = convertView.findViewById(R.id.GridViewItemLetterTextViewSec);
                holder.textViewHeb = convertView.findViewById(R.id.GridViewItemLetterTextViewMain);
                holder.imageView = convertView.findViewById(R.id.GridViewItemLetterImageView);
                holder.layout = convertView.findViewById(R.id.GridViewItemLetter);
                convertView.setTag(holder);
            }

            // Both a new and a recycled cell reach this point with a holder in their tag.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            Typeface fontMain = Typeface.createFromAsset(context.getAssets(), "fonts/fonteditor.ttf");
            holder.textViewEng.setTypeface(fontMain);
            holder.textViewHeb.setTypeface(fontMain);
            // The first text view shows getPron and the second getEng; the second is hidden in
            // vowel stages.
            holder.textViewEng.setText(letter.getPron());
            holder.textViewHeb.setText(letter.getEng());

            // Text longer than 10 characters is shrunk to 20sp to fit the cell. Other text gets the
            // layout's 24sp back, as a recycled cell may have been shrunk.
            if (letter.getEng().length() > 10) {
                holder.textViewHeb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else {
                holder.textViewHeb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }

            if (isVowels) holder.textViewHeb.setVisibility(View.GONE);
            // Each cell's ImageView is listed once; a recycled cell keeps its entry and gets a new
            // tag. The tag check in the handler decides which views get a bitmap.
            if (!imageViews.contains(holder.imageView)) imageViews.add(holder.imageView);
            holder.imageView.setTag(letter.getHeb());

            if (letter.isImageExists()) {
                // The loading image stays until the handler delivers a bitmap for this position
                // and the tag still matches.
                holder.imageView.setImageResource(R.drawable.ic_image_loading);
                letter.loadImg(handler, context, position);
            } else {
                holder.imageView.setImageResource(R.drawable.ic_default_image);
            }

            // Elevation 4dp and radius 8dp are converted to pixels for the current screen density.
            holder.layout.setCardElevation(Util.convertDpToPixel(4f, context));
            holder.layout.setRadius(Util.convertDpToPixel(8f, context));

            return convertView;
        }
    }
}
