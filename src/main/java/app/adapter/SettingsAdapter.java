/*
 * Drives the settings list: row 0 is an export/import card, and each later row shows one icon,
 * title and subtitle taken from the constructor arrays at index position - 1. The export/import
 * card shows a Google sign-in button while signedIn is false and a Drive entry once it is true.
 * setSignedIn rebinds only that row. Taps on a settings row, the sign-in button or the Drive entry
 * all go to the single ItemClickListener with the adapter position, so position 0 is the
 * export/import action.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.SignInButton;
import com.velradex.diary.R;

public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read at position - 1, like subtitles, so both need at least as many entries as titles. A
     * shorter array throws inside the bind's try and leaves that row partly filled.
     */
    private final Integer[] icons;
    private final String[] titles;
    private final String[] subtitles;
    private Typeface typeface;
    private int textSize, subtextSize;
    /**
     * Chooses which half of the export/import card is visible.
     */
    private boolean signedIn;
    private final Context context;
    private ItemClickListener listener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Only row 0 depends on this flag, so only that row is rebound.
     */
    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
        notifyItemChanged(0);
    }

    /**
     * No rebind is requested here, so existing rows keep the old typeface until they are bound
     * again.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Maps the title size to a smaller subtitle size: 10 to 7, 12 to 8, 14 to 9 and 16 to 10. Any
     * other size leaves subtextSize unchanged, which is 0 if the constructor also got an unlisted
     * size. Like setTypeface, this changes rows only on their next bind.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        if (this.textSize == 10)
            subtextSize = 7;
        else if (this.textSize == 12)
            subtextSize = 8;
        else if (this.textSize == 14)
            subtextSize = 9;
        else if (this.textSize == 16)
            subtextSize = 10;
    }

    /**
     * Applies the same title-to-subtitle size table as setTextSize. The three arrays are stored as
     * given, not copied.
     */
    public SettingsAdapter(Context context, Integer[] icons, String[] title, String[] subtitles, Typeface typeface, int textSize, boolean signedIn) {

        this.icons = icons;
        this.titles = title;
        this.subtitles = subtitles;
        this.context = context;
        this.typeface = typeface;
        this.textSize = textSize;
        if (this.textSize == 10)
            subtextSize = 7;
        else if (this.textSize == 12)
            subtextSize = 8;
        else if (this.textSize == 14)
            subtextSize = 9;
        else if (this.textSize == 16)
            subtextSize = 10;
        this.signedIn = signedIn;
    }

    @Override
    public int getItemCount() {
        // One extra row for the export/import card ahead of the titled rows.
        return titles.length + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the layout resource id as the view type lets onCreateViewHolder inflate that
        // id directly.
        if (position == 0) {
            return R.layout.layout_export_import;
        }
        return R.layout.settings_item_layout;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        try {
            // Holders are told apart by class, matching the two view types, so one bind method
            // serves both.
            if (holder instanceof SettingsItemViewHolder) {
                SettingsItemViewHolder viewHolder = (SettingsItemViewHolder) holder;

                // Row n shows entry n - 1; for example, the row at position 1 shows the first
                // icon, title and subtitle.
                Glide.with(context)
                        .load(icons[position - 1])
                        .into(viewHolder.imageView);
                viewHolder.titleView.setText(titles[position - 1]);
                viewHolder.titleView.setTypeface(typeface);
                viewHolder.titleView.setTextSize(textSize);
                viewHolder.textView.setText(subtitles[position - 1]);
                viewHolder.textView.setTypeface(typeface);
                viewHolder.textView.setTextSize(subtextSize);

                // The position is read at tap time, so the listener gets the row's current index.
                viewHolder.rootLayout.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                });
            } else if (holder instanceof ExportImportViewHolder) {
                ExportImportViewHolder viewHolder = (ExportImportViewHolder) holder;
                // Each bind styles only the views of the half being shown; the hidden half keeps
                // whatever it had before.
                if (signedIn) {
                    viewHolder.signInLayout.setVisibility(View.GONE);
                    viewHolder.googleDriveLayout.setVisibility(View.VISIBLE);
                    viewHolder.titleView.setTypeface(typeface);
                    viewHolder.titleView.setTextSize(textSize);
                    viewHolder.textView.setTypeface(typeface);
                    viewHolder.textView.setTextSize(subtextSize);

                    viewHolder.googleDriveLayout.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onItemClick(holder.getAdapterPosition());
                        }
                    });
                } else {
                    viewHolder.signInLayout.setVisibility(View.VISIBLE);
                    viewHolder.googleDriveLayout.setVisibility(View.GONE);
                    viewHolder.exportText.setTypeface(typeface);
                    viewHolder.exportText.setTextSize(textSize);
                    viewHolder.signInButton.setSize(SignInButton.SIZE_WIDE);
                    viewHolder.signInButton.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onItemClick(holder.getAdapterPosition());
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;

        if (viewType == R.layout.layout_export_import) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_export_import, parent, false);
            holder = new ExportImportViewHolder(itemView);

        } else if (viewType == R.layout.settings_item_layout) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.settings_item_layout, parent, false);
            holder = new SettingsItemViewHolder(itemView);
        }

        return holder;
    }

    /**
     * Holds the views of one icon, title and subtitle row.
     */
    private class SettingsItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView, textView;
        private final ImageView imageView;
        private final FrameLayout rootLayout;

        public SettingsItemViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.recycler_item_title);
            imageView = view.findViewById(R.id.recycler_image_view);
            textView = view.findViewById(R.id.recycler_item_text);
            rootLayout = view.findViewById(R.id.about_root_layout);
        }
    }

    /**
     * Holds both halves of the export/import card. titleView and textView use the same ids as the
     * plain settings row.
     */
    private class ExportImportViewHolder extends RecyclerView.ViewHolder {
        private final SignInButton signInButton;
        private final TextView exportText, titleView, textView;
        private final ConstraintLayout signInLayout;
        private final FrameLayout googleDriveLayout;

        public ExportImportViewHolder(View view) {
            super(view);

            signInButton = view.findViewById(R.id.export_import_sign_in_button);
            exportText = view.findViewById(R.id.export_text_view);
            signInLayout = view.findViewById(R.id.sign_in_button_layout);
            googleDriveLayout = view.findViewById(R.id.google_drive_frame_layout);

            // Initializing views for google drive layout
            titleView = view.findViewById(R.id.recycler_item_title);
            textView = view.findViewById(R.id.recycler_item_text);
        }
    }
}
