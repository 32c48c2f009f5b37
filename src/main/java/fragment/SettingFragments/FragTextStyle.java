/*
 * Lets the user pick one of seven fonts from a radio group, each option previewed in its own face.
 * On view creation it checks the button that matches the stored "TextStyle" name, then adds a
 * listener that turns the checked button id into a font name in the static textStyleValue. Last,
 * it loads each font from assets/fonts/<name>.ttf onto a matching label. The same seven names
 * appear in the restore chain, the switch and the asset paths, so adding or renaming a font means
 * editing all three in step.
 */
package fragment.SettingFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import belletia.quicknews.android.R;

public class FragTextStyle extends Fragment
{
    RadioGroup radioGroup;
    RadioButton firsttype,secondtype,thirdtype,fourthtype,fifthtype,sixtype,seventype;

    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;
    /**
     * An empty string means no font has been picked since the class was loaded; otherwise it holds
     * one of the seven names from the switch below.
     */
    public static String textStyleValue="";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragtextstyle_view,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prefUserLoginData=getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);

        radioGroup=(RadioGroup)view.findViewById(R.id.radioGroup);
        firsttype=(RadioButton)view.findViewById(R.id.firsttype);
        secondtype=(RadioButton)view.findViewById(R.id.secondtype);
        thirdtype=(RadioButton)view.findViewById(R.id.thirdtype);
        fourthtype=(RadioButton)view.findViewById(R.id.fourthtype);
        fifthtype=(RadioButton)view.findViewById(R.id.fifthtype);
        sixtype=(RadioButton)view.findViewById(R.id.sixtype);
        seventype=(RadioButton)view.findViewById(R.id.seventype);

        // The "" default covers both a missing key and a stored empty string, and both skip the
        // restore.
        if (!prefUserLoginData.getString("TextStyle","").equalsIgnoreCase(""))
        {
            String data=prefUserLoginData.getString("TextStyle","");

            Log.e("radios",data+"   mkk");

            // The match ignores case, so "verdana" also checks the first button. A stored name
            // outside these seven leaves no button checked.
            if (data.equalsIgnoreCase("Verdana"))
            {
                firsttype.setChecked(true);
            }
            else if (data.equalsIgnoreCase("Raleway-Regular"))
            {
                secondtype.setChecked(true);
            }
            else if (data.equalsIgnoreCase("geoslab703-medium"))
            {
                thirdtype.setChecked(true);
            }
            else if (data.equalsIgnoreCase("Sanchez-Regular"))
            {
                fourthtype.setChecked(true);
            }
            else if (data.equalsIgnoreCase("MavenPro-Regular"))
            {
                fifthtype.setChecked(true);
            }
            else if (data.equalsIgnoreCase("MPM"))
            {
                sixtype.setChecked(true);
            }
            else if (data.equalsIgnoreCase("diti_sweet"))
            {
                seventype.setChecked(true);
            }
        }


        // The listener is added only after the restore, so restoring the checked button does not
        // fire it and textStyleValue stays "" until the user taps an option.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                Log.e("wah",i+"   o");

               // i is the id of the newly checked button. There is no default case, so any other
               // id, such as -1 after the group is cleared, keeps the previous textStyleValue.
               switch (i)
               {
                   case R.id.firsttype:
                       Log.e("kkdkkdd","ddhdhdj");
                       textStyleValue="Verdana";
                       break;
                   case R.id.secondtype:
                       textStyleValue="Raleway-Regular";
                       break;
                   case R.id.thirdtype:
                       textStyleValue="geoslab703-medium";
                       break;
                   case R.id.fourthtype:
                       textStyleValue="Sanchez-Regular";
                       break;
                   case R.id.fifthtype:
                       textStyleValue="MavenPro-Regular";
                       break;
                   case R.id.sixtype:
                       textStyleValue="MPM";
                       break;
                   case R.id.seventype:
                       textStyleValue="diti_sweet";
                       break;
               }
            }
        });


        // These preview labels are separate views from the radio buttons, found by their own ids.
        TextView tv=(TextView)view.findViewById(R.id.verdana);
        // createFromAsset throws if the file is missing, and every font is loaded again each time
        // the view is created.
        Typeface font=Typeface.createFromAsset(getActivity().getAssets(),"fonts/Verdana.ttf");
        tv.setTypeface(font);

        TextView tv2=(TextView)view.findViewById(R.id.raleway);
        Typeface font2=Typeface.createFromAsset(getActivity().getAssets(),"fonts/Raleway-Regular.ttf");
        tv2.setTypeface(font2);

        TextView tv3=(TextView)view.findViewById(R.id.geoslab);
        Typeface font3=Typeface.createFromAsset(getActivity().getAssets(),"fonts/geoslab703-medium.ttf");
        tv3.setTypeface(font3);

        TextView tv4=(TextView)view.findViewById(R.id.sanchez);
        Typeface font4=Typeface.createFromAsset(getActivity().getAssets(),"fonts/Sanchez-Regular.ttf");
        tv4.setTypeface(font4);

        TextView tv5=(TextView)view.findViewById(R.id.mavenpro);
        Typeface font5=Typeface.createFromAsset(getActivity().getAssets(),"fonts/MavenPro-Regular.ttf");
        tv5.setTypeface(font5);

        TextView tv6=(TextView)view.findViewById(R.id.mpm);
        Typeface font6=Typeface.createFromAsset(getActivity().getAssets(),"fonts/MPM.ttf");
        tv6.setTypeface(font6);

        TextView tv7=(TextView)view.findViewById(R.id.diti);
        Typeface font7=Typeface.createFromAsset(getActivity().getAssets(),"fonts/diti_sweet.ttf");
        tv7.setTypeface(font7);
    }
}
