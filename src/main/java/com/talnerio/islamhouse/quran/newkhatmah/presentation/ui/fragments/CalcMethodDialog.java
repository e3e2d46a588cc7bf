/*
 * Shows the prayer time calculation methods as a checkable list in a full-width window pinned
 * under the host's toolbar, and saves the choice to AppSettings. The list row position is the
 * stored value: the constructor reads the saved method to pre-check a row, and tapping a row or
 * pressing OK writes that position back and passes it to the listener. Tapping a row confirms at
 * once and closes the dialog, so OK only re-saves the current selection, while Cancel and back
 * close it without saving.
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

public class CalcMethodDialog extends Dialog implements android.view.View.OnClickListener {

    static public interface CalcMethodListener {
       void onMethodSelected(int id);
    }

    /**
     * No-op default, so listener calls work even when setListener is never called.
     */
    private static CalcMethodListener emptyListener = new CalcMethodListener() {

        @Override
        public void onMethodSelected(int id) {

        }
    };

    private Context context;
    private int selected;
    private CalcMethodListener listener;

    public CalcMethodDialog(Context context) {
        super(context, R.style.Transparent);
        this.context = context;
        this.listener = emptyListener;
        // Read before createView runs, because createView uses it to check and scroll to the saved
        // row.
        this.selected = AppSettings.getInstance().getCalculationMethod();
        setContentView(createView(LayoutInflater.from(context)));
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Back or a touch outside ends here and closes the dialog without saving anything.
                dialog.dismiss();
            }
        });
    }

    private View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.dialog_prayers_calc_method, null);
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP;
        params.x = 0;
        // Places the window just under the status bar and toolbar, and the context must be a
        // HomeActivity or this cast throws. Example: a 72 px status bar and a 168 px toolbar give
        // y = 240, so on a 1920 px display the height becomes 1680, filling the rest of the
        // screen.
        params.y = ((HomeActivity) context).getToolbarHeight() + ((HomeActivity) context).getStatusBarHeight();
        params.width = DeviceUtils.getDisplayWidth(context);
        params.height = DeviceUtils.getDisplayHigh((context)) - params.y;
        getWindow().setAttributes(params);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        final CheckableListAdapter adapter = CheckableListAdapter.createFromResource(context, R.array.prayers_calc_method, R.layout.list_dialog_calc_method_item, ContextCompat.getDrawable(context, R.mipmap.selected), ContextCompat.getDrawable(context, R.mipmap.unselected));
        ListView list = (ListView) view.findViewById(R.id.lst_methods);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves and notifies with the tapped position before dismissing, so no OK press is
                // needed.
                adapter.setSelected(position, true);
                selected = position;
                AppSettings.getInstance().setCalculationMethod(selected);
                listener.onMethodSelected(selected);
                dismiss();
            }
        });
        adapter.setSelected(selected, true);
        // Scrolls the list so the saved row is in view when the dialog opens.
        list.setSelection(selected);
        return view;
    }

    public void setListener(CalcMethodListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                AppSettings.getInstance().setCalculationMethod(selected);
                listener.onMethodSelected(selected);
            // There is no break above, so OK falls through here and also dismisses after saving.
            case R.id.btn_cancel:
                dismiss();
        }
    }
}
