package customclass;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import belletia.quicknews.android.R;

/**
 * Lists the text colours as swatches; a tap hands the colour resource id to OnItemChoose and
 * closes the dialog.
 */
public class ColorChooserDialog extends DialogFragment {

    public interface OnItemChoose {
        void onClick(int color);
    }

    /** The colours of FragTextColor's colorsHexList, as colour resources. */
    private static final int[] COLORS = {R.color.text_color_b71c1c, R.color.text_color_0d47a1, R.color.text_color_004d40,
            R.color.text_color_33691e, R.color.text_color_ff6f00, R.color.text_color_bf360c};

    private OnItemChoose onItemChoose;

    public void setOnItemChoose(OnItemChoose onItemChoose) {
        this.onItemChoose = onItemChoose;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout swatches = new LinearLayout(getActivity());
        swatches.setOrientation(LinearLayout.VERTICAL);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        for (final int color : COLORS) {
            View swatch = new View(getActivity());
            swatch.setBackgroundColor(ContextCompat.getColor(getActivity(), color));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemChoose.onClick(color);
                    dismiss();
                }
            });
            swatches.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        return swatches;
    }
}
