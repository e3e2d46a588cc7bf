/*
 * Shows a caller-supplied list of labels as a checkable list in a window pinned under the host's
 * toolbar, and reports the tapped position to a listener. Unlike the settings dialogs it stores
 * nothing: the starting check comes from the constructor argument and the result leaves only
 * through ItemSelectionListener. Tapping a row notifies and closes, while Cancel or back closes
 * with no callback.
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

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.activities.HomeActivity;
import com.talnerio.islamhouse.quran.search.adapters.CheckableListAdapter;
import com.garvitor.framework.android.utils.DeviceUtils;

public class ChoiceListDialog extends Dialog {

    static public interface ItemSelectionListener {
        void onItemSelected(int id);
    }

    /**
     * No-op default, so a tap before setListener still has a listener to call.
     */
    private static ItemSelectionListener emptyListener = new ItemSelectionListener() {

        @Override
        public void onItemSelected(int id) {

        }
    };

    private Context context;
    private int selected;
    private ItemSelectionListener listener;
    private final CharSequence items[];

    public ChoiceListDialog(Context context, CharSequence items[], int defaultSelected) {
        super(context, R.style.Transparent);
        this.context = context;
        listener = emptyListener;
        // Position to pre-check and scroll to; it is set before createView, which reads it.
        selected = defaultSelected;
        this.items = items;
        // Built after items is assigned, because createView hands that array to the adapter.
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
        // Requires a HomeActivity context. The window starts below the status bar plus toolbar,
        // and its height is the display height minus that offset, for example 1920 - 240 = 1680
        // px.
        params.y = ((HomeActivity) context).getToolbarHeight() + ((HomeActivity) context).getStatusBarHeight();
        params.width = DeviceUtils.getDisplayWidth(context);
        params.height = DeviceUtils.getDisplayHigh((context)) - params.y;
        getWindow().setAttributes(params);

        final CheckableListAdapter adapter = CheckableListAdapter.createFromArray(context, items, R.layout.list_dialog_calc_method_item, ContextCompat.getDrawable(context, R.mipmap.selected), ContextCompat.getDrawable(context, R.mipmap.unselected));
        ListView list = (ListView) view.findViewById(R.id.lst_methods);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelected(position, true);
                selected = position;
                // Reports the row position, not the label, so callers map it back through their
                // own items array.
                listener.onItemSelected(selected);

                dismiss();
            }
        });

        // Picking an item confirms, so the layout's OK button is not shown; Cancel closes the
        // dialog with the choice unchanged.
        view.findViewById(R.id.btn_ok).setVisibility(View.GONE);
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses cancel() so the cancel listener runs; neither Cancel nor back calls the
                // item listener.
                cancel();
            }
        });

        adapter.setSelected(selected, true);
        list.setSelection(selected);
        return view;
    }

    public void setListener(ItemSelectionListener listener) {
        this.listener = listener;
    }
}
