/*
 * Keeps the app's user, lesson, package and per-lesson stage data in step between Firestore and a
 * single private SharedPreferences file named "user_db". The fetch methods read a Firestore
 * document on a background callback, prepare the result, and save it as Gson JSON through the
 * private save helpers. Later screens read it back through the matching getters. Completion is
 * signalled through the calling Activity's title rather than a return value or listener, so every
 * fetch method needs a Context that is an Activity. Sound bytes, the unlock index, offer and free
 * flags, and the password-email time share the same preferences file.
 */
package com.elredor.shepha;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.elredor.shepha.objects.Lesson;
import com.elredor.shepha.objects.LessonArray;
import com.elredor.shepha.objects.PackageArray;
import com.elredor.shepha.objects.User;
import com.elredor.shepha.stages.AlphabetStage;
import com.elredor.shepha.stages.DialogueStage;
import com.elredor.shepha.stages.ListenStage;
import com.elredor.shepha.stages.PracticeStage;
import com.elredor.shepha.stages.QuizStage;
import com.elredor.shepha.stages.StudyStage;
import com.elredor.shepha.stages.TextStage;
import com.elredor.shepha.stages.VocabularyStage;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * All members are static, so there is no instance state; the only shared state is the "user_db"
 * preferences file and the Firestore and FirebaseAuth singletons. Any local key written here is
 * removed by deleteAllLocalData.
 */
public class UserData {

    /**
     * Firestore collection names; DB_LESSONS is used both as a collection and, with the literal
     * "lessons", as the single document id that the lesson and package fetches read.
     */
    private static final String DB_LESSONS = "lessons";
    private static final String DB_USERS = "users";
    private static final String DB_VOCABULARIES = "vocabularies";
    private static final String DB_STUDIES = "studies";
    private static final String DB_PRACTICES = "practices";
    private static final String DB_DIALOGUES = "dialogues";
    private static final String DB_TEXTS = "texts";
    private static final String DB_LISTENS = "listens";
    private static final String DB_QUIZES = "quizes";
    private static final String DB_ALPHABETS = "alphabets";

    /**
     * Public field names for study sound entries; nothing in this class reads them, so they are
     * shared with other code as constants.
     */
    public static final String DB_STUDY_SOUND_ENG = "eng";
    public static final String DB_STUDY_SOUND_HEB = "heb";
    public static final String DB_STUDY_SOUND_PAGE = "page";
    public static final String DB_STUDY_SOUND_PATH = "sound_path";

    /**
     * LOCAL_DB names the preferences file; the other LOCAL_DB_* strings are keys inside it. Stage
     * keys are used as prefixes with the lesson count appended, so "study" and lesson 4 give the
     * key "study4".
     */
    private static final String LOCAL_DB = "user_db";
    private static final String LOCAL_DB_USER = "user";
    private static final String LOCAL_DB_LESSONS = "lessons";
    private static final String LOCAL_DB_PACKAGES = "packages";
    private static final String LOCAL_DB_VOCABULARY = "vocabulary";
    private static final String LOCAL_DB_STUDY = "study";
    private static final String LOCAL_DB_PRACTICE = "practice";
    private static final String LOCAL_DB_DIALOGUE = "dialogue";
    private static final String LOCAL_DB_TEXT = "text";
    private static final String LOCAL_DB_LISTEN = "listen";
    private static final String LOCAL_DB_QUIZES = "quizes";
    private static final String LOCAL_DB_ALPHABETS = "alphabets";
    /**
     * Stored as an int, with -1 returned by getLessonIndexToUnlock when nothing was saved.
     */
    private static final String LOCAL_DB_LESSON_INDEX_TO_UNLOCK = "lesson_index_to_unlock";
    private static final String LOCAL_DB_SPECIAL_OFFER_STATUS = "special_offer_status";
    private static final String LOCAL_DB_FREE_STATUS = "free_status";
    /**
     * Holds a System.currentTimeMillis value, in milliseconds since the epoch, written by
     * setLastTimeSentForgotPasswordEmail.
     */
    private static final String LOCAL_DB_LAST_TIME_FORGOT_PASS_EMAIL_SENT = "last_time_forgot_pass_email_sent";

