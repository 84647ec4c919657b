/*
 * Shows a dialog listing five field types, each drawn as an icon and a label, and reports the one
 * the user taps. Its title and message depend on the sign stage read from AnnotationDataMgr when
 * the view is created. The caller must register a ChooseFieldListener through
 * setChooseFieldListener before the user taps a row. The tap hands the chosen type code to that
 * listener and then closes the dialog.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.sdk.R;

import java.util.ArrayList;

/**
 * Holds the callback for the chosen field type and the list that shows the choices; both are set
 * up before the user can tap a row.
 */
public class ChooseFieldDialogFragment extends DialogFragment {
    private ChooseFieldListener listener;
    private ListView fieldList;

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Removing the title must happen on the freshly built dialog, because Android only accepts
        // requestFeature before any content is placed in the window.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return d;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_choose_field, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_message = view.findViewById(R.id.tv_message);
        // sign stage 1: assigning fields, stage 4: signing
        if(AnnotationDataMgr.getInstance().getSignStage() == 1){
            tv_title.setText(R.string.ASSIGN);
            tv_message.setText(R.string.Choose_the_field_you_want_to_assign);
        }else if(AnnotationDataMgr.getInstance().getSignStage() == 4){
            tv_title.setText(R.string.SIGN);
            tv_message.setText(R.string.Choose_the_field_you_want_to_add);
        }

        fieldList = view.findViewById(R.id.lv_field);
        // The order of the codes here is the row order on screen, and the click handler reads back
        // the same list by position. For example, tapping the third row sends 80, which the
        // adapter labels Date.
        final ArrayList<Integer> fieldTypes = new ArrayList<>();
        // field types: signature, initials, date, text, checkbox
        fieldTypes.add(60);
        fieldTypes.add(70);
        fieldTypes.add(80);
        fieldTypes.add(90);
        fieldTypes.add(100);
        // The adapter is built on this list, and getView turns each code into a label and an icon.
        FieldTypeAdapter adapter = new FieldTypeAdapter(getContext(), fieldTypes);
        fieldList.setAdapter(adapter);
        fieldList.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.mxCommon7)));
        // Height is in pixels, so the divider is one pixel thick whatever the screen density.
        fieldList.setDividerHeight(1);
        fieldList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, a tap does nothing and the dialog stays open.
                if(listener != null){
                    listener.addSignField(fieldTypes.get(position));
                    // dismissAllowingStateLoss lets the dialog close even if the activity has
                    // already saved its state, where a plain dismiss would throw.
                    dismissAllowingStateLoss();
                }
            }
        });

    }

    class FieldTypeAdapter extends ArrayAdapter<Integer>{

        public FieldTypeAdapter(@NonNull Context context, @NonNull ArrayList<Integer> objects) {
            // The layout resource is 0 because getView inflates its own row layout and never uses
            // ArrayAdapter's default one.
            super(context,0, objects);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Get the data item for this position
            int type = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Rows are inflated only when the list has no recycled view to hand back, so a
                // reused row keeps its old text and icon until the switch below overwrites them.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_choose_field_item, parent, false);
            }
            // Lookup view for data population
            ImageView img = convertView.findViewById(R.id.iv_icon);
            TextView tv = convertView.findViewById(R.id.tv_title);
            // Populate the data into the template view using the data object
            switch (type){
                case 60:{
                    tv.setText(R.string.Signature);
                    img.setImageResource(R.drawable.field_signature);
                    break;
                }
                case 70:{
                    tv.setText(R.string.Initials);
                    img.setImageResource(R.drawable.field_initials);
                    break;
                }
                case 100:{
                    tv.setText(R.string.Checkbox);
                    img.setImageResource(R.drawable.field_checkbox);
                    break;
                }
                case 90:{
                    tv.setText(R.string.Text);
                    img.setImageResource(R.drawable.field_text);
                    break;
                }
                case 80:{
                    tv.setText(R.string.Date);
                    img.setImageResource(R.drawable.field_date);
                    break;
                }

            }
            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Implemented by the host screen, which receives one of the type codes from the list, such as
     * 60 for Signature.
     */
    public interface ChooseFieldListener{
        void addSignField(int fieldType);
    }

    public void setChooseFieldListener(ChooseFieldListener listener){
        this.listener = listener;
    }
}
