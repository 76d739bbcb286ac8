/*
 * Shows image files from a list of paths as thumbnail cards loaded by Glide at 100 by 100 pixels.
 * Each card has a progress bar, tinted from ThemeColours.colourIds[colorIndex], that shows until
 * the load ends. The mode string picks the behaviour. With "ShowFiles" the cancel layout is hidden
 * and tapping a card opens PhotoZoomActivity with a shared-element transition. In any other mode
 * the cancel layout stays visible and its button removes that path and reports it to
 * RemoveListener. The path list is the caller's own object, shared by addItem, addItems, removal
 * and the zoom screen.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.velradex.diary.R;
import com.velradex.diary.activities.PhotoZoomActivity;
import com.velradex.diary.utils.ThemeColours;
import app.util.DrawableTinter;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class GalleryImageAdapter extends RecyclerView.Adapter<GalleryImageAdapter.ImageViewHolder> {

	private final ArrayList<String> imagePaths;
	private final int screenWidth;
	private final RequestOptions requestOptions;
	private final String mode;
	private final int colorIndex;
	private int layoutRes;
	private LayoutInflater inflater;
	private final Context context;
	private RemoveListener removeListener;


	public GalleryImageAdapter(Context context, ArrayList<String> imagePaths, String mode, int colorIndex) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.mode = mode;
		// initLayout reads the mode field, so mode has to be assigned before this call; a null
		// mode throws here.
		initLayout(context);
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		this.colorIndex = colorIndex;
		// Decodes every thumbnail at 100 by 100 pixels rather than at the full image size.
		requestOptions = new RequestOptions().override(100, 100);
	}

	private void initLayout(Context context) {
		inflater = LayoutInflater.from(context);
		layoutRes = (mode.equals("ShowFiles")) ? R.layout.gallery_images_layout_for_show_allfiles_adapter : R.layout.gallery_images_layout_for_edit_notes;
	}

	/**
	 * Appends at the end and animates only the new last row.
	 */
	public void addItem(String path) {
		imagePaths.add(path);
		notifyItemInserted(imagePaths.size() - 1);
	}

	public void addItems(ArrayList<String> paths) {
		// Captured before addAll so the inserted range starts at the first new row: 3 existing
		// paths plus 2 new ones gives notifyItemRangeInserted(3, 2).
		int index = imagePaths.size();
		imagePaths.addAll(paths);
		notifyItemRangeInserted(index, paths.size());
	}

	@Override
	public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
		try {
			File file = new File(imagePaths.get(position));
			RequestBuilder<Drawable> requestBuilder = Glide.with(context).load(file).apply(requestOptions);

			// Both callbacks only hide the spinner and return false, so Glide still puts the
			// result, or runs its error handling, into the ImageView.
			requestBuilder.listener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					holder.progressBar.setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					holder.progressBar.setVisibility(View.GONE);
					return false;
				}
			});

			requestBuilder.into(holder.imageView);

			if (mode.equals("ShowFiles")) {
				// Every thumbnail gets the same transition name, which is read back both for the
				// intent extra and for the scene transition.
				ViewCompat.setTransitionName(holder.imageView, "robin");
				holder.cancelLayout.setVisibility(View.GONE);

				holder.cardView.setOnClickListener(v -> {
					// The 250 ms delay runs before the zoom screen starts. The context must be an
					// Activity for the transition cast; otherwise the exception is caught and
					// printed and nothing opens.
					new Handler(Looper.getMainLooper()).postDelayed(() -> {
						try {
							Intent intent = new Intent(context, PhotoZoomActivity.class);
							// The zoom screen receives the whole path list plus the tapped index,
							// not just one path.
							intent.putStringArrayListExtra("array_list", imagePaths);
							intent.putExtra("position", position);
							intent.putExtra("zooming_image", ViewCompat.getTransitionName(holder.imageView));
							ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
									holder.imageView, Objects.requireNonNull(ViewCompat.getTransitionName(holder.imageView)));
							context.startActivity(intent, options.toBundle());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}, 250);

				});
			}

			holder.cancelButton.setOnClickListener(view -> {
				try {
					// Reads the holder's current position rather than the bound one, so earlier
					// removals do not shift which path is deleted. setRemoveListener must have
					// been called first, because the listener is told about the path before it
					// leaves the list.
					int index = holder.getAdapterPosition();
					removeListener.onImageRemoved(imagePaths.get(index));
					imagePaths.remove(index);
					notifyItemRemoved(index);
					notifyItemRangeChanged(index, imagePaths.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@NonNull
	@Override
	public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = inflater.inflate(layoutRes, parent, false);
		return new ImageViewHolder(view);
	}

	public void setRemoveListener(RemoveListener listener) {
		this.removeListener = listener;
	}

	@Override
	public int getItemCount() {
		return imagePaths.size();
	}

	class ImageViewHolder extends RecyclerView.ViewHolder {
		private final ImageView imageView;
		private final ProgressBar progressBar;
		private final CardView cardView;
		private final RelativeLayout cancelLayout;
		private final ImageButton cancelButton;


		ImageViewHolder(@NonNull View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.gallery_images);
			cardView = itemView.findViewById(R.id.gallery_image_cardview);
			cancelLayout = itemView.findViewById(R.id.cancel_button_layout);
			cancelButton = itemView.findViewById(R.id.cancelButton);
			progressBar = itemView.findViewById(R.id.progress_bar);
			// Tints the spinner once per holder with the colour at colorIndex in
			// ThemeColours.colourIds.
			DrawableTinter.tint(progressBar.getIndeterminateDrawable(), context.getResources().getColor(ThemeColours.colourIds[colorIndex]));

			if (mode.equals("ShowFiles")) {
				// Card size scales with screen width: on a 1080 px wide screen it is 291 by 276
				// pixels.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (screenWidth / 3.7f), (int) (screenWidth / 3.9f));
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				cardView.setLayoutParams(params);
			} else {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (screenWidth / 3.7f), (int) (screenWidth / 3.9f));
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				cardView.setLayoutParams(params);

				// In edit mode the cancel layout is slightly wider than the card, 300 by 276
				// pixels on a 1080 px screen, and is pinned to the right edge.
				params = new RelativeLayout.LayoutParams((int) (screenWidth / 3.6f), (int) (screenWidth / 3.9f));
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				cancelLayout.setLayoutParams(params);
			}
		}
	}

	public interface RemoveListener {
		void onImageRemoved(String path);
	}
}
