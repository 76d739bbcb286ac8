/*
 * Builds a title-less, non-cancellable confirmation dialog from a layout, sizes it to most of the
 * screen width, sets the first bundled font on its four texts, and forwards clicks on its continue
 * and close frames to one ClickListener. All setup happens in the constructor, so the dialog is
 * ready to show once built. The listener has to be set with setOnActionListener before either
 * button is clicked, since both click handlers call it without a check.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velradex.diary.R;
import com.velradex.diary.utils.FontFiles;

public class BackupDialog extends Dialog {

    private ClickListener listener;
    private Context context;


    public BackupDialog(Context context) {
        super(context);
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setupViews();
    }


    private void setupViews() {
        // Must come before setContentView, as Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_back_up, null);
        // Loaded from assets on each construction, so fontFileNames[0] must name a file under
        // fonts/.
        Typeface mainTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + FontFiles.fontFileNames[0]);
        setContentView(view);
        setCancelable(false);

        // Dialog width
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Copies the current attributes first so that only width and height change.
        params.copyFrom(getWindow().getAttributes());
        //to change width of the dialog
        params.width = width - width / 8;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        // Initializing views
        FrameLayout continueButton = view.findViewById(R.id.bt_continue);
        FrameLayout closeButton = view.findViewById(R.id.bt_close);
        TextView continueTextView = view.findViewById(R.id.continue_text_view);
        TextView cancelTextView = view.findViewById(R.id.cancel_text_view);
        TextView titleTextView = view.findViewById(R.id.title_text_view);
        TextView contentTextView = view.findViewById(R.id.content_text_view);

        continueTextView.setTypeface(mainTypeface);
        cancelTextView.setTypeface(mainTypeface);
        contentTextView.setTypeface(mainTypeface);
        titleTextView.setTypeface(mainTypeface);
        // Both buttons call the same onClick, so the listener must tell them apart by the view it
        // receives.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Replaces any earlier listener, and the last one set receives both buttons' clicks.
     */
    public void setOnActionListener(ClickListener clickListener) {
        listener = clickListener;
    }

    public interface ClickListener {

        void onClick(View view);
    }
}
