package com.talnerio.islamhouse.quran.newkhatmah.presentation.ui.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the fragments that live beside the content screens (the drawer, the index pages) and so
 * leave the toolbar alone.
 */
public abstract class BaseFragment extends Fragment {
}
