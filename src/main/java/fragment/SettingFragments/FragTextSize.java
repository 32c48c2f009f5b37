/*
 * Resizes a sample line of text with a discrete seek bar and keeps the chosen size in the static
 * textSizeValue. It first restores the bar and the sample from the stored "TextSize" preference,
 * where 0 means nothing is stored. A NumericTransformer then serves as the change hook: each value
 * shown on the bar resizes the sample in sp and is recorded, and it is returned unchanged.
 */
package fragment.SettingFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import belletia.quicknews.android.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class FragTextSize extends Fragment
{
    DiscreteSeekBar seekBar;
    TextView sampletext;
    /**
     * 0 means the user has not moved the bar since the class was loaded.
     */
    public static int textSizeValue=0;


    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragtextsize_view,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prefUserLoginData=getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);
        editorUserLoginData=prefUserLoginData.edit();
        sampletext=(TextView)view.findViewById(R.id.sampletext);
        seekBar=(DiscreteSeekBar)view.findViewById(R.id.seekBar);


        Log.e("sizes",prefUserLoginData.getInt("TextSize",0)+"hhhh");

        // A stored size of 0 cannot be told apart from a missing key, and both skip the restore.
        if (prefUserLoginData.getInt("TextSize",0)!=0)
        {
            // The custom transformer is not attached yet, so this restore leaves textSizeValue at
            // 0 until the bar moves.
            seekBar.setProgress(prefUserLoginData.getInt("TextSize",0));
            sampletext.setTextSize(TypedValue.COMPLEX_UNIT_SP,prefUserLoginData.getInt("TextSize",0));
        }


        seekBar.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
            @Override
            public int transform(int value)
            {

                Log.e("vaLLS",""+value);
                // The sp unit makes the sample follow the system font-scale setting.
                sampletext.setTextSize(TypedValue.COMPLEX_UNIT_SP,value);
                textSizeValue=value;

                // The value is returned as is, so the bar's label shows the raw size.
                return value;
            }
        });


    }
}
