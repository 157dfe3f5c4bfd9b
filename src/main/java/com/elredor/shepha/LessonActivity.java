/*
 * Presents a lesson's stages as swipeable pages in a ViewPager, with a row of dot indicators that
 * follows the selected page. A stage is launched when the activity title is set to a code made of
 * a one-digit stage type, the word "done" and a stats id. That code loads the stage data from
 * UserData, waits on a background thread until the data is ready, then opens StageActivity for a
 * result. When that activity returns OK, the pager adapter is rebuilt with freshly read scores and
 * the current page is flagged as newly done.
 */
package com.elredor.shepha;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.elredor.shepha.objects.Lesson;
import com.elredor.shepha.objects.User;
import com.elredor.shepha.stages.Stage;

import java.util.ArrayList;

public class LessonActivity extends AppCompatActivity {

    /**
     * Extra keys for the intent sent to StageActivity; INTENT_LESSON_OBJECT is also the key this
     * activity reads its own lesson JSON from.
     */
    public static final String INTENT_STAGE_TYPE = "stage_type";
    public static final String INTENT_DATA_OBJECT = "data_object";
    public static final String INTENT_STAGE_INDEX = "stage_index";
    public static final String INTENT_LESSON_NAME = "lesson_name";
    public static final String INTENT_LESSON_INDEX = "lesson_index";
    public static final String INTENT_STAGE_NUM = "stage_num";
    public static final String INTENT_LESSON_OBJECT = "lesson_object";

    /**
     * Marker expected at positions 1 to 4 of a title that requests a stage start; see
     * onTitleChanged.
     */
    public static final String TITLE_DONE = "done";
    /**
     * Request code for StageActivity; onActivityResult only reacts to this code.
     */
    public static final int CODE_DONE = 999;

    /**
     * Index of the page shown; it is kept in step by the page listener and nextPage, and is reused
     * after a stage returns.
     */
    int currPage;
    DialogLoading dialogLoading;
    /**
     * Kept as a field so the loading dialog's cancel listener can interrupt the wait.
     */
    Thread threadLoadStage;
    /**
     * Number of stages in the lesson; the indicator methods skip all work when it is 0 or 1.
     */
    int stageNum = 0;
    ScreenSlidePagerAdapter pagerAdapter;
    Gson gson;
    ViewPager pager;

    Toolbar toolbar;
    TextView toolbarTitle;
    private LinearLayout layoutIndicators;


