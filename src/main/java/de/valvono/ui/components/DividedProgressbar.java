/*
 * A bar split into step segments with thin dividers between them, each segment a plain colored
 * child view. initProgressBar creates the segments, and setProgress has nothing to color until it
 * has run. setProgress marks the first steps as done and leaves the rest in the background color.
 * Colors are read from the app configuration each time a view is colored.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import de.valvono.DSConfigurationUtils;
import de.valvono.utils.DSAssetHelper;

import app.resource.ids.DimenRes;

import java.util.ArrayList;
import java.util.List;

public class DividedProgressbar extends LinearLayout {
    /**
     * Weights share out extra space in proportion: a step gets 15 parts for every 0.1 part a
     * divider gets, so dividers stay thin.
     */
    private static final float PROGRESS_BAR_DIVIDER_WEIGHT = 0.1f;
    private static final int PROGRESS_BAR_STEP_WEIGHT = 15;

    /**
     * Step count from initProgressBar. setProgress loops up to this value.
     */
    private int mProgressBarSteps = 0;

    /**
     * Kept in the order added, so index i in mDividerViews is the divider right after step i.
     */
    private List<View> mStepViews = new ArrayList<>();
    private List<View> mDividerViews = new ArrayList<>();

    public DividedProgressbar(Context context) {
        super(context);
        setupDividedProgressbar();
    }

    public DividedProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupDividedProgressbar();
    }

    public DividedProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupDividedProgressbar();
    }

    private void createProgressBarDividerView() {
        View dividerView = new View(getContext());

        LayoutParams layoutParams = new LayoutParams(
                DSAssetHelper.getDimen(DimenRes.progress_bar_divider_width),
                DSAssetHelper.getDimen(DimenRes.progress_bar_divider_height));
        layoutParams.weight = PROGRESS_BAR_DIVIDER_WEIGHT;

        dividerView.setLayoutParams(layoutParams);
        setProgressBarBackgroundColorForDividerView(dividerView);

        addView(dividerView);
        mDividerViews.add(dividerView);
    }

    private void createProgressBarStepView() {
        View stepView = new View(getContext());

        LayoutParams layoutParams = new LayoutParams(
                DSAssetHelper.getDimen(DimenRes.progress_bar_step_width),
                DSAssetHelper.getDimen(DimenRes.progress_bar_step_height));
        layoutParams.weight = PROGRESS_BAR_STEP_WEIGHT;

        stepView.setLayoutParams(layoutParams);
        setProgressBarBackgroundColorForStepView(stepView, false);

        addView(stepView);
        mStepViews.add(stepView);
    }

    private void setProgressBarBackgroundColorForDividerView(View divierView) {
        // A divider color of 0 means none is configured, so the divider takes the step color
        // instead.
        if (DSConfigurationUtils.progressBarDividerColor() == 0) {
            divierView.setBackgroundColor(DSConfigurationUtils.progressBarStepColor());
        }
        else {
            divierView.setBackgroundColor(DSConfigurationUtils.progressBarDividerColor());
        }
    }

    /**
     * Done steps use the step color. The others match the bar background and blend into it.
     */
    private void setProgressBarBackgroundColorForStepView(View stepView, boolean gotDone) {
        if (gotDone) {
            stepView.setBackgroundColor(DSConfigurationUtils.progressBarStepColor());
        }
        else {
            stepView.setBackgroundColor(DSConfigurationUtils.progressBarBackgroundColor());
        }
    }

    private void setupDividedProgressbar() {
        setBackgroundColor(DSConfigurationUtils.progressBarBackgroundColor());
    }

    public void initProgressBar(int maxProgress) {
        mProgressBarSteps = maxProgress;

        // For 3 steps this adds step, divider, step, divider, step. No divider follows the last
        // step.
        for (int cnt = 0; cnt < mProgressBarSteps; cnt++) {
            createProgressBarStepView();
            if (cnt != mProgressBarSteps - 1) {
                createProgressBarDividerView();
            }
        }

        invalidate();
    }

    public void setProgress(int progress) {
        // Every step is first reset to not done, so lowering the progress also takes effect.
        for (int cnt = 0; cnt < mProgressBarSteps; cnt++) {
            if (cnt < mStepViews.size()) {
                setProgressBarBackgroundColorForStepView(mStepViews.get(cnt), false);
            }
        }

        // For example, progress 2 of 3 marks steps 0 and 1 as done and recolors dividers 0 and 1.
        // The size checks keep a progress above the step count from reading past the lists, and 0
        // or less marks nothing.
        for (int cnt = 0; cnt < progress; cnt++) {
            if (cnt < mStepViews.size()) {
                setProgressBarBackgroundColorForStepView(mStepViews.get(cnt), true);
            }

            if (cnt < mDividerViews.size()) {
                setProgressBarBackgroundColorForDividerView(mDividerViews.get(cnt));
            }
        }
        invalidate();
    }
}
