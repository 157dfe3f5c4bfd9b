/*
 * Shows the summary screen after a word-review round. The stage arrives as JSON in the fragment
 * arguments and its words are laid out in a grid, each card colored by whether the word was
 * reviewed well. Images requested through Word.loadImg come back as Handler messages and are
 * matched to cells by tag. Tapping a card plays that word's sound through one shared MediaPlayer.
 * When the view is created, the words are recorded on the stored user, saved locally and to the
 * database, and the remaining review count decides whether the continue button is shown; the two
 * buttons report back to the host through OnDataPass strings.
 */
package com.elredor.shepha.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.UserData;
import com.elredor.shepha.Util;
import com.elredor.shepha.objects.User;
import com.elredor.shepha.objects.Word;
import com.elredor.shepha.stages.ReviewWordsStage;

import java.util.ArrayList;

public class FragmentReviewWordsFinish extends Fragment {

    /**
     * Set in onAttach from the hosting context; the cast there throws ClassCastException if the
     * host does not implement OnDataPass.
     */
    private OnDataPass dataPasser;
    /**
     * One player is shared by all grid taps; it is created only when arguments exist and is
     * released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Stays null when the fragment has no arguments, and in that case onViewCreated sets up
     * nothing.
     */
    private ArrayList<Word> words;
    private Handler handler;
    private GridView gridView;
    private Button buttonContinue;
    /**
     * Besides binding cells, the adapter collects every ImageView it binds so the image handler
     * can search them.
     */
    private GridViewAdapter gridViewAdapter;

    /**
     * The host receives one of two fixed strings, "review_words_finish" or
     * "review_words_continue", and decides what follows.
     */
    public interface OnDataPass {
        public void onDataPass(String data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dataPasser = (OnDataPass) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mediaPlayer != null) {
            // The listener is detached before stop and release so no completion callback touches
            // views of the destroyed fragment.
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    private void notifyDone() {
        dataPasser.onDataPass("review_words_finish");
    }

    private void notifyContinue() {
        dataPasser.onDataPass("review_words_continue");
    }

    public static FragmentReviewWordsFinish newInstance(ReviewWordsStage reviewWordsStage) {

        //Set the items in the bundle
        Bundle args = new Bundle();
        // The whole stage is serialized with Gson under "object_fragment"; onCreateView reads it
        // back with the same key and class.
        args.putString("object_fragment", new Gson().toJson(reviewWordsStage));

        //Create the fragment and return it
        FragmentReviewWordsFinish fragment = new FragmentReviewWordsFinish();
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Only the word list is kept from the restored stage.
            words = new Gson().fromJson(args.getString("object_fragment"), ReviewWordsStage.class).getWords();

            mediaPlayer = new MediaPlayer();
        }

        //Inflate the fragment layout
        return inflater.inflate(R.layout.fragment_review_words_finish, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments there is nothing to show, so the handler, listeners and user update
        // are all skipped.
        if (words == null) {
            return;
        }

        // Created on the thread running onViewCreated, so image messages are handled there. A
        // message carries the bitmap in obj and the grid position given to loadImg in arg1.
        handler = new Handler() {

            public void handleMessage(Message inputMessage) {
                if (inputMessage.what == Word.UPDATE_IMAGE) {
                    ArrayList<ImageView> tempImageViews = gridViewAdapter.getImageViews();
                    Bitmap image = (Bitmap) inputMessage.obj;
                    // arg1 selects the word, but the bitmap is applied by Hebrew-text tag rather
                    // than by position. A cell recycled to show another word has been re-tagged,
                    // so it is left alone, while every collected view still tagged with this
                    // word's text receives the image.
                    Word tempWord = words.get(inputMessage.arg1);

                    for (ImageView tempImage : tempImageViews) {

                        if (tempImage.getTag() != null) {
                            if (tempImage.getTag().toString().equals(tempWord.getHeb())) {
                                tempImage.setImageBitmap(image);
                            }
                        }
                    }
                }
                super.handleMessage(inputMessage);
            }
        };

        gridView = view.findViewById(R.id.FragmentReviewWordsFinishGridView);

        buttonContinue = view.findViewById(R.id.FragmentReviewWordsFinishButtonContinue);
        Button buttonFinish = view.findViewById(R.id.FragmentReviewWordsFinishButtonFinish);

        // Font loaded from the app's assets and applied to both buttons.
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonteditor.ttf");

        buttonContinue.setTypeface(font);
        buttonFinish.setTypeface(font);

        gridViewAdapter = new GridViewAdapter(getContext(), words, handler);

        gridView.setAdapter(gridViewAdapter);

        //When clicking on the word
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // A tap during playback is ignored, so one clip is never cut off or overlapped by
                // another.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        return;
                    }
                }

                Word word = (Word) parent.getItemAtPosition(position);

