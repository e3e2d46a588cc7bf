/*
 * Shows a list of names from a string-array resource in a borderless window pinned to the top-left
 * of the screen, and reports the tapped position to a listener before closing. The constructor
 * builds the whole view right away, so the adapter exists as soon as the dialog does and
 * setCheckedItems can be called before show. The window size comes from the shorter display side
 * and the caller's bottom margin.
 */
package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.search.adapters.CheckableListAdapter;
import com.garvitor.framework.android.utils.DeviceUtils;

public class ReciterDialog extends Dialog {

    private ReciterSelectListener listener;
    private Context     context;
    private int         namesArrayResId;
    private int         selectedIndex             = -1;
    private ListView    listView;
    private CheckableListAdapter adapter;
    private final int           bottomMargin;
    /**
     * Shared no-op listener, so the click handler can call listener without a null check when none
     * has been set.
     */
    private static ReciterSelectListener defaultListener = new ReciterSelectListener() {
        @Override
        public void onItemSelected(int index) {

        }
    };

    public interface ReciterSelectListener {

        public void onItemSelected(int index);
    }

    /**
     * Replaces the no-op default; the click handler calls the stored listener directly, so passing
     * null would fail on the next tap.
     */
    public void setOnSelectListener(final ReciterSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards the per-item states to the adapter, which the constructor has already created.
     */
    public void setCheckedItems(int[] downloadStates) {
        this.adapter.setDownloadStates(downloadStates);
    }

    public ReciterDialog(Context context, int namesArrayResId, int bottomMargin, int index) {

        super(context, R.style.Transparent);
        // These fields must be set before createContentView runs, because it reads
        // namesArrayResId, bottomMargin and selectedIndex.
        this.context = context;
        this.namesArrayResId = namesArrayResId;
        this.bottomMargin = bottomMargin;
        this.listener = defaultListener;
        this.selectedIndex = index;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View layout = createContentView(inflater);
        setContentView(layout);
        setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

                dialog.dismiss();
            }
        });
    }

    private View createContentView(LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.dialog_reciters, null);

        int deviceWidth = DeviceUtils.getDisplayWidth(context);
        int deviceHeight = DeviceUtils.getDisplayHigh(context);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        // Integer math on the shorter side, multiplying before dividing: on a 1080 by 1920 display
        // y is 4*1080/10 = 432, width 6*1080/10 = 648, and height 1920 - 432 - bottomMargin, so
        // 1388 with a margin of 100.
        params.y = 4 * (deviceWidth > deviceHeight ? deviceHeight : deviceWidth) / 10;
        params.width = 6 * (deviceWidth > deviceHeight ? deviceHeight : deviceWidth) / 10;
        params.height = deviceHeight - params.y - bottomMargin;
        getWindow().setAttributes(params);

        adapter = CheckableListAdapter.createFromResource(context,
                namesArrayResId,
                R.layout.list_dialog_item,
                ContextCompat.getDrawable(context, R.mipmap.check),
                null);

        listView = view.findViewById(R.id.lst_reciters);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener sees the new index while the dialog is still showing, and dismiss
                // follows.
                adapter.setSelected(position, true);
                selectedIndex = position;
                listener.onItemSelected(selectedIndex);
                dismiss();
            }
        });

        // An index of -1 means no preselection; otherwise the row is checked and the list scrolls
        // to it.
        if (selectedIndex != -1) {
            adapter.setSelected(selectedIndex, true);
            listView.setSelection(selectedIndex);
        }

        return view;
    }
}
