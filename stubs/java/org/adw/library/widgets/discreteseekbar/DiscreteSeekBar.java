/*
 * Stand-in for org.adw discrete-seekbar (not served by any registry here): a SeekBar that hands
 * each new value to its NumericTransformer.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    public abstract static class NumericTransformer {
        public abstract int transform(int value);
    }

    private NumericTransformer numericTransformer;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (numericTransformer != null) {
                    // The result is dropped, while the real DiscreteSeekBar shows it in a value
                    // indicator that this version lacks.
                    numericTransformer.transform(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setNumericTransformer(NumericTransformer numericTransformer) {
        this.numericTransformer = numericTransformer;
    }
}
