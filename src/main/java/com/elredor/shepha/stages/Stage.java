package com.elredor.shepha.stages;

import android.content.Context;

import com.google.firebase.firestore.Exclude;

public class Stage
{
    private boolean isDone;

    public Stage()
    {
        this.isDone = false;
    }

    /**
     * Excluded, so the done state is not persisted with the stage.
     */
    @Exclude
    public boolean isDone()
    {
        return isDone;
    }

    public void setDone(boolean done)
    {
        this.isDone = done;
    }

    // delete the downloaded data of the stage
    public void deleteData(Context context)
    {
        // to be overridden
    }

    // check if all data is downloaded and stage is opened
    public boolean isStageReady(Context context)
    {
        return true;
    }
}
