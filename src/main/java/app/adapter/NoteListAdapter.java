/*
 * Feeds a RecyclerView with diary note cards. It keeps its own copy of the note list and styles
 * each card from preferences read once at construction: font size, font file and theme colour.
 * Callers change the list through addItem, updateItem, removeItem and deleteItemAndFile, and each
 * of these sends the matching RecyclerView notification. Taps on a card's edit, delete or body
 * area reach the NoteActionListener after a short delay, together with the live list and the row's
 * position. In paging mode only the first visibleCount notes are reported, and binding the last
 * shown row schedules the next batch of up to 20.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DrawableTinter;

import com.velradex.diary.R;
import com.velradex.diary.custom_classes.Item;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ThemeColours;

import java.io.File;
import java.util.ArrayList;

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.NoteViewHolder> {

    /**
     * Used for resources, preferences, Glide and the nested gallery adapters. The view holders
     * also read their theme colour through it.
     */
    private final Context context;

    /**
     * The constructor and setItems copy the caller's entries into this list, so later changes to
     * the caller's list are not seen here. getItems and the listener callbacks hand out this same
     * list, not a copy.
     */
    final private ArrayList<Item> items = new ArrayList<>();
    /**
     * Read once in loadPreferences and used to size the sticker image of every holder created
     * afterwards.
     */
    private int screenWidth;
    /**
     * colour is the translucent theme shade that tints the date background. colourPosition indexes
     * the ThemeColours arrays. fontSize is passed straight to setTextSize, so it is in scaled
     * pixels.
     */
    private int colour, colourPosition, fontSize;
    private Typeface typeface;
    private NoteActionListener actionListener;
    /**
     * Indexed by an item's sticker position, so stored positions 0 to 18 map to these drawables in
     * this order; -1 means no sticker.
     */
    private final Integer[] stickers = {R.drawable.smiley_yellow_sticker, R.drawable.sad_yellow_sticker, R.drawable.angry_yellow_sticker, R.drawable.cry_yellow_sticker, R.drawable.cool_yellow_sticker,
            R.drawable.happy_tears_yellow_sticker, R.drawable.depression_yellow_sticker, R.drawable.excited_yellow_sticker, R.drawable.heartbreak_yellow_sticker, R.drawable.hungry_yellow_sticker,
            R.drawable.frustration_yellow_sticker, R.drawable.love_yellow_sticker, R.drawable.worried_yellow_sticker, R.drawable.nowords_yellow_sticker, R.drawable.kiss_yellow_sticker,R.drawable.thinking_yellow_sticker,
            R.drawable.ill_yellow_sticker, R.drawable.sick_yellow_sticker,R.drawable.sleeping_yellow_sticker};

    // "pagingMode = 0" if the paging is disabled and "pagingMode = 1" if the paging is enabled
    private int pagingMode, visibleCount = 20;

    /**
     * Preferences are read only here. To pick up later setting changes, build a new adapter or
     * call setStyle.
     */
    public NoteListAdapter(Context context, ArrayList<Item> notesArrayList, int pagingMode) {
        this.context = context;
        this.items.addAll(notesArrayList);
        this.pagingMode = pagingMode;
        loadPreferences(context);
    }

    /**
     * Missing preferences fall back to size 14, the first font file and the first theme colour. A
     * stored position outside the FontFiles or ThemeColours arrays throws here, and the throw
     * propagates out of the constructor.
     */
    private void loadPreferences(Context context) {
        SharedPreferences sharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;

        // Font Size preference
        fontSize = sharedPreferences.getInt("font_size", 14);

        // Font Style preference
        int fontStyle = sharedPreferences.getInt("font_style_clicked_position", 0);

        // Theme colour preference
        colourPosition = sharedPreferences.getInt("themeColour_position", 0);
        colour = androidx.core.content.ContextCompat.getColor(context, ThemeColours.transparentColourIds[colourPosition]);
        // The font file is loaded from the app's assets under fonts/, once per adapter rather than
        // on every bind.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + FontFiles.fontFileNames[fontStyle]);
    }

    /**
     * Inserting past the current size throws inside the try, so nothing is added or notified.
     * Example with paging on, 20 rows shown and 30 notes: the insert makes 31 notes and
     * visibleCount 21, so the reported count rises by exactly the one row announced.
     */
    public void addItem(int position, Item item) {
        try {
            items.add(position, item);
            // In paging mode the shown count grows with the insert, as the notice says.
            if (pagingMode == 1 && items.size() > visibleCount)
                visibleCount++;
            notifyItemInserted(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    /**
     * Unlike the mutators, this has no catch, so a position outside the list throws
     * IndexOutOfBoundsException to the caller.
     */
    public Item getItem(int position) {
        return items.get(position);
    }

    /**
     * Copies item's fields into the stored instance instead of replacing it, so anyone holding the
     * stored object sees the new values; item itself is not kept.
     */
    public void updateItem(int position, Item item) {
        try {
            Item updatedItem = items.get(position);
            updatedItem.setTitle(item.getTitle());
            updatedItem.setMessage(item.getMessage());
            updatedItem.setDate(item.getDate());
            updatedItem.setDate_with_month_numeric(item.getDate_with_month_numeric());
            updatedItem.setPaths_list(item.getPaths_list());
            updatedItem.setSticker_position(item.getSticker_position());
            updatedItem.setUniqueItemId(item.getUniqueItemId());
            updatedItem.setExpressionMessage(item.getExpressionMessage());
            notifyItemChanged(position);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text with exactly one comma, such as "A,B", shows A as the date and B as the year. With no
     * comma, or with several, the whole string goes to the date view and the year view is hidden.
     * A trailing comma counts as none, because split drops trailing empty parts.
     */
    private void bindDate(TextView dateTextView, TextView yearTextView, String date) {
        String[] dateSplit = date.split(",");
        if (dateSplit.length == 2) {
            dateTextView.setText(dateSplit[0]);
            yearTextView.setText(dateSplit[1]);
            yearTextView.setVisibility(View.VISIBLE);
        } else {
            dateTextView.setText(date);
            yearTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view of one card once, and sets up the parts that stay the same between
     * binds: the sticker size, the gallery layout and the spinner tint. It is an inner class so it
     * can read screenWidth, context and colourPosition from the adapter.
     */
    class NoteViewHolder extends RecyclerView.ViewHolder {
        private final View colourView;
        private final TextView titleText, notesText, dateText, yearText;
        private final FrameLayout editLayout, deleteLayout;
        private final RelativeLayout totalLayout;
        private final CardView cardView;
        private final ProgressBar progressBar;
        private final ImageView emotionImage;
        private final TextView titleTextView;
        private final TextView messageText;
        private final RecyclerView galleryRecycler;

        NoteViewHolder(View view) {
            super(view);
            titleTextView = view.findViewById(R.id.title_text_view_adapter);
            emotionImage = view.findViewById(R.id.emotion_imageview);
            colourView = view.findViewById(R.id.view_colour);
            progressBar = view.findViewById(R.id.progressBar);
            cardView = view.findViewById(R.id.list_of_files_cardView);

            titleText = view.findViewById(R.id.title);
            notesText = view.findViewById(R.id.notes);
            editLayout = view.findViewById(R.id.edit_note_layout);
            deleteLayout = view.findViewById(R.id.delete_note_layout);
            totalLayout = view.findViewById(R.id.total_layout);

            // Makes the sticker image square, a fifth of the screen width on each side, e.g. 216
            // by 216 pixels on a 1080-pixel-wide screen. This replaces the layout's own params
            // with LinearLayout ones.
            emotionImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, screenWidth / 5));
            messageText = view.findViewById(R.id.message_text_view_adapter);

            dateText = view.findViewById(R.id.date_text_view);
            yearText = view.findViewById(R.id.year_text_view);


            galleryRecycler = view.findViewById(R.id.gallery_images_recyclerview);
            // One span in horizontal orientation gives a single row of gallery thumbnails that
            // scrolls sideways.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false);
            galleryRecycler.setLayoutManager(layoutManager);

            // The spinner colour is fixed from colourPosition when the holder is created, so a
            // later setStyle only reaches holders created after it.
            DrawableTinter.tint(progressBar.getIndeterminateDrawable(), context.getResources().getColor(ThemeColours.colourIds[colourPosition]));
        }


    }

    /**
     * Fills one card from items at position. In paging mode, binding the last shown row also
     * triggers the next batch. The three click handlers call the listener 250 ms after the tap and
     * read holder.getAdapterPosition() only then, so the index reflects moves since binding, or is
     * RecyclerView.NO_POSITION if the row is gone. Any exception is printed and the card stays
     * partly bound.
     */
    @Override
    public void onBindViewHolder(@NonNull final NoteViewHolder holder, final int position) {

        try {
            int colourCode = context.getResources().getColor(ThemeColours.colourIds[colourPosition]);

            // Load more items while scrolling recyclerview
            if (pagingMode == 1 && (position == visibleCount - 1)) {
                // The count grows after this bind, together with the insertion notice for the
                // rows it adds.
                new Handler(android.os.Looper.getMainLooper()).post(() -> {
                    // Posting is needed because RecyclerView rejects structural notifications
                    // during layout, which is when binding runs. Example with 50 notes: binding
                    // row 19 grows 20 shown rows to 40 and announces rows 20 to 39. Binding row 39
                    // sets visibleCount to 60; getItemCount caps at 50, so rows 40 to 49 are
                    // announced. With exactly 20 notes the announced range is empty.
                    int shownCount = getItemCount();
                    if (visibleCount < items.size())
                        visibleCount = visibleCount + 20;
                    else
                        visibleCount = items.size();
                    notifyItemRangeInserted(shownCount, getItemCount() - shownCount);
                });

                // The row that triggered the batch shows the spinner in place of its card for 500
                // ms.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.cardView.setVisibility(View.GONE);
                new Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.cardView.setVisibility(View.VISIBLE);
                }, 500);
            }

            // titleText and notesText take the full theme colour, while the date background gets
            // the translucent shade below.
            holder.titleText.setTextColor(colourCode);
            holder.notesText.setTextColor(colourCode);

            Item item = items.get(position);

            holder.titleTextView.setText(item.getTitle());
            holder.messageText.setText(item.getShortMsg());

            bindDate(holder.dateText, holder.yearText, item.getDate());

            DrawableTinter.tint(holder.dateText.getBackground(), colour);

            // Showing Dynamic Entries according to User Settings
            holder.titleTextView.setTextSize(fontSize);
            holder.messageText.setTextSize(fontSize);
            holder.titleText.setTextSize(fontSize);
            holder.notesText.setTextSize(fontSize);
            // Date and year are drawn 2 units smaller than the other text, e.g. 12 when fontSize
            // is 14.
            holder.dateText.setTextSize(fontSize - 2);
            holder.yearText.setTextSize(fontSize - 2);

            holder.dateText.setTypeface(typeface);
            holder.yearText.setTypeface(typeface);
            holder.titleText.setTypeface(typeface);
            holder.titleTextView.setTypeface(typeface);
            holder.notesText.setTypeface(typeface);
            holder.messageText.setTypeface(typeface);

            // -1 marks a note without a sticker. Clearing the image with resource 0 matters
            // because the recycled holder may still show the sticker of the note it was last bound
            // to.
            if (item.getSticker_position() != -1) {
                com.bumptech.glide.Glide.with(context).load(stickers[item.getSticker_position()]).into(holder.emotionImage);
                holder.emotionImage.setContentDescription(context.getResources().getResourceEntryName(stickers[item.getSticker_position()]));

            } else {
                holder.emotionImage.setImageResource(0);
            }

            // With no attached files, the divider is made INVISIBLE and keeps its space, while the
            // gallery block is GONE. Otherwise a fresh GalleryImageAdapter is built for this
            // note's paths on every bind.
            if (item.getPaths_list().size() == 0) {
                holder.colourView.setVisibility(View.INVISIBLE);
                holder.totalLayout.setVisibility(View.GONE);
            } else {
                holder.colourView.setVisibility(View.VISIBLE);
                holder.totalLayout.setVisibility(View.VISIBLE);
                GalleryImageAdapter adapter = new GalleryImageAdapter(context, item.getPaths_list(), "ShowFiles", colourPosition);
                holder.galleryRecycler.setAdapter(adapter);
            }

            // Edit Layout Click Listener
            holder.editLayout.setOnClickListener(view -> new Handler(android.os.Looper.getMainLooper()).postDelayed(() -> actionListener.onEditNote(items, holder.getAdapterPosition()), 250));

            // Delete Layout Click Listener
            holder.deleteLayout.setOnClickListener(view -> new Handler(android.os.Looper.getMainLooper()).postDelayed(() -> actionListener.onDeleteNote(items, holder.getAdapterPosition()), 250));

            // CardView Click Listener
            holder.cardView.setOnClickListener(view -> new Handler(android.os.Looper.getMainLooper()).postDelayed(() -> actionListener.onOpenNote(items, holder.getAdapterPosition()), 250));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        // visibleCount starts at 20 and changes only through the paging step and the insert and
        // remove adjustments. With paging off it is ignored and every note is reported.
        if (pagingMode == 1)
            return Math.min(visibleCount, items.size());
        else
            return items.size();
    }

    @Override
    public NoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.show_all_files_layout, parent, false);
        return new NoteViewHolder(view);
    }

    /**
     * Reorders the list without sending any notification. The removed entry is discarded and item
     * is what gets inserted, so passing a different note replaces the moved one.
     */
    public void moveItem(int fromPosition, int toPosition, Item item) {
        items.remove(fromPosition);
        items.add(toPosition, item);
    }

    /**
     * Deletes from storage every attached path that still exists, then removes the note and
     * adjusts the paging count the same way removeItem does.
     */
    public void deleteItemAndFile(int position) {
        try {
            Item item = items.get(position);
            for (int i = 0; i < item.getPaths_list().size(); i++) {
                if (new File(item.getPaths_list().get(i)).exists()) {
                    File photo = new File(item.getPaths_list().get(i));
                    photo.delete();
                }
            }
            items.remove(position);
            // In paging mode the shown count shrinks with the removal, as the notice says.
            if (pagingMode == 1 && items.size() >= visibleCount)
                visibleCount--;
            notifyItemRemoved(position);
            // Rebinds the rows from position onward, so their contents and cached positions follow
            // the shift.
            notifyItemRangeChanged(position, items.size());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example with paging on: 30 notes and 20 shown become 29 notes and visibleCount 19, so one
     * row disappears. With 20 notes and 20 shown, visibleCount stays at 20 and getItemCount drops
     * to 19 on its own.
     */
    public void removeItem(int position) {
        try {
            items.remove(position);
            // In paging mode the shown count shrinks with the removal, as the notice says.
            if (pagingMode == 1 && items.size() >= visibleCount)
                visibleCount--;
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setNoteActionListener(NoteActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Each callback receives the adapter's own list. Changes made through that list reach the
     * adapter directly, but only removeItem, deleteItemAndFile, addItem and updateItem also notify
     * the view.
     */
    public interface NoteActionListener {
        void onDeleteNote(ArrayList<Item> allNotes, int position);

        void onEditNote(ArrayList<Item> allNotes, int position);

        void onOpenNote(ArrayList<Item> allNotes, int position);
    }

    /**
     * Replaces all notes and turns paging off; nothing sets pagingMode back to 1, so every note is
     * reported from then on.
     */
    public void setItems(ArrayList<Item> allNotes) {
        pagingMode = 0;
        items.clear();
        items.addAll(allNotes);
        notifyDataSetChanged();
    }

    /**
     * Stores the new font and colour settings without notifying the view, so cards change only
     * when they are next bound. A colourPosition outside ThemeColours.transparentColourIds throws
     * here.
     */
    public void setStyle(int fontSize, Typeface typeface, int colourPosition) {
        this.fontSize = fontSize;
        this.typeface = typeface;
        this.colourPosition = colourPosition;
        colour = androidx.core.content.ContextCompat.getColor(context, ThemeColours.transparentColourIds[colourPosition]);
    }
}
