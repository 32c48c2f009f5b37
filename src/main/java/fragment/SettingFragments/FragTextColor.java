/*
 * Lets the user pick a text colour and shows it on a preview swatch. When the view is created it
 * reads the "TextColor" int from the "UserLogInPref" preferences and tints the swatch, then wires
 * a button that opens ColorChooserDialog. The dialog's callback hands back a colour resource id,
 * which is resolved to an ARGB int, painted onto the swatch and copied into the static
 * textColorValue. Nothing in this fragment writes the choice back to preferences; the pick lives
 * only in that static field.
 */
package fragment.SettingFragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import customclass.ColorChooserDialog;

import belletia.quicknews.android.R;

import java.util.ArrayList;

public class FragTextColor extends Fragment
{
    Button chooseColor;
    TextView selectedcolor;
    /**
     * Static, so it is shared across instances and outlives this fragment. It starts as
     * Color.BLACK and holds the resolved ARGB int, not the resource id.
     */
    public static int textColorValue=Color.BLACK;

    ArrayList<String> colorsHexList=new ArrayList<String>();

    SharedPreferences prefUserLoginData;
    SharedPreferences.Editor editorUserLoginData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorsHexList.add("b71c1c");
        colorsHexList.add("0D47A1");
        colorsHexList.add("004D40");
        colorsHexList.add("33691E");
        colorsHexList.add("FF6F00");
        colorsHexList.add("BF360C");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragtextcolor_view,container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This is the same preferences file that the size and style fragments open.
        prefUserLoginData=getActivity().getApplicationContext().getSharedPreferences("UserLogInPref", Context.MODE_PRIVATE);

        selectedcolor=(TextView)view.findViewById(R.id.selectedcolor);
        chooseColor=(Button)view.findViewById(R.id.chooseColor);

        // The background of selectedcolor must be a LayerDrawable with a GradientDrawable layer
        // whose id is shape_id. Any other background makes these casts throw.
        GradientDrawable shape2=  (GradientDrawable)((LayerDrawable)selectedcolor.getBackground()).findDrawableByLayerId(R.id.shape_id);

        // A missing key reads as Color.BLACK, so the preview keeps its own colour until one is stored.
        if (prefUserLoginData.getInt("TextColor", Color.BLACK)!=Color.BLACK)
        {
            // This line runs only when a non-black value is stored, so the default of 0 is never
            // returned here.
            shape2.setColor(prefUserLoginData.getInt("TextColor",0));
        }

        chooseColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The child manager ties the dialog to this fragment rather than to the activity.
                FragmentManager fm=getChildFragmentManager();
                ColorChooserDialog dialog=new ColorChooserDialog();
                dialog.setOnItemChoose(new ColorChooserDialog.OnItemChoose() {
                    @Override
                    public void onClick(int color) {

                        Log.e("jbhjhjhj","bhj"+getResources().getColor(color));
                        // The layer is looked up again from the current background instead of
                        // reusing the outer shape2 local.
                        GradientDrawable shape2=  (GradientDrawable)((LayerDrawable)selectedcolor.getBackground()).findDrawableByLayerId(R.id.shape_id);
                        shape2.setColor(getResources().getColor(color));
                        // color is a resource id, so getColor turns it into the ARGB int stored
                        // here and painted above.
                        textColorValue=getResources().getColor(color);
                    }
                });
                dialog.show(fm,"fragment_color_chooser");

            }
        });

    }
}
