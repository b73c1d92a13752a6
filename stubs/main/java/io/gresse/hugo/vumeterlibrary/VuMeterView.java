/* Stand-in for a VU meter view library: a row of level bars that move while it runs. */
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {
    private final Paint paint = new Paint();
    private final Random random = new Random();
    private int blockNumber = 3;
    private boolean running = false;

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setBlockNumber(int blockNumber) {
        this.blockNumber = blockNumber;
        invalidate();
    }

    /** Starts the bars moving. */
    public void resume(boolean animate) {
        // The animate argument is ignored here and in stop, unlike the real view.
        running = true;
        invalidate();
    }

    /** Stops the bars. */
    public void stop(boolean animate) {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = (float) getWidth() / blockNumber;
        for (int i = 0; i < blockNumber; i++) {
            float level = running ? random.nextFloat() : 0.1f;
            canvas.drawRect(i * width + 1, getHeight() * (1 - level), (i + 1) * width - 1, getHeight(), paint);
        }
        if (running) {
            postInvalidateDelayed(100);
        }
    }
}
