/*
 * Holds one learner's progress and account state and keeps it in step with a server copy. Lesson
 * scores live in a two-level map from lesson id to stage id to score. setScore writes that map,
 * and getScoresOfLesson and the averaging methods read it back. Words and sentences sit in maps
 * keyed by their English text and move through spaced-repetition schedules via the add...ToReview
 * and setReviewed... methods; getWordsToReview and getGrammarToReview return the ones now due.
 * mergeUser reconciles local and server copies by keeping the higher score or schedule step for
 * each entry, and @Exclude keeps the computed methods out of Firestore's object mapping.
 */
package com.elredor.shepha.objects;

import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class User {
    public static final String TYPE_BASIC = "basic";
    public static final String TYPE_PRO = "pro";
    public static final String TYPE_PRO_UNLIMITED = "pro_unlimited";
    public static final String TYPE_GOD = "god";

    public static final String TYPE_SUBSCRIBE_1_MONTH = "1mo";
    public static final String TYPE_SUBSCRIBE_3_MONTH = "3mo";
    public static final String TYPE_SUBSCRIBE_6_MONTH = "6mo";
    public static final String TYPE_SUBSCRIBE_UNLIMITED = "unlimited";

    /**
     * Negative sentinels stored or returned in place of real scores: a stage with no score, a
     * stage not yet reachable, or the next stage the learner may take; the lesson values play the
     * same role for whole-lesson averages.
     */
    public static final int STAGE_NO_SCORE = -1;
    public static final int STAGE_CLOSED = -2;
    public static final int STAGE_OPEN = -3;
    public static final int LESSON_NO_SCORE = -2;
    public static final int LESSON_NOT_DONE = -1;
    /**
     * Lesson id to a map of stage id to score; values are Doubles when written by setScore and
     * Strings after mergeUser, so every reader parses them through toString().
     */
    private Map<String, Map<String, Object>> scores = new HashMap<>();
    /**
     * Keyed by Word.getEng(), so two words with the same English text share one slot.
     */
    private Map<String, Word> words = new HashMap<>();
    /**
     * Keyed by Sentence.getEng(), with the same one-slot-per-text rule as words.
     */
    private Map<String, Sentence> sentences = new HashMap<>();
    private int userVersion = 0;
    private String userType = TYPE_BASIC;
    private String subscribeType;
    private String purchaseId;
    private Date lastOrderDate;

    public Map<String, Map<String, Object>> getScores() {
        return scores;
    }

    public Map<String, Word> getWords() {
        return words;
    }

    public int getUserVersion() {
        return userVersion;
    }

    public Map<String, Sentence> getSentences() {
        return sentences;
    }

    public String getUserType() {
        return userType;
    }

    public String getSubscribeType() {
        return subscribeType;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public Date getLastOrderDate() {
        return lastOrderDate;
    }

    public void setWords(Map<String, Word> words) {
        this.words = words;
    }

    public void setScores(Map<String, Map<String, Object>> scores) {
        this.scores = scores;
    }

    public void setUserVersion(int userVersion) {
        this.userVersion = userVersion;
    }

    public void setSentences(Map<String, Sentence> sentences) {
        this.sentences = sentences;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setSubscribeType(String subscribeType) {
        this.subscribeType = subscribeType;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public void setLastOrderDate(Date lastOrderDate) {
        this.lastOrderDate = lastOrderDate;
    }

    /**
     * Stores the score for the stage at stageIndex, rounded to one decimal: 7.46 becomes
     * Math.round(74.6) = 75, divided by 10.0 = 7.5, boxed as a Double. The key is the lesson's
     * stage id at that index, not the index itself, and the lesson's stage map is created on first
     * use.
     */
    public void setScore(int lessonIndex, int stageIndex, float score, int stageCount, Lesson lesson) {
        String lessonId = lesson.getId();
        Map<String, Object> stageMap;
        stageMap = scores.get(lessonId);

        if (stageMap == null) {
            stageMap = new HashMap<>();
        }

        String key = lesson.getStages().get(stageIndex);
        stageMap.put(key, Math.round(score * 10.0) / 10.0);

        scores.put(lessonId, stageMap);
    }

    /**
     * Adds each word flagged isReviewed that is not yet tracked under its English text, starting
     * its schedule at the Fibonacci pair (1, 1) with the first review one day from now; words
     * already present keep their existing schedule.
     */
    public void addWordsToReview(ArrayList<Word> wordList) {
        for (Word word : wordList) {
            if (!word.getIsReviewed()){
                continue;
            }
            Word existWord = words.get(word.getEng());
            if (existWord != null) {
                continue;
            }
            word.setFibonacciFirst(1);
            word.setFibonacciSecond(1);
            Date currentDate = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            calendar.add(Calendar.DATE, 1);
            word.setDateToReview(calendar.getTime());
            words.put(word.getEng(), word);
        }
    }

    /**
     * Same admission rule as addWordsToReview, but the first review falls getDayMultiply() days
     * from now, e.g. a dayMultiply of 2 sets it two days ahead.
     */
    public void addSentencesToReview(ArrayList<Sentence> gramList) {
        for (Sentence gram : gramList) {
            if (!gram.getIsReviewed()) continue;
            Sentence existGram = sentences.get(gram.getEng());
            if (existGram != null) {
                continue;
            }
            Date currentDate = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            calendar.add(Calendar.DATE, gram.getDayMultiply());
            gram.setDateToReview(calendar.getTime());
            sentences.put(gram.getEng(), gram);
        }
    }

    /**
     * Builds per-stage display values: a real score where one is stored, STAGE_OPEN for the stage
     * right after a scored one, STAGE_CLOSED otherwise, and the first stage forced open when it
     * would be closed. Stage ids pass through Integer.parseInt, so they must be numeric and "01"
     * looks up key "1". With stages 1,2,3 and only stage 1 scored 8.5 the result is [8.5, -3, -2];
     * with nothing scored it is [-3, -2, -2]. The lesson needs at least one stage, since index 0
     * is read unconditionally.
     */
    @Exclude
    public float[] getScoresOfLesson(Lesson lesson) {
        int stagesCount = lesson.getStages().size();
        float[] stageScores = new float[stagesCount];
        String stageId;
        Map<String, Object> stagesData = scores.get(lesson.getId());

        if (stagesData == null) {
            stagesData = new HashMap<>();
        }
        for (int index = 0; index < lesson.getStages().size(); index++) {
            stageId = String.valueOf(Integer.parseInt(lesson.getStages().get(index)));
            Object stageScore = stagesData.get(stageId);
            if (stageScore == null) {
                // Keep the STAGE_OPEN written by the previous scored stage; only untouched slots
                // (still 0) become closed.
                if(stageScores[index] != STAGE_OPEN) {
                    stageScores[index] = STAGE_CLOSED;
                }
            } else {
                stageScores[index] = Float.parseFloat(stageScore.toString());
                if (index + 1 < lesson.getStages().size()) {
                    stageScores[index + 1] = STAGE_OPEN;
                }
            }
        }
        if (stageScores[0] == STAGE_CLOSED) {
            stageScores[0] = STAGE_OPEN;
        }
        return stageScores;
    }

    /**
     * On a good answer the pair advances (f, s) -> (s, f + s), e.g. (2, 3) -> (3, 5). On a wrong
     * answer the wrong flag is cleared and the pair drops back to (1, 2) when s is 3..7 or to (2,
     * 3) when s is 8 or more; smaller pairs stay unchanged. The next review is s days from now,
     * and the word is stored or replaced under its English text.
     */
    public void setReviewedWord(Word reviewedWord) {
        int newFibonacciFirst = reviewedWord.getFibonacciFirst();
        int newFibonacciSecond = reviewedWord.getFibonacciSecond();
        if (reviewedWord.isReviewedGood()) {
            int previousSecond = newFibonacciSecond;
            newFibonacciSecond = newFibonacciFirst + newFibonacciSecond;
            newFibonacciFirst = previousSecond;
        } else {
            reviewedWord.clearReview();
            if (newFibonacciSecond >= 3 && newFibonacciSecond < 8) {
                newFibonacciFirst = 1;
                newFibonacciSecond = 2;
            } else if (newFibonacciSecond >= 8) {
                newFibonacciFirst = 2;
                newFibonacciSecond = 3;
            }
        }
        reviewedWord.setFibonacciFirst(newFibonacciFirst);
        reviewedWord.setFibonacciSecond(newFibonacciSecond);
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.DATE, newFibonacciSecond);
        reviewedWord.setDateToReview(calendar.getTime());
        words.put(reviewedWord.getEng(), reviewedWord);
    }

    /**
     * Each review pushes the sentence two days further than the last: a dayMultiply of 3 becomes
     * 5, and the next review lands five days from now.
     */
    public void setReviewedSentence(Sentence reviewedGram) {
        int newDate = reviewedGram.getDayMultiply() + 2;
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.add(Calendar.DATE, newDate);
        reviewedGram.setDateToReview(calendar.getTime());
        reviewedGram.setDayMultiply(newDate);
        sentences.put(reviewedGram.getEng(), reviewedGram);
    }

    /**
     * Returns the words whose review time is strictly before now; every tracked word needs a
     * dateToReview, as set by addWordsToReview and setReviewedWord.
     */
    @Exclude
    public ArrayList<Word> getWordsToReview() {
        Date currentDate = Calendar.getInstance().getTime();
        ArrayList<Word> wordsToReview = new ArrayList<>();

        for (Word iterWord : words.values()) {
            if (currentDate.after(iterWord.getDateToReview())) {
                wordsToReview.add(iterWord);
            }
        }
        return wordsToReview;
    }

    @Exclude
    public ArrayList<Sentence> getGrammarToReview() {
        Date currentDate = Calendar.getInstance().getTime();
        ArrayList<Sentence> gramToReview = new ArrayList<>();

        for (Sentence iterSen : sentences.values()) {
            if (currentDate.after(iterSen.getDateToReview())) {
                gramToReview.add(iterSen);
            }
        }
        return gramToReview;
    }

    @Exclude
    public int getTotalWordsCount() {
        return words.size();
    }

    /**
     * Delegates to the private overload, or returns STAGE_NO_SCORE when the lesson has no stage
     * map.
     */
    @Exclude
    public float getAverageScoreOfLesson(Lesson lesson) {
        if (scores.containsKey(lesson.getId())) {
            Map<String, Object> stageMap = scores.get(lesson.getId());
            if (stageMap != null) {
                return getAverageScoreOfLesson(stageMap, lesson.getStages().size());
            }
        }
        return STAGE_NO_SCORE;
    }


    /**
     * Averages only when there is an entry for every stage (count equals stagesCount) and none is
     * STAGE_OPEN; entries equal to STAGE_NO_SCORE count toward completeness but not toward the
     * mean. With three stages scored 8, 9 and -1, the sum of 17 over 2 scored stages gives 8.5. If
     * every entry is STAGE_NO_SCORE the result is LESSON_NO_SCORE, and a missing or open stage
     * gives STAGE_NO_SCORE.
     */
    @Exclude
    private float getAverageScoreOfLesson(Map<String, Object> stageMap, int stagesCount) {
        int count = 0;
        int scoredCount = 0;
        float sum = 0;
        boolean isScoringComplete = true;
        float score;

        if (stageMap.size() == 0) {
            return STAGE_NO_SCORE;
        }

        for (Object value : stageMap.values()) {
            score = Float.parseFloat(value.toString());
            if (score == STAGE_OPEN) {
                isScoringComplete = false;
                break;
            }
            if (score != STAGE_NO_SCORE) {
                sum += score;
                scoredCount++;
            }
            count++;
        }
        if (count == stagesCount && isScoringComplete) {
            if (scoredCount == 0) {
                return LESSON_NO_SCORE;
            } else {
                return  sum / scoredCount;
            }
        }

        return STAGE_NO_SCORE;
    }


    /**
     * Mean of the per-lesson averages over every scored lesson that is complete and has at least
     * one real score, rounded to one decimal. A lesson id absent from lessons gets stagesCount 0
     * and so never counts. Lesson averages 8.5 and 9.0 give 8.75, and Math.round(87.5) = 88 gives
     * 8.8; with no qualifying lesson the result is STAGE_NO_SCORE.
     */
    @Exclude
    public float getAverageOfLessonsDone(ArrayList<Lesson> lessons) {
        int lessonCount = 0;
        float scoreSum = 0;
        for (HashMap.Entry<String, Map<String, Object>> entry : scores.entrySet()) {
            String lessonKey = entry.getKey();
            int stagesCount = 0;
            for (Lesson lesson : lessons) {
                if (lesson.getId().equals(lessonKey)) {
                    stagesCount = lesson.getStages().size();
                }
            }
            float lessonScore = getAverageScoreOfLesson(entry.getValue(), stagesCount);
            if (lessonScore != STAGE_NO_SCORE && lessonScore != LESSON_NO_SCORE) {
                scoreSum += lessonScore;
                lessonCount++;
            }
        }
        if (lessonCount != 0) {
            return (float) (Math.round((scoreSum / lessonCount) * 10.0) / 10.0);
        }
        return STAGE_NO_SCORE;
    }

    /**
     * Buckets words by fibonacciSecond using the same thresholds as setReviewedWord: index 0 below
     * 3, index 1 for 3..7, index 2 for 8 and up, so a word at (3, 5) counts in index 1.
     */
    @Exclude
    public int[] getWordsCountByKnowledge() {
        int[] sortedCount = new int[3];
        for (Word word : words.values()) {
            int currentOrder = word.getFibonacciSecond();
            if (currentOrder >= 8) {
                sortedCount[2] += 1;
            } else if (currentOrder >= 3) {
                sortedCount[1] += 1;
            } else {
                sortedCount[0] += 1;
            }
        }

        return sortedCount;
    }

    /**
     * Requires matching userType, a null local userType never comparing equal. For TYPE_PRO users
     * without an unlimited plan, subscribeType and lastOrderDate must match as well (&& binds
     * tighter than ||), so for those users both fields must be non-null. Scores, words and
     * sentences are then compared with Map.equals. This overloads Object.equals rather than
     * overriding it, so it runs only when called with a User-typed argument.
     */
    @Exclude
    public boolean equals(User serverUser) {
        boolean isEquals = true;

        if (serverUser.userVersion >= this.userVersion) {
            this.userVersion = serverUser.userVersion;
        }
        if (this.userType != null) {
            isEquals = userType.equals(serverUser.userType);
        } else {
            isEquals = false;
        }
        if (isEquals && userType != null) {
            isEquals = !userType.equals(TYPE_PRO) ||
                    subscribeType.equals(TYPE_SUBSCRIBE_UNLIMITED) ||
                    subscribeType.equals(serverUser.subscribeType) &&
                    lastOrderDate.equals(serverUser.lastOrderDate);
        }
        if (isEquals) {
            isEquals = scores.equals(serverUser.scores) && words.equals(serverUser.words) &&
                    sentences.equals(serverUser.sentences);
        }

        return isEquals;
    }

    /**
     * Returns false and changes nothing when the users are equal. Otherwise it takes the account
     * fields from the server, sets each stage score to the higher of the two (written as a
     * String), and copies lessons and stages that exist only on the server. Words keep the copy
     * with the larger fibonacciSecond and sentences the one with the larger dayMultiply, and
     * server-only entries are added. Merged stage maps are also put back into serverUser.scores.
     */
    @Exclude
    public boolean mergeUser(User serverUser) {
        Object otherStageScores;

        if (serverUser.equals(this)) {
            return false;
        }

        this.userType = serverUser.userType;
        this.subscribeType = serverUser.subscribeType;
        this.lastOrderDate = serverUser.lastOrderDate;

        if (!this.scores.equals(serverUser.scores)) {
            // update the local scores
            for (Map.Entry localScore : this.scores.entrySet()) {
                if (!((Map<String, Object>) localScore.getValue()).equals(serverUser.scores.get(localScore.getKey()))) {
                    otherStageScores = serverUser.scores.get(localScore.getKey());

                    if ((otherStageScores == null) || (((Map<String, Object>) otherStageScores).size() == 0)) {
                        // if store empty data
                        continue;
                    }
                    // Only keys that already exist are replaced in the maps being iterated, so no
                    // structural change happens during iteration.
                    for (Map.Entry localStage : ((Map<String, Object>) localScore.getValue()).entrySet()) {
                        Object stageScoreObj = ((Map<String, Object>) otherStageScores).get(localStage.getKey());
                        if (!localStage.getValue().equals(stageScoreObj) && stageScoreObj != null) {
                            float stageScore = Float.parseFloat(stageScoreObj.toString());
                            float localStageScore = Float.parseFloat(localStage.getValue().toString());
                            // Local 7.0 and server "8.5" parse to 7.0 and 8.5, so the stage is
                            // rewritten as "8.5".
                            String newStageScore = (stageScore > localStageScore) ? String.valueOf(stageScore) : String.valueOf(localStageScore);
                            ((Map<String, Object>) localScore.getValue()).put((String) localStage.getKey(), newStageScore);
                        }
                    }
                }
            }

            // add the server scores to the local ones
            for (Map.Entry serverScore : serverUser.scores.entrySet()) {
                // This second pass covers lessons and stages that exist only on the server; a
                // stage missing locally takes the server value as text, so 6.0 becomes "6.0".
                if (!((Map<String, Object>) serverScore.getValue()).equals(this.scores.get(serverScore.getKey()))) {
                    otherStageScores = this.scores.get(serverScore.getKey());

                    if ((otherStageScores == null) || (((Map<String, Object>) otherStageScores).size() == 0)) {
                        // if store empty data
                        this.scores.put((String) serverScore.getKey(), (Map<String, Object>) serverScore.getValue());
                        continue;
                    }
                    for (Map.Entry serverStage : ((Map<String, Object>) serverScore.getValue()).entrySet()) {
                        Object stageScoreObj = ((Map<String, Object>) otherStageScores).get(serverStage.getKey());
                        if (!serverStage.getValue().equals(stageScoreObj)) {
                            String newStageScore;
                            if (stageScoreObj != null) {
                                float stageScore = Float.parseFloat(stageScoreObj.toString());
                                float serverStageScore = Float.parseFloat(serverStage.getValue().toString());
                                newStageScore = (stageScore > serverStageScore) ? String.valueOf(stageScore) : String.valueOf(serverStageScore);
                            } else {
                                newStageScore = serverStage.getValue().toString();
                            }
                            ((Map<String, Object>) otherStageScores).put((String) serverStage.getKey(), newStageScore);
                            serverUser.scores.put((String) serverScore.getKey(), (Map<String, Object>) otherStageScores);
                        }
                    }
                }
            }
        }

        if (!this.words.equals(serverUser.words)) {
            // update the local words
            for (Map.Entry localWord : this.words.entrySet()) {
                Word localWordObj = (Word) localWord.getValue();
                Word serverWordObj = serverUser.words.get(localWord.getKey());
                // A server word replaces the local one only when it is further along its schedule,
                // e.g. a server second of 8 beats a local 5; ties keep the local copy.
                if (serverWordObj != null &&
                        localWordObj.getFibonacciSecond() != serverWordObj.getFibonacciSecond() &&
                        localWordObj.getFibonacciSecond() < serverWordObj.getFibonacciSecond()) {
                    this.words.put((String) localWord.getKey(), serverWordObj);
                }
            }
            // update the server words
            for (Map.Entry serverWord : serverUser.words.entrySet()) {
                Word serverWordObj = (Word) serverWord.getValue();
                Word localWordObj = this.words.get(serverWord.getKey());
                if (localWordObj == null) {
                    this.words.put((String) serverWord.getKey(), serverWordObj);
                } else if (serverWordObj.getFibonacciSecond() != localWordObj.getFibonacciSecond() &&
                        serverWordObj.getFibonacciSecond() > localWordObj.getFibonacciSecond()) {
                    this.words.put((String) serverWord.getKey(), serverWordObj);
                }
            }
        }

        if (!this.sentences.equals(serverUser.sentences)) {
            for (Map.Entry localGram : this.sentences.entrySet()) {
                Sentence localSentenceObj = (Sentence) localGram.getValue();
                Sentence serverGramObj = serverUser.sentences.get(localGram.getKey());
                // Sentences follow the same rule, with the larger dayMultiply winning.
                if (serverGramObj != null && localSentenceObj.getDayMultiply() != serverGramObj.getDayMultiply() &&
                        localSentenceObj.getDayMultiply() < serverGramObj.getDayMultiply()) {
                    this.sentences.put((String) localGram.getKey(), serverGramObj);
                }
            }
            for (Map.Entry serverGram : serverUser.sentences.entrySet()) {
                Sentence serverSentenceObj = (Sentence) serverGram.getValue();
                Sentence localGramObj = this.sentences.get(serverGram.getKey());
                if (localGramObj == null) {
                    this.sentences.put((String) serverGram.getKey(), serverSentenceObj);
                } else if (serverSentenceObj.getDayMultiply() != localGramObj.getDayMultiply() &&
                        serverSentenceObj.getDayMultiply() > localGramObj.getDayMultiply()) {
                    this.sentences.put((String) serverGram.getKey(), serverSentenceObj);
                }
            }
        }
        return true;
    }

    /**
     * Returns lastOrderDate plus 1, 3 or 6 months by subscribeType; Calendar clamps the day of
     * month, so an order on the 31st plus one month lands on the last day of a shorter month.
     * Non-pro types and unlimited plans return null, and a subscribeType outside the three cases
     * returns lastOrderDate unchanged. For TYPE_PRO, subscribeType and lastOrderDate must be set.
     */
    @Exclude
    public Date getProExpiresDate() {
        Date expiredDate = null;
        if (!userType.equals(TYPE_PRO) || subscribeType.equals(TYPE_SUBSCRIBE_UNLIMITED)) {
            return expiredDate;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastOrderDate);
        switch (subscribeType){
            case TYPE_SUBSCRIBE_1_MONTH:
                calendar.add(Calendar.MONTH, 1);
                break;
            case TYPE_SUBSCRIBE_3_MONTH:
                calendar.add(Calendar.MONTH, 3);
                break;
            case TYPE_SUBSCRIBE_6_MONTH:
                calendar.add(Calendar.MONTH, 6);
                break;
        }
        return calendar.getTime();
    }

    /**
     * True only for TYPE_PRO and TYPE_GOD; a null userType throws.
     */
    @Exclude
    public boolean isPro() {
        return userType.equals(TYPE_PRO) || userType.equals(TYPE_GOD);
    }
}
