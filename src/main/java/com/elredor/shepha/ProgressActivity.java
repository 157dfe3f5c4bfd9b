/*
 * Shows the user's learning progress: the total word count, three bars that split words into weak,
 * good and excellent, and the average score of completed lessons. onCreate loads the user through
 * UserData.getUserData and finds the views. It then fills them in order through initTypeface,
 * initVocabularyReport and initStats, which all read the user field set at the start. The close
 * button just finishes the activity.
 */
package com.elredor.shepha;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.elredor.shepha.objects.Lesson;
import com.elredor.shepha.objects.User;

import java.util.ArrayList;

public class ProgressActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView toolbarTitle;
    ImageButton imageButtonClose;
    TextView textViewTotalWords;
    TextView textViewExcellentWordsCount;
    TextView textViewGoodWordsCount;
    TextView textViewWeakWordsCount;

    TextView textViewClassesAverageScore;

    View viewWeak;
    View viewGood;
    View viewExcellent;

    /**
     * Loaded once in onCreate before any of the init methods, which all depend on it.
     */
    User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress);

        user = UserData.getUserData(this);

        toolbar = findViewById(R.id.ProgressActivityToolbar);
        toolbarTitle = findViewById(R.id.ProgressActivityToolbarTitle);
        imageButtonClose = findViewById(R.id.ProgressActivityImageButtonClose);

        textViewTotalWords = findViewById(R.id.ProgressActivityTextViewTotalWords);
        textViewClassesAverageScore = findViewById(R.id.ProgressActivityTextViewClassesAverageScore);

        textViewExcellentWordsCount = findViewById(R.id.ProgressActivityTextViewExcellentWordsCount);
        textViewGoodWordsCount = findViewById(R.id.ProgressActivityTextViewGoodWordsCount);
        textViewWeakWordsCount = findViewById(R.id.ProgressActivityTextViewWeakWordsCount);

        viewWeak = findViewById(R.id.ProgressActivityViewWeak);
        viewGood = findViewById(R.id.ProgressActivityViewGood);
        viewExcellent = findViewById(R.id.ProgressActivityViewExcellent);

        toolbarTitle.setText(getString(R.string.title_activity_progress));
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Appends the count to the label text the layout already holds, with three spaces between
        // them.
        String totalWordsText = textViewTotalWords.getText().toString()+"   "+user.getTotalWordsCount();
        textViewTotalWords.setText(totalWordsText);

        initTypeface();
        initVocabularyReport();
        initStats();

        imageButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Indexes 0, 1 and 2 of the counts are weak, good and excellent. Each bar height is its share
     * of the total times 160dp: for counts 2, 3 and 5 the total is 10, the shares are 20%, 30% and
     * 50%, and the bars are 32dp, 48dp and 80dp, converted to pixels. A category with no words
     * gets an 8dp bar instead of zero.
     */
    private void initVocabularyReport(){
        int wordsCountByKnowledge[] =  user.getWordsCountByKnowledge();
        int allWords = wordsCountByKnowledge[0]+wordsCountByKnowledge[1]+wordsCountByKnowledge[2];

        // With no words at all the division is skipped, and the texts and bars keep their layout
        // values.
        if(allWords!=0) {
            float maxBarHeight = Util.convertDpToPixel(160, this);
            float minBarHeight = Util.convertDpToPixel(8, this);

            float percentage[] = new float[3];

            percentage[0] = (wordsCountByKnowledge[0] / (float) allWords) * 100;
            percentage[1] = (wordsCountByKnowledge[1] / (float) allWords) * 100;
            percentage[2] = (wordsCountByKnowledge[2] / (float) allWords) * 100;

            // Percentages are rounded only for display, so the three shown values may not add up
            // to 100; counts 1, 1 and 1 show 33% each. The bar heights use the unrounded values.
            String strWeak = wordsCountByKnowledge[0]+" ("+Math.round(percentage[0])+"%)";
            String strGood = wordsCountByKnowledge[1]+" ("+Math.round(percentage[1])+"%)";
            String strExcellent = wordsCountByKnowledge[2]+" ("+Math.round(percentage[2])+"%)";

            textViewWeakWordsCount.setText(strWeak);
            textViewGoodWordsCount.setText(strGood);
            textViewExcellentWordsCount.setText(strExcellent);

            ViewGroup.LayoutParams params = viewWeak.getLayoutParams();
            if (wordsCountByKnowledge[0] == 0) //empty categories still get a minimal bar
                params.height = (int) minBarHeight;
            else
                params.height = (int) (maxBarHeight * (percentage[0] / 100));

            viewWeak.setLayoutParams(params);

            params = viewGood.getLayoutParams();
            if (wordsCountByKnowledge[1] == 0)
                params.height = (int) minBarHeight;
            else
                params.height = (int) (maxBarHeight * (percentage[1] / 100));

            viewGood.setLayoutParams(params);

            params = viewExcellent.getLayoutParams();
            if (wordsCountByKnowledge[2] == 0)
                params.height = (int) minBarHeight;
            else
                params.height = (int) (maxBarHeight * (percentage[2] / 100));

            viewExcellent.setLayoutParams(params);
        }

    }

    /**
     * Averages the lessons loaded from UserData. The sentinel User.STAGE_NO_SCORE shows a dash in
     * black. Any other value is shown as a number colored by band: 8.5 and above, 6 up to below
     * 8.5, and below 6, so 7.2 takes the second color.
     */
    private void initStats(){
        ArrayList<Lesson> lessons = UserData.getLessonsData(this);
        float avg = user.getAverageOfLessonsDone(lessons);
        if(avg==User.STAGE_NO_SCORE) {
            textViewClassesAverageScore.setText("-");
            textViewClassesAverageScore.setTextColor(Color.BLACK);
        }
        else {
            textViewClassesAverageScore.setText(String.valueOf(avg));
            if(avg>=8.5){
                textViewClassesAverageScore.setTextColor(ContextCompat.getColor(this, R.color.colorMountainMeadow));
            }else if(avg>=6){
                textViewClassesAverageScore.setTextColor(ContextCompat.getColor(this, R.color.colorBrilliantAzure));
            }else{
                textViewClassesAverageScore.setTextColor(ContextCompat.getColor(this, R.color.colorBittersweet));
            }
        }
    }

    /**
     * Applies the asset font to the toolbar title, the three counts, the average score and the
     * four labels looked up here.
     */
    private void initTypeface(){
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/fonteditor.ttf");
        toolbarTitle.setTypeface(typeface);
        textViewTotalWords.setTypeface(typeface);
        textViewClassesAverageScore.setTypeface(typeface);

        textViewWeakWordsCount.setTypeface(typeface);
        textViewGoodWordsCount.setTypeface(typeface);
        textViewExcellentWordsCount.setTypeface(typeface);

        TextView textViewExcellentTitle = findViewById(R.id.ProgressActivityTextViewExcellentLabel);
        textViewExcellentTitle.setTypeface(typeface);

        TextView textViewGoodTitle = findViewById(R.id.ProgressActivityTextViewGoodLabel);
        textViewGoodTitle.setTypeface(typeface);

        TextView textViewWeakTitle = findViewById(R.id.ProgressActivityTextViewWeakLabel);
        textViewWeakTitle.setTypeface(typeface);

        TextView textViewClassesLabel = findViewById(R.id.ProgressActivityTextViewClassesAverageLabel);
        textViewClassesLabel.setTypeface(typeface);
    }
}
