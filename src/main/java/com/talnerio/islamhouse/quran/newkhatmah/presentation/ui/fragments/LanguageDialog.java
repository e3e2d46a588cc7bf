/*
 * Lets the user choose the app language from a checkable list in a window under the host's
 * toolbar. The checked row starts at the index AppSettings finds for the current language, and
 * each choice is written back with AppSettings.setLanguage using the row position. A row tap saves
 * and closes, and calls the listener only when the index differs from the stored one. OK saves and
 * calls the listener even when nothing changed, while Cancel and back close without saving.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.search.adapters.CheckableListAdapter;
import com.garvitor.framework.android.utils.DeviceUtils;

public class LanguageDialog extends Dialog implements android.view.View.OnClickListener {

    static public interface LanguageListener {
        void onLanguageSelected(int id);
    }


    private Context context;
    private int selected;
    private LanguageListener listener;

    public LanguageDialog(Context context) {
        super(context, R.style.Transparent);
        this.context = context;
        // Index into the language_description array, read before createView so the saved language
        // is pre-checked.
        this.selected = AppSettings.getInstance().findLanguageIndex(context);
        setContentView(createView(LayoutInflater.from(context)));
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }

    private View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_prayers_calc_method, null);
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.x = 0;
        // Host must be a HomeActivity. y is the status bar plus toolbar height, and the height is
        // the rest of the display, for example 1920 - 240 = 1680 px.
        params.y = ((HomeActivity) context).getToolbarHeight() + ((HomeActivity) context).getStatusBarHeight();
        params.width = DeviceUtils.getDisplayWidth(context);
        params.height = DeviceUtils.getDisplayHigh((context)) - params.y;
        getWindow().setAttributes(params);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        final CheckableListAdapter adapter = CheckableListAdapter.createFromResource(context, R.array.language_description, R.layout.list_dialog_calc_method_item, ContextCompat.getDrawable(context, R.mipmap.selected), ContextCompat.getDrawable(context, R.mipmap.unselected));
        ListView list = (ListView) view.findViewById(R.id.lst_methods);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelected(position, true);
                selected = position;
                // Notify only when the chosen language differs from the stored one
                boolean changed = selected != AppSettings.getInstance().findLanguageIndex(context);
                // This save comes after the comparison above; once it is saved, findLanguageIndex
                // would return the new index and changed would always read false.
                AppSettings.getInstance().setLanguage(context, selected);
                dismiss();
                if (changed)
                    listener.onLanguageSelected(selected);

            }
        });
        adapter.setSelected(selected, true);
        // Scrolls the list so the current language row is in view on open.
        list.setSelection(selected);
        return view;
    }

    public void setListener(LanguageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                AppSettings.getInstance().setLanguage(context, selected);
                listener.onLanguageSelected(selected);
            // OK falls through to here, closing the dialog after saving and notifying.
            case R.id.btn_cancel:
                dismiss();
        }
    }
}
