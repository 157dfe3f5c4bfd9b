/*
 * Shows the lessons of one package as a vertical list of cards, and opens a lesson when an
 * unlocked card is tapped. newInstance flattens the packages, index, free flag and user into
 * arguments, onCreateView restores them, and onViewCreated builds the adapter from the chosen
 * package's lessons. For each card the adapter uses the user's scores and pro status to decide
 * whether it is open, closed or premium, and stores that as a tag on the row view. The touch
 * listener reads the tag to start LessonActivity or show a premium dialog. refresh rebuilds the
 * adapter for a new user and scrolls back to the last opened lesson.
 */
package com.elredor.shepha.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elredor.shepha.DialogMessage;
import com.elredor.shepha.LessonActivity;
import com.elredor.shepha.MainActivity;
import com.elredor.shepha.R;
import com.elredor.shepha.UserData;
import com.elredor.shepha.objects.Lesson;
import com.elredor.shepha.objects.User;

import java.util.ArrayList;

public class FragmentLessons extends Fragment {


    /**
     * Values compared with the package index that the adapter receives as lessonsGroup; only
     * GRAMMAR is checked, in the premium rule.
     */
    public static final int ALPHABET = 0;
    public static final int GRAMMAR =  1;

    /**
     * Tags stored on each row view by onBindViewHolder and read by the click handler: open starts
     * the lesson, premium shows a dialog, and closed does nothing.
     */
    static final String TAG_OPEN_LESSON = "open_lesson";
    static final String TAG_PREMIUM_LESSON = "premium_lesson";
    static final String TAG_CLOSED_LESSON = "closed_lesson";

    private ArrayList<com.elredor.shepha.objects.Package> packages;
    private Context context;
    private User user;

    private MainActivityRecyclerViewAdapter adapter;
    private RecyclerView mRecyclerView;

    private int packageIndex;

    /**
     * Position of the lesson last started from this list, or -1; refresh scrolls there once and
     * then clears it.
     */
    int lastOpenedPosition;

