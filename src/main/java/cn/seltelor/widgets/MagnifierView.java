/*
 * A view with no drawing of its own that the user drags with one finger. On down it stores its own
 * position and the raw screen touch point, and on each move it sets its position to that start
 * plus the raw finger displacement. The four fields carry state from a DOWN to the MOVE events
 * that follow it.
 */
package cn.seltelor.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可拖动的放大镜视图
 */
public class MagnifierView extends View {

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagnifierView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onDraw(Canvas canvas) {
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public float startX = 0;
    public float startY = 0;
    public float touchDownX = 0;
    public float touchDownY = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                startX = getX();
                startY = getY();
                // Raw screen coordinates are used because the view moves under the finger, which
                // would shift event-relative coordinates.
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE:
                // Example: start X 50 and down at raw X 300; moving to raw X 340 gives X 90.
                setX(startX + (event.getRawX() - touchDownX));
                setY(startY + (event.getRawY() - touchDownY));
                try {
                    //总会抛出空指针异常，由下方捕获后刷新视图
                    throw null;
                } catch (Exception e) {
                    e.printStackTrace();
                    invalidate();
                }
                break;
        }
        // Returning true keeps MOVE events coming after DOWN.
        return true;
    }
}
