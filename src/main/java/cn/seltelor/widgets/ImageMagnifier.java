/*
 * Draws the image normally and, while a finger is down or moving on the view, overlays a circular
 * lens that shows the view's drawing cache scaled twice around the touch point. onTouchEvent
 * writes touchPoint and pressed and then invalidates, and onDraw reads that shared state on the
 * next pass. The lens shader samples the cache built by buildDrawingCache in an earlier unpressed
 * draw pass, so a normal frame must be drawn before the first touch.
 */
package cn.seltelor.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 图像放大镜
 */
public class ImageMagnifier extends AppCompatImageView {

    public boolean pressed = false;//手指是否已在该控件内按下
    public PointF touchPoint;//按压点坐标
    public Bitmap cacheBitmap;//缓冲内存
    public BitmapShader shader;//渲染器
    public Paint paint;//画笔
    public Matrix matrix;//图像变换矩阵
    /**
     * Radius in pixels of the drawn circle; with the 2x scale below it shows only a 100-pixel
     * radius of the underlying picture.
     */
    public final int radius = 200;//放大镜可视半径

    public ImageMagnifier(Context context) {
        super(context);
        init();
    }

    public ImageMagnifier(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageMagnifier(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from every constructor so that touchPoint and matrix exist before the first touch or
     * draw.
     */
    public final void init() {
        touchPoint = new PointF(0, 0);
        matrix = new Matrix();
        paint = new Paint();
    }

    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);//正常显示图片

        //如果手指已按下，绘制放大镜
        if (pressed) {
            //获取当前绘图缓冲
            cacheBitmap = getDrawingCache();
            //创建渲染器
            shader = new BitmapShader(cacheBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            //创建画笔
            paint = new Paint();
            //设置画笔渲染器
            paint.setShader(shader);

            //以按压点为中心放大两倍
            matrix.reset();
            // Scaling about the touch point keeps that point fixed: with a touch at (100,100), the
            // cache pixel at (150,100) lands at (200,100).
            matrix.postScale(2f, 2f, touchPoint.x, touchPoint.y);
            paint.getShader().setLocalMatrix(matrix);
            //在画布上绘制放大镜图像
            canvas.drawCircle(touchPoint.x, touchPoint.y, radius, paint);
        } else {
            // Refreshes the cache from the unmagnified picture so that the next pressed frame has
            // a bitmap to shade.
            buildDrawingCache();
        }
    }

    public final boolean onTouchEvent(MotionEvent e) {
        //每次触摸事件都记录按压点坐标
        touchPoint.x = e.getX();
        touchPoint.y = e.getY();
        // getAction is compared unmasked, so pointer-indexed actions such as a second finger going
        // down fall to the empty default.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN://按下时启用放大镜
            case MotionEvent.ACTION_MOVE:
                pressed = true;
                this.invalidate();
                break;
            case MotionEvent.ACTION_UP://抬起或取消时屏蔽放大镜效果
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                this.invalidate();
                break;
            default:
        }
        // Returning true claims the gesture, so MOVE and UP keep arriving after DOWN.
        return true;
    }
}