    // stage type codes
    static final int VOCABULARY_CODE = 1;
    static final int PRACTICE_CODE = 2;
    static final int STUDY_CODE = 3;
    static final int DIALOGUE_CODE = 4;
    static final int TEXT_CODE = 5;
    static final int LISTEN_CODE = 6;
    static final int QUIZ_CODE = 7;
    static final int ALPHABET_CODE = 8;
    /**
     * Review codes start at 101, so they cannot clash with the stage codes 1 to 8 above.
     */
    static final int REVIEW_WORDS_CODE = 101;
    static final int REVIEW_GRAMMAR_CODE = 102;

    /**
     * Overwrites the signed-in user's document users/<uid> with every field of the given User. If
     * no one is signed in, getUid is null and the method returns without writing. The completion
     * result is ignored, so a failed write is neither reported nor retried.
     */
    public static void updateUserDataDB(User user) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        String user_id = FirebaseAuth.getInstance().getUid();
        if (user_id == null) {
            return;
        }
        // set replaces the whole document rather than merging fields, so any field missing from
        // the User object is cleared online.
        db.collection(DB_USERS)
                .document(user_id)
                .set(user)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // do nothing
                    }
                });
    }

    /**
     * Fetches the document lessons/lessons, maps it to a LessonArray, prepares it and caches it
     * locally, then polls the array until it is ready and marks completion on the Activity title.
     * Nothing happens, and the title is not changed, when the fetch fails or the document does not
     * map to a LessonArray. Context must be an Activity, since it is cast for runOnUiThread and
     * setTitle.
     */
    static void getLessonsDataFromDB(final Context context) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection(DB_LESSONS)
                .document("lessons")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // Requires both a successful task and a non-null snapshot; otherwise the
                        // callback ends silently with no error dialog and no title change.
                        if (task.isSuccessful() && task.getResult() != null) {
                            final LessonArray lessons = task.getResult().toObject(LessonArray.class);
                            if (lessons != null) {
                                // The user comes from the local cache, not Firestore, so the type
                                // check depends on whatever getUserDataFromDB or saveUserDataLocal
                                // last stored.
                                User user = getUserData(context);
                                // sublist is skipped only when the cached user type is exactly
                                // "god"; a null user, a null type or any other value such as "pro"
                                // or "basic" gets the sublisted array.
                                if (user == null || user.getUserType() == null || !user.getUserType().equals("god")) {
                                    lessons.sublist();
                                }
                                // downloadData is started before the array is serialized, so
                                // whatever state it sets on the array at that moment is what
                                // saveLessonsDataLocal writes out.
                                lessons.downloadData(context);
                                saveLessonsDataLocal(context, lessons);
                                // The special-offer and free flags are taken from the same fetched
                                // document and stored under their own keys, so
                                // getSpecialOfferStatus and getFreeStatus read them without
                                // parsing the lesson JSON.
                                saveSpecialOfferStatus(context, lessons.isSpecialOffer());
                                saveFreeStatus(context, lessons.isFree());
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    // The same Runnable re-posts itself through the main Looper,
                                    // so one instance keeps polling until isReady is true. There
                                    // is no retry limit, so if isReady never turns true it keeps
                                    // polling and the title never changes.
                                    @Override
                                    public void run() {
                                        // This checks isReady every 250 ms and only then changes
                                        // the title. Each check is posted again to the UI thread,
                                        // so the UI thread is not blocked while it waits.
                                        if (!lessons.isReady(context)) {
                                            new Handler(Looper.getMainLooper()).postDelayed(this, 250);
                                            return;
                                        }
                                        // Two fetches share the title as a counter: the first to
                                        // finish changes it to "done" and the second to
                                        // "donedone". For example, if the user fetch sets "done"
                                        // first, this branch then sets "donedone". Any title other
                                        // than "done" is reset to "done".
                                        if (((Activity) context).getTitle().toString().equals("done")) {
                                            ((Activity) context).setTitle("donedone");
                                        } else {
                                            ((Activity) context).setTitle("done");
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Works the same way as getLessonsDataFromDB, but maps the same lessons/lessons document to a
     * PackageArray and caches it under the "packages" key. Both methods can run against one
     * Activity, and each one advances the shared "done" / "donedone" title.
     */
    static void getPackagesDataFromDB(final Context context) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection(DB_LESSONS)
                .document("lessons")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            final PackageArray packages = task.getResult().toObject(PackageArray.class);
                            if (packages != null) {
                                User user = getUserData(context);
                                // The same "god" rule as for lessons: sublist runs unless the
                                // cached user type equals "god".
                                if (user == null || user.getUserType() == null || !user.getUserType().equals("god")) {
                                    packages.sublist();
                                }
                                packages.downloadData(context);
                                savePackagesDataLocal(context, packages);
                                // These overwrite the same special-offer and free keys that
                                // getLessonsDataFromDB writes, so the fetch that finishes last
                                // sets the stored flags.
                                saveSpecialOfferStatus(context, packages.isSpecialOffer());
                                saveFreeStatus(context, packages.isFree());
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Polls isReady every 250 ms on the main thread, in the
                                        // same way as the lesson fetch, with no retry limit.
                                        if (!packages.isReady(context)) {
                                            new Handler(Looper.getMainLooper()).postDelayed(this, 250);
                                            return;
                                        }
                                        if (((Activity) context).getTitle().toString().equals("done")) {
                                            ((Activity) context).setTitle("donedone");
                                        } else {
                                            ((Activity) context).setTitle("done");
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Reads users/<uid>, downgrades an expired "pro" user, merges the result into the locally
     * cached user, and signals completion through the title. It returns at once, with no title
     * change, when no one is signed in. A failed task also leaves the title unchanged, while a
     * missing document still advances it.
     */
    static void getUserDataFromDB(final Context context) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Read once before the request is made; the callback uses the same uid even if the sign-in
        // state changes while the request is running.
        String user_id = FirebaseAuth.getInstance().getUid();
        if (user_id == null) {
            return;
        }
        db.collection(DB_USERS)
                .document(user_id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            // exists() is false when the user has no document yet; that case skips
                            // the merge but still advances the title below, so a new user does not
                            // block the waiting screen.
                            if (task.getResult() != null && task.getResult().exists()) {
                                User onlineUser = task.getResult().toObject(User.class);
                                if (onlineUser != null) {
                                    String userType = onlineUser.getUserType();
                                    // Downgrades in memory only when all three hold: the type is
                                    // "pro", the subscribe type is not "unlimited", and the
                                    // current time is after the expiry date. For example, a "pro"
                                    // user on a monthly plan whose expiry has passed becomes
                                    // "basic" before merging. An "unlimited" subscriber keeps
                                    // "pro" whatever the date.
                                    if (userType != null && userType.equals("pro")
                                            && !onlineUser.getSubscribeType().equals("unlimited")
                                            && Calendar.getInstance().getTime().after(onlineUser.getProExpiresDate())) {
                                        onlineUser.setUserType("basic");
                                    }
                                    // The local user is read before merging so that progress made
                                    // offline on this device is kept rather than overwritten by
                                    // the online copy.
                                    User localUser = getUserData(context);
                                    if (localUser == null) {
                                        saveUserDataLocal(context, onlineUser);
                                    } else {
                                        // mergeUser folds the online user into the local one. When
                                        // it returns true the merged result is pushed back to
                                        // Firestore, and either way the merged local user is what
                                        // gets cached. The online copy itself is not cached in
                                        // this branch.
                                        boolean updateOnline = localUser.mergeUser(onlineUser);
                                        if (updateOnline) {
                                            updateUserDataDB(localUser);
                                        }
                                        saveUserDataLocal(context, localUser);
                                    }
                                }
                                // Advances the shared title counter in the same way as the lesson
                                // and package fetches: "done" becomes "donedone", and anything
                                // else becomes "done".
                                if (((Activity) context).getTitle().toString().equals("done")) {
                                    ((Activity) context).setTitle("donedone");
                                } else {
                                    ((Activity) context).setTitle("done");
                                }
                            } else {
                                // A missing user document counts as complete too, so the waiting
                                // screen is not kept waiting for a user who has no document yet.
                                if (((Activity) context).getTitle().toString().equals("done")) {
                                    ((Activity) context).setTitle("donedone");
                                } else {
                                    ((Activity) context).setTitle("done");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Fetches the vocabulary stage for one lesson from vocabularies/<lesson id> and caches it
     * under "vocabulary" plus the lesson count. Each path then sets the Activity title to the
     * stage type, "done" and the lesson count: stage type 1 for lesson 5 gives "1done5". The title
     * is set after both success and failure, so a screen waiting on it moves on even after an
     * error dialog.
     */
    static void getVocabularyStageOfLessonFromDB(final Context context, Lesson lesson, final int curr_stage_index) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // lessonCount, not the Firestore lesson id, is the local key suffix, so the matching
        // getter must be called with the same count.
        final int lessonCount = lesson.getLessonCount();
        // The stage type is read from the lesson's stage list at curr_stage_index and used only to
        // build the completion title.
        final int stageType = lesson.getStagesInts().get(curr_stage_index);
        // The done flag is read from the lesson when the request starts, so a change to the lesson
        // made while the request runs is not copied onto the stage.
        final boolean done = lesson.isCurrStageDone();
        db.collection(DB_VOCABULARIES)
                .document(lesson.getId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            VocabularyStage stage = task.getResult().toObject(VocabularyStage.class);
                            // A snapshot that maps to null is treated like a failed request: an
                            // error dialog is shown and nothing is cached, so any earlier cached
                            // stage for this lesson stays in place.
                            if (stage == null) {
                                DialogError dialogError = new DialogError(context);
                                dialogError.show();
                            } else {
                                // The local done state replaces whatever the online document
                                // holds, because progress is tracked per device, on the lesson.
                                stage.setDone(done);
                                stage.downloadData(context);
                                saveVocabularyStageDataLocal(context, stage, lessonCount);
                            }
                        } else {
                            DialogError dialogError = new DialogError(context);
                            dialogError.show();
                        }
                        ((Activity) context).setTitle(Integer.toString(stageType) + "done" + Integer.toString(lessonCount));
                    }
                });
    }

    /**
     * Same steps as the vocabulary fetch for study stages: it reads studies/<lesson id>, applies
     * the lesson's done flag, starts downloadData, and caches under "study" plus the lesson count.
     * The title then becomes stage type + "done" + lesson count after both success and failure.
     */
    static void getStudyStageOfLessonFromDB(final Context context, Lesson lesson, final int curr_stage_index) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        final int lessonCount = lesson.getLessonCount();
        final int stageType = lesson.getStagesInts().get(curr_stage_index);
        final boolean done = lesson.isCurrStageDone();
        db.collection(DB_STUDIES)
                .document(lesson.getId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            StudyStage stage = task.getResult().toObject(StudyStage.class);
                            if (stage == null) {
                                DialogError dialogError = new DialogError(context);
                                dialogError.show();
                            } else {
                                stage.setDone(done);
                                stage.downloadData(context);
                                saveStudyStageDataLocal(context, stage, lessonCount);
                            }
                        } else {
                            DialogError dialogError = new DialogError(context);
                            dialogError.show();
                        }
                        ((Activity) context).setTitle(Integer.toString(stageType) + "done" + Integer.toString(lessonCount));
                    }
                });
    }

    /**
     * Same steps for practice stages: it reads practices/<lesson id>, applies the done flag,
     * starts downloadData, and caches under "practice" plus the lesson count before setting the
     * completion title.
     */
    static void getPracticeStageOfLessonFromDB(final Context context, Lesson lesson, final int curr_stage_index) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        final int lessonCount = lesson.getLessonCount();
        final int stageType = lesson.getStagesInts().get(curr_stage_index);
        final boolean done = lesson.isCurrStageDone();
        db.collection(DB_PRACTICES)
                .document(lesson.getId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            PracticeStage stage = task.getResult().toObject(PracticeStage.class);
                            if (stage == null) {
                                DialogError dialogError = new DialogError(context);
                                dialogError.show();
                            } else {
                                stage.setDone(done);
                                stage.downloadData(context);
                                savePracticeStageDataLocal(context, stage, lessonCount);
                            }
                        } else {
                            DialogError dialogError = new DialogError(context);
                            dialogError.show();
                        }
                        ((Activity) context).setTitle(Integer.toString(stageType) + "done" + Integer.toString(lessonCount));
                    }
                });
    }

    /**
     * Same steps for dialogue stages: it reads dialogues/<lesson id> and caches under "dialogue"
     * plus the lesson count. For stage type 4 in lesson 2, the title becomes "4done2".
     */
    static void getDialogueStageOfLessonFromDB(final Context context, Lesson lesson, final int curr_stage_index) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        final int lessonCount = lesson.getLessonCount();
        final int stageType = lesson.getStagesInts().get(curr_stage_index);
        final boolean done = lesson.isCurrStageDone();
        db.collection(DB_DIALOGUES)
                .document(lesson.getId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            DialogueStage stage = task.getResult().toObject(DialogueStage.class);
                            if (stage == null) {
                                DialogError dialogError = new DialogError(context);
                                dialogError.show();
                            } else {
                                stage.setDone(done);
                                stage.downloadData(context);
                                saveDialogueStageDataLocal(context, stage, lessonCount);
                            }
                        } else {
                            DialogError dialogError = new DialogError(context);
                            dialogError.show();
                        }
                        ((Activity) context).setTitle(Integer.toString(stageType) + "done" + Integer.toString(lessonCount));
                    }
                });
    }

    /**
     * Same steps for text stages, reading texts/<lesson id> and caching under "text" plus the
     * lesson count.
     */
    static void getTextStageOfLessonFromDB(final Context context, Lesson lesson, final int curr_stage_index) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        final int lessonCount = lesson.getLessonCount();
        final int stageType = lesson.getStagesInts().get(curr_stage_index);
        final boolean done = lesson.isCurrStageDone();
        db.collection(DB_TEXTS)
                .document(lesson.getId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            TextStage stage = task.getResult().toObject(TextStage.class);
                            if (stage == null) {
                                DialogError dialogError = new DialogError(context);
                                dialogError.show();
                            } else {
                                // Unlike most other stages, no download call is made here; the
                                // stage is cached as mapped from Firestore, with only the done
                                // flag changed.
                                stage.setDone(done);
                                saveTextStageDataLocal(context, stage, lessonCount);
                            }
                        } else {
                            DialogError dialogError = new DialogError(context);
                            dialogError.show();
                        }
                        ((Activity) context).setTitle(Integer.toString(stageType) + "done" + Integer.toString(lessonCount));
                    }
                });
    }

    /**
     * Same steps for listen stages, reading listens/<lesson id> and caching under "listen" plus
     * the lesson count.
     */
    static void getListenStageOfLessonFromDB(final Context context, Lesson lesson, final int curr_stage_index) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        final int lessonCount = lesson.getLessonCount();
        final int stageType = lesson.getStagesInts().get(curr_stage_index);
        final boolean done = lesson.isCurrStageDone();
        db.collection(DB_LISTENS)
                .document(lesson.getId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            ListenStage stage = task.getResult().toObject(ListenStage.class);
                            if (stage == null) {
                                DialogError dialogError = new DialogError(context);
                                dialogError.show();
                            } else {
                                stage.setDone(done);
                                // Listen stages call downloadAllData rather than downloadData
                                // before the stage is serialized.
                                stage.downloadAllData(context);
                                saveListenStageDataLocal(context, stage, lessonCount);
                            }
                        } else {
                            DialogError dialogError = new DialogError(context);
                            dialogError.show();
                        }
                        ((Activity) context).setTitle(Integer.toString(stageType) + "done" + Integer.toString(lessonCount));
                    }
                });
    }

    /**
     * Same steps for quiz stages, reading quizes/<lesson id> and caching under "quizes" plus the
     * lesson count.
     */
    static void getQuizStageOfLessonFromDB(final Context context, Lesson lesson, final int curr_stage_index) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        final int lessonCount = lesson.getLessonCount();
        final int stageType = lesson.getStagesInts().get(curr_stage_index);
        final boolean done = lesson.isCurrStageDone();
        db.collection(DB_QUIZES)
                .document(lesson.getId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            QuizStage stage = task.getResult().toObject(QuizStage.class);
                            if (stage == null) {
                                DialogError dialogError = new DialogError(context);
                                dialogError.show();
                            } else {
                                // As with text stages, nothing is downloaded; the mapped quiz is
                                // cached with the local done flag applied.
                                stage.setDone(done);
                                saveQuizStageDataLocal(context, stage, lessonCount);
                            }
                        } else {
                            DialogError dialogError = new DialogError(context);
                            dialogError.show();
                        }
                        ((Activity) context).setTitle(Integer.toString(stageType) + "done" + Integer.toString(lessonCount));
                    }
                });
    }

    /**
     * Same steps for alphabet stages: it reads alphabets/<lesson id>, starts downloadData, and
     * caches under "alphabets" plus the lesson count before setting the completion title.
     */
    static void getAlphabetStageOfLessonFromDB(final Context context, Lesson lesson, final int curr_stage_index) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        final int lessonCount = lesson.getLessonCount();
        final int stageType = lesson.getStagesInts().get(curr_stage_index);
        final boolean done = lesson.isCurrStageDone();
        db.collection(DB_ALPHABETS)
                .document(lesson.getId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            AlphabetStage stage = task.getResult().toObject(AlphabetStage.class);
                            if (stage == null) {
                                DialogError dialogError = new DialogError(context);
                                dialogError.show();
                            } else {
                                stage.setDone(done);
                                stage.downloadData(context);
                                saveAlphabetStageDataLocal(context, stage, lessonCount);
                            }
                        } else {
                            DialogError dialogError = new DialogError(context);
                            dialogError.show();
                        }
                        ((Activity) context).setTitle(Integer.toString(stageType) + "done" + Integer.toString(lessonCount));
                    }
                });
    }

    /**
     * Each save helper opens the private preferences file, writes one Gson JSON string and calls
     * apply. apply updates the in-memory preferences at once and writes to disk in the background,
     * so a getter called right afterwards sees the new value.
     */
    private static void saveLessonsDataLocal(Context context, LessonArray lessonArray) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        // Gson writes the object's fields by reflection, so the LessonArray state saved here is
        // whatever it holds at the moment of the call.
        String json = gson.toJson(lessonArray);
        editor.putString(LOCAL_DB_LESSONS, json);
        editor.apply();
    }

    /**
     * Stored under "packages", apart from the lessons key, so cached lessons and packages do not
     * overwrite each other even though both come from the same Firestore document.
     */
    private static void savePackagesDataLocal(Context context, PackageArray packageArray) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(packageArray);
        editor.putString(LOCAL_DB_PACKAGES, json);
        editor.apply();
    }

    /**
     * Public, so other code can cache a changed User directly. Each call replaces the whole stored
     * user JSON.
     */
    public static void saveUserDataLocal(Context context, User user) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(user);
        editor.putString(LOCAL_DB_USER, json);
        editor.apply();
    }

    /**
     * The key is the prefix plus the lesson number, so each lesson keeps its own copy and saving a
     * stage again for the same lesson replaces the old JSON.
     */
    private static void saveVocabularyStageDataLocal(Context context, VocabularyStage stage, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(stage);
        editor.putString(LOCAL_DB_VOCABULARY + lessonNum, json);
        editor.apply();
    }

    /**
     * Key is "study" plus the lesson number, read back by getStudyStageData.
     */
    private static void saveStudyStageDataLocal(Context context, StudyStage stage, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(stage);
        editor.putString(LOCAL_DB_STUDY + lessonNum, json);
        editor.apply();
    }

    /**
     * Key is "practice" plus the lesson number, read back by getPracticeStageData.
     */
    private static void savePracticeStageDataLocal(Context context, PracticeStage stage, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(stage);
        editor.putString(LOCAL_DB_PRACTICE + lessonNum, json);
        editor.apply();
    }

    /**
     * Key is "dialogue" plus the lesson number, read back by getDialogueStageData.
     */
    private static void saveDialogueStageDataLocal(Context context, DialogueStage stage, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(stage);
        editor.putString(LOCAL_DB_DIALOGUE + lessonNum, json);
        editor.apply();
    }

    /**
     * Key is "text" plus the lesson number, read back by getTextStageData.
     */
    private static void saveTextStageDataLocal(Context context, TextStage stage, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(stage);
        editor.putString(LOCAL_DB_TEXT + lessonNum, json);
        editor.apply();
    }

    /**
     * Key is "listen" plus the lesson number, read back by getListenStageData.
     */
    private static void saveListenStageDataLocal(Context context, ListenStage stage, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(stage);
        editor.putString(LOCAL_DB_LISTEN + lessonNum, json);
        editor.apply();
    }

    /**
     * Key is "quizes" plus the lesson number, read back by getQuizStageData.
     */
    private static void saveQuizStageDataLocal(Context context, QuizStage stage, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(stage);
        editor.putString(LOCAL_DB_QUIZES + lessonNum, json);
        editor.apply();
    }

    /**
     * Key is "alphabets" plus the lesson number, read back by getAlphabetStageData.
     */
    private static void saveAlphabetStageDataLocal(Context context, AlphabetStage stage, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(stage);
        editor.putString(LOCAL_DB_ALPHABETS + lessonNum, json);
        editor.apply();
    }

    /**
     * Sound bytes are keyed by this prefix followed by the full URL string, so each distinct URL
     * gets its own entry in the same preferences file.
     */
    private static final String LOCAL_DB_SOUND_FILE_BYTE_ARRAY = "sound_file_byte_array";
    public static void saveSoundByteArray(Context context, byte[] sound_bytes, String url) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        // Gson writes a byte array as a JSON array of numbers, one per byte, so the stored string
        // is several times longer than the raw audio.
        String json = gson.toJson(sound_bytes);
        editor.putString(LOCAL_DB_SOUND_FILE_BYTE_ARRAY + url, json);
        editor.apply();
    }

    /**
     * Never returns a null User on the empty path: when no user has been saved, it returns a new
     * empty User. Callers such as getLessonsDataFromDB still guard against null.
     */
    public static User getUserData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        String json = prefs.getString(LOCAL_DB_USER, "");
        // The empty-string default from getString marks "nothing saved yet"; that case is handled
        // here instead of being passed to Gson.
        if (json.equals("")) {
            return new User();
        } else {
            Gson gson = new Gson();
            User user = gson.fromJson(json, User.class);
            return user;
        }
    }

    /**
     * Reads the cached LessonArray and returns its lesson list. It expects saveLessonsDataLocal to
     * have run first, because the JSON read here is what that method stored.
     */
    public static ArrayList<Lesson> getLessonsData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        String json = prefs.getString(LOCAL_DB_LESSONS, "");
        Gson gson = new Gson();
        LessonArray lessonArray = gson.fromJson(json, LessonArray.class);
        return lessonArray.getLessons();
    }

    /**
     * Reads the cached PackageArray written by getPackagesDataFromDB and returns its package list;
     * the fully qualified Package type is used so it is not confused with java.lang.Package.
     */
    public static ArrayList<com.elredor.shepha.objects.Package> getPackagesData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        String json = prefs.getString(LOCAL_DB_PACKAGES, "");
        Gson gson = new Gson();
        PackageArray packageArray = gson.fromJson(json, PackageArray.class);
        return packageArray.getPackages();
    }

    /**
     * Stage getters take the same lesson number the save used as the key suffix. When nothing is
     * stored, Gson gets the empty-string default and returns null, so callers must handle a null
     * stage.
     */
    static VocabularyStage getVocabularyStageData(Context context, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        String json = prefs.getString(LOCAL_DB_VOCABULARY + lessonNum, "");
        Gson gson = new Gson();
        VocabularyStage stage = gson.fromJson(json, VocabularyStage.class);
        return stage;
    }

    /**
     * Reads "study" plus the lesson number; returns null if no study stage was cached for that
     * lesson.
     */
    static StudyStage getStudyStageData(Context context, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        String json = prefs.getString(LOCAL_DB_STUDY + lessonNum, "");
        Gson gson = new Gson();
        StudyStage stage = gson.fromJson(json, StudyStage.class);
        return stage;
    }

    /**
     * Reads "practice" plus the lesson number; returns null if nothing was cached for that lesson.
     */
    static PracticeStage getPracticeStageData(Context context, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        String json = prefs.getString(LOCAL_DB_PRACTICE + lessonNum, "");
        Gson gson = new Gson();
        PracticeStage stage = gson.fromJson(json, PracticeStage.class);
        return stage;
    }

    /**
     * Reads "dialogue" plus the lesson number; returns null if nothing was cached for that lesson.
     */
    static DialogueStage getDialogueStageData(Context context, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        String json = prefs.getString(LOCAL_DB_DIALOGUE + lessonNum, "");
        Gson gson = new Gson();
        DialogueStage stage = gson.fromJson(json, DialogueStage.class);
        return stage;
    }

    /**
     * Reads "text" plus the lesson number; returns null if nothing was cached for that lesson.
     */
    static TextStage getTextStageData(Context context, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        String json = prefs.getString(LOCAL_DB_TEXT + lessonNum, "");
        Gson gson = new Gson();
        TextStage stage = gson.fromJson(json, TextStage.class);
        return stage;
    }

    /**
     * Reads "listen" plus the lesson number; returns null if nothing was cached for that lesson.
     */
    static ListenStage getListenStageData(Context context, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        String json = prefs.getString(LOCAL_DB_LISTEN + lessonNum, "");
        Gson gson = new Gson();
        ListenStage stage = gson.fromJson(json, ListenStage.class);
        return stage;
    }

    /**
     * Reads "quizes" plus the lesson number; returns null if nothing was cached for that lesson.
     */
    static QuizStage getQuizStageData(Context context, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        String json = prefs.getString(LOCAL_DB_QUIZES + lessonNum, "");
        Gson gson = new Gson();
        QuizStage stage = gson.fromJson(json, QuizStage.class);
        return stage;
    }

    /**
     * Reads "alphabets" plus the lesson number; returns null if nothing was cached for that
     * lesson.
     */
    static AlphabetStage getAlphabetStageData(Context context, int lessonNum) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        String json = prefs.getString(LOCAL_DB_ALPHABETS + lessonNum, "");
        Gson gson = new Gson();
        AlphabetStage stage = gson.fromJson(json, AlphabetStage.class);
        return stage;
    }

    /**
     * Looks up the bytes by the same URL string used in saveSoundByteArray; any difference in the
     * URL text misses the entry. With nothing stored, Gson gets "" and the result is null.
     */
    public static byte[] getSoundByteArray(Context context, String url) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        String json = prefs.getString(LOCAL_DB_SOUND_FILE_BYTE_ARRAY + url, "");
        Gson gson = new Gson();
        byte[] sound_bytes = gson.fromJson(json, byte[].class);
        return sound_bytes;
    }

    /**
     * Removes only the entry for this URL. Removing a URL that was never stored leaves the file
     * unchanged.
     */
    public static void deleteSoundByteArray(Context context, String url) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(LOCAL_DB_SOUND_FILE_BYTE_ARRAY + url);
        editor.apply();
    }

    /**
     * Replaces any earlier index; only one unlock index is kept for the whole app.
     */
    public static void saveLessonIndexToUnlock(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(LOCAL_DB_LESSON_INDEX_TO_UNLOCK, index);
        editor.apply();
    }

    public static int getLessonIndexToUnlock(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        // -1 means no index has been saved since install or since deleteAllLocalData.
        return prefs.getInt(LOCAL_DB_LESSON_INDEX_TO_UNLOCK, -1);
    }

    /**
     * Written only by the lesson and package fetches, from the fetched array's isSpecialOffer.
     */
    private static void saveSpecialOfferStatus(Context context, boolean isSpecialOffer) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(LOCAL_DB_SPECIAL_OFFER_STATUS, isSpecialOffer);
        editor.apply();
    }

    /**
     * Defaults to false until a lesson or package fetch has stored a value.
     */
    static boolean getSpecialOfferStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        return prefs.getBoolean(LOCAL_DB_SPECIAL_OFFER_STATUS, false);
    }

    /**
     * Written only by the lesson and package fetches, from the fetched array's isFree.
     */
    private static void saveFreeStatus(Context context, boolean isFree) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(LOCAL_DB_FREE_STATUS, isFree);
        editor.apply();
    }

    /**
     * Defaults to false until a lesson or package fetch has stored a value.
     */
    static boolean getFreeStatus(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        return prefs.getBoolean(LOCAL_DB_FREE_STATUS, false);
    }

    /**
     * Builds a display name from the signed-in Firebase user's email. It returns an empty string
     * when no one is signed in or the account has no email.
     */
    static String getUsername() {
        String email = null;
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            email = firebaseUser.getEmail();
        }
        if (email == null) {
            return "";
        } else {
            // Keeps the text before the first "@": an email whose local part is "abc" gives "abc".
            // An email with no "@" is returned whole.
            return email.split("@")[0];
        }
    }

    /**
     * Clears every key in the "user_db" file in one edit: the cached user, lessons, packages,
     * every stage, every sound entry, the unlock index, the flags and the password-email time.
     */
    static void deleteAllLocalData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        // Only local storage is cleared; the Firestore documents and the Firebase sign-in are left
        // as they are.
        prefs.edit().clear().apply();
    }

    /**
     * Records the current wall-clock time, so a later call to getLastTimeSentForgotPasswordEmail
     * can measure the time since the last reset email.
     */
    static void setLastTimeSentForgotPasswordEmail(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // System.currentTimeMillis follows the device clock, so the stored value shifts if the
        // user changes the clock.
        editor.putLong(LOCAL_DB_LAST_TIME_FORGOT_PASS_EMAIL_SENT, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Returns -1 when no time has been recorded since install or since deleteAllLocalData.
     */
    static long getLastTimeSentForgotPasswordEmail(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_DB, Context.MODE_PRIVATE);
        // A caller comparing times can treat -1 as "never sent"; any real epoch-millisecond value
        // is far larger.
        return prefs.getLong(LOCAL_DB_LAST_TIME_FORGOT_PASS_EMAIL_SENT, -1);
    }
}
