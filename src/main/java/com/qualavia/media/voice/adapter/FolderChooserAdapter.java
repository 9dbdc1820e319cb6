/*
 * Lists the subfolders of a current directory on external storage so a user can browse to a
 * folder. Browsing starts at the external storage root. entries holds the sorted folder names of
 * currentPath, plus ".." whenever currentPath differs from that root. selectItem turns a tap into
 * a move up or into a child folder, reloading entries and refreshing the list. currentPath is
 * public so callers can read the chosen folder, and setCurrentPath jumps to another path without
 * notifying the list.
 */
package com.qualavia.media.voice.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualavia.media.voice.recorder.FolderChooser;
import com.qualavia.media.voice.recorder.R;
import com.qualavia.media.voice.recorder.RecorderHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FolderChooserAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<String> entries = new ArrayList<String>();
    /**
     * Top of navigation: at this path no ".." entry is offered.
     */
    private String rootPath;
    public String currentPath;

    public FolderChooserAdapter(FolderChooser folderChooser) {
        inflater = folderChooser.inflater;

        String extPath = android.os.Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        if (extPath.length() > 0) {
            rootPath = extPath;
        }
        currentPath = rootPath;

        loadEntries();
    }

    private void loadEntries() {
        File[] subDirs = new File(currentPath).listFiles();

        // listFiles gives null for an unreadable path or a non-directory; such a folder then
        // lists no subfolders, only "..".
        if (subDirs == null) {
            subDirs = new File[0];
        }
        entries.clear();
        // ".." is added before sorting; selectItem treats position 0 as this entry, relying on
        // String order placing '.' ahead of letters and digits.
        if (!currentPath.equals(rootPath)) {
            entries.add("..");
        }
        for (File file : subDirs) {
            // Plain files are skipped; only directories become entries.
            if (file.isDirectory()) {
                entries.add(file.getName());
            }
        }
        // Natural String order is case-sensitive, so "Zed" sorts before "alpha".
        Collections.sort(entries); // sort the folder list in ascending
        // alphabetical order
    }

    private void navigateUp() {
        File file = new File(currentPath);
        // Moves to the parent's absolute path, e.g. "/storage/emulated/0/Music" becomes
        // "/storage/emulated/0"; reached only when currentPath differs from rootPath.
        currentPath = file.getParentFile().getAbsolutePath();
        loadEntries();
        notifyDataSetChanged();
    }

    private void navigateInto(String dirName) {
        // Builds the child path as text, e.g. "/storage/emulated/0" plus "Music" gives
        // "/storage/emulated/0/Music".
        currentPath += "/";
        currentPath += dirName;
        loadEntries();
        notifyDataSetChanged();
    }

    public void selectItem(int position) {
        // Position 0 means ".." only away from the root; at the root there is no "..", and
        // position 0 is an ordinary folder to enter.
        if ((position == 0) && (!currentPath.equals(rootPath))) {
            navigateUp();
        } else {
            String selected = entries.get(position);
            navigateInto(selected);
        }
    }

    public void setCurrentPath(String path) {
        // Unlike the navigate methods, this does not call notifyDataSetChanged, so the caller must
        // refresh the list itself.
        currentPath = path;
        loadEntries();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_folder_chooser,
                    parent, false);

            holder = new ItemViewHolder();
            holder.label = (TextView) convertView
                    .findViewById(R.id.folder_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.folder);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        holder.position = position;

        // Skips binding when the label view is missing or the position is outside the current
        // entries; the row then keeps whatever text it had.
        if ((holder.label != null) && (position >= 0)
                && (entries.size() > position)) {

            holder.label.setText(entries.get(position));
            // Theme 7 gets black text, all others white
            if (Integer.parseInt(RecorderHelper.prefs.getString(
                    "savedTheme", "5")) == 7) {
                holder.label.setTextColor(Color.BLACK);
            } else {
                holder.label.setTextColor(Color.WHITE);
            }
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
