/*
 * Declares the ListCallback contract through which background tasks report a khatmah load: start,
 * loaded list, empty result or error.
 */
package com.talnerio.islamhouse.quran.presenter;

import com.talnerio.islamhouse.quran.newkhatmah.domain.models.Khatamh;

import java.util.List;

public interface KhatmahCallbacks {
    interface ListCallback {

        void onStart();

        /**
         * @param list list of loaded khatmah
         */
        void onSuccess(List<Khatamh> list);

        void onEmpty();

        void onError();
    }
}