                // Words without sound do nothing when tapped.
                if (word.isSoundExists()) {

                    word.playSound(getContext(), mediaPlayer);

                    // The tapped cell's sound icon shows the on state until playback completes.
                    ImageView tempImage = view.findViewById(R.id.GridViewItemWordImageViewSound);
                    tempImage.setImageResource(R.drawable.ic_sound_on);

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            ImageView tempImage = view.findViewById(R.id.GridViewItemWordImageViewSound);
                            tempImage.setImageResource(R.drawable.ic_sound_off);

                            // The listener is removed and the player reset to its idle state so
                            // the next tap can reuse it.
                            mp.setOnCompletionListener(null);
                            mp.reset();
                        }
                    });
                }
            }
        });

        buttonFinish.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                notifyDone();
                return;
            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                notifyContinue();
                return;
            }
        });

        //Update the reviewedwords for the user in the DB & local
        updateReviewedWords();
    }

    //Update the reviewedwords for the user in the DB
    private void updateReviewedWords() {
        // Adds a copy of every shown word to the user's reviewed words, persists the user, then
        // adjusts the continue button from the remaining review count.
        User user = UserData.getUserData(getContext());
        String continueText;
        int wordsToReviewCount;

        //Add the reviewed word to the user's reviewedwords array
        for (Word word : words) {
            // A new Word built from each grid word is stored, rather than the instance the adapter
            // displays.
            user.setReviewedWord(new Word(word));
        }

        //Save locally and update the DB
        UserData.saveUserDataLocal(getContext(), user);
        UserData.updateUserDataDB(user);

        // The count is read back from UserData after saving, so it reflects the words just
        // recorded.
        wordsToReviewCount = UserData.getUserData(getContext()).getWordsToReview().size();

        //If there are less than 4 words left to review
        if (wordsToReviewCount < 4) {
            // With fewer than 4 words left the continue button is removed; with 7 left its label
            // becomes the original text followed by " (7)".
            buttonContinue.setVisibility(View.GONE);
        }
        //Else change the description text
        else {
            continueText = buttonContinue.getText().toString() + " (" + wordsToReviewCount + ")";
            buttonContinue.setText(continueText);
        }
    }

    /**
     * Binds words to grid cells and keeps every ImageView it has bound, so image results can be
     * routed back to cells.
     */
    static class GridViewAdapter extends BaseAdapter {

        private ArrayList<Word> words;
        /**
         * Grows by one on each getView call and is never cleared here, so the same recycled view
         * can appear several times.
         */
        private ArrayList<ImageView> imageViews;
        private Context context;
        private Handler handler;

        public GridViewAdapter(Context context, ArrayList<Word> words, Handler handler) {
            super();

            this.context = context;
            this.words = words;
            this.handler = handler;
            imageViews = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return words.size();
        }

        @Override
        public Object getItem(int position) {
            return words.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        public ArrayList<ImageView> getImageViews() {
            return imageViews;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            Word tempWord = words.get(position);

            // A new cell is inflated and its holder cached in the view tag; a recycled cell reuses
            // that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.grid_view_item_word, null);

                holder = new ViewHolder();

                holder.textViewEng = convertView.findViewById(R.id.GridViewItemWordTextViewSec);
                holder.textViewHeb = convertView.findViewById(R.id.GridViewItemWordTextViewMain);
                holder.imageView = convertView.findViewById(R.id.GridViewItemWordImageView);
                holder.male = convertView.findViewById(R.id.GridViewItemWordImageViewMale);
                holder.female = convertView.findViewById(R.id.GridViewItemWordImageViewFemale);
                holder.layout = convertView.findViewById(R.id.GridViewItemWord);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both fonts are created from assets on every bind.
            Typeface fontEng = Typeface.createFromAsset(context.getAssets(), "fonts/fonteditor.ttf");
            Typeface fontHeb = Typeface.createFromAsset(context.getAssets(), "fonts/Alef-Bold.ttf");

            holder.textViewHeb.setTypeface(fontHeb);
            holder.textViewEng.setTypeface(fontEng);

            holder.textViewHeb.setText(tempWord.getVow());
            holder.textViewEng.setText(tempWord.getEng());

            holder.textViewEng.setTextColor(Color.WHITE);
            holder.textViewHeb.setTextColor(Color.WHITE);

            // Long strings get smaller text: a vowelled form of 12 characters gets 20sp, one of 6
            // gets 24sp; the English line switches from 18sp to 14sp at the same 10-character
            // threshold.
            if (tempWord.getVow().length() >= 10) {
                holder.textViewHeb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else {
                holder.textViewHeb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }

            if (tempWord.getEng().length() >= 10) {
                holder.textViewEng.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                holder.textViewEng.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }

            // Gender icons: one of them for MALE or FEMALE, both for BOTH, neither for any other
            // code.
            switch (tempWord.getGenderCode()) {
                case Word.MALE:
                    holder.male.setVisibility(View.VISIBLE);
                    holder.female.setVisibility(View.GONE);
                    break;
                case Word.FEMALE:
                    holder.male.setVisibility(View.GONE);
                    holder.female.setVisibility(View.VISIBLE);
                    break;
                case Word.BOTH:
                    holder.male.setVisibility(View.VISIBLE);
                    holder.female.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.male.setVisibility(View.GONE);
                    holder.female.setVisibility(View.GONE);
                    break;
            }

            //update the grey color at the gridview items.
            holder.imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorLightGray));
            // The tag set to the Hebrew text is the key the fragment's handler uses to deliver
            // this word's bitmap.
            imageViews.add(holder.imageView);
            holder.imageView.setTag(tempWord.getHeb());

            // A loading placeholder shows until the handler receives the bitmap for this position.
            if (tempWord.isImageExists()) {
                holder.imageView.setImageResource(R.drawable.ic_image_loading);
                tempWord.loadImg(handler, context, position);
            } else {
                holder.imageView.setImageResource(R.drawable.ic_default_image);
            }

            // Elevation of 4dp and corner radius of 8dp are converted to pixels for the current
            // display.
            holder.layout.setCardElevation(Util.convertDpToPixel(4,context));
            holder.layout.setRadius(Util.convertDpToPixel(8,context));

            // The card background marks the result: one color when the word was reviewed well,
            // another otherwise.
            if (tempWord.isReviewedGood()) {
                holder.layout.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorMountainMeadow));
            } else {
                holder.layout.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorBittersweet));
            }

            return convertView;
        }

        /**
         * Caches a cell's child views so recycled cells skip repeated findViewById lookups.
         */
        class ViewHolder {
            TextView textViewEng;
            TextView textViewHeb;
            ImageView imageView;
            ImageView male;
            ImageView female;
            CardView layout;
        }
    }
}