    private Lesson lesson;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);

        gson = new Gson();
        // The lesson arrives as a Gson JSON string and is parsed back into a Lesson.
        lesson = gson.fromJson(getIntent().getStringExtra(INTENT_LESSON_OBJECT), Lesson.class);
        user = UserData.getUserData(this);
        stageNum = lesson.getStages().size();
        currPage = 0;

        toolbar = findViewById(R.id.LevelActivityToolbar);
        toolbarTitle = findViewById(R.id.LevelActivityToolbarTitle);
        layoutIndicators = findViewById(R.id.LevelActivityLayoutIndicators);

        toolbarTitle.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/fonteditor.ttf"));
        toolbarTitle.setText(lesson.getName());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        dialogLoading = new DialogLoading(this);
        // Cancelling the dialog interrupts the polling thread, which ends its sleep with
        // InterruptedException, so StageActivity is not opened.
        dialogLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(threadLoadStage!=null && threadLoadStage.isAlive())
                    threadLoadStage.interrupt();
            }
        });

        // stageNum must already be set here, because it decides whether any dots are created.
        initIndicators();
        updateIndicators(currPage);
        setNotDoneProperties();
        pager = findViewById(R.id.LevelActivityViewPager);
        // Scores are read from the stored user data; getItem indexes them by page position.
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), lesson, user.getScoresOfLesson(lesson));
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                currPage = position;
                updateIndicators(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

    }


    @Override
    public boolean onSupportNavigateUp() {
        // The loading dialog is cancelled before finishing so it does not stay attached to a
        // closing activity, and its cancel listener stops the waiting loader.
        if(dialogLoading!=null && dialogLoading.isShowing()) dialogLoading.cancel();
        finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_DONE) {
            if (resultCode == RESULT_OK) {
                user = UserData.getUserData(getApplicationContext());
                pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), lesson, user.getScoresOfLesson(lesson));
                // setDoneStage runs before setAdapter, so the first fragment built for currPage
                // gets the done flag.
                if (data != null && data.getBooleanExtra("isNewDone", false)) pagerAdapter.setDoneStage(currPage);
                pager.setAdapter(pagerAdapter);
                // A new adapter starts at page 0, so the page the user was on is selected again.
                pager.setCurrentItem(currPage);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(dialogLoading!=null && dialogLoading.isShowing()) dialogLoading.cancel();
        finish();
    }


    // Private Class
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Stage identifiers of the lesson; only their count is used, as the page count.
         */
        ArrayList<Integer> stages;
        Lesson lesson;

        float[] scores;
        /**
         * Position whose next fragment is built as newly done, or -1 for none.
         */
        int doneStage;
        /**
         * True when the user type is "god"; it is passed to every page fragment.
         */
        boolean isGod;

        ScreenSlidePagerAdapter(FragmentManager fm, Lesson lesson, float[] scores) {
            super(fm);
            this.stages = lesson.getStagesInts();
            this.lesson = lesson;
            this.scores = scores;
            doneStage = -1;
            isGod = user.getUserType()!=null && user.getUserType().equals("god");
        }

        void setDoneStage(int num) {
            doneStage = num;
        }

        /**
         * Returning POSITION_NONE makes the pager treat every existing fragment as removed
         * whenever its data changes, so pages are rebuilt and not reused.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        /**
         * scores needs at least getCount() entries. The done flag is used once: after a stage at
         * position 2 finishes, doneStage is 2, getItem(2) passes true and resets it to -1. If that
         * page is rebuilt later, it gets false.
         */
        @Override
        public Fragment getItem(int position) {
            if (doneStage == position) {
                doneStage = -1;
                return FragmentLessonPage.newInstance(lesson, position, scores[position], isGod, true);
            } else {
                return FragmentLessonPage.newInstance(lesson, position, scores[position], isGod, false);
            }
        }

        @Override
        public int getCount() {
            return stages.size();
        }
    }

  // Private functions
    private void initIndicators(){
        // With one stage or none, no dots are added, and updateIndicators returns early for the
        // same case.
        if(stageNum<=1) return;
        for (int i=0; i<stageNum; i++) {
            View piece = new View(this);
            piece.setBackgroundResource(R.drawable.background_circle_white);
            // Each dot is 16dp square with 4dp margins on every side, converted to pixels for this
            // screen.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    (int)Util.convertDpToPixel(16f,this),
                    (int)Util.convertDpToPixel(16f,this));
            int margin = (int)Util.convertDpToPixel(4f, this);
            p.setMargins(margin, margin, margin, margin);
            piece.setLayoutParams(p);
            layoutIndicators.addView(piece);
        }
    }

    /**
     * The dot at the selected position turns red and all others turn white, so exactly one dot
     * stands out when position is in range.
     */
    private void updateIndicators(int position){
        if(stageNum<=1) return;
        for (int i=0; i<layoutIndicators.getChildCount(); i++) {
            View v = layoutIndicators.getChildAt(i);
            if(i==position){
                v.setBackgroundResource(R.drawable.background_circle_red);
            }
            else {
                v.setBackgroundResource(R.drawable.background_circle_white);
            }
        }
    }

    private void setNotDoneProperties(){
        // The back arrow drawable is tinted white so it matches the white title on the lesson
        // toolbar color.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.colorWhite), PorterDuff.Mode.SRC_ATOP);
        if(getSupportActionBar()!=null) getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorLevelActivityMain));
        toolbarTitle.setTextColor(Color.WHITE);
    }

    /**
     * Advances only while a later page exists: with 3 stages, currPage 1 goes to 2, and currPage 2
     * stays at 2. Indicators are updated directly as well as through the page listener.
     */
    public void nextPage(){
        if( currPage +1 < lesson.getStages().size()){
            currPage++;
            updateIndicators(currPage);
            pager.setCurrentItem(currPage, true);
        }
    }

    void startStage(final int stageType, final int stageIndex, final Stage stageData){
        // A stage fetched after the user left the lesson is not started.
        if(stageData==null || isFinishing()){
            if(dialogLoading!=null &&dialogLoading.isShowing()) dialogLoading.dismiss();
            return;
        }

        // Polls every 250 ms until the stage reports it is ready, or skips the wait at once for a
        // "god" user, then dismisses the dialog. It then sends the stage, lesson and position data
        // to StageActivity as extras, with the stage and lesson as Gson JSON.
        threadLoadStage = new Thread(){
            public void run(){
                try {
                    while(!stageData.isStageReady(getApplicationContext()) && !"god".equals(user.getUserType())) sleep(250);
                    if(dialogLoading !=null &&dialogLoading.isShowing()) dialogLoading.dismiss();
                    Intent intent = new Intent(LessonActivity.this, StageActivity.class);
                    intent.putExtra(INTENT_DATA_OBJECT, gson.toJson(stageData));
                    intent.putExtra(INTENT_STAGE_TYPE, stageType);
                    intent.putExtra(INTENT_STAGE_INDEX, stageIndex);
                    intent.putExtra(INTENT_LESSON_NAME, lesson.getId());
                    intent.putExtra(INTENT_LESSON_INDEX, lesson.getLessonCount());
                    intent.putExtra(INTENT_STAGE_NUM, lesson.getStages().size());
                    intent.putExtra(INTENT_LESSON_OBJECT, gson.toJson(lesson));
                    startActivityForResult(intent, CODE_DONE);
                }
                catch (InterruptedException e){ e.printStackTrace(); }
            }
        };
        threadLoadStage.start();
    }

    /**
     * A stage request is encoded in the title: the first character is the stage type, characters 1
     * to 4 must be "done" and the rest is the stats id. For "3done42" the type is 3 and the id is
     * 42.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);

        if(title.subSequence(1, TITLE_DONE.length()+1).toString().equals(TITLE_DONE)){
            int stageStatsId = Integer.parseInt(title.subSequence(TITLE_DONE.length()+1, title.length()).toString());
            int stageType = Integer.parseInt(title.subSequence(0, 1).toString());
            // The stage index comes from the lesson by type, so it does not depend on the page the
            // user is on.
            int stageIndex = lesson.getStageIndexByStageType(stageType);

            Stage stageData = null;
            // Each known type code has its own UserData loader. A type with no matching case
            // leaves stageData null, and startStage then only dismisses the dialog.
            switch (stageType){
                case UserData.VOCABULARY_CODE: stageData = UserData.getVocabularyStageData(this, stageStatsId);
                    break;
                case UserData.PRACTICE_CODE: stageData = UserData.getPracticeStageData(this, stageStatsId);
                    break;
                case UserData.STUDY_CODE: stageData = UserData.getStudyStageData(this, stageStatsId);
                    break;
                case UserData.DIALOGUE_CODE: stageData = UserData.getDialogueStageData(this, stageStatsId);
                    break;
                case UserData.TEXT_CODE: stageData = UserData.getTextStageData(this, stageStatsId);
                    break;
                case UserData.LISTEN_CODE: stageData = UserData.getListenStageData(this, stageStatsId);
                    break;
                case UserData.QUIZ_CODE: stageData = UserData.getQuizStageData(this, stageStatsId);
                    break;
                case UserData.ALPHABET_CODE: stageData = UserData.getAlphabetStageData(this, stageStatsId);
                    break;
            }
            startStage(stageType, stageIndex, stageData);
        }
    }
}
