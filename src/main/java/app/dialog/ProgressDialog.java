/*
 * Wraps AlertDialog around a custom layout that holds a message and an indeterminate spinner, both
 * coloured from ThemeColours, with the message set in the first bundled font. The constructor
 * builds the view and makes the dialog non-cancellable. The setters then restyle the same two
 * views, taking colours as positions in ThemeColours.colourIds.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.velradex.diary.R;
import com.velradex.diary.utils.FontFiles;
import com.velradex.diary.utils.ThemeColours;

import app.util.DrawableTinter;

public class ProgressDialog extends AlertDialog {

    private TextView descriptionView;
    private ProgressBar progressBar;
    private Context context;

    public ProgressDialog(Context context) {
        super(context);
        this.context = context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setupViews();
    }

    private void setupViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.progress_dialog_layout, null);
        descriptionView = view.findViewById(R.id.description_text_view);
        progressBar = view.findViewById(R.id.progress_bar_dialog);
        Typeface mainTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + FontFiles.fontFileNames[0]);
        descriptionView.setTypeface(mainTypeface);
        descriptionView.setTextColor(ContextCompat.getColor(context, ThemeColours.colourIds[0]));
        // mutate() gives this dialog its own drawable state, so the tint does not reach other
        // views sharing the same spinner drawable.
        DrawableTinter.tint(progressBar.getIndeterminateDrawable().mutate(), ContextCompat.getColor(context, ThemeColours.colourIds[0]));
        // The view is set here in the constructor, before the dialog is created and shown.
        setView(view);
    }

    public void setMessage(String message) {
        descriptionView.setText(message);
    }

    /**
     * index picks an entry of ThemeColours.colourIds, and a value outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setMessageColor(int index) {
        descriptionView.setTextColor(ContextCompat.getColor(context, ThemeColours.colourIds[index]));
    }

    /**
     * index is also a position in ThemeColours.colourIds, not an ARGB value.
     */
    public void setProgressColor(int index) {
        DrawableTinter.tint(progressBar.getIndeterminateDrawable().mutate(), ContextCompat.getColor(context, ThemeColours.colourIds[index]));
    }

    public void setTypeface(Typeface typeface) {
        descriptionView.setTypeface(typeface);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
