package bos.consoar.countdown.support.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import bos.consoar.countdown.R;

import app.util.DensityUtil;

public class BubbleView extends View {
    private Paint otherPaint, rightCirclePaint;
    private Path path;
    private int otherColor;
    private int rightCircleColor;
    private int rightRadius;

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        path = new Path();
        rightRadius = DensityUtil.dp2px(getContext().getApplicationContext(), 10);

        initPaints();
    }

    private void initPaints() {
        rightCirclePaint = new Paint();
        rightCirclePaint.setAntiAlias(true);
        rightCirclePaint.setColor(getContext().getApplicationContext().getResources().getColor(R.color.material_blue_700));
        rightCirclePaint.setStyle(Paint.Style.FILL);
        rightCirclePaint.setStrokeWidth(0);

        otherPaint = new Paint();
        otherPaint.setAntiAlias(true);
        otherPaint.setColor(getContext().getApplicationContext().getResources().getColor(R.color.material_blue));
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setStrokeWidth(0);
    }

    public int getOtherColor() {
        return otherColor;
    }

    public int getRightCircleColor() {
        return rightCircleColor;
    }

    public int getRightRadius() {
        return rightRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        int w = getWidth();

        path.reset();

        // The left circle fills the height: its center is (h/2, h/2) with radius h/2. The right
        // circle has rightRadius (10dp unless set), with its center that far from the right edge. Both centers share y, so
        // dy is always 0 and the shape is mirrored about the horizontal midline.
        int cr1y = h / 2;
        int radius1 = h / 2;
        int radius2 = rightRadius;
        int cr2x = w - radius2;
        int dx = cr1y - cr2x;
        int dy = (cr1y - cr1y) * (-1);
        double distance = Math.sqrt(dx * dx + dy * dy);
        // The tangent length below is real only while the center distance is at least radius1 -
        // radius2. A view too narrow for its height gives NaN here.
        int radiusDifference = (radius1 - radius2);
        // Length of the straight outer tangent between the circles. Example: h=100, radius2=20,
        // w=300 gives distance 230 and offset 30, so sqrt(52900-900) ≈ 228.
        double tangentLength = Math.sqrt(distance * distance - radiusDifference * radiusDifference);

        canvas.drawCircle(cr1y, cr1y, cr1y, otherPaint);

        // Offsets of the tangent points on the left and right circles, joined into a bridge
        double offsetX1 = (cr1y * radiusDifference) / distance;

        // Vertical offset of the left tangent point from the midline. The lower point mirrors it
        // at top1 + 2*offsetY1.
        double offsetY1 = (tangentLength * cr1y) / distance;
        double top1 = cr1y - offsetY1;

        double offsetX2 = (radiusDifference * radius2) / distance;

        double offsetY2 = (tangentLength * radius2) / distance;
        double top2 = cr1y - offsetY2;

        float x1 = (float)(offsetX1 + cr1y);
        float x2 = (float)(cr2x + offsetX2);

        // Quadrilateral between the four tangent points, filled like the left circle so both read
        // as one shape.
        this.path.moveTo(x1, (float)top1);
        this.path.lineTo(x2, (float)top2);
        this.path.lineTo(x2, (float)(offsetY2 * 2 + top2));
        this.path.lineTo(x1, (float)(top1 + offsetY1 * 2));
        this.path.lineTo(x1, (float)top1);
        canvas.drawPath(this.path, otherPaint);

        // Drawn last so the darker right circle sits on top of the bridge.
        canvas.drawCircle(cr2x, cr1y, radius2, rightCirclePaint);
    }

    public void setOtherColor(int otherColor) {
        this.otherColor = otherColor;
        this.otherPaint.setColor(otherColor);
        invalidate();
    }

    public void setRightCircleColor(int rightCircleColor) {
        this.rightCircleColor = rightCircleColor;
        this.rightCirclePaint.setColor(rightCircleColor);
        invalidate();
    }

    public void setRightRadius(int rightRadius) {
        this.rightRadius = rightRadius;
        invalidate();
    }
}
