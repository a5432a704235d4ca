/*
 * Builds the path bar from scratch for the current package and lets drag code find and mark drop
 * targets. Every entry shares one click listener and one drag listener, which tell entries apart
 * by their PathItem tag. findDropTarget reads that tag back, and highlight and clearHighlight
 * recolour the entry.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.models.path.PathItem;

/**
 * The path bar above the snippets: the root entry (id -1) and, inside a package, the package's
 * entry. Each entry carries its PathItem as its tag and takes taps and drops.
 */
public class PathLayoutHelper {

    private final FragmentActivity activity;
    private final LinearLayout root;
    private final View.OnClickListener clickListener;
    private final View.OnDragListener dragListener;
    private final SnippetPackageDBAdapter packageDBAdapter;

    public PathLayoutHelper(FragmentActivity activity, LinearLayout root, View.OnClickListener clickListener,
                            View.OnDragListener dragListener, SnippetPackageDBAdapter packageDBAdapter) {
        this.activity = activity;
        this.root = root;
        this.clickListener = clickListener;
        this.dragListener = dragListener;
        this.packageDBAdapter = packageDBAdapter;
    }

    public void setCurrentPackageId(long packageId) {
        // The old entries are removed first, so repeated calls do not stack up.
        root.removeAllViews();
        addEntry(new PathItem(-1, activity.getString(R.string.snippets_title)));
        // -1 means the root, so no package is looked up. For example, id 5 with label "Deploy"
        // adds "/ Deploy" after the root entry. If no package is found for the id, only the root
        // is shown.
        SnippetPackageDBModel snippetPackage = packageId == -1 ? null : packageDBAdapter.getItemByLocalId(packageId);
        if (snippetPackage != null) {
            addEntry(new PathItem(packageId, "/ " + snippetPackage.getLabel()));
        }
    }

    private void addEntry(PathItem item) {
        // Inflated against the bar for its layout params, but not attached until the addView
        // below.
        TextView entry = (TextView) activity.getLayoutInflater().inflate(R.layout.snippets_path_item, root, false);
        entry.setText(item.title);
        entry.setTag(item);
        entry.setOnClickListener(clickListener);
        entry.setOnDragListener(dragListener);
        root.addView(entry);
    }

    public PathDropTarget findDropTarget(View view) {
        // Only views carrying a PathItem tag, which are the entries made by addEntry, are targets;
        // any other view gives null.
        return view.getTag() instanceof PathItem ? new PathDropTarget(view, (PathItem) view.getTag()) : null;
    }

    public void highlight(PathDropTarget target) {
        target.view.setBackgroundColor(ContextCompat.getColor(activity, R.color.snippets_drop_highlight));
    }

    public void clearHighlight(PathDropTarget target) {
        // Colour 0 is fully transparent, which removes the highlight.
        target.view.setBackgroundColor(0);
    }
}
