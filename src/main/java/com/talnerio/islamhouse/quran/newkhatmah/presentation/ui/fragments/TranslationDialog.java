/*
 * Shows a translation list from a string-array resource, together with a checkbox mirroring the
 * app-wide translation visibility setting, in a borderless window at the top-left of the screen.
 * Tapping a row marks it, passes its position to the listener and closes the dialog. The
 * constructor builds the view straight away, so the adapter and checkbox exist before show.
 * refreshTranslationCheckbox re-reads the setting for callers that change it while the dialog is
 * open.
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
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.talnerio.islamhouse.quran.AppSettings;
import com.talnerio.islamhouse.quran.R;
import com.talnerio.islamhouse.quran.search.adapters.CheckableListAdapter;
import com.garvitor.framework.android.utils.DeviceUtils;

public class TranslationDialog extends Dialog {

    private TranslationSelectListener listener;
    private Context     context;
    private int         namesArrayResId;
    private int         selectedIndex             = -1;
    private ListView    listView;
    private CheckableListAdapter adapter;
    private final int           bottomMargin;
    /**
     * No-op fallback that lets the click handler call listener without a null check.
     */
    private static TranslationSelectListener defaultListener = new TranslationSelectListener() {
        @Override
        public void onItemSelected(int index) {

        }
    };

    public interface TranslationSelectListener {

        public void onItemSelected(int index);
    }

    /**
     * The click handler uses this listener without a null check, so it should not be given null.
     */
    public void setOnSelectListener(final TranslationSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards item states to the adapter created in the constructor.
     */
    public void setCheckedItems(int[] downloadStates) {
        this.adapter.setDownloadStates(downloadStates);
    }

    public TranslationDialog(Context context, int namesArrayResId, int bottomMargin, int index) {

        super(context, R.style.Transparent);
        // Every field that createContentView reads is assigned before it is called.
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

        View view = inflater.inflate(R.layout.dialog_translation, null);

        int deviceWidth = DeviceUtils.getDisplayWidth(context);
        int deviceHeight = DeviceUtils.getDisplayHigh(context);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        // Both y and width come from the shorter display side: on a 1920 by 1080 landscape display
        // that side is 1080, so y = 432 and width = 648, and height is 1080 - 432 - bottomMargin.
        params.y = 4 * (deviceWidth > deviceHeight ? deviceHeight : deviceWidth) / 10;
        params.width = 6 * (deviceWidth > deviceHeight ? deviceHeight : deviceWidth) / 10;
        params.height = deviceHeight - params.y - bottomMargin;
        getWindow().setAttributes(params);

        CheckedTextView translationCheckBox = view.findViewById(R.id.showHideTranslation);
        // The checkbox's checked state is set from AppSettings here and again in
        // refreshTranslationCheckbox.
        boolean isTranslation = AppSettings.getInstance().isTranslationVisible();
        translationCheckBox.setChecked(isTranslation);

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
                // The row is marked and the listener runs before dismiss, while the dialog is
                // still showing.
                adapter.setSelected(position, true);
                selectedIndex = position;
                listener.onItemSelected(selectedIndex);
                dismiss();
            }
        });

        // With -1 no row is preselected; otherwise the row is checked and scrolled into view.
        if (selectedIndex != -1) {
            adapter.setSelected(selectedIndex, true);
            listView.setSelection(selectedIndex);
        }

        return view;
    }

    public void refreshTranslationCheckbox() {
        // Looks the checkbox up through the dialog's window and does nothing when no view with
        // that id is found.
        CheckedTextView translationCheckBox = findViewById(R.id.showHideTranslation);
        if (translationCheckBox != null) {
            boolean isTranslation = AppSettings.getInstance().isTranslationVisible();
            translationCheckBox.setChecked(isTranslation);
        }
    }
}
