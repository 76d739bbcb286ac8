/*
 * Drives a photo picker inside a PhotoSelectionActivity: a folder list, a photo grid for the
 * chosen folder and a horizontal strip of picked photos. Once the callback given to the storage
 * permission request runs, FolderLoadTask reads MediaStore images newest taken first, keeps one
 * folder per bucket id and, in onResult, builds the folder list, selects currentFolderIndex and
 * loads that bucket's photos through loadPhotos. Taps that add or remove a pick are reported to
 * the activity with the new count. Scroll states passed in are restored as the lists are built,
 * and the getters save them back.
 */
package com.velradex.diary.gallery;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.PermissionUtils;
import app.task.BackgroundTask;

import com.velradex.diary.R;
import com.velradex.diary.config.PictureSelectionConfig;
import com.velradex.diary.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class PhotoGalleryPanel implements View.OnClickListener
{
    private final PhotoSelectionActivity activity;
    private final ConstraintLayout rootLayout;
    private final RecyclerView photoRecycler, folderRecycler;
    private final LinearLayout selectedContainer;
    private final TextView emptyText;
    /**
     * Photos of the folder being shown, replaced by a new list on every loadPhotos call; the first
     * of these lists also becomes the photo adapter's own list.
     */
    private ArrayList<Uri> photoUris;
    /**
     * Set in the folder load's onResult from the card width and shared by folder rows and photo
     * cells; both adapters are created only after it is set.
     */
    private FrameLayout.LayoutParams photoLayoutParams;
    /**
     * One object shared by every strip item, rebuilt each time a SelectedPhotosAdapter is
     * constructed.
     */
    private RelativeLayout.LayoutParams selectedLayoutParams;
    private GalleryPhotosAdapter photoAdapter;
    private SelectedPhotosAdapter selectedAdapter;
    private FolderListAdapter folderAdapter;
    private final RecyclerView selectedRecycler;
    private final CardView photoCard;
    private ArrayList<FolderInfo> folders;
    private LinearLayoutManager folderLayoutManager, selectedLayoutManager;
    /**
     * The most recent folder load, kept so cancelFolderLoad can reach it; it stays null until the
     * permission callback runs.
     */
    private FolderLoadTask folderLoadTask;
    /**
     * Index into folders of the open folder; starts from the restored value and changes on folder
     * taps.
     */
    private int currentFolderIndex;
    /**
     * Saved scroll states, applied when the lists are built and overwritten whenever the matching
     * getter is called.
     */
    private Parcelable folderScrollState, photoScrollState, selectedScrollState;
    /**
     * Gates folder taps; it is set when a FolderLoadTask is built and nothing in this class sets
     * it back to false.
     */
    private boolean foldersReady;
    private final Context context;
    private int textSize;
    private Typeface typeface;
    /**
     * Picks restored from the constructor argument; SelectedPhotosAdapter copies them into its own
     * list, so later picks and removals change that list, not this one.
     */
    private final ArrayList<Uri> selectedUris = new ArrayList<Uri>();

    /**
     * context must be a PhotoSelectionActivity, since it is cast here and at every activity call;
     * selectedUriStrings must not be null, and an empty list means nothing was picked before.
     */
    PhotoGalleryPanel(Context context, ConstraintLayout rootLayout, int folderIndex, Parcelable folderScroll,
                      Parcelable photoScroll, Parcelable selectedScroll, int textSize, Typeface type,
                      ArrayList<String> selectedUriStrings)
    {
        this.rootLayout = rootLayout;
        activity = (PhotoSelectionActivity) context;
        folderRecycler = this.rootLayout.findViewById(R.id.folder_recycler_view);
        photoRecycler = this.rootLayout.findViewById(R.id.pics_recycler_view);
        currentFolderIndex = folderIndex;
        folderScrollState = folderScroll;
        photoScrollState = photoScroll;
        selectedScrollState = selectedScroll;
        emptyText = this.rootLayout.findViewById(R.id.text_view_no_gallery_image);
        this.context = context;
        this.textSize = textSize;
        typeface = type;
        photoCard = this.rootLayout.findViewById(R.id.pics_card_view);
        selectedRecycler = this.rootLayout.findViewById(R.id.selected_pics_recycler_view);
        selectedContainer = this.rootLayout.findViewById(R.id.selected_pics_recycler_view_layout);


        // The stored strings are turned back into Uris here, but they reach the strip only when
        // the folder load's onResult builds the selected adapter.
        for (String uriString : selectedUriStrings) {
            selectedUris.add(Uri.parse(uriString));
        }

        // The folder load starts inside the callback handed to requestStoragePermission, so no
        // MediaStore query is made until that callback runs.
        PermissionUtils.requestStoragePermission(activity, () ->
        {
            folderLoadTask = new FolderLoadTask();
            folderLoadTask.run();
        });
    }

    private void addPhotoUri(Uri uri)
    {
        try {
            // Any exception from the add is printed and that one photo is skipped; the loop in
            // loadPhotos carries on.
            photoUris.add(uri);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showCurrentFolder()
    {
        try {
            if (folderRecycler == null) {
                return;
            }
            // An index past the end, e.g. 5 with 3 folders, throws here and is only printed, so no
            // folder is marked and no photos load.
            folders.get(currentFolderIndex).setSelected(true);
            loadPhotos(folders.get(currentFolderIndex).bucketId);
            // Posted to run later on the UI thread; ScrollToPositionTask then restores the saved
            // folder scroll or scrolls to this index.
            folderRecycler.post(new ScrollToPositionTask(currentFolderIndex));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Queries the bucket's images newest taken first, builds photoUris from their ids, then 300 ms
     * later creates the photo adapter on first use or swaps its contents. A null bucketId skips
     * the query and leaves an empty grid.
     */
    private void loadPhotos(String bucketId)
    {
        Cursor cursor = null; int count = 0;
        try
        {
            if (bucketId != null) {
                cursor = rootLayout.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID}, "bucket_id=?", new String[]{bucketId}, "datetaken DESC");
            }
            // A new list each time matters: the adapter keeps the first list as its own, and
            // updatePhotos clears that one before copying this one in, so handing it the same
            // object would empty it before the copy.
            photoUris = new ArrayList<Uri>();
            if (cursor != null)
            {
                // Rows are visited by position from 0 to getCount() - 1; each _ID becomes a
                // content Uri under EXTERNAL_CONTENT_URI, e.g. id 42 gives that Uri with /42
                // appended.
                while (count < cursor.getCount())
                {
                    cursor.moveToPosition(count);
                    Uri contentUri = ContentUris.withAppendedId(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                    addPhotoUri(contentUri);
                    count++;
                }
                cursor.close();
            }
            // The grid is shown even when the folder has no images; emptyText is shown only when
            // no folders exist at all.
            emptyText.setVisibility(View.GONE);
            photoRecycler.setVisibility(View.VISIBLE);
            Handler handler = new Handler(Looper.getMainLooper());
            // The runnable reads the photoUris field when it runs 300 ms later on the main thread,
            // so a load that finishes within the delay is the list that gets shown.
            handler.postDelayed(() ->
            {
                try {
                    if (photoAdapter == null)
                    {
                        photoAdapter = new GalleryPhotosAdapter(rootLayout.getContext(), photoUris);
                        ScreenUtils.WrapContentGridLayoutManager photoLayoutManager =
                                new ScreenUtils.WrapContentGridLayoutManager(rootLayout.getContext(), 2); photoRecycler.setLayoutManager(photoLayoutManager);
                        photoRecycler.setAdapter(photoAdapter);
                        // The saved grid position is applied only on this first creation; later
                        // folder switches do not restore it.
                        if (photoScrollState != null) {
                            photoLayoutManager.onRestoreInstanceState(photoScrollState);
                        }
                    }
                    else {
                        photoAdapter.updatePhotos(photoUris);
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }, 300);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void cancelFolderLoad()
    {
        // Before any load has started the null check makes this a no-op.
        if (folderLoadTask != null) {
            folderLoadTask.cancel();
        }
    }

    /**
     * Empties the picked strip and tells the activity to hide its selection views. Before
     * folders finish loading selectedAdapter is null and the call only prints a trace.
     */
    public void clearSelectedPhotos()
    {
        try {
            selectedAdapter.selectedUris.clear();
            selectedAdapter.notifyDataSetChanged();
            ((PhotoSelectionActivity) context).setSelectionViewsHidden(true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getCurrentFolderIndex() {
        return currentFolderIndex;
    }

    public Parcelable getFolderScrollState()
    {
        // Also stores the state in folderScrollState, so a later ScrollToPositionTask restores
        // this position; returns null before the folder list has a layout manager.
        if (folderRecycler.getLayoutManager() != null) {
            folderScrollState = folderRecycler.getLayoutManager().onSaveInstanceState();
            return folderScrollState;
        }
        return null;
    }

    public Parcelable getPhotoScrollState()
    {
        // Also stored in photoScrollState, though that field is read only when the photo adapter
        // is first created.
        if (photoRecycler.getLayoutManager() != null) {
            photoScrollState = photoRecycler.getLayoutManager().onSaveInstanceState();
            return photoScrollState;
        }
        return null;
    }

    public Parcelable getSelectedScrollState() {
        // Null until the folder load's onResult gives the strip its layout manager.
        if (selectedRecycler.getLayoutManager() != null) {
            selectedScrollState = selectedRecycler.getLayoutManager().onSaveInstanceState();
            return selectedScrollState;
        }
        return null;
    }

    public ArrayList<String> getSelectedUriStrings()
    {
        ArrayList<String> uriStrings = new ArrayList<String>();

        // Reads the adapter's list, the one picks are added to, so it relies on onResult having
        // created selectedAdapter; the order matches the strip.
        for (Uri uri : selectedAdapter.selectedUris) {
            uriStrings.add(uri.toString());
        }
        return uriStrings;
    }

    /**
     * Cancels the load already in folderLoadTask and starts a fresh one; the field then refers
     * only to the newest.
     */
    public void startLoadingFolders()
    {
        cancelFolderLoad();
        folderLoadTask = new FolderLoadTask();
        folderLoadTask.run();
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Turns all MediaStore images into one FolderInfo per bucket and hands the list to the panel
     * in onResult; the query runs in the constructor and the cursor walk in doInBackground.
     */
    private class FolderLoadTask extends BackgroundTask<String, String, String>
    {
        private Cursor cursor; private HashSet<String> seenBuckets; private ArrayList<FolderInfo> loadedFolders;

        FolderLoadTask() {

            try {
                foldersReady = true;
                // A list of its own, which becomes the panel's folder list only in onResult,
                // dropping folders from any earlier load.
                loadedFolders = new ArrayList<FolderInfo>();
                seenBuckets = new HashSet<>();
                // Only id, bucket name, bucket id and date added are fetched, ordered by datetaken
                // descending; a failed query leaves cursor null, so onResult gets no folders and
                // shows the empty text.
                cursor = rootLayout.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_ADDED}, null, null, "datetaken DESC");

            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String input)
        {
            try {

                int index = 0;

                if (cursor != null)
                {
                    while (index < cursor.getCount())
                    {
                        // A FolderInfo is built for each row and kept only for an unseen bucket:
                        // rows A (bucket 1), B (bucket 2), C (bucket 1) give two folders, with
                        // covers A and B.
                        FolderInfo folderInfo = new FolderInfo();
                        cursor.moveToPosition(index);
                        int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                        int itemId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        Uri contentUri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, itemId);
                        // Folders are keyed by bucket id, so two buckets with the same name stay
                        // two entries.
                        String bucketName = cursor.getString(bucketNameIndex);
                        folderInfo.setName(bucketName);
                        folderInfo.setCover(contentUri);
                        folderInfo.bucketId = cursor.getString(bucketIdIndex);

                        // One entry per bucket; the first (newest) image becomes its cover
                        if (seenBuckets.add(folderInfo.bucketId)) {
                            loadedFolders.add(folderInfo);
                        }
                        index++;
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                // Closed whether the walk finished or threw.
                if (cursor != null)
                    cursor.close();
            }
            // The result string carries nothing; folders reach onResult through loadedFolders.
            return null;
        }

        @Override
        protected void onResult(String result)
        {
            super.onResult(result);
            // Replaces the panel's folders even when the new list is empty.
            folders = loadedFolders;

            // Posted to photoCard's queue so its measured width is read when the runnable runs;
            // rows get half that width as height, e.g. 720 px wide gives 360 px.
            photoCard.post(() ->
            {
                try {
                    int cardWidth = photoCard.getMeasuredWidth();
                    float cardHeight = cardWidth / 2.0f;
                    photoLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) cardHeight);

                    if (folders.size() > 0)
                    {
                        try {
                            folderAdapter = new FolderListAdapter(rootLayout.getContext(), folders);
                            folderLayoutManager = new ScreenUtils.WrapContentLinearLayoutManager(rootLayout.getContext(), RecyclerView.VERTICAL, false);
                            folderRecycler.setLayoutManager(folderLayoutManager); folderRecycler.setAdapter(folderAdapter);
                            // Called after the layout manager and adapter are in place, because
                            // the scroll task it posts uses folderLayoutManager.
                            showCurrentFolder();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    else {
                        // With no folders the card and folder list are hidden and the empty text
                        // is shown instead.
                        photoCard.setVisibility(View.GONE); folderRecycler.setVisibility(View.GONE); emptyText.setVisibility(View.VISIBLE);
                    }
                    // The strip gets its layout manager whether or not folders exist, so picks
                    // restored from the constructor still appear.
                    selectedLayoutManager = new ScreenUtils.WrapContentLinearLayoutManager(rootLayout.getContext(), RecyclerView.HORIZONTAL, false);
                    selectedRecycler.setLayoutManager(selectedLayoutManager);

                    if (selectedUris.size() > 0)
                    {
                        // The adapter copies selectedUris and reports each one to the activity;
                        // the selection views are then shown and the saved strip scroll applied.
                        selectedAdapter = new SelectedPhotosAdapter(context, selectedUris);
                        ((PhotoSelectionActivity) context).setSelectionViewsHidden(false);
                        if (selectedScrollState != null && selectedLayoutManager != null) {
                            selectedLayoutManager.onRestoreInstanceState(selectedScrollState);
                        }
                    }
                    else
                    {
                        // An empty adapter is still created, so grid taps and clearSelectedPhotos
                        // find a non-null selectedAdapter.
                        selectedAdapter = new SelectedPhotosAdapter(context, new ArrayList<Uri>());
                        ((PhotoSelectionActivity) context).setSelectionViewsHidden(true);
                    }
                    selectedRecycler.setAdapter(selectedAdapter);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        }

        @Override
        protected void onError(Exception e) {
        }
    }

    /**
     * A saved folder scroll state, when present together with a layout manager, wins over
     * scrolling; otherwise the list smooth-scrolls to position.
     */
    class ScrollToPositionTask implements Runnable
    {
        private final int position;

        ScrollToPositionTask(int position) {
            this.position = position;
        }

        @Override
        public void run()
        {
            if (folderScrollState != null && folderLayoutManager != null) {
                folderLayoutManager.onRestoreInstanceState(folderScrollState);
            }
            else {
                folderRecycler.smoothScrollToPosition(position);
            }
        }
    }

    class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.FolderViewHolder>
    {
        /**
         * folders is the list object passed in, which is the panel's folders at creation time.
         */
        ArrayList<FolderInfo> folders; Context context;

        public FolderListAdapter(Context context, ArrayList<FolderInfo> folderList)
        {
            try {
                this.context = context;
                folders = folderList;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        class FolderViewHolder extends RecyclerView.ViewHolder
        {
            private ImageView coverView;
            private TextView nameView;
            private CardView cardView; private FrameLayout rootLayout;

            FolderViewHolder(View itemView)
            {
                super(itemView);

                try {
                    coverView = itemView.findViewById(R.id.imageView1);
                    nameView = itemView.findViewById(R.id.albumName);
                    cardView = itemView.findViewById(R.id.folder_card_view);
                    rootLayout = itemView.findViewById(R.id.root_layout);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {

            if (folders != null) {
                return folders.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(PhotoGalleryPanel.FolderListAdapter.FolderViewHolder holder, int position)
        {
            try {

                // Folder rows share photoLayoutParams, so they take the card-derived height set in
                // onResult.
                holder.rootLayout.setLayoutParams(photoLayoutParams);
                // The click uses the position captured at bind time; when foldersReady is set it
                // records the index, moves the highlight and loads that bucket's photos.
                holder.cardView.setOnClickListener(view ->
                {
                    if (foldersReady)
                    {
                        currentFolderIndex = position;
                        updateFolderSelection(position);
                        loadPhotos(PhotoGalleryPanel.this.folders.get(position).bucketId);
                    }
                });
                // imageEngine is a static field of PictureSelectionConfig; if it was never set the
                // call throws and the catch below leaves the row without name, size, typeface or
                // background.
                PictureSelectionConfig.imageEngine.load(context, folders.get(position).cover, holder.coverView);
                holder.nameView.setText(folders.get(position).name);
                holder.nameView.setTextSize(textSize); holder.nameView.setTypeface(typeface);

                // The selected folder gets the grid background and the others the click
                // background, so updateFolderSelection's notifications redraw the highlight.
                if (folders.get(position).isSelected())
                {
                    try {
                        holder.rootLayout.setBackgroundResource(R.drawable.gallery_grid_background);
                    }
                    catch (OutOfMemoryError ex) {

                        // When the resource runs out of memory the drawable is decoded smaller
                        // instead, starting at exponent 1, i.e. half width and half height.
                        Bitmap bitmap = decodeBitmapSafely(R.drawable.gallery_grid_background, 1);
                        BitmapDrawable background = new BitmapDrawable(PhotoGalleryPanel.this.context.getResources(), bitmap);
                        holder.rootLayout.setBackground(background);
                        ex.printStackTrace();

                    }
                }
                else
                {
                    try {
                        holder.rootLayout.setBackgroundResource(R.drawable.gallery_click_background);
                    }
                    catch (OutOfMemoryError ex) {
                        Bitmap bitmap = decodeBitmapSafely(R.drawable.gallery_click_background, 1);
                        BitmapDrawable background = new BitmapDrawable(PhotoGalleryPanel.this.context.getResources(), bitmap);
                        holder.rootLayout.setBackground(background);
                        ex.printStackTrace();
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public PhotoGalleryPanel.FolderListAdapter.FolderViewHolder onCreateViewHolder(ViewGroup parent, int position)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = null;

            try {
                view = layoutInflater.inflate(R.layout.folder_item, parent, false);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return new PhotoGalleryPanel.FolderListAdapter.FolderViewHolder(view);
        }
    }

    private class GalleryPhotosAdapter extends RecyclerView.Adapter<GalleryPhotosAdapter.PhotoViewHolder>
    {
        ArrayList<Uri> photos; Context context;
        public GalleryPhotosAdapter(Context context, ArrayList<Uri> photoList)
        {
            try {
                this.context = context;
                // The adapter keeps the list it is given, not a copy; updatePhotos later refills
                // this same list.
                photos = photoList;
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        class PhotoViewHolder extends RecyclerView.ViewHolder
        {
            private ImageView thumbView;
            private FrameLayout rootLayout;

            PhotoViewHolder(View itemView)
            {
                super(itemView);

                try {
                    thumbView = itemView.findViewById(R.id.picture_image_view);
                    rootLayout = itemView.findViewById(R.id.root_layout);

                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // photos must be non-null; loadPhotos creates photoUris before building the adapter
            // with it.
            return photos.size();
        }

        @Override
        public void onBindViewHolder(PhotoGalleryPanel.GalleryPhotosAdapter.PhotoViewHolder holder, int position)
        {
            try {

                // Photo cells take the same height as folder rows through photoLayoutParams.
                holder.rootLayout.setLayoutParams(photoLayoutParams);
                holder.rootLayout.setOnClickListener(view ->
                {
                    try {

                        // At most 10 picks: with 9 in the strip a tap adds the tenth and reports
                        // count 10 to the activity; with 10 the max message is shown instead.
                        if (selectedAdapter.getItemCount() < 10)
                        {
                            // The Uri comes from the position captured at bind time.
                            Uri uri = photos.get(position);
                            selectedAdapter.addSelected(uri);
                            ((PhotoSelectionActivity) context).addPhoto(selectedAdapter.getItemCount(), uri.toString());
                            ((PhotoSelectionActivity) context).setSelectionViewsHidden(false);
                        }
                        else {
                            ((PhotoSelectionActivity) context).showMaxPhotosMessage();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
                PictureSelectionConfig.imageEngine.load(context, photos.get(position), holder.thumbView);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public PhotoGalleryPanel.GalleryPhotosAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int position)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = null;

            try {
                view = layoutInflater.inflate(R.layout.photo_item, parent, false);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return new PhotoGalleryPanel.GalleryPhotosAdapter.PhotoViewHolder(view);
        }

        /**
         * Refills the adapter's own list from the argument and redraws every item; the argument
         * must be a different list, or clear would empty it first.
         */
        public void updatePhotos(ArrayList<Uri> photoUris) {
            photos.clear();
            photos.addAll(photoUris);
            notifyDataSetChanged();
        }
    }

    private class SelectedPhotosAdapter extends RecyclerView.Adapter<SelectedPhotosAdapter.SelectedViewHolder>
    {
        ArrayList<Uri> selectedUris; Context context; int itemMarginPx;
        public SelectedPhotosAdapter(Context context, ArrayList<Uri> images)
        {
            try {

                // The given list is copied, so this selectedUris is separate from the panel's
                // field of the same name.
                this.context = context; selectedUris = new ArrayList<Uri>();
                int iconSizePx = ScreenUtils.dpToPx(80f, this.context);
                // Strip items are 80 dp squares centred in their parent, with a negative 5 dp
                // right margin so neighbours overlap by that much.
                selectedLayoutParams = new RelativeLayout.LayoutParams(iconSizePx, iconSizePx);
                itemMarginPx = ScreenUtils.dpToPx(5f, this.context);
                selectedLayoutParams.setMargins(0, 0, -itemMarginPx, 0);
                selectedLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                if (images.size() > 0)
                {
                    for (Uri uri : images)
                    {
                        // Each restored Uri is reported with the running count, so three restored
                        // picks send 1, 2 and 3.
                        selectedUris.add(uri);
                        ((PhotoSelectionActivity) this.context).addPhoto(getItemCount(), uri.toString());
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        class SelectedViewHolder extends RecyclerView.ViewHolder
        {
            private ImageView thumbView, cancelView;
            private RelativeLayout rootLayout;

            SelectedViewHolder(View itemView)
            {
                super(itemView);
                try {
                    thumbView = itemView.findViewById(R.id.selected_image_view);
                    cancelView = itemView.findViewById(R.id.cancel_image_view);
                    rootLayout = itemView.findViewById(R.id.root_layout);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            return selectedUris.size();
        }

        @Override
        public void onBindViewHolder(SelectedPhotosAdapter.SelectedViewHolder holder, int position)
        {
            try {

                holder.rootLayout.setLayoutParams(selectedLayoutParams);
                // Tapping a thumbnail asks the activity to crop the item at its current adapter
                // position.
                holder.rootLayout.setOnClickListener(view ->
                {
                    try {
                        ((PhotoSelectionActivity) context).openImageCrop(holder.getAdapterPosition());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
                // The remove button looks up the position at click time, so it still names the
                // right Uri after earlier items were removed.
                holder.cancelView.setOnClickListener(view -> removeSelected(selectedUris.get(holder.getAdapterPosition())));
                PictureSelectionConfig.imageEngine.load(context, selectedUris.get(position), holder.thumbView);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public PhotoGalleryPanel.SelectedPhotosAdapter.SelectedViewHolder onCreateViewHolder(ViewGroup parent, int position)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = null;

            try {
                view = layoutInflater.inflate(R.layout.selected_pic_item_layout, parent, false);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return new PhotoGalleryPanel.SelectedPhotosAdapter.SelectedViewHolder(view);
        }

        private void addSelected(Uri uri)
        {
            // Appends at the end and scrolls there: with 3 picks the new one goes to index 3 and
            // the strip scrolls to it.
            selectedUris.add(uri); notifyItemInserted(selectedUris.size() - 1);
            selectedRecycler.smoothScrollToPosition(selectedUris.size() - 1);
        }

        /**
         * Removes only the first entry equal to uri, so one tap drops one duplicate. The activity
         * gets the count after removal, e.g. 3 picks minus one reports 2. Emptying the strip hides
         * the selection views.
         */
        private void removeSelected(Uri uri)
        {
            try {
                int position = selectedUris.indexOf(uri);
                if (position != -1)
                {
                    selectedUris.remove(position);
                    notifyItemRemoved(position);
                    // Items after the removed one shift left, so their bindings are refreshed:
                    // removing index 1 of 4 rebinds positions 1 and 2.
                    notifyItemRangeChanged(position, selectedUris.size() - position);
                    ((PhotoSelectionActivity) context).removePhoto(selectedAdapter.getItemCount(), uri.toString());
                    if (selectedUris.size() == 0) {
                        ((PhotoSelectionActivity) context).setSelectionViewsHidden(true);
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Retries with a doubled sample size whenever decoding runs out of memory
    private Bitmap decodeBitmapSafely(int resId, int sampleSize)
    {

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // sampleSize is an exponent: 1 gives inSampleSize 2 and 2 gives 4, so each retry
            // halves both dimensions again.
            options.inSampleSize = (int) Math.pow(2, sampleSize);
            return BitmapFactory.decodeResource(context.getResources(), resId, options);
        }
        catch (OutOfMemoryError ex) {
            return decodeBitmapSafely(resId, sampleSize + 1);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached after any exception other than OutOfMemoryError; the caller then builds its
        // drawable from null.
        return null;
    }

    /**
     * Clears every selected flag, notifying only rows that changed, then marks index; an index
     * past the end throws after the clearing and is only printed, leaving no folder marked.
     */
    private void updateFolderSelection(int index) {
        try {

            if (folders != null && folders.size() > 0)
            {
                for (int i = 0; i < folders.size(); i++)
                {
                    if (folders.get(i).isSelected())
                    {
                        folders.get(i).setSelected(false);
                        folderAdapter.notifyItemChanged(i);
                    }
                }
                folders.get(index).setSelected(true);
                folderAdapter.notifyItemChanged(index);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * One entry per bucket: name is the bucket's display name, cover the first image read for it,
     * bucketId the key loadPhotos queries by, and selected picks the row background.
     */
    private static class FolderInfo
    {
        private String name;
        private Uri cover;
        String bucketId;
        private boolean selected;

        public boolean isSelected() {
            return selected;
        }

        void setName(String name) {
            this.name = name;
        }

        void setCover(Uri cover) {
            this.cover = cover;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
