// Stand-in for mbanje.kurt.fabbutton.FabButton, the progress-ring button library, which no
// registry here serves: a round button with a download ring drawn around it.
package mbanje.kurt.fabbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FabButton extends FrameLayout {
    private float progress;
    private boolean indeterminate, ringShown, complete;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public FabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Download finished: a full ring. */
    public void onProgressCompleted() {
        complete = true;
        invalidate();
    }

    /** Back to the start, for a new download. */
    public void resetIcon() {
        complete = false;
        progress = 0;
        invalidate();
    }

    /** Shows or hides the progress ring. */
    public void showProgress(boolean show) {
        ringShown = show;
        invalidate();
    }

    /** Percent done, 0 to 100. */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 12f;
        box.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawOval(box, paint);
        if (ringShown || complete) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(complete ? Color.GREEN : Color.CYAN);
            // an indeterminate download shows a fixed quarter ring
            float sweep = complete ? 360 : indeterminate ? 90 : 3.6f * progress;
            canvas.drawArc(box, -90, sweep, false, paint);
        }
    }
}
