/*
 * Gives editor screens a shared save action. The menu is requested in onCreate and inflated with
 * one save item, which is dimmed while the subclass reports invalid input and runs saveRule() on
 * tap. Subclasses supply the validity check, the save and the text watchers; the watchers are set
 * up after the view exists, so they can reach the fields.
 */
package com.server.auditor.ssh.client.fragments.base.editor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

/**
 * Base of the editor screens: a save item in the options menu that runs saveRule() and is dimmed
 * while isInputInvalid() says so, and text watchers set up once the view exists.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupTextWatchers();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.editor_save_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        MenuItem saveItem = menu.findItem(R.id.editor_save);
        // The item may be missing from the menu, and before the view exists the subclass's input
        // check has no fields to read, so both cases are skipped.
        if (saveItem != null && getView() != null) {
            int alpha = getResources().getInteger(isInputInvalid() ?
                    R.integer.save_item_alpha_50 : R.integer.save_item_alpha_100);
            // mutate() gives this icon its own drawable state, so changing the alpha does not dim
            // other places that share the same drawable.
            saveItem.getIcon().mutate().setAlpha(alpha);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.editor_save) {
            saveRule();
            // Returning true marks the tap as handled, so it is not passed on to the superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the content into the container of the given layout, with the top margin dimenRes.
     */
    protected View wrapInLayout(View content, int layoutRes, int dimenRes) {
        View wrapper = LayoutInflater.from(content.getContext()).inflate(layoutRes, null, false);
        // The inflated layout must hold a view with id editor_content_container, or this lookup
        // returns null and addView fails.
        ViewGroup container = wrapper.findViewById(R.id.editor_content_container);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The content fills the container's width, wraps its height and sits dimenRes pixels below
        // the top, converted from the dimension resource.
        layoutParams.topMargin = getResources().getDimensionPixelSize(dimenRes);
        container.addView(content, layoutParams);
        return wrapper;
    }

    public abstract boolean isInputInvalid();

    public abstract void setupTextWatchers();

    protected abstract void saveRule();
}
