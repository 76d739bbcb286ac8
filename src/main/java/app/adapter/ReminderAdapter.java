/*
 * Binds a list of reminder items to recycled card rows and styles each row with a font, a font
 * size and a theme colour. These are read from default shared preferences at construction or
 * replaced through applyStyle. The adapter keeps its own copy of the list: add, remove, clear and
 * update change that copy and post the matching change notices, while moveReminder reorders it
 * without posting one. In paging mode 1 the row count grows in steps of 20 as the last shown row
 * is bound. Taps on the edit, delete and card areas reach the registered ReminderActionListener
 * after a 250 ms delay.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DrawableTinter;

import com.velradex.diary.R;
import com.velradex.diary.reminder.ReminderItem;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ThemeColours;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder> {

    /**
     * Filled by copying the constructor argument, so later changes to the caller's list are not
     * seen here; both listener callbacks receive this copy itself.
     */
    private final ArrayList<ReminderItem> reminders = new ArrayList<>();
    /**
     * Only the value 1 turns on incremental paging; any other value shows every reminder at once.
     */
    private final int pagingMode;
    private Typeface typeface;
    private int fontSize;
    private int primaryTextColour;
    private int secondaryTextColour;
    /**
     * Index into the ThemeColours arrays; view holders created later read it to tint their
     * progress bar.
     */
    private int themeColourPosition;
    private final Context context;
    /**
     * Used only when pagingMode == 1. It is the number of rows getItemCount reports, and it grows
     * by 20, with the new rows announced, just after the last visible row is bound.
     */
    private int visibleCount = 20;
    /**
     * Read when a delayed click task runs, not when the row is bound, so a listener set after
     * binding is still used.
     */
    private ReminderActionListener listener;

    public ReminderAdapter(Context context, ArrayList<ReminderItem> reminders, int pagingMode) {
        this.context = context;
        this.reminders.addAll(reminders);
        this.pagingMode = pagingMode;
        loadPreferences(context);
    }

    /**
     * Font size defaults to 14, and the font and theme indices default to 0; stored indices must
     * lie inside the FontFiles and ThemeColours arrays, or the array lookup throws.
     */
    private void loadPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        fontSize = preferences.getInt("font_size", 14);
        int fontPosition = preferences.getInt("font_style_clicked_position", 0);
        themeColourPosition = preferences.getInt("themeColour_position", 0);

        // The solid colour tints text and buttons, and the transparent variant tints the month
        // badge and type label backgrounds.
        primaryTextColour = ContextCompat.getColor(context, ThemeColours.colourIds[themeColourPosition]);
        secondaryTextColour = ContextCompat.getColor(context, ThemeColours.transparentColourIds[themeColourPosition]);

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + FontFiles.fontFileNames[fontPosition]);
    }

    @Override
    public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminders_item_layout, parent, false);
        return new ReminderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReminderViewHolder holder, int position) {
		// An exception anywhere in the bind is printed and stops binding, leaving the row partly
		// updated instead of propagating out of layout.
		try{
		
        // Paging mode: reaching the last visible row shows a short loading indicator
        if (pagingMode == 1 && position == visibleCount - 1) {
            // Posted, because the recycler takes no change notice while it binds during a layout
            new Handler(Looper.getMainLooper()).post(() -> {
                // Example with 45 reminders: binding row 19 raises visibleCount to 40 and
                // announces rows 20 to 39; binding row 39 raises it to 60, getItemCount caps at
                // 45, and rows 40 to 44 are announced. With the list already fully shown,
                // visibleCount is clamped to its size and an empty range is announced.
                int shownCount = getItemCount();
                if (visibleCount < reminders.size()) {
                    visibleCount += 20;
                } else {
                    visibleCount = reminders.size();
                }
                notifyItemRangeInserted(shownCount, getItemCount() - shownCount);
            });
            // The last row shows only the progress bar for 500 ms; the restore task targets this
            // holder, whatever item it shows by then.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
				holder.progressBar.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.VISIBLE);
				}, 500);
        }

        // Tints are reapplied on every bind, so a style set through applyStyle reaches recycled
        // rows once they are rebound.
        DrawableTinter.tint(holder.editButton.getDrawable(), primaryTextColour);
        DrawableTinter.tint(holder.editButton.getBackground(), primaryTextColour);
        DrawableTinter.tint(holder.deleteButton.getDrawable(), primaryTextColour);
        DrawableTinter.tint(holder.deleteButton.getBackground(), primaryTextColour);
        DrawableTinter.tint(holder.monthLayout.getBackground(), secondaryTextColour);
        DrawableTinter.tint(holder.typeView.getBackground(), secondaryTextColour);

        // The title uses fontSize directly, while the date parts take smaller fixed sizes, one set
        // per supported preference value; any other value leaves these four views at their
        // previous size.
        switch (fontSize) {
            case 10 -> {
                holder.monthView.setTextSize(9);
                holder.dateView.setTextSize(8);
                holder.hoursView.setTextSize(7);
                holder.minutesView.setTextSize(7);
            }
            case 12 -> {
                holder.monthView.setTextSize(11);
                holder.dateView.setTextSize(9);
                holder.hoursView.setTextSize(8);
                holder.minutesView.setTextSize(8);
            }
            case 14 -> {
                holder.monthView.setTextSize(13);
                holder.dateView.setTextSize(10);
                holder.hoursView.setTextSize(9);
                holder.minutesView.setTextSize(9);
            }
            case 16 -> {
                holder.monthView.setTextSize(15);
                holder.dateView.setTextSize(12);
                holder.hoursView.setTextSize(10);
                holder.minutesView.setTextSize(10);
            }
        }

        holder.monthView.setTypeface(typeface);
        holder.dateView.setTypeface(typeface);
        holder.dateView.setTextColor(primaryTextColour);
        holder.hoursView.setTypeface(typeface);
        holder.hoursView.setTextColor(primaryTextColour);
        holder.minutesView.setTypeface(typeface);
        holder.minutesView.setTextColor(primaryTextColour);

        holder.titleView.setTextSize(fontSize);
        holder.titleView.setTypeface(typeface);
        holder.typeView.setTypeface(typeface);

        // The position indexes the adapter's copy directly; in paging mode it stays below
        // visibleCount, which getItemCount already caps at the list size.
        ReminderItem item = reminders.get(position);
        holder.titleView.setText(item.getReminder_title());
        holder.typeView.setText(item.getReminder_type());

        // The shown date and time come only from this Calendar, not from the separate date and
        // time fields that updateReminder also copies.
        Calendar calendar = item.getDate_string();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so the switch below matches Calendar constants rather than
        // numbers.
        int monthValue = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

		String monthLabel;
        switch (monthValue) {
            case Calendar.JANUARY -> { monthLabel = "JAN"; holder.monthView.setText(monthLabel); }
            case Calendar.FEBRUARY -> { monthLabel = "FEB"; holder.monthView.setText(monthLabel); }
            case Calendar.MARCH -> { monthLabel = "MAR"; holder.monthView.setText(monthLabel); }
            case Calendar.APRIL -> { monthLabel = "APR"; holder.monthView.setText(monthLabel); }
            case Calendar.MAY -> { monthLabel = "MAY"; holder.monthView.setText(monthLabel); }
            case Calendar.JUNE -> { monthLabel = "JUN"; holder.monthView.setText(monthLabel); }
            case Calendar.JULY -> { monthLabel = "JUL"; holder.monthView.setText(monthLabel); }
            case Calendar.AUGUST -> { monthLabel = "AUG"; holder.monthView.setText(monthLabel); }
            case Calendar.SEPTEMBER -> { monthLabel = "SEP"; holder.monthView.setText(monthLabel); }
            case Calendar.OCTOBER -> { monthLabel = "OCT"; holder.monthView.setText(monthLabel); }
            case Calendar.NOVEMBER -> { monthLabel = "NOV"; holder.monthView.setText(monthLabel); }
            case Calendar.DECEMBER -> { monthLabel = "DEC"; holder.monthView.setText(monthLabel); }
        }

        // Padding to two digits: minute 5 becomes " : 05", hour 9 becomes "09", and day 7 becomes
        // "07/" followed by the year; the month appears separately in monthView.
        holder.minutesView.setText(minute < 10 ? " : 0" + minute : " : " + minute);
        holder.hoursView.setText(hour < 10 ? "0" + hour : String.valueOf(hour));
        holder.dateView.setText(dayOfMonth < 10 ? "0" + dayOfMonth + "/" + year : dayOfMonth + "/" + year);


        // Listeners are replaced on each bind; getAdapterPosition is read when the 250 ms delay
        // ends, so it reflects moves or removals made meanwhile and is RecyclerView.NO_POSITION if
        // the row has left the adapter.
        holder.editLayout.setOnClickListener(v -> {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
				try{
				listener.onEditReminder(reminders, holder.getAdapterPosition());
				}
				catch(Exception e){
				e.printStackTrace();}
				}, 250);
        });
        // Unlike the two edit paths, this posted task has no try/catch, so an exception from
        // onDeleteReminder is not caught here.
        holder.deleteLayout.setOnClickListener(v -> {
            new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onDeleteReminder(reminders, holder.getAdapterPosition()), 250);
        });
        
        // A tap anywhere on the card triggers the same edit callback as the edit area.
        holder.cardView.setOnClickListener(v -> {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
				try{
				listener.onEditReminder(reminders, holder.getAdapterPosition());
				}
				catch(Exception e){
				e.printStackTrace();}
				}, 250);
        });
		}
		catch(Exception e){
		e.printStackTrace();}
		
    }

    @Override
    public int getItemCount() {
        // Example in paging mode: 45 reminders with visibleCount 20 give 20 rows; once
        // visibleCount reaches 60 the count is capped at 45.
        return pagingMode == 1 ? Math.min(visibleCount, reminders.size()) : reminders.size();
    }

    /**
     * A position equal to the current size appends; a larger or negative one throws inside add, is
     * printed, and no notice is posted.
     */
    public void addReminder(int position, ReminderItem item) {
        try {
            reminders.add(position, item);
            notifyItemInserted(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * toPosition indexes the list after the removal, and the item passed in is what lands there,
     * whatever was removed; no change notice is posted here.
     */
    public void moveReminder(int fromPosition, int toPosition, ReminderItem item) {
        reminders.remove(fromPosition);
        reminders.add(toPosition, item);
    }

    /**
     * Removal is by equality, so with duplicate equal items the first equal one in the list is
     * removed.
     */
    public void removeReminder(int position) {
        try {
            ReminderItem item = reminders.get(position);
            reminders.remove(item);
            notifyItemRemoved(position);
            // Marks rows from position onward as changed so they are rebound at their shifted
            // positions.
            notifyItemRangeChanged(position, reminders.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * visibleCount is not reset, so in paging mode a refilled list shows up to the count already
     * reached.
     */
    public void clearReminders() {
        reminders.clear();
        notifyDataSetChanged();
    }

    /**
     * Fields are copied into the stored object rather than replacing it, so the same object, also
     * reachable through the list handed to listeners, shows the new values; a position outside the
     * list is printed and ignored.
     */
    public void updateReminder(int position, ReminderItem item) {
        try {
            ReminderItem existingItem = reminders.get(position);
            existingItem.setReminder_title(item.getReminder_title());
            existingItem.setTime(item.getTime());
            existingItem.setDate(item.getDate());
            existingItem.setDate_string(item.getDate_string());
            existingItem.setNotificationId(item.getNotificationId());
            existingItem.setRequestCode(item.getRequestCode());
            existingItem.setReminder_type(item.getReminder_type());
            existingItem.setUniqueId(item.getUniqueId());
            notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(ReminderActionListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is rebound here: rows on screen change only when next bound, and only holders
     * created afterwards tint their progress bar with the new theme.
     */
    public void applyStyle(int fontSize, Typeface typeface, int themeColourPosition) {
        this.fontSize = fontSize;
        this.typeface = typeface;
        this.themeColourPosition = themeColourPosition;
        this.primaryTextColour = ContextCompat.getColor(context, ThemeColours.colourIds[themeColourPosition]);
        this.secondaryTextColour = ContextCompat.getColor(context, ThemeColours.transparentColourIds[themeColourPosition]);
    }

    /**
     * An inner class so it can read the adapter's context and themeColourPosition; every row view
     * is looked up once, at creation.
     */
    class ReminderViewHolder extends RecyclerView.ViewHolder {
        private final ImageButton editButton;
        private final FrameLayout deleteLayout;
        private final FrameLayout editLayout;
        private final ImageButton deleteButton;
        private final TextView titleView;
        TextView typeView;
        private final TextView monthView;
        private final TextView dateView;
        private final TextView hoursView;
        private final TextView minutesView;
        private final RelativeLayout monthLayout;
        private final CardView cardView;
        private final ProgressBar progressBar;
        private final LinearLayout contentLayout;

        ReminderViewHolder(View itemView) {
            super(itemView);
            editButton = itemView.findViewById(R.id.edit_reminder);
            deleteLayout = itemView.findViewById(R.id.delete_reminder_layout);
            editLayout = itemView.findViewById(R.id.edit_reminder_layout);
            deleteButton = itemView.findViewById(R.id.delete_reminder);
            titleView = itemView.findViewById(R.id.reminder_title);
            typeView = itemView.findViewById(R.id.reminder_type_textview);
            monthLayout = itemView.findViewById(R.id.month_layout);
            monthView = itemView.findViewById(R.id.reminder_date_month);
            dateView = itemView.findViewById(R.id.reminder_date);
            hoursView = itemView.findViewById(R.id.reminder_hrs);
            minutesView = itemView.findViewById(R.id.reminder_mins);
            cardView = itemView.findViewById(R.id.reminderCardView);
            progressBar = itemView.findViewById(R.id.progressBar);
            contentLayout = itemView.findViewById(R.id.reminder_content_layout);

            // Tinted once per holder with the theme in force at creation, so holders made before
            // applyStyle keep the earlier spinner colour.
            DrawableTinter.tint(progressBar.getIndeterminateDrawable(), context.getResources().getColor(
							ThemeColours.colourIds[themeColourPosition]));
        }
    }

    /**
     * Both callbacks get the adapter's own list, not a copy, and the holder position read when the
     * delayed tap task runs.
     */
    public interface ReminderActionListener {
        void onEditReminder(ArrayList<ReminderItem> reminders, int position);
        void onDeleteReminder(ArrayList<ReminderItem> reminders, int position);
    }
}
