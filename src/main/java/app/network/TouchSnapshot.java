package app.network;

import android.view.MotionEvent;

public class TouchSnapshot {
    public final MotionEvent event;
    public final int x;
    public final int y;

    public TouchSnapshot(MotionEvent event, int y, int x) {
        this.event = event;
        this.x = x;
        this.y = y;
    }

    public MotionEvent getEvent() {
        return event;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

}
