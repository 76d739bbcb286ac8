/*
 * Fills a settings list in which every row shows an icon, title and description from three
 * parallel lists, except the last row, which holds a switch and a group of four chips for a backup
 * reminder interval. The font, text size, switch state and chosen chip are read from
 * SharedPreferences once, in the constructor, and kept in fields. The switch and chip listeners
 * write changes straight back to those preferences and update the same fields, so a rebound row
 * shows the latest choice. Clicks on ordinary rows and switch toggles go to a BackupListener set
 * through setListener; while none is set they are dropped.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.velradex.diary.R;
import com.velradex.diary.utils.FontFiles;

import java.util.Date;
import java.util.List;

public class BackupSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Reassigned from preferences.edit() at the start of each listener callback; every put is
     * followed by its own apply(), so each value is queued for writing separately.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private Context context;
    /**
     * Indexed by adapter position together with icons, so icons and descriptions need at least as
     * many entries as titles for every position but the last.
     */
    private final List<String> titles, descriptions;
    private final List<Integer> icons;
    private BackupListener listener;
    private final Typeface typeface;
    private final int textSize;
    /**
     * Cached copy of show_back_up_dialog (default true); the switch listener keeps it equal to the
     * stored value, so rebinding restores the same switch state and chip visibility.
     */
    private boolean showBackupDialog;
    /**
     * chipColor picks one of 28 chip background state lists in setChipColor (0 to 27);
     * backupChipIndex is the checked chip's position, 0 to 3, read from backup_chip with default 1
     * and updated by the chip listener.
     */
    private int chipColor, backupChipIndex;


    public BackupSettingsAdapter(Context context, SharedPreferences preferences, List<String> titles, List<String> descriptions, List<Integer> icons, int chipColor) {
        this.context = context;
        this.preferences = preferences;
        this.titles = titles;
        this.descriptions = descriptions;
        this.icons = icons;
        // The stored font index selects a file name from FontFiles.fontFileNames under the assets
        // fonts folder; an index outside that array throws here, before any row is bound. The
        // typeface is loaded once and shared by every row.
        int fontPosition = preferences.getInt("font_style_clicked_position", 0);
        String fontStyle = "fonts/" + FontFiles.fontFileNames[fontPosition];
        typeface = Typeface.createFromAsset(context.getAssets(), fontStyle);
        textSize = preferences.getInt("font_size", 14);
        showBackupDialog = preferences.getBoolean("show_back_up_dialog", true);
        this.chipColor = chipColor;
        backupChipIndex = preferences.getInt("backup_chip", 1);
    }

    @Override
    public int getItemCount() {
        // The count comes from titles alone, and the last position is always the reminder row.
        return titles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Layout resource ids serve as view types, so onCreateViewHolder can compare them
        // directly; with five titles, for example, positions 0 to 3 get the about layout and
        // position 4 the reminder layout.
        if (position == getItemCount() - 1)
            return R.layout.reminder_item_layout;
        else
            return R.layout.about_item_layout;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch has its own catch, so a failure part way through binding leaves the rest of
        // that row unbound and is only printed; the outer catch covers the type checks.
        try {
            if (holder instanceof AboutViewHolder) {
                try {
                    AboutViewHolder aboutViewHolder = (AboutViewHolder) holder;
                    // Icons are drawable resource ids looked up by the same position as the title.
                    aboutViewHolder.imageView.setImageResource(icons.get(position));
                    aboutViewHolder.titleView.setText(titles.get(position));
                    aboutViewHolder.titleView.setTypeface(typeface);
                    aboutViewHolder.titleView.setTextSize(textSize);
                    aboutViewHolder.descriptionView.setText(descriptions.get(position));
                    aboutViewHolder.descriptionView.setTypeface(typeface);
                    // Descriptions are drawn two units smaller than titles: with the default size
                    // 14, titles get 14 sp and descriptions 12 sp.
                    aboutViewHolder.descriptionView.setTextSize(textSize - 2);
                    // The position comes from holder.getAdapterPosition() when the row is clicked, not from the
                    // position bound here.
                    aboutViewHolder.rootLayout.setOnClickListener(view -> {
                        if (listener != null)
                            listener.onItemClick(holder.getAdapterPosition());
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (holder instanceof ReminderViewHolder) {
                try {
                    ReminderViewHolder reminderViewHolder = (ReminderViewHolder) holder;
                    // This row reads no entry of the titles or descriptions lists; only font and
                    // size are applied here, and its description text is set later by
                    // setReminderText.
                    reminderViewHolder.titleView.setTypeface(typeface);
                    reminderViewHolder.titleView.setTextSize(textSize);
                    reminderViewHolder.descriptionView.setTypeface(typeface);
                    reminderViewHolder.descriptionView.setTextSize(textSize - 2);
                    reminderViewHolder.oneDayChip.setText(context.getString(R.string._1_day));
                    reminderViewHolder.oneWeekChip.setText(context.getString(R.string._1_week));
                    reminderViewHolder.twoWeeksChip.setText(context.getString(R.string._2_weeks));
                    reminderViewHolder.fourWeeksChip.setText(context.getString(R.string._4_weeks));

                    // Switch state and chip visibility are set before either listener is attached,
                    // so on a newly created holder this setup writes nothing to preferences and
                    // does not call the listener.
                    if (showBackupDialog) {
                        reminderViewHolder.reminderSwitch.setChecked(true);
                        reminderViewHolder.chipGroup.setVisibility(View.VISIBLE);
                    } else {
                        reminderViewHolder.reminderSwitch.setChecked(false);
                        reminderViewHolder.chipGroup.setVisibility(View.GONE);
                    }
                    // Checks the chip at backupChipIndex, applies chipColor to every chip and,
                    // because withTypeFace is true, also applies the shared font at description
                    // size.
                    styleChips(reminderViewHolder.chipGroup, true);

                    // Only the four known chip ids update backup_chip; any other checkedId keeps
                    // the old index but still stores the current time. Choosing the two-weeks
                    // chip, for example, stores 2, sets backupChipIndex to 2 and switches the
                    // description to the every-two-weeks text.
                    reminderViewHolder.chipGroup.setOnCheckedChangeListener((chipGroup, checkedId) -> {
                        try {
                            editor = preferences.edit();
                            switch (checkedId) {
                                case R.id.one_day_chip:
                                    editor.putInt("backup_chip", 0).apply();
                                    backupChipIndex = 0;
                                    break;
                                case R.id.one_week_chip:
                                    editor.putInt("backup_chip", 1).apply();
                                    backupChipIndex = 1;
                                    break;
                                case R.id.two_weeks_chip:
                                    editor.putInt("backup_chip", 2).apply();
                                    backupChipIndex = 2;
                                    break;
                                case R.id.four_weeks_chip:
                                    editor.putInt("backup_chip", 3).apply();
                                    backupChipIndex = 3;
                            }
                            // The time is stored as milliseconds since the epoch from
                            // Date.getTime().
                            editor.putLong("backupDialogShownTime", new Date().getTime()).apply();
                            // Restyles without the font, since font and size were already applied
                            // at bind time; this brings each chip's checked state into line with
                            // the new index.
                            styleChips(reminderViewHolder.chipGroup, false);
                            setReminderText(reminderViewHolder.descriptionView, backupChipIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    // Turning the switch off hides the chips but leaves backup_chip unchanged, so
                    // turning it back on shows the earlier choice. The listener is told only after
                    // the preference has been written.
                    reminderViewHolder.reminderSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                        try {
                            editor = preferences.edit();
                            if (isChecked) {
                                showBackupDialog = true;
                                reminderViewHolder.chipGroup.setVisibility(View.VISIBLE);
                                editor.putBoolean("show_back_up_dialog", true).apply();
                            } else {
                                showBackupDialog = false;
                                reminderViewHolder.chipGroup.setVisibility(View.GONE);
                                editor.putBoolean("show_back_up_dialog", false).apply();
                            }
                            if (listener != null)
                                listener.onBackupToggled();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });

                    // Sets the description from the stored interval, so it matches the checked
                    // chip every time the row is bound.
                    setReminderText(reminderViewHolder.descriptionView, backupChipIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // Any view type other than the about layout gets the reminder holder.
        if (viewType == R.layout.about_item_layout) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.about_item_layout, parent, false);
            viewHolder = new AboutViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reminder_item_layout, parent, false);
            viewHolder = new ReminderViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Holds the reminder row's views; titleView and descriptionView use the same ids as in the
     * about layout, and the four chips are looked up so their labels can be set from string
     * resources.
     */
    private class ReminderViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView, descriptionView;
        private final SwitchMaterial reminderSwitch;
        private final ChipGroup chipGroup;
        private final Chip oneDayChip, oneWeekChip, twoWeeksChip, fourWeeksChip;

        public ReminderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.about_title);
            descriptionView = itemView.findViewById(R.id.about_description);
            reminderSwitch = itemView.findViewById(R.id.switch_material);
            chipGroup = itemView.findViewById(R.id.backup_chip_group);
            oneDayChip = itemView.findViewById(R.id.one_day_chip);
            oneWeekChip = itemView.findViewById(R.id.one_week_chip);
            twoWeeksChip = itemView.findViewById(R.id.two_weeks_chip);
            fourWeeksChip = itemView.findViewById(R.id.four_weeks_chip);
        }
    }

    /**
     * Holds an ordinary row's views; clicks are taken on rootLayout, so the about layout must
     * contain a FrameLayout with id about_root_layout.
     */
    private class AboutViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView, descriptionView;
        private final FrameLayout rootLayout;
        private final ImageView imageView;

        public AboutViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.about_title);
            descriptionView = itemView.findViewById(R.id.about_description);
            rootLayout = itemView.findViewById(R.id.about_root_layout);
            imageView = itemView.findViewById(R.id.about_image_view);
        }
    }

    /**
     * Relies on the chip group's children being Chip views in the order one day, one week, two
     * weeks, four weeks, because each child's index is compared with backupChipIndex. A non-Chip
     * child throws a ClassCastException, which is caught and printed and leaves later chips
     * unstyled.
     */
    private void styleChips(ChipGroup chipGroup, boolean withTypeFace) {
        try {
            for (int i = 0; i < chipGroup.getChildCount(); i++) {
                Chip chip = (Chip) chipGroup.getChildAt(i);

                if (backupChipIndex == i)
                    chip.setChecked(true);
                else
                    chip.setChecked(false);

                setChipColor(chip, chipColor);

                if (withTypeFace) {
                    chip.setTypeface(typeface);
                    chip.setTextSize(textSize - 2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the color index to a chip background state list resource; any value outside 0 to 27
     * matches no case and leaves the chip's background as it was.
     */
    private void setChipColor(Chip chip, int newColor) {
        switch (newColor) {
            case 0:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_accent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_pink);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_amber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_blue_gray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_cyan);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_yellow);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_light_blue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 7:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_light_green);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 8:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_purple);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_teal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_green);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 11:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_lime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_orange);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 13:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_deep_purple);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 14:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_red);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 15:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_indigo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 16:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_sky_blue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 17:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_reddish_pink);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 18:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_navy_blue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 19:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_light_orange);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 20:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_baby_pink);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 21:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_indigo_shade);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 22:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_light_green_shade);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 23:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_marron_shade_1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 24:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_blue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 25:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_light_cyan);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 26:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_mehendi_color);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 27:
                try {
                    chip.setChipBackgroundColorResource(R.color.background_color_chip_state_list_color_light_purple);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Maps an interval index from 0 to 3 to its reminder string and sets it on textView; any other
     * index, or a failed string lookup, returns and leaves the text unchanged.
     */
    private void setReminderText(TextView textView, int index) {
        String text;
        switch (index) {
            case 0:
                try {
                    text = context.getString(R.string.reminds_every_24_hours);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            case 1:
                try {
                    text = context.getString(R.string.reminds_every_week);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            case 2:
                try {
                    text = context.getString(R.string.reminds_every_2_weeks);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            case 3:
                try {
                    text = context.getString(R.string.reminds_every_4_weeks);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            default:
                return;
        }
        try {
            textView.setText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called at any time: the click and toggle lambdas read the field when they fire, so
     * rows bound earlier report to the newest listener, and setting null silences them.
     */
    public void setListener(BackupListener listener) {
        this.listener = listener;
    }

    /**
     * onItemClick receives the adapter position of an ordinary row. onBackupToggled carries no
     * value, so the receiver must read show_back_up_dialog from preferences to learn the new
     * state.
     */
    public interface BackupListener {
        void onItemClick(int position);
        void onBackupToggled();
    }
}
