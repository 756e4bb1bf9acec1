/*
 * Shows the FAQ text as a screen; MainDrawerListener puts it on the back stack.
 */
package app.optimizer.core.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrario.lspeedoptimizer.R;

public class FaqFragment extends TweakListFragment {

    @Override
    public String read(String name, android.content.Context context) {
        // Any name gives the same FAQ string.
        return context.getString(R.string.faq_text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return textScreen(read("faq", requireContext()));
    }
}