    /**
     * Static, so every instance and adapter sees the value restored by the most recent
     * onCreateView.
     */
    private static boolean isFree;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because onViewCreated skips building the list while this is still null.
        this.context = context;
    }

    /**
     * Each package becomes its own JSON string, and the array of strings is serialized again.
     * onCreateView undoes both steps. packageIndex must be a valid index into packages, because
     * onViewCreated calls packages.get(packageIndex).
     */
    public static FragmentLessons newInstance(ArrayList<com.elredor.shepha.objects.Package> packages, int packageIndex, boolean isFree, User user) {

        String[] jsons = new String[packages.size()];
        int i = 0;
        for(com.elredor.shepha.objects.Package pkg: packages) {
            jsons[i] = new Gson().toJson(pkg);
            i++;
        }
        Gson gson = new Gson();
        String arr = gson.toJson(jsons);

        Bundle bundle = new Bundle();
        bundle.putString("PACKAGES", arr);
        bundle.putInt("PACKAGE_INDEX", packageIndex);
        bundle.putBoolean("IS_FREE", isFree);
        bundle.putString("USER", gson.toJson(user));

        FragmentLessons fragment = new FragmentLessons();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Reverses newInstance: the outer JSON yields an array of strings, and each string is
        // parsed into one Package in the same order, so packageIndex still points at the same
        // package.
        Bundle bundle = this.getArguments();
        Gson gson = new Gson();
        if(bundle != null) {
            String[] jsons = gson.fromJson(bundle.getString("PACKAGES"), String[].class);
            packages = new ArrayList<>();
            for(String json: jsons) {
                packages.add(new Gson().fromJson(json, com.elredor.shepha.objects.Package.class));

            }

            packageIndex = bundle.getInt("PACKAGE_INDEX");
            isFree = bundle.getBoolean("IS_FREE");
            user = gson.fromJson(bundle.getString("USER"), User.class);
        }
        return inflater.inflate(R.layout.activity_recycler, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Cleared for each new view so that a position from an earlier view is not scrolled to.
        lastOpenedPosition = -1;
        if(context == null) {
            return;
        }

        mRecyclerView = view.findViewById(R.id.RecyclerActivityRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // The package index doubles as the adapter's lessonsGroup, so it decides whether the
        // grammar premium rule applies.
        adapter = new MainActivityRecyclerViewAdapter(context, packages.get(packageIndex).getLessons(), packageIndex, user);
        adapter.setHasStableIds(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(context, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The tag was set during binding, and the position indexes the same lesson list
                // the adapter was built from.
                if(view.getTag().toString().equals(TAG_OPEN_LESSON)) {
                    ((MainActivity)context).setRefreshNeeded();
                    lastOpenedPosition = position;
                    Lesson lesson = packages.get(packageIndex).getLessons().get(position);

                    Intent intent = new Intent(context, LessonActivity.class);
                    // The lesson reaches LessonActivity as JSON under the extra lesson_object.
                    intent.putExtra("lesson_object", new Gson().toJson(lesson));
                    startActivity(intent);
                } else if(view.getTag().toString().equals(TAG_PREMIUM_LESSON)) {
                    DialogMessage dialogMessage = new DialogMessage(context);
                    dialogMessage.setTitle("Account is not premium");
                    dialogMessage.setText("In order to gain access to all lessons, you need to become premium.");
                    dialogMessage.show();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));


    }

    /**
     * Binds one card per lesson and decides its state from scores computed once in the
     * constructor, in lesson order, so scores.get(i) belongs to lessons.get(i).
     */
    public static class MainActivityRecyclerViewAdapter extends RecyclerView.Adapter<MainActivityRecyclerViewAdapter.MainActivityRecyclerViewViewHolder> {

        private ArrayList<Lesson> lessons;
        private ArrayList<Float> scores;
        private Context context;
        private User user;
        /**
         * True when the user type is exactly god; for such users no card is ever tagged closed or
         * premium.
         */
        private boolean isGod;
        /**
         * Position whose card fades in once, read from UserData at construction.
         */
        private int lessonIndexToUnlock;
        private int lessonsGroup;

        MainActivityRecyclerViewAdapter(Context context, ArrayList<Lesson> lessons, int lessonsGroup, User user) {
            this.lessons = lessons;
            this.context = context;
            this.scores = new ArrayList<>();
            this.user = UserData.getUserData(context);
            this.lessonIndexToUnlock = UserData.getLessonIndexToUnlock(context);
            this.lessonsGroup = lessonsGroup;
            // Replaces the user read from UserData above, so the passed user is the one used for
            // scores, pro checks and isGod.
            this.user = user;

            for (Lesson lesson : lessons) {
                // One score per lesson; User.LESSON_NOT_DONE and User.LESSON_NO_SCORE are special
                // values that binding checks for.
                scores.add(user.getAverageScoreOfLesson(lesson));
            }

            isGod = (user.getUserType() != null && user.getUserType().equals("god"));

        }

        static class MainActivityRecyclerViewViewHolder extends RecyclerView.ViewHolder {

            ConstraintLayout mainLayout;

            TextView textViewMain;
            TextView textViewScore;
            ImageView imageView;
            CardView cardViewImage;
            CardView cardView;
            View view;

            MainActivityRecyclerViewViewHolder(View view) {
                super(view);

                this.view = view;

                textViewMain = view.findViewById(R.id.MainActivityItemTextViewMain);
                imageView = view.findViewById(R.id.MainActivityItemCardViewImageImageView);
                textViewScore = view.findViewById(R.id.MainActivityItemTextViewScore);
                mainLayout = view.findViewById(R.id.MainActivityItemLayout);
                cardView = view.findViewById(R.id.MainActivityItemCardView);
                cardViewImage = view.findViewById(R.id.MainActivityItemCardViewImage);
            }
        }

        @NonNull
        @Override
        public MainActivityRecyclerViewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.activity_main_item2, parent, false);
            return new MainActivityRecyclerViewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MainActivityRecyclerViewViewHolder holder, final int position) {

            // Each bind first resets the card to the open, white, fully opaque state with no
            // score, so the branches below only change what differs.
            Lesson lesson = lessons.get(position);

            holder.textViewMain.setText(lesson.getName());
            holder.cardView.setCardBackgroundColor(Color.WHITE);
            holder.cardView.setAlpha(1f);
            holder.view.setTag(TAG_OPEN_LESSON);

            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/fonteditor.ttf");
            holder.textViewMain.setTypeface(typeface);
            holder.textViewScore.setTypeface(typeface);
            holder.textViewScore.setVisibility(View.GONE);

            if(lesson.getImage(context) != null) {
                holder.imageView.setImageBitmap(lesson.getImage(context));
            }

            float score = scores.get(position);

            // Only a finished lesson the user may use shows its score; a pro lesson for a non-pro
            // user falls through to the lock checks even when it is finished.
            if(score != User.LESSON_NOT_DONE && (user.isPro() || !lesson.isPro())) {
                holder.cardViewImage.setCardElevation(8);
                holder.textViewScore.setVisibility(View.VISIBLE);

                // Full marks or no score show the mountain meadow color, scores above 6 show blue,
                // and 6 or below show the bittersweet color.
                if(score == 10.f || score == User.LESSON_NO_SCORE) {
                    holder.textViewScore.setTextColor(ContextCompat.getColor(context, R.color.colorMountainMeadow));
                    holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorMountainMeadow));
                } else if(score > 6.f) {
                    holder.textViewScore.setTextColor(ContextCompat.getColor(context, R.color.colorDodgerBlue));
                    holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorDodgerBlue));
                } else {
                    holder.textViewScore.setTextColor(ContextCompat.getColor(context, R.color.colorBittersweet));
                    holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorBittersweet));
                }

                // Rounded to one decimal: 7.46 becomes Math.round(74.6) = 75, then 7.5, which is
                // shown in blue because it is above 6.
                String scoreStr = String.valueOf((double) Math.round(score * 10d) / 10d);
                if(score == User.LESSON_NO_SCORE) {
                    scoreStr = "-";
                }
                holder.textViewScore.setVisibility(View.VISIBLE);
                SpannableString spannable = new SpannableString(scoreStr);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, scoreStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.textViewScore.setText(spannable);

                holder.textViewMain.setTextColor(Color.WHITE);
            } else if(position == 0 || isGod) {
                if(position == 0) {
                    animateBlinks(holder.cardView);
                }
            } else {
                // Otherwise the lesson is locked when the one before it is not done, or when it is
                // a pro lesson and the user is not pro; position is at least 1 here, so position -
                // 1 is valid.
                float previousLessonScore = scores.get(position - 1);

                if(previousLessonScore == User.LESSON_NOT_DONE || (lesson.isPro() && !user.isPro())) {
                    holder.view.setTag(TAG_CLOSED_LESSON);
                    holder.cardView.setAlpha(0.4f);
                }

                // In the grammar group, from the fourth lesson on, a non-pro user without the free
                // flag whose previous lesson is done gets the premium tag instead, fully opaque;
                // for example, position 3 with lesson 2 done shows the premium dialog on tap.
                if((lessonsGroup == FragmentLessons.GRAMMAR) && position >= 3 && !user.isPro() && !isFree && previousLessonScore != User.LESSON_NOT_DONE) {
                    holder.view.setTag(TAG_PREMIUM_LESSON);
                    holder.cardView.setAlpha(1f);
                }
            }

            // Fades this card in and stores -1 through UserData and here, so the index is cleared
            // once this position binds and a later rebind neither fades nor stores again.
            if(lessonIndexToUnlock == position) {
                UserData.saveLessonIndexToUnlock(context, -1);
                lessonIndexToUnlock = -1;

                AlphaAnimation animation1 = new AlphaAnimation(0f, 1f);
                animation1.setDuration(1500);
                animation1.setFillAfter(true);
                holder.cardView.startAnimation(animation1);
            }

        }


        @Override
        public int getItemCount() {
            return lessons.size();
        }


        /**
         * Each position is its own view type, so RecyclerView only reuses a holder for the same
         * position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Turns taps and long presses on rows into callbacks that receive the child view and its
     * adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener{

        private OnItemClickListener mListener;
        GestureDetector mGestureDetector;

        RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            mListener = listener;

            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector report the finished tap, which
                    // onInterceptTouchEvent turns into onItemClick.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses are reported straight from the detector; the fragment's handler
                    // ignores them.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if(child != null && mListener != null) {
                        mListener.onLongItemClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Fires only when the event completes a tap over a child; returning true then consumes
            // the event so the RecyclerView does not handle it as well.
            if(child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(child, rv.getChildAdapterPosition(child));
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        public interface OnItemClickListener{
            void onItemClick(View view, int position);
            void onLongItemClick(View view, int position);
        }
    }

    /**
     * Needs onViewCreated to have run, since it uses mRecyclerView and context. The new adapter
     * recomputes every score from the given user and rereads the unlock index, and the list then
     * returns to the last opened lesson once.
     */
    public void refresh(User user) {
        this.user = user;
        adapter = new MainActivityRecyclerViewAdapter(context, packages.get(packageIndex).getLessons(), packageIndex, user);
        mRecyclerView.setAdapter(adapter);

        if(lastOpenedPosition != -1) {
            mRecyclerView.scrollToPosition(lastOpenedPosition);
            lastOpenedPosition = -1;
        }

    }

    /**
     * Scales the view to 1.03 and back, one second each way, repeating forever. Starting it again
     * on the same view cancels the earlier one.
     */
    private static void animateBlinks(View view) {

        ObjectAnimator scaleDown = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.03f),
                PropertyValuesHolder.ofFloat("scaleY", 1.03f));
        scaleDown.setDuration(1000);

        scaleDown.setRepeatMode(ObjectAnimator.REVERSE);
        scaleDown.setRepeatCount(ObjectAnimator.INFINITE);
        scaleDown.setAutoCancel(true);

        scaleDown.start();
    }
}
