/*
 * Shows a single-choice list of ringtone names with radio buttons and plays the one picked. Names
 * and ringtones are copied into the adapter's own lists and matched by index. The row count comes
 * from names, so ringtones needs an entry for each name. selectedPosition marks the checked row; a
 * tap on a row or its radio button moves it, rebinds the old and new rows, saves the choice in the
 * default shared preferences and switches which ringtone is playing.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.Ringtone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.diary.R;

import java.util.ArrayList;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.SoundViewHolder> {

	private final Context context;
	private ArrayList<String> names = new ArrayList<>();
	private ArrayList<Ringtone> ringtones = new ArrayList<>();
	private int textSize;
	private Typeface typeface;
	/**
	 * Row shown as checked; starts at the pos given by the caller.
	 */
	private int selectedPosition;
	private SharedPreferences.Editor prefsEditor;

	public RingtoneAdapter(Context context, int pos, int textSize, Typeface typeface,
	                       int colorIndex, ArrayList<String> names, ArrayList<Ringtone> ringtones) {
		this.context = context;
		this.selectedPosition = pos;
		this.typeface = typeface;
		this.textSize = textSize;
		this.names.addAll(names);
		this.ringtones.addAll(ringtones);
		// One editor is kept for the adapter's lifetime and reused by every tap.
		prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		prefsEditor.apply();
	}

	@NonNull
	@Override
	public SoundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.notification_sounds_layout, parent, false);
		return new SoundViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull SoundViewHolder holder, int position) {

		try {
			holder.nameText.setText(names.get(position));
			holder.nameText.setTextSize(textSize);
			holder.nameText.setTypeface(typeface);

			holder.itemView.setOnClickListener(v -> {
				try {
					int oldPos = selectedPosition;
					selectedPosition = position;
					// Rebinding both rows clears the old radio button and checks the new one
					// through the setChecked call at the end of the bind.
					notifyItemChanged(oldPos);
					notifyItemChanged(selectedPosition);
					// Stores the tapped row's adapter position under "notification_position", stops
					// the ringtone tapped before, then plays that ringtone.
					prefsEditor.putInt("notification_position", holder.getAdapterPosition()).apply();

					// The starting position may not index a ringtone, so stop runs only for a
					// valid index.
					if (oldPos >= 0 && oldPos < ringtones.size()) ringtones.get(oldPos).stop();
					ringtones.get(position).play();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});

			// The radio button takes its own taps, so it repeats the row's steps to give the same
			// result.
			holder.radioButton.setOnClickListener(v -> {
				try {
					int oldPos = selectedPosition;
					selectedPosition = position;
					notifyItemChanged(oldPos);
					notifyItemChanged(selectedPosition);
					prefsEditor.putInt("notification_position", holder.getAdapterPosition()).apply();

					if (oldPos >= 0 && oldPos < ringtones.size()) ringtones.get(oldPos).stop();
					ringtones.get(position).play();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});

			// Set on every bind, since a recycled view would otherwise keep its last checked
			// state.
			holder.radioButton.setChecked(selectedPosition == position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public int getItemCount() {
		return names.size();
	}


	class SoundViewHolder extends RecyclerView.ViewHolder {

		private final TextView nameText;
		private final RadioButton radioButton;

		SoundViewHolder(@NonNull View itemView) {
			super(itemView);
			nameText = itemView.findViewById(R.id.notification_name_text_view);
			radioButton = itemView.findViewById(R.id.notification_radio_button);
		}
	}
}
