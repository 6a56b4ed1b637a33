/*
 * Shows a horizontal step indicator with one StepCell per title, a title label for the current
 * step and an arrow under that step. setTotalStepAndCurrentStep rebuilds the cells inside the
 * RoundLayout with id stepContainer, passes the step count to it and selects the starting step.
 * setSelected pushes the current index to every cell and writes the matching title, and onDraw
 * then slides the arrow under the selected cell. The next and previous methods skip steps whose
 * SectionType at the same index is not required. The child views stepContainer, title and arrow
 * must already exist, and the context must be an Activity because the inflater is taken from it.
 */
package com.ralroren.cobrainstallatori.customview.DynamicStep;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.feature.datacollection.DataCollectionHelper;
import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;

import java.util.ArrayList;

public class DynamicStepView extends LinearLayout {

    RoundLayout linearL;
    private ImageView arrow;

    private ArrayList<View> cells = new ArrayList<View>();
    private int totalStep;
    private int currentStep;
    private ArrayList<String> titles;
    private static final String INDEX_SAVED = "INDEX_SAVED";

    public DynamicStepView(Context context) {
        super(context);
        init(context);
    }

    public DynamicStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DynamicStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {
    }

    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * Returns null when the index is out of range; before setup totalStep is 0, so any index fails
     * the check.
     */
    public String getCurrentTitle() {
        if (currentStep >= 0 && currentStep < totalStep) {
            return titles.get(currentStep);
        }
        return null;
    }

    public void setTotalStepAndCurrentStep(int index, ArrayList<String> titlesArray) {
        totalStep = titlesArray.size();
        currentStep = index;
        titles = titlesArray;
        // A fresh list keeps cells from an earlier setup out of the selection loop, matching the
        // views removed just below.
        cells = new ArrayList<>();
        // LinearLayout skips onDraw by default, and clearing this flag lets onDraw move the arrow.
        setWillNotDraw(false);
        linearL = (RoundLayout) findViewById(R.id.stepContainer);
        linearL.removeAllViews();
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

        for (int i = 0; i < totalStep; i++) {
            StepCell cell = (StepCell) inflater.inflate(R.layout.step_cell, null, false);
            LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            param.weight = 1f;
            cell.setLayoutParams(param);
            linearL.addView(cell);
            cells.add(cell);
        }

        linearL.setTotalStepNumber(totalStep);
        setSelected(currentStep);
    }

    /**
     * An out-of-range index leaves currentStep and the cells unchanged, but the title is still
     * rewritten for the existing step.
     */
    public void setSelected(int index) {
        if (index < totalStep && index >= 0) {
            currentStep = index;
            for (int i = 0; i < cells.size(); i++) {
                StepCell view = (StepCell) cells.get(i);
                view.setValuesToShow(i, currentStep, totalStep);
            }
        }
        TextView titleText = findViewById(R.id.title);
        titleText.setText(getCurrentTitle());
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cells != null) {
            if (currentStep >= 0 && currentStep < cells.size()) {
                StepCell v = (StepCell) cells.get(currentStep);
                if (arrow == null) {
                    arrow = (ImageView) findViewById(R.id.arrow);
                }
                // Centres the arrow on the cell: a cell at x=200 with width 100 and an arrow 20
                // wide gives 200+50-10=240.
                arrow.setX(v.getX() + v.getWidth() / 2 - arrow.getWidth() / 2);
            }
        }
    }

    /**
     * Always advances at least once, and the last index is taken even if not required. With 5
     * steps from step 1, where 2 and 3 are not required, the loop reaches 4 and stops. From the
     * last step the result is totalStep, which setSelected ignores.
     */
    public void goToNextStep() {
        int newStep = currentStep;
        do {
            newStep++;
        } while (newStep < totalStep-1 && !DataCollectionHelper.isTabRequired(SectionType.values()[newStep]));
        setSelected(newStep);
    }

    /**
     * Moves back at least one step, and index 0 is taken without checking. From step 0 the result
     * is -1, which setSelected ignores.
     */
    public void goToPreviousStep() {
        int newStep = currentStep - 1;
        while (newStep > 0 && !DataCollectionHelper.isTabRequired(SectionType.values()[newStep])) {
            newStep--;
        }
        setSelected(newStep);
    }
}
