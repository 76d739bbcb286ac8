/*
 * Shows remote Drive files as a list of named cards and tracks a multi-file selection over them.
 * The caller's list is kept by reference, and selectedFlags holds one Boolean per row at the same
 * index, so any insertion or removal has to touch both lists. A long press starts or extends the
 * selection; while selectionMode is on, a tap toggles a file, otherwise a tap reports the file to
 * be opened after a 200 ms delay. Outcomes reach the host through SelectionListener with the file
 * id and the current selected count.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.services.drive.model.File;
import com.velradex.diary.R;

import java.util.ArrayList;
import java.util.List;

public class DriveFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final Typeface typeface;
	private final int textSize;
	/**
	 * Same list object the caller passed in; removeItem removes from it directly.
	 */
	private final List<File> files;
	/**
	 * Files picked in selection mode, in the order they were picked; getSelectedFiles hands out
	 * this live list.
	 */
	private ArrayList<File> selectedFiles = new ArrayList<>();
	private ArrayList<Boolean> selectedFlags = new ArrayList<>();
	private boolean selectionMode;
	private SelectionListener selectionListener;

	public DriveFileAdapter(Context context, Typeface typeface, int textSize, List<File> files) {
		this.typeface = typeface;
		this.textSize = textSize;
		this.files = files;
		// Starts with every row unselected, so selectedFlags.get(position) in onBindViewHolder has
		// an entry for each file.
		for (int i = 0; i < files.size(); i++) selectedFlags.add(false);
	}

	public void clearSelection() {
		try {
			// Only rows whose flag was set are rebound, so an empty selection triggers no redraw.
			for (int i = 0; i < selectedFlags.size(); i++) {
				if (selectedFlags.get(i)) {
					selectedFlags.set(i, false);
					notifyItemChanged(i);
				}
			}

			selectedFiles.clear();
			selectionMode = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the row and its flag at the same index, then rebinds the rows after it. With 5 files,
	 * removeItem(2) leaves 4 and rebinds positions 2 and 3.
	 */
	public void removeItem(int position) {
		try {
			files.remove(position);
			selectedFlags.remove(position);
			notifyItemRemoved(position);
			notifyItemRangeChanged(position, files.size() - position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return files.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drive_file_item_layout, parent, false);
		return new FileViewHolder(view);
	}

	public ArrayList<File> getSelectedFiles() {
		return selectedFiles;
	}

	/**
	 * Only sets the flag; the rows and selectedFiles are left as they are.
	 */
	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}

	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof FileViewHolder) {
			try {
				FileViewHolder viewHolder = (FileViewHolder) holder;
				viewHolder.nameView.setText(files.get(position).getName());
				viewHolder.nameView.setTypeface(typeface);
				viewHolder.nameView.setTextSize(textSize);

				// The check mark follows selectedFlags, so a recycled view shows the right state
				// for the row it is rebound to.
				if (selectedFlags.get(position)) viewHolder.doneImageView.setVisibility(View.VISIBLE);
				else viewHolder.doneImageView.setVisibility(View.GONE);

				viewHolder.cardView.setOnClickListener(view -> {
					if (selectionMode) {
						try {
							// A tap in selection mode toggles this file. Deselecting it while
							// others remain selected sends no callback. Deselecting the last one
							// ends selection mode and reports isFileDeselectedDuringSelectionMode
							// as true.
							if (selectedFiles.contains(files.get(position))) {
								selectedFiles.remove(files.get(position));
								selectedFlags.set(position, false);
								viewHolder.doneImageView.setVisibility(View.GONE);

								if (selectedFiles.size() == 0) {
									selectionMode = false;

									if (selectionListener == null) return;
									selectionListener.onFileClick(holder.getAdapterPosition(), files.get(position).getId(), true, false, selectedFiles.size());
								}
							} else {
								selectedFiles.add(files.get(position));
								selectedFlags.set(position, true);
								viewHolder.doneImageView.setVisibility(View.VISIBLE);

								if (selectionListener == null) return;
								selectionListener.onFileClick(holder.getAdapterPosition(), files.get(position).getId(), false, false, selectedFiles.size());
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else new Handler(Looper.getMainLooper()).postDelayed(() -> {
						try {
							if (selectionListener != null) {
								selectionListener.onFileClick(holder.getAdapterPosition(), files.get(position).getId(), false, true, selectedFiles.size());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}, 200);
				});

				viewHolder.cardView.setOnLongClickListener(view -> {
					try {
						// A long press toggles the file too. Picking the first file switches
						// selection mode on and removing the last switches it off; the listener
						// gets the mode and count after the change.
						if (selectedFiles.contains(files.get(position))) {
							selectedFiles.remove(files.get(position));
							selectedFlags.set(position, false);
							viewHolder.doneImageView.setVisibility(View.GONE);

							if (selectedFiles.size() == 0) selectionMode = false;
						} else {
							if (selectedFiles.size() == 0) selectionMode = true;
							selectedFiles.add(files.get(position));
							selectedFlags.set(position, true);
							viewHolder.doneImageView.setVisibility(View.VISIBLE);
						}

						if (selectionListener != null) {
							selectionListener.onFileLongClick(holder.getAdapterPosition(), files.get(position).getId(), selectionMode, selectedFiles.size());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Returning true consumes the long press.
					return true;
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private class FileViewHolder extends RecyclerView.ViewHolder {
		private final TextView nameView;
		private final CardView cardView;
		private final ImageView doneImageView;

		public FileViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.zip_file_name);
			cardView = itemView.findViewById(R.id.drive_file_layout);
			doneImageView = itemView.findViewById(R.id.done_image_view);
		}
	}

	/**
	 * Positions passed here come from getAdapterPosition at the time of the event.
	 */
	public interface SelectionListener {
		void onFileClick(int position, String id, boolean isFileDeselectedDuringSelectionMode,
		                 boolean isMarkedToBeOpened, int selectedFilesCount);

		void onFileLongClick(int position, String id, boolean isSelectionModeOn, int selectedFilesCount);
	}
}
