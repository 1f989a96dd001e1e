/*
 * Repeats a callback on the Handler of the thread that built the timer. Begin runs the callback at
 * once or after TIME milliseconds, and each run reschedules itself until StopTimer sets mStop.
 * Because mStop is never cleared, a later Begin on a stopped timer runs the callback at most once.
 */
package com.galrodex.dodsdk.api;

import android.os.Handler;

import com.galrodex.dodsdk.callback.DodOnlineCallBack;

public class DodOnlineTimer {
    Handler handler = new Handler();
    Runnable runnable = null;
    /**
     * The default of 60000 ms is always replaced by the constructor argument.
     */
    private int TIME = 60*1000;

    private boolean mStop = false;

    public DodOnlineTimer(int time){
        TIME = time;
    }

    public void Begin(final DodOnlineCallBack eventCall, boolean atonce){
        runnable = new Runnable(){
            @Override
            public void run(){
                try{
                    if(eventCall != null){
                        eventCall.onUpdate();
                    }

                    if(mStop){
                        handler.removeCallbacks(this);
                    }else{
                        handler.postDelayed(this, TIME);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        };
        if(atonce)
            handler.post(runnable);
        else
            handler.postDelayed(runnable, TIME);
    }

    public void StopTimer(){
        mStop = true;
        if(handler != null && runnable != null)
            handler.removeCallbacks(runnable);
    }
}
