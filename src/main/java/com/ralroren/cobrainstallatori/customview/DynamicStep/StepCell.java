/*
 * One cell of the step bar, which paints a grey or white fill by comparing its own step with the
 * current one and then draws its children on top. setValuesToShow stores both indices, prepares
 * the two fill paints and passes the selection state on to the child RoundTextView with id
 * stepCell.
 */
package com.ralroren.cobrainstallatori.customview.DynamicStep;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralroren.cobrainstallatori.R;

public class StepCell extends RelativeLayout {

    private Path clipPathLeft;
    boolean isSelected;
    private int numberToShow;
    private int currentStep;
    private int totalStep;
    Paint greyPaint;
    Paint whitePaint;

    /**
     * Only the inflation constructor exists, which fits DynamicStepView creating cells from a
     * layout.
     */
    public StepCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipPathLeft = new Path();
        greyPaint = new Paint();
        whitePaint = new Paint();
    }

    public boolean setValuesToShow(int numberToShow, int currentStep, int totalStep) {
        this.totalStep = totalStep;
        this.numberToShow = numberToShow;
        this.currentStep = currentStep;
        RoundTextView roundView = (RoundTextView) findViewById(R.id.stepCell);
        // With the skip-draw flag set, the framework can call dispatchDraw directly and bypass the
        // overridden draw, so the flag is cleared here.
        setWillNotDraw(false);
        if (numberToShow == currentStep) {
            isSelected = true;
        } else {
            isSelected = false;
        }
        greyPaint.setColor(getResources().getColor(R.color.VF_grey));
        whitePaint.setColor(getResources().getColor(R.color.white));
        greyPaint.setStyle(Paint.Style.FILL);
        whitePaint.setStyle(Paint.Style.FILL);
        roundView.setSelected(isSelected, numberToShow, currentStep);
        invalidate();
        requestLayout();
        return isSelected;
    }

    public void draw(Canvas canvas) {

        // Earlier steps are fully grey and later ones fully white. The current cell is split, grey
        // on its left half and white on its right, so the grey progress fill stops at the middle
        // of the current step.
        if (numberToShow < currentStep) {
            canvas.drawRect(new RectF(0, 0, this.getWidth(), this.getHeight()), greyPaint);
        } else if (numberToShow > currentStep) {
            canvas.drawRect(new RectF(0, 0, this.getWidth(), this.getHeight()), whitePaint);
        } else if (numberToShow == currentStep) {
            RectF grey = new RectF(0, 0, this.getWidth() / 2, this.getHeight());
            RectF white = new RectF(this.getWidth() / 2, 0, this.getWidth(), this.getHeight());
            canvas.drawRect(grey, greyPaint);
            canvas.drawRect(white, whitePaint);
        }
        // The fill is painted before super.draw, so the number label paints over it.
        super.draw(canvas);
    }

}
