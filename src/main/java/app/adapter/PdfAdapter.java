/*
 * Lists local PDF files by name, lets the user pick several of them, and opens or deletes them.
 * The constructor copies the given files into allFiles, and selectedFlags holds one Boolean per
 * row at the same index, so deleteSelected removes from both together. A long press starts or
 * extends the selection; while selectionMode is on, a tap toggles a file, otherwise the tap opens
 * the PDF in another app after 200 ms. Selection changes and deletions reach the host through
 * SelectionListener.
 */
package app.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.velradex.diary.R;

import java.io.File;
import java.util.ArrayList;

public class PdfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Own copy of the files; changes here do not touch the caller's list.
	 */
	private final ArrayList<File> allFiles = new ArrayList<>();
	private final Context context;
	private final Typeface typeface;
	private final int textSize;
	private ArrayList<File> selectedFiles = new ArrayList<>();
	private ArrayList<Boolean> selectedFlags = new ArrayList<>();
	private boolean selectionMode;
	private SelectionListener listener;

	public PdfAdapter(Context context, Typeface typeface, int textSize, ArrayList<File> files) {
		this.context = context;
		this.typeface = typeface;
		this.textSize = textSize;
		allFiles.addAll(files);
		for (int i = 0; i < allFiles.size(); i++) selectedFlags.add(false);
	}

	/**
	 * Above API 22 the file is shared through FileProvider with the authority in
	 * R.string.provider, which must match a provider declared for the app. Older versions use a
	 * plain file URI.
	 */
	private Uri toUri(@NonNull String filePath) {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? FileProvider.getUriForFile(context,
				context.getString(R.string.provider),
				new File(filePath)) : Uri.fromFile(new File(filePath));
	}

	/**
	 * Scans every flag and rebinds only the rows that were marked.
	 */
	public void clearSelection() {
		try {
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
	 * Each selected file is looked up in allFiles again on every pass, because earlier removals
	 * shift the indexes. With [a, b, c, d] and b and d selected, b goes at index 1, leaving [a, c,
	 * d], and d is then found at index 2. The listener hears of each index before the row is
	 * removed, so it must be set before this is called.
	 */
	public void deleteSelected() {
		try {
			selectionMode = false;

			for (int i = 0; i < selectedFiles.size(); i++) {
				int fileIndex = allFiles.indexOf(selectedFiles.get(i));
				File file = selectedFiles.get(i);
				// The file is deleted from storage when it still exists; the row is removed either
				// way.
				if (file.exists()) file.delete();

				listener.onItemRemoved(fileIndex);
				allFiles.remove(fileIndex);
				selectedFlags.remove(fileIndex);
				notifyItemRemoved(fileIndex);
				notifyItemRangeChanged(fileIndex, allFiles.size());
			}

			selectedFiles.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getFileCount() {
		return allFiles.size();
	}

	public void setSelectionListener(SelectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike clearSelection, this walks only the selected files and finds each row through
	 * indexOf.
	 */
	public void resetSelection() {
		try {
			for (int i = 0; i < selectedFiles.size(); i++) {
				int index = allFiles.indexOf(selectedFiles.get(i));
				selectedFlags.set(index, false);
				notifyItemChanged(index);
			}

			selectedFiles.clear();
			selectionMode = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return allFiles.size();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.saved_pdf_file_item_layout, parent, false);
		return new PdfViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
		try {
			PdfViewHolder viewHolder = (PdfViewHolder) holder;
			viewHolder.nameView.setText(allFiles.get(position).getName());
			viewHolder.nameView.setTypeface(typeface);
			viewHolder.nameView.setTextSize(textSize);

			// The check mark follows selectedFlags, so recycled views show their own row's state.
			if (selectedFlags.get(position)) viewHolder.doneImageView.setVisibility(View.VISIBLE);
			else viewHolder.doneImageView.setVisibility(View.GONE);

			viewHolder.cardView.setOnClickListener(view -> {
				try {

					if (selectionMode) {
						try {
							// Deselecting reports isReset as true only when it empties the
							// selection, which also ends selection mode. Other toggles report
							// false with the new count.
							if (selectedFiles.contains(allFiles.get(position))) {
								selectedFiles.remove(allFiles.get(position));
								selectedFlags.set(position, false);
								viewHolder.doneImageView.setVisibility(View.GONE);

								if (selectedFiles.size() == 0) {
									selectionMode = false;
									if (listener == null) return;
									listener.onSelectionToggled(holder.getAdapterPosition(), true, selectedFiles.size());
								} else if (listener != null) {
									listener.onSelectionToggled(holder.getAdapterPosition(), false, selectedFiles.size());
								}
							} else {
								selectedFiles.add(allFiles.get(position));
								selectedFlags.set(position, true);
								viewHolder.doneImageView.setVisibility(View.VISIBLE);

								if (listener == null) return;
								listener.onSelectionToggled(holder.getAdapterPosition(), false, selectedFiles.size());
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// Outside selection mode the PDF opens in another app after 200 ms. The
						// read grant lets that app read the FileProvider URI, and a missing PDF
						// viewer shows a toast instead.
						new Handler(Looper.getMainLooper()).postDelayed(() -> {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.setDataAndType(toUri(allFiles.get(position).getAbsolutePath()), "application/pdf");
								context.startActivity(intent);
							} catch (ActivityNotFoundException e) {

								Toast toast = Toast.makeText(context, "No app available to open pdf", Toast.LENGTH_SHORT);
								toast.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}, 200);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});

			viewHolder.cardView.setOnLongClickListener(view -> {
				try {
					// Picking the first file turns selection mode on and removing the last turns
					// it off; the listener gets the mode and count after the change.
					if (selectedFiles.contains(allFiles.get(position))) {
						selectedFiles.remove(allFiles.get(position));
						selectedFlags.set(position, false);
						viewHolder.doneImageView.setVisibility(View.GONE);

						if (selectedFiles.size() == 0) selectionMode = false;
					} else {
						if (selectedFiles.size() == 0) selectionMode = true;
						selectedFiles.add(allFiles.get(position));
						selectedFlags.set(position, true);
						viewHolder.doneImageView.setVisibility(View.VISIBLE);
					}

					if (listener != null) {
						listener.onSelectionLongPressed(holder.getAdapterPosition(), selectionMode, selectedFiles.size());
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


	private class PdfViewHolder extends RecyclerView.ViewHolder {
		private final TextView nameView;
		private final CardView cardView;
		private final ImageView doneImageView;

		public PdfViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.pdf_file_name);
			cardView = itemView.findViewById(R.id.saved_pdf_file_layout);
			doneImageView = itemView.findViewById(R.id.done_image_view);
		}
	}

	public interface SelectionListener {
		void onSelectionToggled(int pos, boolean isReset, int selectedFileSize);

		void onSelectionLongPressed(int pos, boolean selectionMode, int selectedFileSize);

		void onItemRemoved(int pos);
	}
}
